/*
 * Base for the Robolectric tests. Before each test it resets app singletons, creates a fresh
 * PlayerStandIn, turns Wi-Fi on and routes bindService to ClearNotificationsService's binder;
 * after the test it closes the player. Tests then store players or launch MainActivity and drive
 * the main looper. idle runs pending tasks, idleFor also advances the clock, and waitUntil also
 * waits on real threads. find and announce act as the network, feeding NSD answers to the newest
 * discovery and resolve listeners the app registered with ShadowNsdManager.
 */
package com.lorbevan;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.lorbevan.notifications.ClearNotificationsService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.remote.PlaybackCommands;
import app.res.ViewIds;
import discovery.DiscoveredServiceCache;
import player.PlayerStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric plays the phone (Wi-Fi, NSD answers, bindService), the stand-in in stubs/ the
 * player. Each run starts from clean app singletons and a fresh stand-in.
 */
public abstract class AppTestSupport {
    protected LorbeVanApplication app;
    protected PlayerStandIn player;
    protected ActivityController<MainActivity> controller;

    /**
     * Runs before every test, so no state from an earlier test reaches this one.
     */
    @Before
    public void cleanStart() throws Exception {
        // Robolectric keeps one class loader, so the app's singletons would outlive a test.
        for (Class<?> type : new Class<?>[] {DiscoveredServiceCache.class, PlaybackCommands.class}) {
            // Each listed class keeps its singleton in a static field named "instance"; nulling it
            // makes the next getInstance build a fresh one.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = (LorbeVanApplication) RuntimeEnvironment.getApplication();
        player = new PlayerStandIn(0);
        setWifi(true);
        // Robolectric binds nothing by itself: hand bindService the real service's binder.
        ClearNotificationsService service = Robolectric.buildService(ClearNotificationsService.class).create().get();
        // Without this registration the app's bindService to ClearNotificationsService would get
        // no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClearNotificationsService.class), service.onBind(null));
    }

    /**
     * Closing the player after each test frees it before the next test creates a new one.
     */
    @After
    public void stopPlayer() throws Exception {
        player.close();
    }

    protected void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the Wi-Fi network info that ConnectivityManager reports.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Stores players at the stand-in's address, as earlier runs would have, and selects the first. */
    protected void storePlayers(String... serviceNames) {
        StringBuilder list = new StringBuilder();
        for (String name : serviceNames) {
            list.append(list.length() > 0 ? ";" : "").append(name).append(",127.0.0.1,").append(player.getPort());
        }
        app.setDiscoveredServiceList(list.toString());
        app.setServiceName(serviceNames[0]);
        app.setHost("127.0.0.1");
        app.setPort(player.getPort());
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected MainActivity launchWithoutSplash() {
        app.setShowStartupInfo(false);
        return launch();
    }

    protected Fragment content(MainActivity activity) {
        // The fragment now held by the container with id ViewIds.subtitleView.
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.subtitleView);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        // Unlike idle, advances the clock, so delayed tasks such as NsdScanner's scan window fire.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds; background work (probe, HTTP) takes real time. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of real time before the assertion below fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            // Real background threads need wall-clock time, which idle alone does not give them.
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    protected List<String> awaitCommands(int count) throws InterruptedException {
        // May return more than count entries if further commands have already arrived.
        waitUntil(() -> player.receivedCommands().size() >= count);
        return player.receivedCommands();
    }

    /** The running scan finds the service, which then resolves to 127.0.0.1 and the given port. */
    protected void find(String serviceName, int port) throws Exception {
        ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        // The last listener belongs to the newest scan; earlier ones belong to scans already
        // stopped.
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners("_http._tcp.");
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(serviceName);
        found.setServiceType("_http._tcp.");
        listeners.get(listeners.size() - 1).onServiceFound(found);
        // NsdScanner handles onServiceFound on the main looper; idling runs it, so resolveService
        // is called and a resolve listener exists below.
        idle();
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(serviceName);
        resolved.setServiceType("_http._tcp.");
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(port);
        List<NsdManager.ResolveListener> resolves = nsd.getResolveListeners(found);
        // Only the newest resolve listener is answered; an older one would belong to a stopped
        // scan.
        resolves.get(resolves.size() - 1).onServiceResolved(resolved);
        idle();
    }

    /** Answers the running scan with players at the stand-in's address; then the scan window ends. */
    protected void announce(String... serviceNames) throws Exception {
        for (String name : serviceNames) {
            find(name, player.getPort());
        }
        // Five seconds matches NsdScanner's scan window, so the scan reports with everything
        // announced.
        idleFor(Duration.ofSeconds(5));
    }
}

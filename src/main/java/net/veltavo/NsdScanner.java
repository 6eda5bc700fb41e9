/*
 * start() resets the scanner's state and asks NsdManager to discover services, and posts endScan
 * to fire one window later. Each found service is queued and resolved one at a time: every answer,
 * success or failure, starts the next resolve. Each resolved service joins discoveredServices.
 * Every callback is re-posted to the main thread and checked against discoveryListener, whose
 * identity marks the scan now running. So answers from a stopped or replaced scan change nothing.
 * When the window ends, discovery stops and the listener reads the list through
 * getDiscoveredServices.
 */
package net.veltavo;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Looks for players announced over DNS-SD for a fixed scan window, resolving each one found, and
 * then reports to its listener. NsdManager's callbacks are handed to the main thread, where the
 * list is read.
 */
public class NsdScanner {

    /**
     * Called once per scan on the main thread, after discovery has stopped, even when the list is
     * empty.
     */
    public interface ScanListener {
        void onDevicesFound();
    }

    private static final String SERVICE_TYPE = "_http._tcp.";

    /**
     * After this delay endScan reports; resolves still queued or outstanding at that moment are
     * dropped, because their scan no longer matches.
     */
    private static final long SCAN_WINDOW_MS = 5000;

    private final NsdManager nsdManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<NsdServiceInfo> discoveredServices = new ArrayList<>();
    // NsdManager resolves one service at a time, so the others wait here.
    private final ArrayDeque<NsdServiceInfo> pendingResolves = new ArrayDeque<>();
    /**
     * True while a resolveService call is outstanding; a newly found service starts a resolve only
     * when this is false.
     */
    private boolean resolving;
    private ScanListener listener;
    /**
     * Null when no scan runs; otherwise the listener of the current scan, compared by identity in
     * every callback.
     */
    private NsdManager.DiscoveryListener discoveryListener;

    /**
     * stopDiscovery runs first and nulls discoveryListener, so callbacks arriving after the report
     * neither add to nor change the list just reported.
     */
    private final Runnable endScan = () -> {
        stopDiscovery();
        listener.onDevicesFound();
    };

    public NsdScanner(Context context, ScanListener listener) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.listener = listener;
    }

    /**
     * Stops a running scan, clears the list and scans again for one window.
     */
    public void start() {
        // Removes any endScan still pending; otherwise an earlier post would end this new scan
        // before its full window.
        release();
        discoveredServices.clear();
        pendingResolves.clear();
        resolving = false;
        // A fresh instance per scan, so callbacks from an older scan fail the identity check.
        discoveryListener = new Discovery();
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        handler.postDelayed(endScan, SCAN_WINDOW_MS);
    }

    /**
     * Stops the scan without reporting; start() scans again.
     */
    public void release() {
        stopDiscovery();
        handler.removeCallbacks(endScan);
    }

    /**
     * Returns the live list, which start() clears in place, so a caller holding it sees it emptied
     * on the next scan.
     */
    public ArrayList<NsdServiceInfo> getDiscoveredServices() {
        return discoveredServices;
    }

    /**
     * The service name under which a player added by hand is stored, so that
     * ServiceInfoParser.parseServiceName reads label back as its label.
     */
    public static String buildServiceName(String label, String defaultServiceName) {
        // For example label "Kitchen" with defaultServiceName "Player" gives "Player [Kitchen]
        // [Player]".
        return defaultServiceName + " [" + label + "] [" + defaultServiceName + "]";
    }

    private void stopDiscovery() {
        if (discoveryListener != null) {
            // Nulling after the stop makes a second call a no-op, as release() followed by start()
            // would otherwise stop the same listener twice.
            nsdManager.stopServiceDiscovery(discoveryListener);
            discoveryListener = null;
        }
    }

    private void resolveNext() {
        // poll gives null on an empty queue, which clears resolving so the next found service
        // starts a resolve again.
        NsdServiceInfo next = pendingResolves.poll();
        resolving = next != null;
        if (resolving) {
            nsdManager.resolveService(next, new Resolve());
        }
    }

    private class Discovery implements NsdManager.DiscoveryListener {
        @Override
        public void onServiceFound(final NsdServiceInfo serviceInfo) {
            // Hops to the main thread so the queue, the flag and discoveryListener are only
            // touched there.
            handler.post(() -> {
                // A listener replaced by a newer scan no longer adds to the list.
                if (discoveryListener == Discovery.this) {
                    pendingResolves.add(serviceInfo);
                    if (!resolving) {
                        resolveNext();
                    }
                }
            });
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            handler.post(() -> {
                // A failed start leaves nothing to stop.
                if (discoveryListener == Discovery.this) {
                    // Clearing it also makes this scan's later callbacks fail the identity check.
                    discoveryListener = null;
                }
            });
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }
    }

    /**
     * Belongs to the scan running when it was made: once that scan has ended or been restarted,
     * its answer neither joins the list (already reported or cleared) nor starts the next resolve.
     */
    private class Resolve implements NsdManager.ResolveListener {
        /**
         * Captured when resolveNext creates this listener, which is always within the scan that
         * queued the service.
         */
        private final NsdManager.DiscoveryListener scan = discoveryListener;

        @Override
        public void onServiceResolved(final NsdServiceInfo serviceInfo) {
            handler.post(() -> {
                if (scan == discoveryListener) {
                    discoveredServices.add(serviceInfo);
                    resolveNext();
                }
            });
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            handler.post(() -> {
                if (scan == discoveryListener) {
                    // A failed service is skipped and the queue moves on; it never reaches the
                    // list.
                    resolveNext();
                }
            });
        }
    }
}

package com.lorbevan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.InfoDialog;
import app.dialogs.LocalOptionDialog;
import app.remote.PlaybackCommands;
import app.remote.PlayerWebFragment;
import app.res.ChannelFactory;
import app.res.IconRes;
import app.res.LayoutRes;
import app.res.NotificationChannelSupport;
import app.res.StringRes;
import app.res.ViewIds;

import com.lorbevan.drawer.NavigationDrawerFragment;
import com.lorbevan.notifications.ClearNotificationsService;
import com.lorbevan.notifications.NotificationMediaControls;
import com.lorbevan.support.SupportCreditsActivity;

import discovery.DiscoveredServiceCache;
import discovery.DiscoveryFragment;

import net.veltavo.ServiceInfoParser;
import net.veltavo.WifiChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen host. onResume always runs resumeStartup, which checks Wifi, may show the splash
 * dialog, and then runs initMainScreen; the drawer reports service selections back through
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private PlaybackCommands volumeController;

    private CharSequence screenTitle;

    private NavigationDrawerFragment navigationDrawer;

    /**
     * The same id is used to post the playback notification and to cancel it in onDestroy, so the
     * two must stay equal.
     */
    private int notificationId = 1111;
    /**
     * Saved and restored with the instance state so a recreated activity does not show the splash
     * dialog again; cleared at the end of initMainScreen.
     */
    private boolean firstExecution = true;
    /**
     * Lets one startup pass continue without Wifi after the user has seen the warning;
     * resumeStartup clears it again, so a later resume without Wifi warns again.
     */
    private boolean wifiWarningShown = false;
    /**
     * Every bind uses the one connection, so onDestroy unbinds it once.
     */
    private boolean notificationsBound = false;

    /**
     * On connect, the service is started through the bound instance, so it keeps running as a
     * started service and not only while bound.
     */
    private ServiceConnection clearNotificationsConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Intent startIntent = new Intent(MainActivity.this, ClearNotificationsService.class);
            ClearNotificationsService.ServiceBinder binder = (ClearNotificationsService.ServiceBinder) service;
            binder.service.startService(startIntent);
        }
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /*
    Show a playback notification to control playing and allow to close app without ending application
     */
    private void showPlaybackNotification()
    {
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
        // FLAG_UPDATE_CURRENT reuses one pending intent for request code 0 across repeated calls.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The builder and the channel created below must use this same id, or the notification is
        // not posted to that channel.
        final String channelId = "2222";
        final NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentIntent(contentIntent)
                .setSmallIcon(IconRes.iconTwo)
                .setContentTitle(getString(StringRes.appNameText))
                .setContentText(getString(StringRes.retryLabel))
                .addAction(NotificationMediaControls.createSkipPrevAction(this))
                .addAction(NotificationMediaControls.createPlayPauseAction(this))
                .addAction(NotificationMediaControls.createSkipForwardAction(this));
        final NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // This runs before the channel below is created, so the first run finds no channel.
            // Because the channel is created with IMPORTANCE_NONE, a later run finds it here
            // unless the user has raised its importance.
            if (checkNotificationChannels(notificationManager))
            {
                Intent settingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(settingsIntent);
            }

            NotificationChannelSupport.initialize();

            final String channelName = getString(StringRes.cancelLabel);
            final int importance = NotificationManager.IMPORTANCE_NONE;
            final NotificationChannel channel = ChannelFactory.buildChannel(channelId, channelName, importance);
            channel.enableVibration(false);
            // Creating a channel whose id already exists keeps the importance the user set on it.
            notificationManager.createNotificationChannel(channel);
        }

        // Called on every initMainScreen; the fixed id replaces the earlier notification instead
        // of adding another.
        notificationManager.notify(notificationId, notifyBuilder.build());
        Intent bindIntent = new Intent(MainActivity.this, ClearNotificationsService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback then
        // starts it.
        notificationsBound = bindService(bindIntent, clearNotificationsConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs after the splash dialog is dismissed, or directly from resumeStartup, so it runs again
     * on every resume. Each run reposts the notification, binds the service again and shows a
     * content fragment.
     */
    private void initMainScreen()
    {
        prepareStartup();
        volumeController = PlaybackCommands.getInstance(getApplicationContext());
        // The drawer fragment is found by this id, and setUp receives the same id to find the
        // drawer view.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(ViewIds.errorView);
        screenTitle = getTitle();

        navigationDrawer.setUp(ViewIds.errorView, findViewById(ViewIds.valueView));

        final Button discoveryButton = findViewById(ViewIds.labelView);
        discoveryButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only open discovery fragment if Wifi is connected or the warning has already been shown
                if (wifiWarningShown || WifiChecker.isWifiConnected(MainActivity.this))
                {
                    // showDiscovery clears the stored host and service name, so the drawer is
                    // toggled only after that.
                    showDiscovery();
                    navigationDrawer.toggleDrawer();
                }
                else
                { // When no Wifi is connected, show warning dialog
                    showWifiWarning();
                }
            }
        });

        final Button aboutButton = findViewById(ViewIds.headerView);
        aboutButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Open the support and credits screen
                Intent intent = new Intent(getApplicationContext(), SupportCreditsActivity.class);
                startActivity(intent);
            }
        });

        //Check if previously host and port was chosen
        //If not then open the discovery fragment
        //If it does exist open the 'browser' ui
        LorbeVanApplication application = LorbeVanApplication.getInstance();
        // Empty host or port -1 counts as no stored connection; showDiscovery stores an empty
        // host, so the next start opens discovery again.
        if (!application.hasHostAndPort()) {
            showDiscovery();
        } else {
            //set the home page as default
            navigationDrawer.highlightItem(0);
            showMainUi();
        }

        showPlaybackNotification();
        // Cleared only after the first full initialisation, so later resumes skip the splash
        // dialog.
        firstExecution = false;
    }

    // For applications targeting Android 8 and above, the user must enable the setting for notifications for this app
    // After running the app for the first time on an Android 8 device, give the user the opportunity
    // to enable this setting by launching the notifications settings screen

    private boolean checkNotificationChannels(NotificationManager notificationManager )
    {
        LorbeVanApplication application = LorbeVanApplication.getInstance();
        if  ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && application.shouldShowNotificationSettings() )
        {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels)
            {
                if  ( channel.getImportance() ==  NotificationManager.IMPORTANCE_NONE )
                {
                    // Channel importance Setting found to be none so redirect user to Notification Settings Screen
                    // Once we have redirected them once, don't do it again
                    application.setShowNotificationSettings(false);
                    return true;
                }
            }
        }
        return false;
    }

    /*
    Startup preparation step, currently does nothing
     */
    private void prepareStartup()
    {
    }

    /*
    Splash screen info dialog shown on first execution,
    the main screen is initialised once it is dismissed
     */
    private void showSplashScreenInfo()
    {
        // initMainScreen runs from the dismiss listener, so the caller must not also run it
        // directly.
        final LocalOptionDialog splashDialog = LocalOptionDialog.newInstance();

        splashDialog.setDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                initMainScreen();
            }
        });
        // This tag must match the lookup in onPause, which removes the dialog.
        splashDialog.show(getSupportFragmentManager(), "SplashScreenInfoDialogFragment");
    }

    private void showMainUi()
    {
        //Launch the PlayerWebFragment into the parent layout
        PlayerWebFragment webFragment = new PlayerWebFragment();
        FragmentManager manager = getSupportFragmentManager();
        manager
                .beginTransaction()
                .replace(ViewIds.subtitleView, webFragment, "LorbeVanUiFragment")
                .commit();
    }

    private void showWifiWarning()
    {
        // Set before the dialog is shown so that dismissing it makes resumeStartup continue even
        // without Wifi.
        wifiWarningShown = true;
        final InfoDialog warningFragment = InfoDialog.newInstance();
        warningFragment.show(getSupportFragmentManager(), "WifiWarningDialog");

        warningFragment.setDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                resumeStartup();
            }
        });
    }

    private void showDiscovery()
    {
        // The bundle receives the currently stored host and port. They are read before the lines
        // below clear the connection.
        LorbeVanApplication application = (LorbeVanApplication) getApplication();

        //Launch the DiscoveryFragment into the parent layout
        DiscoveryFragment discoveryFragment = new DiscoveryFragment();

        // add connection details to bundle
        Bundle extras = new Bundle();
        extras.putString("HOST_EXTRA_KEY", application.getHost());
        extras.putInt("PORT_EXTRA_KEY", application.getPort());
        // add bundle of extras to fragment
        discoveryFragment.setArguments(extras);

        // clear cache associated with any services as we are starting discovery again
        DiscoveredServiceCache repository = DiscoveredServiceCache.getInstance(application);
        // An empty list, not null, so later readers of the cache see zero services.
        repository.replaceServices(new ArrayList<NsdServiceInfo>());
        navigationDrawer.clearServiceList();

        // clear existing connection details
        navigationDrawer.clearConnection(application);

        // set application host, port and service name to empty
        ServiceInfoParser.applyServiceInfo(application, new NsdServiceInfo());

        FragmentManager manager = getSupportFragmentManager();
        manager
                .beginTransaction()
                .replace(ViewIds.subtitleView, discoveryFragment, "DiscoveryFragment")
                .commit();
    }

    /**
     * Called from onResume and after the Wifi warning is dismissed.
     */
    private void resumeStartup()
    {
        // only continue when Wifi is connected or the warning has already been shown
        if (wifiWarningShown || WifiChecker.isWifiConnected(MainActivity.this))
        {
            // Reset so the Wifi check runs again on the next resume.
            wifiWarningShown = false;
            // Show the startup info dialog on first execution,
            // otherwise open the main screen
            LorbeVanApplication application = (LorbeVanApplication) getApplication();
            boolean showStartupInfo = application.shouldShowStartupInfo();
            // Both must hold: firstExecution survives recreation, and the preference persists
            // across app runs. Nothing here turns the preference off.
            if (firstExecution && showStartupInfo)
            {
                showSplashScreenInfo();
            }
            else
            {
                initMainScreen();
            }
        }
        else
        { // When no Wifi is connected then show warning dialog
            showWifiWarning();
        }
    }

    /**
     * Update the action bar
     */
    public void updateActionBar()
    {
        // screenTitle is set in onCreate, as onResume calls this before resumeStartup.
        ActionBar actionBar = getSupportActionBar();

        //Clear the display options but still set the title text
        actionBar.setDisplayOptions(0);

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(screenTitle);

        actionBar.show();

    }

    public void setDrawerSelection(int position)
    {
        navigationDrawer.highlightItem(position);
    }

    /**
     * On Drawer item selected
     * @param position selected position in the drawer list
     */
    @Override
    public void onNavigationDrawerItemSelected(int position)
    {
        setDrawerSelection(position);
        // Each drawer selection has already stored the chosen service, so the main UI shown here
        // uses it.
        showMainUi();
    }

    /**
     * Refresh the drawers adapter list of services if that component has been loaded
     */
    public void refreshDrawerList()
    {
        // navigationDrawer is null until the main screen has been initialised
        if (null != navigationDrawer)
        {
            navigationDrawer.refreshServiceList(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing key reads as false. onRestoreInstanceState restores the same value again.
        if (savedInstanceState != null)
        {
            this.firstExecution = savedInstanceState.getBoolean("FIRST_EXECUTION_EXTRA");
        }

        this.setContentView(LayoutRes.itemLayout);
        screenTitle = getTitle();
    }

    /**
     * Cancel the playback notification when the main activity is destroyed
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        final NotificationManager notificationManager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel( notificationId);
        if (notificationsBound)
        {
            unbindService(clearNotificationsConnection);
        }
    }

    /**
     * Intercept key events for volume and menu keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                LorbeVanApplication applicationUp = (LorbeVanApplication) getApplication();
                // Uses the stored host and port, which are null and -1 when nothing has been
                // stored. Returning true keeps the system volume from changing.
                volumeController.volumeUp(applicationUp.getHost(), applicationUp.getPort());
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                LorbeVanApplication applicationDown = (LorbeVanApplication) getApplication();
                volumeController.volumeDown(applicationDown.getHost(), applicationDown.getPort());
                return true;

            case KeyEvent.KEYCODE_MENU:
                navigationDrawer.toggleDrawer();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // do nothing for keypress type action
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
        {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final FragmentManager manager = getSupportFragmentManager();
        // The splash dialog is removed on pause. Since firstExecution is still true, resumeStartup
        // shows it again on the next resume.
        final Fragment infoDialog = manager.findFragmentByTag("SplashScreenInfoDialogFragment");
        if (infoDialog != null) {
            manager.beginTransaction().remove(infoDialog).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.firstExecution = savedInstanceState.getBoolean("FIRST_EXECUTION_EXTRA");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Order matters. resumeStartup may create the drawer, and refreshDrawerList only acts once
        // it exists.
        updateActionBar();
        resumeStartup();
        refreshDrawerList();
    }

    @Override
    protected void onSaveInstanceState(Bundle currentState)
    {
        super.onSaveInstanceState(currentState);
        // The key must match the reads in onCreate and onRestoreInstanceState.
        currentState.putBoolean("FIRST_EXECUTION_EXTRA", this.firstExecution);
    }

}

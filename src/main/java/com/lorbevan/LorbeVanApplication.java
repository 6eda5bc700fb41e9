/*
 * Keeps one process-wide Application instance and exposes its default SharedPreferences as typed
 * getters and setters for the chosen host, port, service name, cached service list JSON and two
 * show-once flags. The instance is published in attachBaseContext, but the preferences only exist
 * after onCreate, so accessors must not run before then.
 */
package com.lorbevan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

public final class LorbeVanApplication extends Application
{
    private static LorbeVanApplication instance;

    private SharedPreferences preferences;

    // returns the instance of this class
    public static LorbeVanApplication getInstance()
    {
        // Reached only if called before attachBaseContext has run.
        if (null == instance) {
            throw new AndroidRuntimeException("Application not initialized");
        }
        return instance;
    }

    public String getDiscoveredServiceList()
    {
        return preferences.getString("DISCOVERED_SERVICE_LIST", "");
    }

    // getter methods
    public String getHost()
    {
        return preferences.getString("host", null);
    }

    public int getPort()
    {
        // The -1 default stands for no stored port, and hasHostAndPort treats it that way.
        return preferences.getInt("port", -1);
    }

    public String getServiceName()
    {
        return preferences.getString("serviceName", null);
    }

    public boolean shouldShowNotificationSettings()
    {
        return preferences.getBoolean("SHOW_ANDROID_O_NOTIFICATION_SETTINGS", true);
    }

    public boolean shouldShowStartupInfo()
    {
        return preferences.getBoolean("SHOW_STARTUP_INFO", true);
    }

    // returns true if host and port values have been stored
    public boolean hasHostAndPort()
    {
        // False when host is null or empty, or port is -1; for example, after host is set to ""
        // this returns false even with port 8080 stored.
        return !(TextUtils.isEmpty(getHost()) || (getPort() == -1));
    }

    // setter methods
    public void setDiscoveredServiceList(String json)
    {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString("DISCOVERED_SERVICE_LIST", json).apply();
    }

    public void setHost(String host)
    {
        preferences.edit().putString("host", host).apply();
    }

    public void setShowNotificationSettings(boolean showSettings)
    {
        preferences.edit().putBoolean("SHOW_ANDROID_O_NOTIFICATION_SETTINGS", showSettings).apply();
    }

    public void setPort(int port)
    {
        preferences.edit().putInt("port", port).apply();
    }

    public void setServiceName(String serviceName)
    {
        preferences.edit().putString("serviceName", serviceName).apply();
    }

    public void setShowStartupInfo(boolean show)
    {
        preferences.edit().putBoolean("SHOW_STARTUP_INFO", show).apply();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // set instance to this class
        instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Until this runs, every getter and setter would fail on a null preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }
}

/*
 * Reports whether the Wi-Fi network is connected, using ConnectivityManager's per-type network
 * info.
 */
package net.veltavo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class WifiChecker {

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A Wi-Fi link that is still connecting returns false.
		return wifiInfo.isConnected();
	}
}

package com.tormetia.culturarocafort.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility Class to know if the device is online
 * 
 */
public class Connection {

	/**
	 * @return true when the active network is connected; false when there is none
	 */
	public static boolean getConnectionStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

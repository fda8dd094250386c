/*
 * Reports on each call whether the device has a connected network and whether it is Wi-Fi, reading
 * the active network from ConnectivityManager.
 */
package com.bs.sepay.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**网络状态*/
public class NetWorkUtils {
	private Context context;

	public enum NetWorkState {
		NONE, WIFI, MOBILE
	}

	public NetWorkUtils(Context context) {
		this.context = context;
	}

	//当前的网络连接
	public NetWorkState getConnectState() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		// Any other connected type, such as Ethernet or Bluetooth, is reported as MOBILE.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetWorkState.WIFI;
		}
		return NetWorkState.MOBILE;
	}
}

/*
 * Reports connectivity as short strings: a coarse network type taken from the APN extra info and
 * the radio subtype, the subtype name and number, and whether an active network is available once
 * the required permissions are granted. getNetworkType relies on getNetworkDetail for its LTE
 * check.
 */
package com.iflytek.voiceads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils {

	// 获取网络类型
	public static String getNetworkType(Context context, NetworkInfo ni) {
		String network_type = "";
		if (ni==null) {
			return network_type;
		}
		try {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				network_type = "wifi";
			}else{
				// For non-Wi-Fi networks the lowercase extra-info prefix is checked first, so
				// extra info CMWAP gives cmwap. Only when no prefix matches does an LTE subtype
				// give 4g, and empty extra info without LTE gives an empty string.
				String tmpnetwork_type=ni.getExtraInfo()==null?"":ni.getExtraInfo().toLowerCase();
				String detail = getNetworkDetail(ni);
				if (TextUtils.isEmpty(tmpnetwork_type) && !detail.contains("LTE"))
					network_type = "";
				else if (tmpnetwork_type.startsWith("3gwap")||tmpnetwork_type.startsWith("uniwap"))
					network_type = "3gwap";
				else if (tmpnetwork_type.startsWith("cmwap"))
					network_type = "cmwap";
				else if (tmpnetwork_type.startsWith("ctwap"))
					network_type = "ctwap";
				else if (tmpnetwork_type.startsWith("ctnet"))
					network_type = "ctnet";
				else if (tmpnetwork_type.startsWith("cmnet"))
					network_type = "cmnet";
				else if(detail.contains("LTE"))
					network_type = "4g";
				else
					network_type = tmpnetwork_type;
			}
		} catch (Exception e) {
			network_type = "";
		}
		return network_type;
	}

	// 获取网络详情 -- 返回String
	public static String getNetworkDetail(NetworkInfo ni) {
		String detail = "";
		if (ni==null) {
			return detail;
		}
		try {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				detail = "";
			}else{
				// Produces name;number, for example LTE;13, which is why the caller looks for the
				// substring LTE.
				detail += ni.getSubtypeName();
				detail += ";" + ni.getSubtype();
			}
		} catch (Exception e) {
			detail = "";
		}
		return detail;
	}

	// 网络连接是否可用
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without both permissions the method returns false before querying the network, even when
		// the device is online.
		if (!Permissions.hasPermission(context, "android.permission.INTERNET")||!Permissions.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			Logger.warn("Ad_Android_SDK", "INTERNET and ACCESS_NETWORK_STATE permission"+
					" must be enabled in AndroidManifest.xml");
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

}

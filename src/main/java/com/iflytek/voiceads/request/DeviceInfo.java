/*
 * Gathers device, app, network and location details and packs them into the JSON object sent with
 * an ad request. buildRequestJson calls each getter in turn. Most getters read Android system
 * services or build constants, and several return fixed values or empty strings. The only shared
 * state is the static user agent. getUserAgent fills it lazily and getDeviceType reads it, so the
 * device type depends on the agent having been fetched earlier, as AdCache.initDefaults does.
 */
package com.iflytek.voiceads.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.iflytek.voiceads.Version;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.utils.NetworkUtils;
import com.iflytek.voiceads.utils.Permissions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Shared cache for the WebView user agent; it stays empty until getUserAgent first runs.
     */
    private static String userAgent = "";

    /**
     * All puts sit in one try, so the first exception stops filling. The object is then returned
     * holding only the keys put so far.
     */
    public static JSONObject buildRequestJson(final Context context) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("X-protocol-ver", getProtocolVersion());// Protocol Version
            // This is read before ua is put below. It sees the user agent only if an earlier call
            // already fetched it; otherwise it is "-1".
            json.put("devicetype", getDeviceType(context));// Device Type
            json.put("os", getOsName());// Operating System
            json.put("osv", getOsVersion());// Operating System Version
            json.put("openudid", getOpenUdid(context));
            // org.json drops a key whose value is null, so a null Android ID or MAC address leaves
            // adid or mac out of the request.
            json.put("adid", getAndroidId(context));
            // getImei catches a security exception from reading the device id and puts "".
            json.put("imei", getImei(context));// IMEI
            json.put("idfa", getIdfa(context));// 为iOS预留
            json.put("mac", getMac(context));// MAC地址
            json.put("aaid", getAaid(context));
            json.put("duid", getDuid());
            json.put("appname", getAppName(context));// 应用名称
            json.put("pkgname", getPackageName(context));// 应用包名
            json.put("mkt", getMarketId(context));// 发布渠道
            json.put("mkt_sn", getMarketSn(context));
            json.put("mkt_cat", getMarketCat(context));
            json.put("mkt_tag", getMarketTag(context));
            json.put("operator", getOperator(context));// 运营商
            json.put("net", getNetworkType(context));// 联网类型
            json.put("ua", getUserAgent(context));// UA
            json.put("ip", getIp(context));// IP
            // Screen sizes are sent as text, e.g. a width of 1080 pixels becomes "1080".
            json.put("dvw", String.valueOf(getScreenWidth(context)));// 屏幕宽度（像素）
            json.put("dvh", String.valueOf(getScreenHeight(context)));// 屏幕高度（像素）
            json.put("density", getDensity(context));// 屏幕密度
            json.put("orientation", getOrientation(context));
            json.put("vendor", getVendor(context));// 设备厂商
            json.put("model", getModel());// 设备型号
            json.put("version", getSdkVersion());// SDK版本
            json.put("lan", getLanguage(context));// 系统语种
            json.put("brk", getBreakCode(context));
            json.put("geo", getGeo(context));//地理位置
            json.put("ssid", getSsid(context));//wifi名称
            json.put("aggregated", getAggregatedVersion());//聚合版本
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getBreakCode(final Context context) {
        return "";
    }

    public static String getGeo(final Context context) {
        // Stays empty when no location is known or formatting throws.
        String re = "";
        try {
            Location location = getLastLocation(context);
            if (location != null) {
                // Keeps up to eight fraction digits and drops trailing zeros, e.g. 39.90750000
                // formats as 39.9075, with a decimal point whatever the device locale.
                DecimalFormat decimalFormat = new DecimalFormat("#.########", DecimalFormatSymbols.getInstance(Locale.US));
                String lat =
                        decimalFormat.format(location
                                .getLatitude());
                String lng =
                        decimalFormat.format(location
                                .getLongitude());
                // Longitude comes first, e.g. lng 116.4074 and lat 39.9075 give
                // "116.4074,39.9075".
                re = lng + "," + lat;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    public static String getSsid(final Context context) {
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
            }
        }
        // getSSID may report the network name wrapped in double quotes, so all quotes are removed;
        // a quoted Home becomes Home.
        if (TextUtils.isEmpty(ssid)) {
            ssid = "";
        } else {
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }

    /**
     * Consults only the GPS provider, and only when fine location permission is granted. Any
     * failure, including a missing service, returns null.
     */
    public static Location getLastLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (Permissions.hasPermission(context,
                    "android.permission.ACCESS_FINE_LOCATION")) {
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    return location;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static String getMacAddress(final Context context) {
        // Stays null when the Wi-Fi service or its connection info is unavailable.
        String macAddress = null;
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
        }
        return macAddress;
    }

    /**
     * 聚合版本标识
     *
     * @return 版本号
     */
    public static String getAggregatedVersion() {
        return "12";
    }

    /**
     * 操作系统名称
     *
     * @return 固定为Android
     */
    public static String getOsName() {
        return "Android";
    }

    public static String getProtocolVersion() {
        return "2.0";
    }

    /**
     * 获取应用的AppKey，AppKey需要在MetaData中存在
     *
     * @return AppKey
     */
    public static String getAppKey(final Context context) {
        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent entry leaves the key empty, so the log below reports it.
            if (appInfo != null && appInfo.metaData != null && appInfo.metaData.get("IFLYTEK_APPKEY_AD") != null) {
                key = appInfo.metaData.get("IFLYTEK_APPKEY_AD").toString();
                if (!TextUtils.isEmpty(key)) {
                    // Trims first, then removes every single quote, e.g. " 'abc' " becomes abc.
                    key = key.trim();
                    if (key.contains("'")) {
                        key = key.replace("'", "");
                    }
                }
            }
            if (TextUtils.isEmpty(key)) {
                Logger.error("Ad_Android_SDK",
                        "Can not find IFLYTEK_APPKEY_AD meta-data from AndroidManifest.xml.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public static boolean isTablet(final Context context) {
        // Masks out the screen size bits; large and xlarge layouts count as tablets, while normal
        // and small do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设备唯一标识，当前未提供
     *
     * @return 空字符串
     */
    public static String getDuid() {
        return "";
    }

    public static String getOpenUdid(final Context context) {
        return "";
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public static String getSdkVersion() {
        return Version.getVersion();
    }

    public static String getDeviceType(final Context context) {
        // Codes are "0" for a phone and "1" for a tablet. The result is "-1" when the user agent
        // is empty or does not mention Android.
        String deviceType = "-1";
        if (TextUtils.isEmpty(userAgent)) {
            Logger.warn("Ad_Android_SDK", "invalid user agent!");
        } else {
            // Mobile Phone
            if (userAgent.contains("Mobile") && userAgent.contains("Android")) {
                deviceType = "0";
            } else {// Pad
                // An Android agent without Mobile falls back to the screen size check, e.g. a
                // large layout gives "1" and a normal one gives "0".
                if (userAgent.contains("Android")) {
                    if (isTablet(context)) {
                        deviceType = "1";
                    } else {
                        deviceType = "0";
                    }
                }
            }
        }
        return deviceType;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * ANDROID_ID，表示为手机设备的唯一标识,由设备的首次机器启动时随机生成。
     */
    public static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Device id，表示为手机设备的唯一标识
     */
    public static String getImei(final Context context) {
        // Without phone-state permission getDeviceId throws a security exception; the id is then empty.
        String imei = "";
        try {
            imei =
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();// IMEI
        } catch (SecurityException e) {
        }
        // A null or empty id is reported as an empty string.
        return TextUtils.isEmpty(imei) ? "" : imei;
    }

    public static String getIdfa(Context context) {
        return "";
    }

    /**
     * 获取MAC地址
     */
    public static String getMac(final Context context) {
        return getMacAddress(context);
    }

    public static String getAaid(Context context) {
        return "";
    }

    public static String getAppName(final Context context) {
        String name = "";
        try {
            // Uses the app's displayed label; if the package cannot be found, the name stays
            // empty.
            name =
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), 0)
                            .loadLabel(context.getPackageManager()).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getPackageName(final Context context) {
        return context.getPackageName(); // 获取包名 ，为一个String类型。
    }

    public static String getMarketId(final Context context) {
        return "2";// 固定市场
    }

    public static String getMarketSn(Context context) {
        return "";
    }

    public static String getMarketCat(Context context) {
        return "";
    }

    public static String getMarketTag(Context context) {
        return "";
    }

    public static String getOperator(final Context context) {
        String operator = "";
        try {
            operator =
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                            .getNetworkOperator(); // 运营商
            if (!TextUtils.isEmpty(operator)) {
                // Substring checks map these codes to carrier names. Any other non-empty operator
                // code passes through unchanged.
                if (operator.contains("46000")
                        || operator.contains("46002")
                        || operator.contains("46007")) {
                    operator = "CHINA MOBILE";
                } else if (operator.contains("46001")) {
                    operator = "China Unicom";
                } else if (operator.contains("46003")) {
                    operator = "China Telecom";
                }
            } else {
                operator = "";
            }
        } catch (Exception e) {
            // On failure the value stays as last assigned, which is the empty string when the
            // service call itself fails.
            Logger.logException("Ad_Android_SDK", "Get carrier failed. ", e);
        }
        return operator;
    }

    public static String getNetworkType(final Context context) {
        String network = "";
        // 获取手机网络类型，处理connection Context为null引起的java.lang.NullPointerException异常。
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network gives "0", which falls through to the OTHER branch below and stays
            // "0".
            if (activeNetwork == null) {
                network = "0";
            } else {
                network = NetworkUtils.getNetworkType(context, activeNetwork);
            }
        }
        // Checks run in order on the label, so a label containing both wifi and 4g maps to "2". A
        // null context leaves an empty label, which ends as "0".
        if (network.contains("wifi")) {
            network = "2";// WIFI
        } else if (network.contains("2g") || network.contains("cmnet") ||
                network.contains("cmwap")) {
            network = "4";// 2G
        } else if (network.contains("3g") || network.contains("ctnet") ||
                network.contains("ctwap")) {
            network = "5";// 3G
        } else if (network.contains("4g")) {
            network = "6";// 4G
        } else {
            network = "0";// OTHER
        }
        return network;
    }

    public static String getUserAgent(final Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            // Creates a throwaway WebView only while the cache is empty, then keeps its user agent
            // in the static field for later calls.
            userAgent = new WebView(context).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    public static String getIp(final Context context) {
        return "";
    }

    public static int getScreenWidth(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel width from the current display metrics, read fresh on each call.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String getDensity(final Context context) {
        // Sent as the density value in text, e.g. 480 dpi gives "480".
        return "" + context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String getOrientation(final Context context) {
        return "0";
    }

    public static String getVendor(final Context context) {
        return Build.MANUFACTURER;
    }

    /**
     * 获取系统的语言+语种，例如中国是zh-CN
     */
    public static String getLanguage(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = config.locale;
        // A null locale yields an empty string instead of a language tag.
        if (sysLocale != null) {
            return sysLocale.getLanguage() + "-" + sysLocale.getCountry();
        }
        return "";
    }
}

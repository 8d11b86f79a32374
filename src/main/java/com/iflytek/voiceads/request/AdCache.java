/*
 * Holds per-ad-unit settings in a KeyValueStore under short string keys. The constructor records
 * the context, ad type and unit id, then initDefaults seeds fixed settings, a boot flag derived
 * from the ad type, a cache key and the unit id. It also warms DeviceInfo's cached user agent, so
 * later device-type checks have one to read.
 */
package com.iflytek.voiceads.request;

import android.content.Context;

public class AdCache {

    private Context context;
    private AdConstants.AdType adType;
    private String adUnitId;
    private KeyValueStore store = null;

    /**
     * The store and fields must be set before initDefaults runs, because setBootFlag, setCacheKey
     * and setAdUnitId read them.
     */
    public AdCache(final Context context, AdConstants.AdType adType, String adUnitId) {
        this.store = new KeyValueStore();
        this.context = context;
        this.adType = adType;
        this.adUnitId = adUnitId;
        initDefaults();
    }

    public int getAdWidth() {
        return store.getInt("adw");
    }

    public void setAdWidth(final int adWidth) {
        store.putInt("adw", adWidth);
    }

    public int getAdHeight() {
        return store.getInt("adh");
    }

    public void setAdHeight(final int adHeight) {
        store.putInt("adh", adHeight);
    }

    public String getAdUnitId() {
        return store.getString("adunitid");
    }

    public void setAdUnitId(final String adUnitId) {
        store.putString("adunitid", adUnitId);
    }

    public String getSetting(final String key) {
        return store.getString(key);
    }

    public void putSetting(final String key, final String value) {
        store.putString(key, value);
    }

    /**
     * Calling this again puts any changed settings back to these defaults.
     */
    public void initDefaults() {
        this.putSetting("debug_mode", "true");
        this.putSetting("show_time_fullscreen", "5000");
        this.putSetting("back_key_enable", "true");
        this.putSetting("download_alert", "false");
        this.putSetting("browser_type", "default");
        this.setBootFlag();
        this.setCacheKey();
        this.setAdUnitId(adUnitId);
        DeviceInfo.getUserAgent(context);
    }

    public void setBootFlag() {
        // Only the SPLASH type yields "1"; every other type, including a null type, yields "0".
        if (AdConstants.AdType.SPLASH.equals(adType)) {
            store.putString("isboot", "1");
        } else {
            store.putString("isboot", "0");
        }
    }

    public String getBootFlag() {
        return store.getString("isboot");
    }

    public void setCacheKey() {
        // The key joins the prefix, the ad type's string form and the unit id, e.g. type T and
        // unit 42 give "_cache_T_42".
        StringBuilder sb = new StringBuilder();
        sb.append("_cache_");
        sb.append(adType).append("_");
        sb.append(adUnitId);
        store.putString("_cache_", sb.toString());
    }
}

/*
 * Holds one ad-server reply as public fields. parse turns the JSON text into those fields: it
 * first clears old values with reset, then reads every key with lenient opt getters. It parses the
 * nested target object again and base64-decodes the markup when the reply asks for it. Any JSON
 * syntax failure becomes AdError 70500.
 */
package com.iflytek.voiceads.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.utils.Codec;
import com.iflytek.voiceads.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {

    public int returnCode;
    public String infoEn;
    public String infoCn;
    public String adType;
    public String jsUrl;
    public JSONObject target;
    public String material;
    public String markup;
    public String markupEncoding;
    public JSONArray imprUrls;
    public JSONArray clickUrls;
    public String packageName;
    public String needSend;
    public JSONArray instDownStartUrls;
    public JSONArray instInstallSuccUrls;
    public JSONArray instDownSuccUrls;
    public int duration;
    public String closeIcon;
    public String sessionId;
    public String cssUrl;
    public String platformId;

    private Context context;

    public AdResponse(Context context) {
        this.context = context;
    }

    /**
     * Sets the scalar fields to empty values, and reset gives returnCode -1 and target null. The
     * JSON arrays go to resetUrlList, which leaves them as they are until parse replaces them.
     */
    public void reset() {
        returnCode = -1;
        infoEn = "";
        infoCn = "";
        adType = "";
        material = "";
        markup = "";
        markupEncoding = "";
        packageName = "";
        needSend = "";
        resetUrlList(imprUrls);
        resetUrlList(clickUrls);
        resetUrlList(instDownStartUrls);
        resetUrlList(instDownSuccUrls);
        resetUrlList(instInstallSuccUrls);
        duration = 0;
        closeIcon = "";
        sessionId = "";
        cssUrl = "";
        jsUrl = "";
        platformId = "";
        target = null;
    }

    public void resetUrlList(JSONArray list) {
        // 不做任何处理
    }

    public void parse(String jsonStr) throws AdError {
        try {
            JSONObject json = new JSONObject(jsonStr);

            Logger.debug("Ad_Android_SDK", "reponse:" + json.toString());
            Logger.log(this.context, "reponse data:" + json.toString(),
                    Log.VERBOSE);
            // This runs only after the text has parsed as JSON. Malformed input therefore throws
            // before any field changes, and the previous reply stays intact.
            reset();

            // The opt getters never throw. A missing key gives 0 for ints and an empty string for
            // strings, so an absent rc reads as 0, not the -1 set by reset.
            returnCode = json.optInt("rc");
            infoEn = json.optString("info_en");
            infoCn = json.optString("info_cn");

            adType = json.optString("adtype");
            material = json.optString("mat");
            markup = json.optString("ma");
            markupEncoding = json.optString("ma_enc");
            // optJSONArray returns null when the key is missing or is not an array, so these URL
            // lists may be null after parsing.
            imprUrls = json.optJSONArray("impr_url");
            clickUrls = json.optJSONArray("click_url");
            packageName = json.optString("package_name");

            needSend = json.optString("need_send");
            instDownStartUrls = json.optJSONArray("inst_downstart_url");
            instDownSuccUrls = json.optJSONArray("inst_downsucc_url");
            instInstallSuccUrls = json.optJSONArray("inst_installsucc_url");
            duration = json.optInt("dur");
            closeIcon = json.optString("close_icon");
            sessionId = json.optString("sessionid");
            cssUrl = json.optString("css_url");
            platformId = json.optString("platform_id");
            jsUrl = json.optString("js_url");

            // optString turns a nested object into its JSON text, which is parsed back here. A
            // target that is a plain non-JSON string throws and ends as AdError 70500.
            String adTarget = json.optString("target");
            if (TextUtils.isEmpty(adTarget)) {
                target = null;
            } else {
                target = new JSONObject(adTarget);
            }

            // 广告内容为base64编码时先解码
            if (markupEncoding.equalsIgnoreCase("base64")) {
                // Only that encoding name, in any letter case, triggers decoding; any other value
                // leaves the markup as received.
                markup = Codec.decodeBase64(markup);
            }
            Logger.debug("Ad_Android_SDK", markup);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("Ad_Android_SDK", "Invalid response data!");
            throw new AdError(70500);
        }
    }
}

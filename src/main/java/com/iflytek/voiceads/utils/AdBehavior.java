/*
 * Collects one ad flow's events into a single JSON object, one timestamped sub-object per stage,
 * and sends them as one compressed upload. Callers record stages with the set methods, and each
 * call replaces any earlier entry for the same stage. setEndLabel acts only after a request stage
 * has been recorded; it then calls upload, which sends the JSON and clears the stage keys so the
 * next flow starts empty. Every method shares the same JSON object, and only upload is
 * synchronized.
 */
package com.iflytek.voiceads.utils;

import android.content.Context;
import android.util.Log;

import com.iflytek.voiceads.config.AdConstants;
import com.iflytek.voiceads.request.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBehavior
{
    public Context context;
    /**
     * Holds the current flow's stage entries under the keys request, response, show, exposure,
     * click, webviewshow and end.
     */
    JSONObject behavior = new JSONObject();

    public AdBehavior(Context context)
    {
        this.context=context;

    }

    public synchronized void upload()
    {
        Logger.debug("Ad_Android_SDK","广告行为日志:"+behavior.toString());
        Logger.log(this.context,"广告行为日志:"+behavior.toString(),Log.VERBOSE);

        byte[] datas;
        String url = AdConstants.BEHAVIOR_URL;
        datas = behavior.toString().getBytes();

        // The byte length is taken before compression and appended to the URL, so a 120-byte JSON
        // gives BEHAVIOR_URL followed by 120.
        url += datas.length;
        datas = Codec.compress(datas);
        AdRequest req = new AdRequest();
        req.setType(1);
        req.setRequest(url, null, datas);
        req.send(null);

        // Removes the stage keys so the next flow's labels do not mix with this one.
        clear();
    }
    public void setResponseLabel(int resp_code)
    {
        try {
            JSONObject response=new JSONObject();
            response.put("ts",this.getTimestamp());
            response.put("code",resp_code);
            behavior.put("response",response);
        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setResponseLabel:" + e.toString());
        }

    }
    public void setWebViewShowLabel(int progress,String url)
    {
        try {
            JSONObject webviewshow=new JSONObject();
            webviewshow.put("ts",this.getTimestamp());
            webviewshow.put("url",url);
            webviewshow.put("progress",progress);
            behavior.put("webviewshow",webviewshow);
        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setWebViewShowLabel:" + e.toString());
        }

    }
    public void setEndLabel(int type,String session_id,String adunit_id)//是否上传流程终点
    {
        try {
            // Without a recorded request stage the end event is dropped and nothing is uploaded;
            // with one, upload runs on the caller's thread.
            if(behavior.has("request")){
                JSONObject end=new JSONObject();
                end.put("ts",this.getTimestamp());
                end.put("type",type);
                end.put("session_id",session_id);
                end.put("adunit_id",adunit_id);
                behavior.put("end",end);
                upload();
            }

        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setEndLabel:" + e.toString());
        }

    }

    public void setRequestLabel(String page)
    {
        try {
            JSONObject request=new JSONObject();
            request.put("ts",this.getTimestamp());
            request.put("page",page);
            behavior.put("request",request);

        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setRequestLabel:" + e.toString());
        }

    }

    /**
     * Removes exactly the seven stage keys; any other key put into the JSON would stay between
     * flows.
     */
    public void clear()
    {
        behavior.remove("request");
        behavior.remove("response");
        behavior.remove("show");
        behavior.remove("exposure");
        behavior.remove("click");
        behavior.remove("end");
        behavior.remove("webviewshow");
    }
    public  void setShowLabel(int load_state)
    {
        try {
            JSONObject show=new JSONObject();
            show.put("ts",this.getTimestamp());
            show.put("load_state",load_state);
            behavior.put("show",show);

        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setResponseLabel:" + e.toString());
        }

    }

    /**
     * Each stage's ts is wall-clock milliseconds since the epoch, read when its set method runs.
     */
    public long getTimestamp()
    {
        return System.currentTimeMillis();
    }

    public void setExposureLabel(int hit_type) {

        try {
            JSONObject exposure=new JSONObject();
            exposure.put("ts",this.getTimestamp());
            exposure.put("type",hit_type);
            behavior.put("exposure",exposure);

        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setExposureLabel:" + e.toString());
        }

    }

    public void setClickLabel(int hit_type) {
        try {
            JSONObject click=new JSONObject();
            click.put("ts",this.getTimestamp());
            click.put("type",hit_type);
            behavior.put("click",click);
        }catch (JSONException e){
            Logger.error("Ad_Android_SDK", "Behavior_setClickLabel:" + e.toString());
        }
    }
}

/*
 * Listens for the audio mode reported through AudioFeatures under the "get_mode" key and forwards
 * it as an int to a ModeCallback. startListening creates the AudioFeatures instance and registers
 * a callback that parses each report. stopListening unregisters that callback and does nothing if
 * startListening never ran.
 */
package com.vivo.notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFeatures;
import android.text.TextUtils;

import app.util.LogUtils;

public class PhoneStatusHelper {
    private AudioFeatures.AudioFeatureCallback callback;
    private Context context;
    private AudioFeatures audioFeatures;

    public interface  ModeCallback {
        void onModeChanged(int mode);
    }

    public PhoneStatusHelper(Context context) {
        this.context = context;
    }

    /**
     * Strips the "get_mode:" prefix, splits on ';' and requires at least two parts, returning the
     * first part without "mode="; for example, "get_mode:mode=3;x" gives "3". Empty input or a
     * single part gives an empty string.
     */
    private String parseMode(String data) {
        LogUtils.debug("PhoneStatusHelper", "filterFromCallbackResult() data: " + data);
        String str = "";
        if (TextUtils.isEmpty(data)) {
            return str;
        }
        String[] strArr = data.replace("get_mode:", "").split(";");
        if (strArr.length < 2) {
            return str;
        }
        return strArr[0].replace("mode=", str);
    }

    public void startListening(ModeCallback callback){
        audioFeatures = new AudioFeatures(context, "get_mode", null);
        this.callback = new AudioFeatures.AudioFeatureCallback(context, "get_mode", new Object()){
            @Override
            @SuppressLint("WrongConstant")
            public String onCallback(String data, Object obj) {
                LogUtils.debug("PhoneStatusHelper", "onCallback: " + data);
                // A value that fails to parse leaves nMode at 2, and an empty parse result gives
                // 0.
                int nMode = 2;
                try {
                    String filterData = parseMode(data);
                    LogUtils.debug("PhoneStatusHelper", "filterData: " + filterData);
                    if(!TextUtils.isEmpty(filterData)){
                        nMode = Integer.valueOf(filterData).intValue();
                    }else{
                        nMode = 0;
                    }
                } catch (Exception e) {
                    LogUtils.error("PhoneStatusHelper", "filterData error: " + e);
                }

                // The callback passed to startListening is notified before the default handling
                // runs.
                if(callback != null){
                    callback.onModeChanged(nMode);
                }
                return super.onCallback(data, obj);
            }
        };
        audioFeatures.registerAudioFeatureCallback(this.callback, "get_mode", null);
    }

    public void stopListening(){
        if (audioFeatures != null) {
            audioFeatures.unregisterAudioFeatureCallback(callback, "get_mode", null);
        }
    }
}

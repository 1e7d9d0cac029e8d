/*
 * Activity opened from a push notification that pulls out the notification payload, hands it to
 * the web page and closes itself. It looks for a link entry and turns its query-style value into a
 * JSON object; if there is none, it falls back to the first payload element. When the plugin's web
 * view is known, the data goes straight into JavaScript. Otherwise the main activity is started
 * with the data as an extra, and load later forwards it to the plugin callback once that callback
 * exists.
 */
package com.alrovan.mobPush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.mob.pushsdk.MobPushUtils;
import com.alrovan.soft.mobile.isj.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobPushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        String data = "";
        JSONArray jsonArray = MobPushUtils.parseMainPluginPushIntent(getIntent());
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if(jsonArray.getJSONObject(i).get("mobpush_link_k").equals("mlink://com.mob.mobpush.link")){
                    JSONObject link = new JSONObject();
                    // Splits the value like a query string: "a=1&b=&c" gives
                    // {"a":"1","b":"","c":""}. The split limit of 2 keeps any further '=' inside
                    // the value, and empty pieces from "&&" are skipped.
                    for (String pair : jsonArray.getJSONObject(i).get("mobpush_link_v").toString().split("&")) {
                        if (!pair.isEmpty()) {
                            String[] kv = pair.split("=", 2);
                            link.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                    }
                    data = link.toString();
                    // Only the first matching link entry is used.
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Fallback for when no link entry matched. If the array is empty, get(0) throws and data
        // stays empty.
        if("".equals(data)){
            try {
                data = jsonArray.get(0).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The static web view is set by the plugin's initialize, so it is non-null only after the
        // plugin has loaded in this process.
        if (MobPushPlugin.cordovaWebView != null) {
            // escape so the payload stays inside the single-quoted JS string literal
            String jsCallJavaScript = "javascript:cordova.plugins.mobPushPlugin.callback_data('" + data.replace("\\", "\\\\").replace("'", "\\'") + "')";
            MobPushPlugin.cordovaWebView.loadUrl(jsCallJavaScript);
        } else {
            startActivity(new Intent(this, MainActivity.class).putExtra("data", data));
        }
        // The activity has no screen of its own and closes in both branches.
        finish();
    }

    /**
     * Does nothing when the intent has no "data" extra. The Handler is built with no arguments, so
     * it uses the calling thread's Looper. It checks every 200 ms until MobPushPlugin stores its
     * callback, then sends the data once as success.
     */
    public static void load(Intent intent) {
        if (intent.getStringExtra("data") != null) {
            final String data = intent.getStringExtra("data");
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (MobPushPlugin.callbackContext != null) {
                        MobPushPlugin.callbackContext.success(data);
                    } else {
                        // Reposts the same runnable, so checking continues with no limit until the
                        // callback appears.
                        handler.postDelayed(this, 200);
                    }
                }
            };
            handler.postDelayed(runnable, 0);
        }
    }

}

/*
 * Starts MainActivity through create, start and resume, and reaches its Cordova web view by
 * reading the appView field of CordovaActivity through reflection. exec looks up a plug-in by
 * service name and calls execute with the raw JSON argument text. Tests then read the returned
 * Callback after the fact.
 */
package com.alrovan.soft.mobile.isj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The page's side of the JS bridge: starts MainActivity and calls a plug-in as PluginManager.exec does. */
public class Bridge {

    public final MainActivity activity;
    public final CordovaWebView webView;

    public Bridge() throws Exception {
        // The default intent matches a launcher start. The other constructor lets a test start the
        // app from a notification's intent.
        this(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public Bridge(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        webView = (CordovaWebView) appView.get(activity);
    }

    public Callback exec(String service, String action, String rawArgs) throws JSONException {
        Callback callback = new Callback(webView);
        // execute returns false for an unknown action, and the INVALID_ACTION result is then
        // recorded as PluginManager would send it.
        if (!webView.getPluginManager().getPlugin(service).execute(action, rawArgs, callback)) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        return callback;
    }

    public String loadedUrl() {
        // The cast holds only while the web view engine wraps an android WebView. That WebView's
        // shadow remembers the last loaded URL, javascript calls included.
        return shadowOf((WebView) webView.getView()).getLastLoadedUrl();
    }

    /** Records each PluginResult that a plug-in sends back. */
    public static class Callback extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        Callback(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // Results stay in this list and are never passed on to the web view, so a test can
            // read every one in order.
            results.add(result);
        }

        public String last() {
            // A string result gives its bare text, while any other result, such as a JSON object,
            // gives its serialized form. Calling this before any result arrives throws
            // IndexOutOfBoundsException.
            PluginResult result = results.get(results.size() - 1);
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }
    }
}

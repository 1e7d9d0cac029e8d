/*
 * Cordova plugin bridging the push SDK. It records the web view and the callback in static fields
 * that MobPushActivity reads, and it binds or removes the device alias. On "initialize" it reports
 * policy consent and returns the registration ID to JavaScript.
 */
package com.alrovan.mobPush;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MobPushPlugin extends CordovaPlugin {

    public static CallbackContext callbackContext;
    /**
     * Static so MobPushActivity can reach the web view of the last plugin instance that was
     * initialised.
     */
    public static CordovaWebView cordovaWebView;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.cordovaWebView = webView;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setAlias")) {
            String alias = args.getString(0);
            bindAlias(alias);
        } else if (action.equals("deleteAlias")) {
            deleteAlias();
        } else if (action.equals("initialize")) {
            // Consent is reported as granted before the registration ID is requested.
            MobSDK.submitPolicyGrantResult(true, null);
            // Saved so MobPushActivity.load can deliver a pending notification payload. No result
            // is sent here, so the callback stays open.
            this.callbackContext = callbackContext;
            getRegId();
        } else {
            return false;
        }
        return true;
    }

    private void bindAlias(String alias) {
        MobPush.setAlias(alias);
    }

    private void deleteAlias() {
        MobPush.deleteAlias();
    }

    private void getRegId() {
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String rid) {
                // The ID goes back by evaluating JavaScript in the web view rather than through
                // the callback. It is placed inside a single-quoted literal exactly as received.
                String jsCallJavaScript = "javascript:cordova.plugins.mobPushPlugin.callback_rid('" + rid + "')";
                cordovaWebView.loadUrl(jsCallJavaScript);
            }
        });
    }

}

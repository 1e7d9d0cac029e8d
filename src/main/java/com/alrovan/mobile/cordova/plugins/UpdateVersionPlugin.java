/*
 * Cordova plugin exposing three update actions that each run on the UI thread and delegate to an
 * UpdateManager tied to the current activity. "checkVersion" passes the first argument's options
 * to the manager's check. "isUpdating" reports the manager's running state as {"updating": bool}.
 * "doUpdating" starts a download of the options' "url". Unknown actions return false.
 */
package com.alrovan.mobile.cordova.plugins;

import com.alrovan.mobile.utils.UpdateManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionPlugin extends CordovaPlugin {

    /**
     * Cached manager, replaced whenever the Cordova activity changes.
     */
    UpdateManager manager;

    /**
     * Creates the manager lazily and recreates it when the activity it holds differs from
     * Cordova's current one, so the returned manager always matches the current activity.
     * Synchronized so concurrent callers cannot each create one.
     */
    synchronized UpdateManager getManager(){
        if(manager==null){
            manager =  new UpdateManager(cordova.getActivity());
        }else{
            if(manager.getActivity() != cordova.getActivity()){
                manager =  new UpdateManager(cordova.getActivity());
            }
        }
        return manager;
    }

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) {
        if("checkVersion".equals(action)){
            // The work is posted to the UI thread. Execute returns true at once, and the result
            // arrives later through the callback.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject options = args.getJSONObject(0);
                        getManager().checkUpdateInfo(options,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                        return;
                    }
                    // "ok" means only that the check ran without throwing.
                    callbackContext.success("ok");
                }
            });

            return true;
        }else if("isUpdating".equals(action)){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A manager recreated after an activity change reports its own state, not the
                    // old manager's.
                    boolean updating = getManager().isRunning();
                    JSONObject out = new JSONObject();
                    try {
                        out.put("updating",updating);
                        callbackContext.success(out);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("error:"+e.getMessage());
                    }
                }
            });
            return true;
        }else if("doUpdating".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject out = new JSONObject();
                    try {
                        JSONObject options = args.getJSONObject(0);
                        // Needs a "url" string in the first argument; if it is missing, a
                        // JSONException goes to the error branch. Success with an empty object is
                        // sent right after the call.
                        getManager().doDownload(options.getString("url"));
                        callbackContext.success(out);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("error:"+e.getMessage());
                    }
                }
            });
            return true;
        }else{
            return false;
        }
    }
}

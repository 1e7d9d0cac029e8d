/*
 * Cordova plugin that opens one of two WebView activities for a JavaScript caller and relays their
 * results, and answers a root check directly. execute stores the caller's CallbackContext in a
 * field and starts InsuranceActivity or ZuoshouActivity. onActivityResult later turns the returned
 * extras into a JSON string for that stored callback. Because one field holds the callback, a
 * second launch before the first returns replaces it. The root check runs synchronously and
 * replies on its own context.
 */
package com.alrovan.webview.zuoshou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zuoshou extends CordovaPlugin {

	/**
	 * Set by each launching action and read in onActivityResult; the root check leaves it
	 * unchanged.
	 */
	private CallbackContext callback;
	
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    	// args.getJSONObject(0) throws JSONException when the first argument is missing or not an
    	// object, and that exception leaves execute. An unknown action returns false.
    	if (action.equals("zuoshou")) {
    		this.callback = callbackContext;
    		JSONObject obj = args.getJSONObject(0);
            this.zuoshou(obj, callbackContext);
            return true;
        } else if(action.equals("insurance")) {
        	this.callback = callbackContext;
        	JSONObject obj = args.getJSONObject(0);
        	this.insurance(obj, "insurance");
            return true;
        } else if(action.equals("insurancePay")) {
        	this.callback = callbackContext;
        	JSONObject obj = args.getJSONObject(0);
        	this.insurance(obj, "insurancePay");
            return true;
        } else if(action.equals("isRoot")) {
        	this.checkIsRoot(callbackContext);
            return true;
        } else {
        	return false;
        }
    }
    
    public void checkIsRoot(CallbackContext callbackContext) {
        JSONObject obj = new JSONObject();
		try {
			obj.put("isRoot", this.isRoot());
		} catch (Exception e) {
		}
		PluginResult result = new PluginResult(PluginResult.Status.OK, obj.toString());
    	result.setKeepCallback(false);
    	callbackContext.sendPluginResult(result);
    }
    
    public boolean isRoot() {
    	// Common su locations. A path counts only if it exists and its ls -l listing names root at
    	// least twice, as owner and group: "-rwsr-xr-x root root ... su" has different first and
    	// last indexes of "root", so the result is true. Any exception ends the search with false.
    	String[] paths = {"/system/xbin/su","/system/bin/su","/system/sbin/su","/sbin/su","/vendor/bin/su","/su/bin/su"};
    	try {
            for (String path : paths) {
                if (new File(path).exists()) {
                    String execResult = exec(new String[]{"ls", "-l", path});
                    if (!TextUtils.isEmpty(execResult) && execResult.indexOf("root") != execResult.lastIndexOf("root")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Runs the command and returns its standard output with lines joined without separators.
     * Returns null only when there are no arguments, and an empty or partial string if the process
     * fails.
     */
    private String exec(String[] args){
        if (args == null || args.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        try {
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
            	sb.append(line);
            }
            process.getInputStream().close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private void insurance(JSONObject obj, String type) {
        // A missing url key leaves a null extra rather than failing the call.
        String purl = null;
        try {
            purl = obj.getString("url");
        } catch (JSONException ignore) {
        }
        
    	Intent intent = new Intent();
    	intent.setClass(cordova.getActivity(), InsuranceActivity.class);
		intent.putExtra("url", purl);
		intent.putExtra("type", type);
		// Both launches use request code 1, so onActivityResult tells them apart by the "type"
		// extra, not by requestCode.
		cordova.startActivityForResult(this, intent, 1);  
    }
    
    private void zuoshou(JSONObject obj, CallbackContext callbackContext) {
    	String enc = null;
        try {
        	enc = obj.getString("enc");
        } catch (JSONException ignore) {
        }
        
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), ZuoshouActivity.class);
		intent.putExtra("enc", enc);
		cordova.startActivityForResult(this, intent, 1);  
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is reported; any other result code sends nothing to the JavaScript side.
		if (resultCode == Activity.RESULT_OK) {
			JSONObject obj = new JSONObject();
			boolean keepCallback = true;
			try {
				Bundle bundle = data.getExtras();
				String type = bundle.getString("type");
				if("insuranceCancel".equals(type)) {
					String accessCode = bundle.getString("accessCode");
					String result = bundle.getString("result");
					
					obj.put("accessCode", accessCode);
					obj.put("result", result);
					// The three insurance types finish their call. The ZuoshouActivity branch
					// below keeps the callback open.
					keepCallback = false;
				} else if("insurance".equals(type)) {
					String accessCode = bundle.getString("accessCode");
					String result = bundle.getString("result");
					
					obj.put("accessCode", accessCode);
					obj.put("result", result);
					keepCallback = false;
				} else if("insurancePay".equals(type)) {
					String accessCode = bundle.getString("accessCode");
					String result = bundle.getString("result");
					
					obj.put("accessCode", accessCode);
					obj.put("result", result);
					keepCallback = false;
				} else {
					String returnCode = bundle.getString("returnCode");
					// "0" comes from ZuoshouActivity backing out from its start page and carries
					// no other fields. Any other code, such as "1" from the login redirect, also
					// sends the result URL and the encoded user value.
					if("0".equals(returnCode)) {
						obj.put("returnCode", returnCode);
					} else {
						String resultUrl = bundle.getString("resultUrl");
						String user_enc = bundle.getString("user_enc");
						
						obj.put("returnCode", returnCode);
						obj.put("resultUrl", resultUrl);
						obj.put("enc", user_enc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PluginResult result = new PluginResult(PluginResult.Status.OK, obj.toString());
	    	result.setKeepCallback(keepCallback);
	    	callback.sendPluginResult(result);
	    }
  	} 
}

// Stand-in for the MobTech push SDK's helper (com.mob.pushsdk.MobPushUtils): only the member this app calls.
package com.mob.pushsdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobPushUtils {

    // the notification's fields: one JSON object of the intent's extras, or an empty array where there are none
    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        JSONArray fields = new JSONArray();
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            JSONObject object = new JSONObject();
            for (String key : extras.keySet()) {
                try {
                    object.put(key, JSONObject.wrap(extras.get(key)));
                } catch (Exception ignore) {
                }
            }
            fields.put(object);
        }
        return fields;
    }
}

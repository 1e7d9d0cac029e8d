// Stand-in for the MobTech push SDK (com.mob.pushsdk.MobPush), which no reachable registry serves:
// only the members this app calls. This device's registration id (made once at random) and its alias
// are kept in the app's preferences, as the push service would keep them for the device.
package com.mob.pushsdk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MobPush {

    private static final String TAG = "MobPush";

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
    }

    public static void setAlias(String alias) {
        store().edit().putString("alias", alias).apply();
        Log.i(TAG, "alias set: " + alias);
    }

    public static void deleteAlias() {
        store().edit().remove("alias").apply();
        Log.i(TAG, "alias deleted");
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        String rid = store().getString("rid", null);
        if (rid == null) {
            rid = UUID.randomUUID().toString().replace("-", "");
            store().edit().putString("rid", rid).apply();
        }
        callback.onCallback(rid);
    }
}

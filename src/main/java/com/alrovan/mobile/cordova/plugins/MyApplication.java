/*
 * Application subclass that, at startup on Android 9 and later, uses reflection to set a private
 * boolean on the framework's ActivityThread. The flag marks the hidden-API warning as already
 * shown, so its dialog is not displayed.
 */
package com.alrovan.mobile.cordova.plugins;

import android.app.Application;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        disableAPIDialog();
    }

    private void disableAPIDialog(){
        // Returns at once below API 28 (P), so the field is only looked up from that version on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

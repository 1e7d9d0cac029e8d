package com.alrovan.soft.mobile.isj;

import android.os.Bundle;

import com.alrovan.mobPush.MobPushActivity;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        // a notification that started the app hands its data on once the page calls initialize
        MobPushActivity.load(getIntent());
    }
}

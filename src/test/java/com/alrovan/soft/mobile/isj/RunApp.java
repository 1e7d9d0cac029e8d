package com.alrovan.soft.mobile.isj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Objects;

/**
 * Starts the app as the launcher does and, given -Dcall='SERVICE ACTION JSONARGS', makes that call as the page would.
 * Run by the README's start command; surefire's default includes leave it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Bridge app = new Bridge();
        String launchUrl = app.loadedUrl();
        System.out.println("launch URL: " + launchUrl);
        String call = System.getProperty("call", "").trim();
        if (call.isEmpty()) {
            return;
        }
        String[] parts = call.split("\\s+", 3);
        Bridge.Callback callback = app.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
        shadowOf(Looper.getMainLooper()).idle();
        for (PluginResult result : callback.results) {
            System.out.println("result: " + PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage());
        }
        if (!Objects.equals(launchUrl, app.loadedUrl())) {
            System.out.println("web view loads: " + app.loadedUrl());
        }
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started + " extras " + started.getExtras());
        }
    }
}

/*
 * Checks the actions of MobPushPlugin and how a notification opened through MobPushActivity
 * reaches the page. If the app is running, the notification data is pushed into the web view as a
 * javascript callback_data call. If the notification starts the app, MobPushActivity hands off to
 * MainActivity and the data is answered to the page's initialize callback.
 */
package com.alrovan.mobPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alrovan.soft.mobile.isj.Bridge;
import com.alrovan.soft.mobile.isj.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobPushTest {

    /**
     * MobPushPlugin keeps its callback context and web view in static fields. Without this reset,
     * one test's app would carry over into the next.
     */
    @After
    public void reset() {
        MobPushPlugin.callbackContext = null;
        MobPushPlugin.cordovaWebView = null;
    }

    @Test
    public void initializeLoadsTheRegistrationId() throws Exception {
        Bridge app = new Bridge();
        app.exec("MobPushPlugin", "initialize", "[]");
        // The registration id arrives as a javascript URL loaded into the web view. The pattern
        // accepts any id made of word characters.
        assertTrue(app.loadedUrl(), app.loadedUrl().matches("javascript:cordova\\.plugins\\.mobPushPlugin\\.callback_rid\\('\\w+'\\)"));
    }

    @Test
    public void aliasIsHeldThenDropped() throws Exception {
        Bridge app = new Bridge();
        SharedPreferences push = app.activity.getSharedPreferences("mobpush", Context.MODE_PRIVATE);
        app.exec("MobPushPlugin", "setAlias", "[\"a1\"]");
        assertEquals("a1", push.getString("alias", null));
        app.exec("MobPushPlugin", "deleteAlias", "[]");
        assertNull(push.getString("alias", null));
    }

    /**
     * Every notification carries the value extra. With link set it also carries the link key,
     * which decides below whether the query is split into fields.
     */
    private static Intent notification(boolean link) {
        Intent intent = new Intent().putExtra("mobpush_link_v", "id=5&type=news");
        return link ? intent.putExtra("mobpush_link_k", "mlink://com.mob.mobpush.link") : intent;
    }

    @Test
    public void notificationWithTheAppRunningGoesToItsPage() throws Exception {
        Bridge app = new Bridge();
        // Looking the plug-in up makes the plug-in manager create it, so it exists before the
        // notification arrives.
        app.webView.getPluginManager().getPlugin("MobPushPlugin");
        Robolectric.buildActivity(MobPushActivity.class, notification(true)).setup();
        // With the link key present, the query id=5&type=news becomes the object
        // {"id":"5","type":"news"}.
        assertEquals("javascript:cordova.plugins.mobPushPlugin.callback_data('{\"id\":\"5\",\"type\":\"news\"}')", app.loadedUrl());

        Robolectric.buildActivity(MobPushActivity.class, notification(false)).setup();
        // Without the link key the query is not split: the raw extras go to the page as one object
        // keyed by their names.
        assertEquals("javascript:cordova.plugins.mobPushPlugin.callback_data('{\"mobpush_link_v\":\"id=5&type=news\"}')", app.loadedUrl());
    }

    @Test
    public void notificationStartsTheAppAndReachesInitialize() throws Exception {
        MobPushActivity push = Robolectric.buildActivity(MobPushActivity.class, notification(true)).setup().get();
        Intent started = shadowOf(push).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(push.isFinishing());

        Bridge app = new Bridge(started);
        shadowOf(Looper.getMainLooper()).idle();
        Bridge.Callback callback = app.exec("MobPushPlugin", "initialize", "[]");
        // initialize answers nothing at once. The data reaches its callback only after the main
        // looper has run through 200 ms.
        assertTrue(callback.results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("{\"id\":\"5\",\"type\":\"news\"}", callback.last());
    }
}

/*
 * Checks the screens the Zuoshou plug-in opens: ZuoshouActivity for the zuoshou action,
 * InsuranceActivity for insurance and insurancePay, plus the isRoot action. open starts a screen
 * through the plug-in and keeps the app, callback, started intent and screen in fields. A test
 * then drives the page with jump, buttons or keys, and returned hands the screen's result back and
 * reads the callback. open must run before jump or returned.
 */
package com.alrovan.webview.zuoshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alrovan.soft.mobile.isj.Bridge;
import com.alrovan.soft.mobile.isj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ZuoshouTest {

    /**
     * The robot page that the consultation screen shows when opened without an enc value, or after
     * the first back press.
     */
    private static final String ROBOT = "https://robot-lib-achieve.zuoshouyisheng.com/?app_id=YOUR_APP_ID";

    private Bridge app;
    private Bridge.Callback callback;
    private Intent started;
    private Activity screen;

    private WebView open(String action, String args, Class<? extends Activity> screenClass) throws Exception {
        app = new Bridge();
        callback = app.exec("Zuoshou", action, args);
        started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(screenClass, started).setup().get();
        // The page is found by id, so both screen classes must lay out a zs_webview.
        return (WebView) screen.findViewById(R.id.zs_webview);
    }

    private boolean jump(WebView page, String url) {
        // Calls the page's WebViewClient directly. True means the screen took the URL over instead
        // of letting it load.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private String returned() {
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        // Feeding the result back with the started intent lets the plug-in's onActivityResult run
        // as it would when the screen returns on a device.
        shadowOf(app.activity).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        return callback.last();
    }

    @Test
    public void consultationLoginReturnsTheLink() throws Exception {
        WebView page = open("zuoshou", "[{\"enc\":\"abc\"}]", ZuoshouActivity.class);
        // The enc value is placed into the page URL as its user_enc parameter.
        assertEquals("https://jnet.zuoshouyisheng.com/shengjing?user_enc=abc", shadowOf(page).getLastLoadedUrl());
        jump(page, "https://auth.medportal.example/appLogin/index?from=zs");
        // Jumping to the login page ends the screen with returnCode 1, the login URL and the enc
        // it was opened with.
        assertEquals("{\"returnCode\":\"1\",\"resultUrl\":\"https:\\/\\/auth.medportal.example\\/appLogin\\/index?from=zs\",\"enc\":\"abc\"}", returned());
    }

    @Test
    public void consultationBackGoesToTheRobotThenReturns() throws Exception {
        WebView page = open("zuoshou", "[{\"enc\":\"abc\"}]", ZuoshouActivity.class);
        screen.findViewById(R.id.zsbtnBack).performClick();
        // The first back press only switches to the robot page without finishing. The second ends
        // the screen with returnCode 0.
        assertEquals(ROBOT, shadowOf(page).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.zsbtnBack).performClick();
        assertEquals("{\"returnCode\":\"0\"}", returned());

        page = open("zuoshou", "[{}]", ZuoshouActivity.class);
        assertEquals(ROBOT, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void insuranceCallbackReturnsTheResult() throws Exception {
        WebView page = open("insurance", "[{\"url\":\"https://ins.example/buy?id=1\"}]", InsuranceActivity.class);
        // The callback URL is appended as redirect_uri after an & because the given URL already
        // has a query.
        assertEquals("https://ins.example/buy?id=1&redirect_uri=http://portal.example/insurance/callback", shadowOf(page).getLastLoadedUrl());
        // Only the callback URL itself is caught. The same path under another host, or with
        // another scheme, is left to load.
        assertFalse(jump(page, "https://other.example/portal.example/insurance/callback"));
        assertFalse(jump(page, "ftp://portal.example/insurance/callback"));
        assertFalse(screen.isFinishing());
        assertTrue(jump(page, "http://portal.example/insurance/callback?order=9"));
        assertEquals("{\"accessCode\":\"0\",\"result\":\"1\"}", returned());
    }

    @Test
    public void insurancePayCallbackReturnsItsQuery() throws Exception {
        WebView page = open("insurancePay", "[{\"url\":\"https://ins.example/pay?id=1\"}]", InsuranceActivity.class);
        assertTrue(jump(page, "http://portal.example/insurance/payCallback?r=ok"));
        // For payment, the result is the callback's query string, including its leading question
        // mark.
        assertEquals("{\"accessCode\":\"0\",\"result\":\"?r=ok\"}", returned());
    }

    @Test
    public void insuranceBackCancels() throws Exception {
        open("insurance", "[{\"url\":\"https://ins.example/buy?id=1\"}]", InsuranceActivity.class);
        screen.findViewById(R.id.zsbtnBack).performClick();
        assertEquals("{\"accessCode\":\"0\",\"result\":\"cancel\"}", returned());
    }

    @Test
    public void onlyTheBackKeyGoesBack() throws Exception {
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        WebView page = open("zuoshou", "[{\"enc\":\"abc\"}]", ZuoshouActivity.class);
        // Both screens ignore a volume key. Only the back key cancels.
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertEquals("https://jnet.zuoshouyisheng.com/shengjing?user_enc=abc", shadowOf(page).getLastLoadedUrl());
        assertFalse(screen.isFinishing());

        open("insurance", "[{\"url\":\"https://ins.example/buy?id=1\"}]", InsuranceActivity.class);
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("{\"accessCode\":\"0\",\"result\":\"cancel\"}", returned());
    }

    @Test
    public void isRootAnswersFalseHere() throws Exception {
        assertEquals("{\"isRoot\":false}", new Bridge().exec("Zuoshou", "isRoot", "[]").last());
    }
}

/*
 * Starts MainActivity as the launcher would. Checks that the web view loads the bundled start page
 * and that each of the four plug-in names resolves to its class. A name that is not registered
 * makes getPlugin give null, and the getClass call on it fails.
 */
package com.alrovan.soft.mobile.isj;

import static org.junit.Assert.assertEquals;

import com.alrovan.imgChoose.ImagePickerPlugin;
import com.alrovan.mobPush.MobPushPlugin;
import com.alrovan.mobile.cordova.plugins.UpdateVersionPlugin;
import com.alrovan.webview.zuoshou.Zuoshou;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsLaunchUrlAndRegistersThePlugins() throws Exception {
        Bridge app = new Bridge();
        assertEquals("file:///android_asset/www/index.html", app.loadedUrl());
        PluginManager plugins = app.webView.getPluginManager();
        assertEquals(MobPushPlugin.class, plugins.getPlugin("MobPushPlugin").getClass());
        assertEquals(ImagePickerPlugin.class, plugins.getPlugin("ImagePickerPlugin").getClass());
        assertEquals(UpdateVersionPlugin.class, plugins.getPlugin("UpdateVersionPlugin").getClass());
        assertEquals(Zuoshou.class, plugins.getPlugin("Zuoshou").getClass());
    }
}

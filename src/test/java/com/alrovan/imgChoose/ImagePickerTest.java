/*
 * Runs the choose action of ImagePickerPlugin through Bridge and checks both outcomes of its
 * storage-permission check. With the permissions granted, the plug-in starts ImgChooseActivity and
 * its picker request is answered with two images. Without them, a toast is shown and nothing
 * starts.
 */
package com.alrovan.imgChoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.alrovan.soft.mobile.isj.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void chosenImagesReachTheCallback() throws Exception {
        Bridge app = new Bridge();
        // Robolectric grants no runtime permissions unless told to, so both storage permissions
        // are granted before choose runs.
        shadowOf(app.activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bridge.Callback callback = app.exec("ImagePickerPlugin", "choose", "[]");

        Intent started = shadowOf(app.activity).getNextStartedActivity();
        ImgChooseActivity chooser = Robolectric.buildActivity(ImgChooseActivity.class, started).setup().get();
        Intent request = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        ClipData clip = ClipData.newRawUri("images", Uri.parse("content://media/images/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/images/2")));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(chooser).receiveResult(request, Activity.RESULT_OK, chosen);
        // org.json writes each slash as \/, so the two URIs come back in pick order in that
        // escaped form.
        assertEquals("[\"content:\\/\\/media\\/images\\/1\",\"content:\\/\\/media\\/images\\/2\"]", callback.last());
    }

    @Test
    public void refusedPermissionsShowTheToast() throws Exception {
        Bridge app = new Bridge();
        // No permission is granted in this test, so the check refuses both and the plug-in stops
        // at the toast.
        app.exec("ImagePickerPlugin", "choose", "[]");
        assertEquals("请检查权限是否开启", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}

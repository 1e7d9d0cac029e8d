/*
 * Cordova plugin that, on the "choose" action, asks at runtime for external storage read and write
 * permissions. Once both are granted, it opens the image chooser activity. If either is refused,
 * it only shows a short toast.
 */
package com.alrovan.imgChoose;

import android.Manifest;
import android.content.Intent;
import android.widget.Toast;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

public class ImagePickerPlugin extends CordovaPlugin {

    /**
     * Holds the callback from the latest execute call in a static field, so code outside this
     * plugin instance can answer the JavaScript caller. Each call replaces the previous callback.
     */
    public static CallbackContext callbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext cb) {
        // Stored before the action is checked, so even an unrecognised action overwrites the saved
        // callback.
        ImagePickerPlugin.callbackContext = cb;
        if ("choose".equals(action)) {
            permission();
            // Returning true only acknowledges the action. No result is sent here, so the callback
            // stays pending.
            return true;
        }
        return false;
    }

    private void permission() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        // Runs only after both storage permissions are granted. The chooser is
                        // started from the Cordova host activity without waiting for a result.
                        Intent intent = new Intent(cordova.getActivity(), ImgChooseActivity.class);
                        cordova.getActivity().startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {
                        Toast.makeText(cordova.getActivity(), "请检查权限是否开启", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
}

/*
 * Asks the system picker for one or more images and passes their content URIs, as a JSON array of
 * strings, to the static callback context in ImagePickerPlugin, then closes itself. That callback
 * context must be set before this activity starts.
 */
package com.alrovan.imgChoose;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

public class ImgChooseActivity extends Activity {

    private static final int CHOOSE_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, CHOOSE_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONArray uris = new JSONArray();
        // A cancelled pick sends success with an empty array, as does a missing intent. Several
        // picks come as ClipData, one string each. A single pick may arrive only through getData.
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.put(clip.getItemAt(i).getUri().toString());
                }
            } else if (data.getData() != null) {
                uris.put(data.getData().toString());
            }
        }
        ImagePickerPlugin.callbackContext.success(uris);
        finish();
    }
}

/*
 * Offers an app update described in JSON, then downloads the package and opens it. checkUpdateInfo
 * compares the offered versionCode with the installed one and shows a dialog whose confirm button
 * calls doDownload. doDownload keeps the OaDownloadMethod it starts, so that isRunning can report
 * on it, and on success opens the file with the package installer. forceUpdate is set by
 * checkUpdateInfo and read by doDownload, so calling doDownload without a prior check passes
 * false.
 */
package com.alrovan.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;

public class UpdateManager {

    private final Activity activity;
    private OaDownloadMethod downloadMethod;
    private boolean forceUpdate;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Both versionCode and url are required. If either is missing, getInt or getString throws
     * JSONException before any dialog is shown.
     */
    public void checkUpdateInfo(JSONObject options, boolean showLatest) throws Exception {
        int versionCode = options.getInt("versionCode");
        final String url = options.getString("url");
        forceUpdate = options.optBoolean("forceUpdate", false);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Only a strictly higher code is offered: offered 2 over installed 1 shows the dialog. An
        // equal code returns, with a toast only when showLatest is set.
        if (versionCode <= info.versionCode) {
            if (showLatest) {
                Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDownload(url);
            }
        });
        // A forced update has no dismiss button and cannot be cancelled with back, so the update
        // button is the only way out.
        if (!forceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.setCancelable(!forceUpdate);
        builder.show();
    }

    public boolean isRunning() {
        return downloadMethod != null && downloadMethod.isDownloading();
    }

    public void doDownload(String url) {
        OaDownloadMethodParamAndCallback option = new OaDownloadMethodParamAndCallback() {
            @Override
            public void callback_onSuccessDownload(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void callback_onDownloadException(Exception e) {
                Toast.makeText(activity, "下载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        option.setActivity(activity);
        option.setUrlbase(url);
        option.setDownloadDir(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        // The file takes the URL's last path segment as its name: a URL ending in app-2.apk is
        // saved as app-2.apk in the app's external downloads directory.
        option.setDownloadFileName(Uri.parse(url).getLastPathSegment());
        option.setForceUpdate(forceUpdate);
        downloadMethod = new OaDownloadMethod(option);
        downloadMethod.startDownload();
    }
}

/*
 * Abstract holder for one download's settings, plus three empty callback hooks that
 * OaDownloadMethod calls on success, error and cancel. Subclasses override only the hooks they
 * need. The fields are package-private, so classes in this package can also read them directly.
 */
package com.alrovan.mobile.utils;

import android.app.Activity;

import java.io.File;
import java.util.Map;

public abstract class  OaDownloadMethodParamAndCallback {

    public String getDlg_progress_title() {
        return dlg_progress_title;
    }

    public void setDlg_progress_title(String dlg_progress_title) {
        this.dlg_progress_title = dlg_progress_title;
    }

    Activity activity;
    String dlg_progress_title;
    String urlbase;
    File downloadDir;
    String downloadFileName;
    /**
     * When true, the dialog offers an exit button that finishes the activity instead of a plain
     * cancel.
     */
    boolean forceUpdate;

    /**
     * Query parameters added to urlbase. May be null; OaDownloadMethod then swaps in an empty map.
     */
    Map<String, Object> params;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getUrlbase() {
        return urlbase;
    }

    public void setUrlbase(String urlbase) {
        this.urlbase = urlbase;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Called on the UI thread with the written file after a complete download, and again on every
     * tap of the install button.
     */
    public void callback_onSuccessDownload(File file) {

    }

    /**
     * Called on the UI thread after the dialog has been dismissed.
     */
    public void callback_onDownloadException(Exception e) {

    }

    /**
     * Called on the download thread after a cancel, once the partial file has been deleted.
     */
    public void callback_onInterceptDownload() {

    }
}

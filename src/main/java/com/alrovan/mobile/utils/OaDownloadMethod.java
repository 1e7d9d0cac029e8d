/*
 * Downloads a file over HTTP into a given directory while showing a progress dialog, and reports
 * the outcome through the callbacks of an OaDownloadMethodParamAndCallback. startDownload builds
 * the dialog on the UI thread, then a background thread adds the params as an encoded query string
 * and streams the response to disk. That thread posts progress and completion to a Handler, which
 * moves the progress bar and enables the install button. The cancel or exit button sets
 * interceptFlag, which stops the loop and deletes the partial file. Errors dismiss the dialog and
 * go to the exception callback.
 */
package com.alrovan.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class OaDownloadMethod {
    //下载中
    private static final int DOWN_UPDATE = 1;
    //下载结束
    private static final int DOWN_OVER = 2;

    /**
     * Built on the first start and reused afterwards; whether it is showing is what isDownloading
     * reports.
     */
    private AlertDialog downloadDialog;
    private ProgressBar mProgress;
    /**
     * Percentage written by the download thread and read by the Handler on DOWN_UPDATE.
     */
    private int progress;

    public OaDownloadMethod(OaDownloadMethodParamAndCallback option) {
        this.option = option;
    }

    public OaDownloadMethodParamAndCallback getOption() {
        return option;
    }

    public void setOption(OaDownloadMethodParamAndCallback option) {
        this.option = option;
    }

    /**
     * Supplies the activity, URL, params, target file and force flag. getActivity delegates here,
     * so replacing the option also switches the activity.
     */
    OaDownloadMethodParamAndCallback option;

    public Activity getActivity() {
        return option.getActivity();
    }

    /**
     * Set by the dialog buttons or on error to stop the download loop, and cleared at the start of
     * each download thread.
     */
    private boolean interceptFlag = false;

    /**
     * File being written. It is handed to the success callback and to the install button's
     * listener.
     */
    File downFile = null;

    public void startDownload() {
        //show dialog on UI thread
        option.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Built only once, so later calls keep the first title and the first forceUpdate
                // choice.
                if(downloadDialog == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(option.getActivity());
                    if(!TextUtils.isEmpty(option.getDlg_progress_title())) {
                        builder.setTitle(option.getDlg_progress_title());
                    }
                    else{
                        builder.setTitle("下载文件");
                    }
                    final LayoutInflater inflater = LayoutInflater.from(option.getActivity());
                    String packageName = getActivity().getPackageName();
                    Resources resources = getActivity().getResources();
                    // The layout and progress bar are looked up by name at runtime in the app's
                    // own package. The app must therefore contain a layout
                    // "update_version_progress" with a view id "progressBar1".
                    int update_version_progress = resources.getIdentifier("update_version_progress", "layout", packageName);
                    int progressBar1 = resources.getIdentifier("progressBar1", "id", packageName);
                    View v = inflater.inflate(update_version_progress, null);
                    mProgress = v.findViewById(progressBar1);
                    builder.setView(v);

                    // When forceUpdate is false, the button only cancels. When it is true, the
                    // button also finishes the activity.
                    if(!option.getForceUpdate()) {//可取消
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                interceptFlag = true;
                            }
                        });
                    }else{//不可取消，退出
                        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                interceptFlag = true;
                                getActivity().finish();
                            }
                        });
                    }
                    builder.setNegativeButton("安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            option.getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                }
                            });
                        }
                    });
                    downloadDialog = builder.create();
                    downloadDialog.setCancelable(false);
                }


                // Shown only if not already showing, but the download thread below starts on every
                // call.
                if(!downloadDialog.isShowing()) {
                    downloadDialog.show();

                    // Setting the View listener directly on the button after show replaces the
                    // dialog's own handling, so a tap does not dismiss the dialog. Instead the tap
                    // passes the downloaded file to the success callback.
                    downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            option.callback_onSuccessDownload(downFile);
                        }
                    });
                    //安装按钮在下载完成前不能点击
                    downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Cleared so a cancel left over from an earlier download does not stop
                            // this one immediately.
                            interceptFlag = false;
                            StringBuffer url = new StringBuffer(option.getUrlbase());
                            // A null map is replaced by an empty one, so the loop adds nothing and
                            // the base URL is used unchanged.
                            if(option.getParams() == null){
                                option.setParams(new HashMap<String, Object>());
                            }
                            for (Map.Entry<String, Object> entry : option.getParams().entrySet()) {
                                if(url.indexOf("?") < 0){
                                    url.append("?");
                                }else{
                                    url.append("&");
                                }
                                url.append(entry.getKey());
                                url.append("=");
                                url.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                            }

                            URL murl = new URL(url.toString());
                            Log.d("shentag",url.toString());
                            //创建连接
                            HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
                            conn.connect();
                            //获取文件大小
                            int length = conn.getContentLength();
                            //创建输入流
                            InputStream is = conn.getInputStream();
                            downFile = new File(option.getDownloadDir(), option.getDownloadFileName());

                            FileOutputStream fos = new FileOutputStream(downFile);
                            int count = 0;
                            byte[] buffer = new byte[1024];
                            try {
                                // Progress is the share of bytes read against Content-Length. For
                                // example, 524288 of 1048576 bytes gives (0.5)*100 = 50, which the
                                // Handler applies to the bar.
                                for (;;) {
                                    int numread = is.read(buffer);
                                    count += numread;
                                    //计算进度条位置
                                    progress = (int) (((float) count / length) * 100);
                                    //更新进度
                                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                                    // read returns -1 at end of stream. DOWN_OVER then enables the
                                    // install button; the progress message for that last read has
                                    // already been sent.
                                    if (numread <= 0) {
                                        mHandler.sendEmptyMessage(DOWN_OVER);
                                        break;
                                    }
                                    fos.write(buffer, 0, numread);

                                    // Checked after each 1 KiB write, so a cancel stops within one
                                    // buffer.
                                    if(interceptFlag){
                                        break;
                                    }
                                }
                            }
                            finally {
                                // Both streams close whether the loop ends normally, on cancel or
                                // through an IO error; an error then reaches the catch below.
                                fos.close();
                                is.close();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            option.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                    //如果发生意外，停止下载
                                    interceptFlag = true;
                                    option.callback_onDownloadException(e);
                                }
                            });
                            return;
                        }
                        // Cancel path: the partial file is deleted and the intercept callback runs
                        // on this background thread. Both happen only when the file exists.
                        if (interceptFlag) {
                            //下载对话框停止时，删除下载文件
                            if (downFile != null && downFile.exists()) {
                                downFile.delete();
                                downFile = null;
                                interceptFlag = false;
                                option.callback_onInterceptDownload();
                            }
                        }else{
                            // The success callback is posted to the UI thread, and the dialog
                            // stays open so the install button can still be used.
                            option.getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    option.callback_onSuccessDownload(downFile);
                                }
                            });
                        }

                    }
                }).start();

                downFile = null;
            }
        });
    }

    /**
     * Only dismisses the dialog. interceptFlag is not set, so this call does not stop a running
     * download thread.
     */
    public void onDestroy(){
       if(downloadDialog != null && downloadDialog.isShowing()){
           downloadDialog.dismiss();
       }
    }

    /**
     * True while the dialog is showing. Because the dialog stays open after success, this stays
     * true until the dialog is dismissed.
     */
    public boolean isDownloading(){
        return downloadDialog != null && downloadDialog.isShowing();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. For
     * progress updates to touch views, that thread must be the UI thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                //正在下载
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };
}

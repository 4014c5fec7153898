/*
 * Downloads an APK over HTTP on a background thread into StorageUtil's download directory, shows
 * progress in a horizontal ProgressDialog, and hands the finished file to the package installer.
 * The worker thread only writes downloadedBytes and totalSize and posts integer codes to the
 * Handler. The Handler does every dialog update, the install and the error toasts on the thread
 * that built this object. download creates the dialog before starting the thread, so handler codes
 * 1 and 4 find progressDialog set, and the dialog's button sets a flag that the read loop polls.
 */
package com.aldaria.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Apk文件下载器
 */
public class ApkDownloader {
    private Activity activity;
    private String url;
    private String saveDir;
    private String filePath;
    private int downloadedBytes;
    /**
     * Content length reported by the connection; HttpURLConnection gives -1 when the server sends
     * none.
     */
    private long totalSize;

    /**
     * Volatile because the dialog button sets it on the UI thread while the worker thread reads
     * it.
     */
    private volatile boolean cancelled = false;
    private boolean finishOnCancel = false;

    private ProgressDialog progressDialog;

    private Thread downloadThread;

    public ApkDownloader(Activity activity, String url) {
        this.activity = activity;
        this.url = url;

        saveDir = StorageUtil.getDownloadDir();

        if(!TextUtils.isEmpty(url)) {
            filePath = saveDir + "/" + url.substring(url.lastIndexOf("/") + 1);
            Log.d("fileName",filePath);
        }
    }

    /**
     * Codes posted by downloadTask: 1 shows downloadedBytes, 2 installs, 3 toasts the String in
     * msg.obj, and 4 sets the bar's maximum from totalSize; other codes are ignored. The
     * no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog.setProgress(downloadedBytes);
                    break;
                case 2:
                    installApk();
                    break;
                case 3:
                    String message = (String) msg.obj;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    progressDialog.setMax((int) totalSize);
                    break;
            }
        };
    };

    /**
     * Does nothing if the file is missing; after starting the installer it finishes the activity.
     */
    private void installApk() {
        File file = new File(filePath);

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri contentUri = FileProvider.getUriForFile(activity, "com.aldaria.c6.file_provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
            }

            activity.startActivity(intent);
            activity.finish();
        }
    }

    public ProgressDialog createProgressDialog(Context context, String title, String message) {
        progressDialog = new ProgressDialog(context);

        progressDialog.setIcon(null);
        progressDialog.setTitle(TextUtils.isEmpty(title) ? null : title);
        progressDialog.setMessage(TextUtils.isEmpty(message) ? null : message);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back press cannot dismiss the dialog, so its button is the only way to cancel.
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true; // 中断下载过程
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });

        return progressDialog;
    }

    /**
     * 从服务器下载文件
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                totalSize = conn.getContentLength();
                // Posted before any reading so the bar's maximum is set before the first progress
                // update.
                handler.sendEmptyMessage(4);

                InputStream is = conn.getInputStream();

                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(filePath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                file = new File(filePath);
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file); // apk的输出流
                int numRead;

                downloadedBytes = 0;
                byte[] buf = new byte[1024];
                for (;;) { // 循环读取并更新下载进度
                    numRead = is.read(buf);

                    // Math.max keeps the final -1 from read out of the count: reads of 1024, 1024
                    // and 300 followed by -1 total 2348.
                    downloadedBytes += Math.max(numRead, 0);
                    handler.sendEmptyMessage(1);

                    // End of stream posts code 2, so the install runs on the handler thread after
                    // the last progress update.
                    if (numRead <= 0) { // 完成
                        handler.sendEmptyMessage(2);
                        break;
                    }

                    fos.write(buf, 0, numRead);

                    // Checked after the write, so the chunk just read is still saved; a cancelled
                    // run leaves the loop without posting code 2, so nothing is installed.
                    if (cancelled) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                Message msg = handler.obtainMessage(3);
                msg.obj = "下载地址出错";
                msg.sendToTarget();
            } catch (IOException e) {
                Log.d("IOException",e.toString());
                Message msg = handler.obtainMessage(3);
                msg.obj = "主机名不识别";
                msg.sendToTarget();
            }
        }
    };

    /**
     * Shows the dialog, so it must be called on a thread with a looper; each call builds a new
     * dialog and starts a new worker over the same fields.
     */
    public void download(String title, String message, boolean finishOnCancel) {
        this.finishOnCancel = finishOnCancel;

        createProgressDialog(activity, title, message);

        progressDialog.show();

        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }
}

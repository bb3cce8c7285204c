/*
 * Opens the browser package if it is installed, or else downloads its installer into the app's
 * files directory and hands it to the system package installer. startInstall picks the path. The
 * download runs on a background thread and reports back only through mHandler, whose messages
 * update or close the progress dialog and, once the stream ends, launch the installer. The
 * progress field is shared between the two threads: the worker writes it before each update
 * message and the handler reads it when building the dialog text.
 */
package com.tencent.browserdl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.components.LoadingDialog;
import com.tencent.components.CommonDialog;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.util.NetworkUtil;
import com.tencent.common.AppResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BrowserInstaller {
    // in the app's own files, where no other app can replace the package before it is installed
    private final String appDir;
    /**
     * Fixed target file; FileOutputStream truncates it, so each download replaces any earlier copy
     * instead of appending.
     */
    private final String apkPath;

    private int progress = 0;

    /**
     * Connect timeout in milliseconds for the download connection.
     */
    private final int CONFIG_TIME_OUT = 2000;

    private LoadingDialog progressDialog;

    /**
     * Created only on the no-network path and kept, so a later successful startInstall can dismiss
     * it.
     */
    private CommonDialog noticeDialog;

    private Context mContext;

    public BrowserInstaller(Context context) {
        mContext = context;
        appDir = context.getFilesDir().getAbsolutePath();
        apkPath = appDir + File.separator + "qqbrowser.apk";

        // Back presses and outside touches cannot close the dialog, so it stays until message 2 or
        // 3 dismisses it.
        progressDialog = new LoadingDialog(mContext, AppResources.getInstance().getString(R.string.download_safebrowse_apk));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        noticeDialog = null;
    }

    public void startInstall() {
        // Proceeds when the browser is installed or a network is available; only the case with
        // neither shows the notice dialog. isBrowserInstalled is asked again inside because the
        // outer test does not say which condition held.
        if (isBrowserInstalled() || (NetworkUtil.isNetworkAvailable(mContext))) {
            if (noticeDialog != null && noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }

            if (isBrowserInstalled()) {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mtt");
                mContext.startActivity(intent);
            } else {
                showProgress();

                // The download runs off the calling thread; its results return only through
                // mHandler.
                new Thread(downloadTask).start();
            }
        } else {
            noticeDialog = new CommonDialog(mContext, AppResources.getInstance().getString(R.string.notice_to_open_net2), 1);
            noticeDialog.show();
        }
    }

    private boolean isBrowserInstalled() {
        boolean ret = false;
        try {
            // Flags 0 requests basic package info only; the lookup throws NameNotFoundException
            // when the package is absent, which leaves ret false.
            mContext.getPackageManager().getPackageInfo("com.tencent.mtt", 0);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.showDialog();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            // The isShowing check makes repeat calls harmless, which matters because a successful
            // download sends message 2 and then message 3.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    // 1: progress update, 2: download finished, 3: download ended or failed
    private Handler mHandler = new Handler() {
        // A Handler built without a Looper argument binds to the thread that constructs this
        // object, so construction must happen on a thread with a Looper, normally the UI thread,
        // for these dialog calls.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Example: with progress 42 the text becomes the download string followed by 42%.
                progressDialog.setMessage(AppResources.getInstance().getString(R.string.download_safebrowse_apk) + progress
                        + "%");
                break;
            case 2:
                dismissProgress();
                openInstaller();

                break;
            case 3:
                dismissProgress();
                break;
            default:
                break;
            }
        }
    };

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL("http://download.example/pkg/installer.apk");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONFIG_TIME_OUT);
                conn.setRequestMethod("GET");
                // Length in bytes as reported by the server, or -1 when unknown; used only as the
                // progress denominator.
                long total = conn.getContentLength();

                is = conn.getInputStream();

                // Creates the files directory if it is absent; mkdir creates only the last path
                // level.
                File file = new File(appDir);
                if (!file.exists()) {
                    file.mkdir();
                }

                File apkFile = new File(apkPath);
                fos = new FileOutputStream(apkFile);
                // readable by the system installer, writable by this app alone
                apkFile.setReadable(true, false);

                int count = 0;
                byte[] buffer = new byte[1024];
                int numread = 0;
                do {
                    numread = is.read(buffer);
                    // Math.max keeps the -1 end-of-stream return from lowering the byte count.
                    count += Math.max(numread, 0);

                    // Float division. Example: 307200 of 1228800 bytes gives 0.25 * 100 = 25.
                    progress = (int) (((float) count / total) * 100);

                    mHandler.sendEmptyMessage(1);

                    // read returns -1 at end of stream, which counts as completion, so message 2
                    // goes out before the streams close.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(2);
                        fos.close();
                        is.close();

                        break;
                    }

                    fos.write(buffer, 0, numread);
                } while (true);
            } catch (Exception e) {
                String message = "Download WeSecure apk fail. Error: " + e.getMessage();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }

                    if (is != null) {
                        is.close();
                    }

                    // Runs on every path through finally, whether or not the download succeeded,
                    // so the dialog gets dismissed; on success it follows message 2.
                    mHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    String message = "Download WeSecure apk fail. Error: " + e.getMessage();

                    mHandler.sendEmptyMessage(3);
                }
            }
        }
    };

    private void openInstaller() {
        File file = new File(apkPath);
        // Does nothing when the file is absent.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            // NEW_TASK lets the start succeed even when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

/*
 * Starts the package checked by isQqpimInstalled if it is present. Otherwise it downloads an APK
 * on a background thread into the app's files directory and hands it to the system installer. The
 * download thread never touches the UI directly. Instead it posts numbered messages to mHandler: 1
 * updates the progress dialog text, 2 hides the dialog and starts installation, and 3 only hides
 * it. When there is neither the package nor a network connection, a notice dialog asks the user to
 * go online.
 */
package com.tencent.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.AppResources;
import com.tencent.util.NetworkUtil;
import com.tencent.components.CommonDialog;
import com.tencent.components.LoadingDialog;
import com.tencent.qqpimsecureglobal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeSyncInstaller {
	
	private CommonDialog noticeDialog;
	private LoadingDialog progressDialog;
	
	private Context mContext;
	// in the app's own files, where no other app can replace the package before it is installed
	private final String storageDir;
	private final String apkPath;
	
	private int downloadPercent = 0;			// 进度
	private final int CONFIG_TIME_OUT = 2000; 	// 设置超时时间
	
	
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the installer;
	 * construct it on the main thread so the dialogs are touched only there.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				progressDialog.setMessage(AppResources.getInstance().getString(R.string.download_wesync_apk)+ downloadPercent + "%");
				break;
			case 2:
				hideProgress();
				installApk();
				break;
			case 3:
				hideProgress();
				break;
			}
		}
		
	};
	
	public WeSyncInstaller(Context context){
		mContext = context;
		storageDir = context.getFilesDir().getAbsolutePath();
		apkPath = storageDir+File.separator+ "WeSync.apk";
		progressDialog = new LoadingDialog(mContext, AppResources.getInstance().getString(R.string.download_wesync_apk));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		noticeDialog = null;
	}
	
	/**
	 * 安装
	 */
	public void install(){
		// An installed package takes precedence over network availability, and a notice dialog
		// still on screen is dismissed before either path proceeds.
		if(isQqpimInstalled() || NetworkUtil.isNetworkAvailable(mContext)){
			if (noticeDialog != null && noticeDialog.isShowing()) {
				noticeDialog.dismiss();
			}
			if(isQqpimInstalled()){
				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.qqpim");  
				mContext.startActivity(intent);
			}else{
				showProgress();
				new Thread(downloadTask).start();	
			}	
		}else{
			noticeDialog = new CommonDialog(mContext,AppResources.getInstance().getString( R.string.notice_to_open_net),1);
			noticeDialog.show();
		}
	}
	
	private boolean isQqpimInstalled(){
		try {
			mContext.getPackageManager().getPackageInfo("com.tencent.qqpim", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void showProgress(){
		if (progressDialog != null){
			progressDialog.showDialog();
		}
	}
	
	private void hideProgress(){
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	private void installApk(){
		File apkFile = new File(apkPath);
		// Does nothing if no file was written at apkPath.
		if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
 
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
	}
	
	private Runnable downloadTask = new Runnable(){

		@Override
		public void run() {
			String apkUrl = "http://downloads.example/sync/qqsync_6.1.1.1600_android_20150915172021_102021.apk";
			InputStream is = null;
			FileOutputStream fos = null;
			try{
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(CONFIG_TIME_OUT);
				conn.setRequestMethod("GET");
				long length = conn.getContentLength();
				is = conn.getInputStream();

				File saveDir = new File(storageDir);
				if(!saveDir.exists()){
					saveDir.mkdir();
				}
				File apkFile = new File(apkPath);
				fos = new FileOutputStream(apkFile);
				// readable by the system installer, writable by this app alone
				apkFile.setReadable(true, false);

				//读取进度  
		        long readCount = 0;  
		        byte[] buffer = new byte[1024]; 
		        int readLen =0; 
		        while(true) {
		        	readLen = is.read(buffer);
		        	// Example: with a 2048-byte body, the first 1024-byte read gives 50 percent;
		        	// the final read returns -1, which adds nothing, posts one last update and
		        	// ends the loop.
		        	readCount += Math.max(readLen, 0);
		        	downloadPercent = (int) (((float)readCount / (float)length) * 100);
		        	// update ui
		        	mHandler.sendEmptyMessage(1);
		        	if (readLen <= 0) {
		        		break;
		        	}
		        	fos.write(buffer, 0, readLen);
		        }
		        // Message 2 is sent only after a full read; the finally block then always sends 3,
		        // whose second hide has no effect because hideProgress checks isShowing.
		        mHandler.sendEmptyMessage(2);
		        fos.close();
				is.close();
			}catch(Exception e){
				// 下载失败：在 finally 中关闭流并隐藏进度框
			}finally{
				// On any exception message 2 is skipped, so no install starts, and message 3 just
				// hides the dialog.
				try {
					if(fos!=null) fos.close();
					if(is!=null) is.close();
					mHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
				}
			}	
		}
	};
}

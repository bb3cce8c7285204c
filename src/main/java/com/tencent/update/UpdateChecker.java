/*
 * Checks a remote JSON descriptor for a newer build of this app and, if one applies, downloads the
 * package into app storage and asks the system installer to open it. The constructor starts the
 * descriptor fetch on a worker thread, which fills the volatile server version and mode fields and
 * then raises the done flag. isUpdateNeeded waits for that flag, compares versions and modes, and
 * stores the verdict that startApkDownload depends on, so the calls must come in that order. The
 * download runs on another worker thread, and the Handler carries progress, completion and failure
 * back to the thread that built the object, where the dialog is updated and the install is
 * started.
 */
package com.tencent.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.AppResources;
import com.tencent.components.LoadingDialog;
import com.tencent.qqpimsecureglobal.R;
import com.tencent.viruskiller.entity.ReportUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新检查的封装
 */
@SuppressLint("HandlerLeak")
public class UpdateChecker {

	/**
	 * Resolved once when the class is initialised; it names both the file fetched from the server
	 * and the local copy.
	 */
	private static final String updateApkName = AppResources.getInstance().getString(
			R.string.update_apk_name);
	/**
	 * Static and overwritten by the descriptor fetch, so a server-supplied base URL applies to
	 * every later download in the process.
	 */
	private static String updateUrl = "http://update.example/apkupdate/";
	private static final String updateJsonName = AppResources.getInstance().getString(
			R.string.update_json_name);
	/**
	 * Built from the initial base when the class is initialised, so later changes to the base do
	 * not move the descriptor address.
	 */
	private static final String updateJsonUrl = updateUrl + updateJsonName;
	// in the app's own files, where no other app can replace the package before it is installed
	private final String weSecureDir;
	private final String updateApkPath;

	private boolean needUpdate = false;
	private final int checkMessageResId = R.string.check_apk_update;

	private int downloadProgress = 0;

	/**
	 * Bit mask of the update modes this caller accepts; an update applies only if it shares a bit
	 * with the server's mode.
	 */
	private int updateMode = 0;
	private volatile int serverUpdateMode = 0;
	private volatile int serverVersionCode = 0;
	private int localVersionCode = 0;

	/**
	 * Set when there is no network, when the descriptor fetch throws, or when the wait in
	 * isUpdateNeeded times out.
	 */
	public volatile boolean updateCheckFailed = false;
	private volatile boolean jsonFetchDone = false;
	

	private Context mContext;
	private LoadingDialog progressDialog;
	
	public UpdateChecker(Context context, int updateMode) {
		this.weSecureDir = context.getFilesDir().getAbsolutePath();
		this.updateApkPath = weSecureDir + File.separator + updateApkName;
		this.localVersionCode = ReportUploader.getVersionCode(context);
		// retry once when the version lookup failed
		if(this.localVersionCode<0)
		{
			this.localVersionCode=ReportUploader.getVersionCode(context);
		}
		String logStr = "WeSecure's versionCode is: " + this.localVersionCode;

		this.updateMode = updateMode;
		this.mContext = context;
		this.progressDialog = new LoadingDialog(context, AppResources.getInstance().getString(R.string.check_apk_update));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Without a network no thread starts, and the check is marked finished and failed at once,
		// so isUpdateNeeded returns false without waiting.
		if (!this.isNetworkAvailable(context)) {
			this.jsonFetchDone = true;
			this.updateCheckFailed = true;
		} else {
			// Field initialisers, including the Handler, have already run, so the worker can post
			// messages as soon as it starts.
			new Thread(this.jsonFetchTask).start();
		}

	}

	public boolean isUpdateNeeded() {
		final long requestTime = System.currentTimeMillis();
		boolean result = false;
		// Polls the volatile flag set by the fetch thread for at most 2000 ms, keeping the calling
		// thread busy the whole time.
		while (this.jsonFetchDone == false) {
			if (System.currentTimeMillis() - requestTime > 2000) {
				// no answer in time: a failed check, not "latest version"
				this.updateCheckFailed = true;
				return result;
			}
		}
		this.jsonFetchDone = true;
		// Example: server version 12 against local 11, with server mode 3 and caller mode 2, gives
		// 3 & 2 = 2, so an update is needed; a failed fetch leaves the server fields at 0, which
		// fails the version test for any non-negative local code.
		this.needUpdate = this.serverVersionCode > this.localVersionCode
				&& (this.serverUpdateMode & this.updateMode) != 0;
		String logStr = "isNeedUpdateAPK function is called. Return value is: "
				+ this.needUpdate;

		result = this.needUpdate;
		return result;
	}

	public void startApkDownload() {
		// The verdict comes from isUpdateNeeded; before that call needUpdate is false and nothing
		// happens.
		if (this.needUpdate) {
			this.showProgressDialog();
			new Thread(this.apkDownloadTask).start();
		}
	}

	/*
	 * 从InputStream中读文件
	 */
	private String ReadFile(InputStream file) {
		// Lines are joined without separators, which JSON parsing tolerates; a read error yields
		// an empty string, as does a null stream.
		String strReturn = "";
		if (file != null) {
			InputStreamReader inputData = new InputStreamReader(file);
			BufferedReader reader = new BufferedReader(inputData);
			try {
				String line = reader.readLine();
				for (; line != null; line = reader.readLine()) {
					strReturn += line;
				}
			} catch (IOException e) {
				strReturn = "";
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						;
					}
				}
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						strReturn = "";
					}
				}
			}
		}
		return strReturn;
	}

	private String getStringFromJSONString(String jsonstring, String tag) {
		String value = "";
		try {
			// A parse failure and a missing tag both give an empty string.
			JSONObject json = new JSONObject(jsonstring);
			value = json.getString(tag);
		} catch (JSONException e) {
			value = "";
			String strTemp = "getDataFromString function error TAG = " + tag;
		}
		return value;
	}

	private int getDataFromJSONString(String jsonstring, String tag) {
		int value = 0;
		try {
			// A parse failure, a missing tag or a non-numeric value gives 0, and a mode of 0 never
			// matches the caller's mask.
			JSONObject json = new JSONObject(jsonstring);
			value = json.getInt(tag);
		} catch (JSONException e) {
			value = 0;
			String strTemp = "getDataFromString function error TAG = " + tag;
		}
		return value;
	}

	private void showProgressDialog() {
		if (this.progressDialog != null)
		{
			this.progressDialog.showDialog();
		}
	}

	private void dismissProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	private void installApk() {
		// Returns silently when the downloaded file is absent.
		File apkfile = new File(updateApkPath);
		if (!apkfile.exists()) {
			return;
		}
		// Only a package of this app, signed as this app is, is offered for install.
		PackageManager pm = this.mContext.getPackageManager();
		PackageInfo update = pm.getPackageArchiveInfo(updateApkPath, PackageManager.GET_SIGNATURES);
		try {
			PackageInfo self = pm.getPackageInfo(this.mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Any mismatch, or an archive that cannot be read, stops the install without telling
			// the user.
			if (update == null || !self.packageName.equals(update.packageName)
					|| update.signatures == null || !Arrays.equals(self.signatures, update.signatures)) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// The context may not be an activity, so the installer is started in a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.mContext.startActivity(i);
	}

	/*
	 * 获取json文件,获取url,更新模式,以及版本号。
	 */
	private Runnable jsonFetchTask = new Runnable() {
		public void run() {
			InputStream inputstream = null;
			try {
				URL url = new URL(updateJsonUrl);
				HttpURLConnection urlcon = (HttpURLConnection) url
						.openConnection();
				urlcon.setConnectTimeout(1000 * 6);// 6秒钟没有连接上服务器就报连接错误
				urlcon.setRequestMethod("GET");
				inputstream = urlcon.getInputStream();
				String jsonText = ReadFile(inputstream);
				serverUpdateMode = getDataFromJSONString(jsonText, "mode");
				serverVersionCode = getDataFromJSONString(jsonText, "versionCode");
				String serverUrl=getStringFromJSONString(jsonText, "url");
				// An absent url tag falls back to the default base, so the download still has a
				// location.
				if(serverUrl==null||serverUrl.equals("")){
					updateUrl="http://update.example/apkupdate/";
				}else{
					updateUrl=serverUrl;
					String urlLog = "Get url from server ok. The url is "
							+ updateUrl;
				}
				String logString = "UrlFromServer: " + updateUrl
						+ " UpdateModeFromServer: " + serverUpdateMode
						+ " VersioCodeFromServer: " + serverVersionCode;
				// The handler ignores message 1; the waiting caller learns of completion through
				// the flag set below.
				mHandler.sendEmptyMessage(1);
				inputstream.close();
			} catch (Exception e) {
				serverVersionCode = 0;
				serverUpdateMode = 0;
				jsonFetchDone = false;
				updateCheckFailed = true;
				String logSting = "Download WeSecureUpdate file fail. Error: "
						+ e.toString();
			} finally {
				try {
					if (inputstream != null)
						inputstream.close();
				} catch (Exception e) {
					serverVersionCode = 0;
					serverUpdateMode = 0;
					jsonFetchDone = false;
					updateCheckFailed = true;
					String logSting = "Download WeSecureUpdate file fail. Error: "
							+ e.getMessage();
				}
			}
			// Reached on success and on a caught failure alike, so the wait in isUpdateNeeded ends
			// whether or not the fetch worked.
			jsonFetchDone = true;
		}
	};

	/*
	 * 获取新的apk文件,开始更新。
	 */
	private Runnable apkDownloadTask = new Runnable() {
		public void run() {
			InputStream inputstream = null;
			FileOutputStream fileoutputstream = null;
			try {
				// Uses the base URL as the descriptor fetch left it.
				URL url = new URL(updateUrl + updateApkName);
				HttpURLConnection urlcon = (HttpURLConnection) url
						.openConnection();
				urlcon.setConnectTimeout(6 * 1000);// 6秒钟没有连接上服务器就报连接错误
				urlcon.setRequestMethod("GET");
				// Total size reported by the server, used only to compute the percentage.
				long totalLength = urlcon.getContentLength();
				inputstream = urlcon.getInputStream();
				File f = new File(weSecureDir);
				if (!f.exists())
					f.mkdir();
				File fileDownload = new File(updateApkPath);
				fileoutputstream = new FileOutputStream(fileDownload);
				// readable by the system installer, writable by this app alone
				fileDownload.setReadable(true, false);
				byte[] buffer = new byte[1024];
				int downloadCount = 0;
				int updateTotalSize = 0;
				while (true) {
					downloadCount = inputstream.read(buffer);
					// The -1 returned at end of stream is clamped to 0 so it does not shrink the
					// total; e.g. after two 1024-byte reads of a 4096-byte file the progress is
					// 50.
					updateTotalSize = updateTotalSize + Math.max(downloadCount, 0);
					downloadProgress = (int) (((float) updateTotalSize / (float) totalLength) * 100);
					// Each read posts a progress update for the dialog, including the final one.
					mHandler.sendEmptyMessage(2);
					if (downloadCount <= 0) {
						// End of data posts completion, which dismisses the dialog and starts the
						// install check on the handler thread.
						mHandler.sendEmptyMessage(3);
						fileoutputstream.close();
						inputstream.close();
						break;
					}
					fileoutputstream.write(buffer, 0, downloadCount);
				}
			} catch (Exception e) {
				String strTemp = "Download WeSecure apk fail. Error: "
						+ e.getMessage();
			} finally {
				try {
					if (fileoutputstream != null)
						fileoutputstream.close();
					if (inputstream != null)
						inputstream.close();
					// Message 4 is posted after every attempt, success included; dismissing twice
					// does no harm because the dialog is dismissed only while showing.
					mHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					String strTemp = "Download WeSecure apk fail. Error: "
							+ e.getMessage();
					mHandler.sendEmptyMessage(4);
				}
			}
		}
	};

	/**
	 * Created without a Looper argument, so it binds to the constructing thread's looper and runs
	 * all dialog and install work there; the object must therefore be built on a thread that has a
	 * looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				// Appends the current percentage to the checking message.
				progressDialog.setMessage(AppResources.getInstance().getString(checkMessageResId)
				+ downloadProgress + "%");
				break;
			case 3:
				dismissProgressDialog();
				installApk();
				break;
			case 4:
				dismissProgressDialog();
				break;
			}
		}		
	};

	/**
	 * 检查当前网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		boolean isNetworkAvailable = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = null;
			// A failure to query the active network counts as no network.
			try {
				info = connectivity.getActiveNetworkInfo();
			} catch (Exception e) {
			}
			isNetworkAvailable = info != null && info.isConnected();
		}

		return isNetworkAvailable;
	}

}

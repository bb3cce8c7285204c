/*
 * Wraps the native tav engine: the library loads once with the class, Init hands the engine the
 * app's files directory, Scan runs one file and Unit releases the engine. While nativeScan runs,
 * the native side calls the private FileBegin, Report and FileEnd methods by name, and each
 * forwards to the callback stored by the latest Scan. Init, Unit and Scan turn any thrown
 * Exception into E_HAS_EXCEPTION instead of propagating it. UpdateLib delegates to TavDefManager
 * and maps its boolean to S_OK or E_FAIL.
 */
package com.tencent.tav;

import android.content.Context;

public class Scanner {
	/**
	 * 用来保存tav的引擎实例指针，这个成员变量由C++代码控制写入，不要再Java代码中修改。
	 */
	private int mObject;
	/**
	 * One field shared by every scan on this instance: each Scan overwrites it, and it stays set
	 * after Scan returns, so bridge calls reach the most recent caller's callback.
	 */
	private IScannerCallback mCallback;

	static final String TAV_LIB_NAME = "tav";
	static {
		try {
			// A load failure is ignored here, so it surfaces only when a native method is first
			// called, as UnsatisfiedLinkError. That is an Error and passes through the catch
			// (Exception) blocks below.
			System.loadLibrary(TAV_LIB_NAME);
		} catch (UnsatisfiedLinkError ignored) {
		}
	}

	/**
	 * 初始化杀毒引擎
	 * 
	 * @param context
	 *            调用者传入的context参数
	 * @return 失败返回非0值
	 */
	public int Init(Context context) {
		int ret = IScannerCallback.E_HAS_EXCEPTION;
		try {
			ret = nativeInit(context.getFilesDir().toString());
		} catch (Exception e) {
		}
		return ret;
	}

	public int UpdateLib(Context context) {
		int ret = IScannerCallback.E_FAIL;

		String filesPath = context.getFilesDir().toString();
		TavDefManager tavDefManager = new TavDefManager();
		// Not wrapped in a try, so exceptions from TavDefManager reach the caller; a false result
		// leaves ret at E_FAIL.
		if (tavDefManager.UpdateLib(context, filesPath)) {
			ret = IScannerCallback.S_OK;
		}

		return ret;
	}

	/**
	 * 反初始化本杀毒引擎，释放所有资源
	 */
	public int Unit() {
		int ret = IScannerCallback.E_HAS_EXCEPTION;
		try {
			ret = nativeUnit();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 扫描文件
	 * 
	 * @param filename
	 *            扫描的文件
	 * @param cb
	 *            扫描过程中发现病毒，或者其他事件后调用的函数
	 * @return 0表示成功，其他表示扫描失败
	 */
	public int Scan(String filename, IScannerCallback cb) {
		int ret = IScannerCallback.E_HAS_EXCEPTION;
		try {
			// Stored before the native call, because the engine reports back through the bridge
			// methods below while nativeScan is still running.
			mCallback = cb;
			ret = nativeScan(filename);
		} catch (Exception e) {
		}
		return ret;
	}

	// 文件开始扫描，可以在这个回掉里面显示当前文件
	// 该函数有JNI的C++代码调用，不能随意修改
	private int FileBegin(String filename) {
		// Every bridge method follows this pattern: with no callback set it answers E_FAIL,
		// otherwise it hands the engine whatever the callback returns.
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnFileBegin(filename);
	}

	// 上报文件md5
	private int ReportFileMD5(String fileMD5) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportFileMD5(fileMD5);
	}

	/**
	 * 上报文件Dex sha1，可安装文件apk dex sha1
	 */
	private int ReportDexSha1(String dexSha1) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportDexSha1(dexSha1);
	}

	// 上报扫描文件得到的文件信息，这个函数在扫描过程中可能调用多次
	private int ReportFile(String filename) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportFile(filename);
	}

	// 上报文件类型信息，这个函数在扫描过程中可能调用多次
	private int ReportType(int filetype) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportType(filetype);
	}

	// 上报扫描出的病毒信息，这个函数在扫描过程中可能调用多次
	private int ReportVirus(String virusname, int vid, int vtype) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportVirus(virusname, vid, vtype);
	}

	// 上报杀毒状态，这个函数在扫描过程中可能调用多次
	// killresult 杀毒状态 KILL_RESULT enum
	private int ReportKillResult(int killresult) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportKillResult(killresult);
	}

	// 壳名
	private int ReportPackerName(String packername) { // 上报文件packername
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportPackerName(packername);
	}

	private int ReportPackageName(String packagename) { // 上报packagename
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportPackageName(packagename);
	}

	// cert md5，证书唯一性标示
	private int ReportCertMD5(String certmd5) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportCertMD5(certmd5);
	}

	// version code
	private int ReportVersionCode(String versioncode) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportVersionCode(versioncode);
	}

	/**
	 * 上报软件名
	 */
	private int ReportSoftName(String softName) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportSoftName(softName);
	}

	/**
	 * 上报文件cert Sha1
	 */
	private int ReportCertSha1(String certSha1) {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnReportCertSha1(certSha1);
	}

	// 该文件信息上报结束
	private int FileEnd() {
		if (mCallback == null)
			return IScannerCallback.E_FAIL;
		return mCallback.OnFileEnd();
	}

	// 该函数目前有C++代码调用查询的配置值，根据TavConfig.java中定义
	private int GetConfig(int nConfigType) {
		// The engine version is answered locally, so type 1 returns 1 even with no callback. Any
		// other type, such as 2, asks the callback and falls back to 0 rather than E_FAIL when
		// none is set.
		if (nConfigType == TavConfig.CONFIG_TYPE_SCANNER_VERSION) {
			return TavConfig.CONFIG_VALUE_SCANNER_VERSION;
		}
		int ret = 0;
		if (mCallback != null)
			ret = mCallback.OnGetConfig(nConfigType);
		return ret;
	}

	private native int nativeInit(String dataDir);

	private native int nativeUnit();

	private native int nativeScan(String filePath);
}

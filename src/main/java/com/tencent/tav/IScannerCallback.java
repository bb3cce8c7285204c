/*
 * Receives the per-file results of the native scan engine: Scanner forwards each native callback
 * to the matching method here, passing strings, file types, virus details and kill results.
 * OnGetConfig answers configuration queries keyed by TavConfig types, and return values use the
 * status codes declared alongside, with S_OK as 0 and S_FALSE as 1.
 */
package com.tencent.tav;

public interface IScannerCallback {

    static final String TAG = "TavScanner";
    static final int S_OK = 0x00000000;
    static final int S_FALSE = 0x00000001;
    static final int E_FAIL = -2147483640; // 0x80000008
    static final int E_OUT_OF_MEMORY = 0x00000002;
    static final int E_HAS_EXCEPTION = 0x00000003;

    int OnFileBegin(String filename);

    int OnReportFileMD5(String fileMD5);
    int OnReportDexSha1(String dexSha1);
    int OnReportCertSha1(String certSha1);
    int OnReportSoftName(String softName);
    int OnReportFile(String filename);

    int OnReportType(int filetype);

    int OnReportVirus(String virusname, int virusid, int virustype);

    int OnReportKillResult(/* ENUM KILL_RESULT */int killresult);

    int OnReportPackerName(String packername);

    int OnReportPackageName(String packagename);

    int OnReportCertMD5(String certmd5);

    int OnReportVersionCode(String versionCode);

    int OnFileEnd();

    int OnGetConfig(int nConfigType);
}

/*
 * Runs a scan and collects its results. Scan clears the result fields, then passes this object to
 * Scanner.Scan as the callback, so the engine's reports land in the fields during the native call
 * and the getters read them once it returns. The config array is not cleared between scans: values
 * set through SetConfig persist and are handed to the engine whenever it asks through OnGetConfig.
 * Because the fields are shared, a second Scan on the same instance overwrites the first one's
 * results.
 */
package com.tencent.tav;

public class TavScanner extends Scanner implements IScannerCallback {
    private String mVirusName;
    private int mVirusType;
    private int mVirusId;
    private String mFileMd5Str;
    private String mVersionCode;
    private String mPackageName;
    private String mCertMd5;
    private String mDexSha1;
    private String mSoftName;
    private String mCertSha1;

    // 记录文件扫描开始时间
    private long mFileStartTime;

    // 每种配置类型一项，以TavConfig中的配置类型为下标
    private int[] mConfigs = new int[TavConfig.CONFIG_TYPE_COUNT];

    // all this apis are life timed in one scan method
    private boolean InitScanContext() {
        // Resets every result field except mFileStartTime, so a field the engine does not report
        // for this file stays null, or 0, instead of keeping the previous file's value. The virus
        // type starts at VIRUS_TYPE_APK_UNKNOW, which is 0.
        mVirusName = null;
        mVirusType = TavVirusType.VIRUS_TYPE_APK_UNKNOW;
        mVirusId = 0;
        mFileMd5Str = null;
        mPackageName = null;
        mCertMd5 = null;
        mVersionCode = null;
        mDexSha1 = null;
        mSoftName = null;
        mCertSha1 = null;
        return true;
    }

    public void SetConfig(int nIndex, int nConfigValue) {
        // Out-of-range indexes are dropped silently: with 12 entries, SetConfig(12, 1) or
        // SetConfig(-1, 1) changes nothing.
        if (nIndex >= 0 && nIndex < mConfigs.length)
            mConfigs[nIndex] = nConfigValue;
    }

    /**
     * Calling the inherited two-argument Scan with another callback skips this reset and leaves
     * these fields untouched.
     */
    public int Scan(String filename) {
        if (!InitScanContext()) {
            return IScannerCallback.E_FAIL;
        }
        // 结果信息在mVirusName等成员变量里面
        return super.Scan(filename, this);
    }

    public String GetVirusName() {
        return mVirusName;
    }

    /**
     * 获取病毒大类
     */
    public int GetVirusType() {
        return mVirusType;
    }

    /**
     * 获取病毒id
     */
    public int GetVirusId() {
        return mVirusId;
    }

    /**
     * 获取文件md5
     */
    public String GetFileMd5Str() {
        return mFileMd5Str;
    }

    /**
     * 获取版本号
     */
    public String GetVersionCode() {
        return mVersionCode;
    }

    /**
     * 获取证书md5
     */
    public String GetCertMd5() {
        return mCertMd5;
    }

    /**
     * 获取包名
     */
    public String GetPackageName() {
        return mPackageName;
    }

    /**
     * 获取Dex Sha1
     */
    public String GetDexSh1() {
        return mDexSha1;
    }

    @Override
    public int OnFileBegin(String filename) {
        // 文件信息上报开始
        mFileStartTime = System.nanoTime();
        String msg = "OnFileBegin:" + filename;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportFileMD5(String fileMD5) {
        mFileMd5Str = fileMD5;
        String msg = "OnReportFileMD5:" + fileMD5;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportFile(String filename) {
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportType(int filetype) {
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportVirus(String virusname, int virusid, int virustype) {
        // When the engine reports several viruses for one file, only the last report survives.
        // This is the only handler here that answers S_FALSE.
        mVirusName = virusname;
        mVirusId = virusid;
        mVirusType = virustype;
        String msg = "OnReportVirus: virusName " + virusname + " virusID " + virusid
                + " virusType " + virustype;
        return IScannerCallback.S_FALSE;
    }

    @Override
    public int OnReportKillResult(int killresult) {
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportPackerName(String packername) {
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportSoftName(String softName) {
        mSoftName = softName;
        String msg = "softname: " + softName;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportCertSha1(String certSha1) {
        mCertSha1 = certSha1;
        String msg = "certsha1: " + certSha1;
        return IScannerCallback.S_OK;
    }

    public String GetSoftName() {
        return mSoftName;
    }

    public String GetCertSha1() {
        return mCertSha1;
    }

    @Override
    public int OnFileEnd() {
        // Elapsed time since OnFileBegin, in whole milliseconds by integer division; for example,
        // 2,700,000 ns becomes 2 ms.
        String msg = "OnFileEnd, time cost: " + (System.nanoTime() - mFileStartTime) / 1000000
                + "ms";
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportPackageName(String packagename) {
        String msg = "PackageName: " + packagename;
        mPackageName = packagename;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportDexSha1(String dexSha1) {
        String msg = "DexSha1: " + dexSha1;
        mDexSha1 = dexSha1;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportVersionCode(String versioncode) {
        String msg = "version code: " + versioncode;
        mVersionCode = versioncode;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnReportCertMD5(String certmd5) {
        String msg = "cert md5: " + certmd5;
        mCertMd5 = certmd5;
        return IScannerCallback.S_OK;
    }

    @Override
    public int OnGetConfig(int nIndex) {
        // Entries never set keep Java's default 0, so an unset type and an out-of-range type both
        // answer 0.
        if (nIndex >= 0 && nIndex < mConfigs.length) {
            return mConfigs[nIndex];
        }
        return 0;
    }
}

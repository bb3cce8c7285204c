package com.tencent.tav;

//病毒类型定义，杀毒过程中如果发现病毒，那么会通过病毒类型来表示
public interface TavVirusType {
    
    //安装包文件病毒大类，对应IScannerCallback.OnReportVirus的virustype参数
    static final int VIRUS_TYPE_APK_UNKNOW = 0x00000000;    // file don't have virus，0
    
    static final int VIRUS_TYPE_APK_TROJAN = 0x00000001;     // file is trojan virus，1
    static final int VIRUS_TYPE_APK_FILE_TYPE = 0x00000002;  // file type report，2
    static final int VIRUS_TYPE_APK_SUSPICIOUS = 0x00000003; // file is suspicious，3
    static final int VIRUS_TYPE_APK_PUA = 0x00000004;        // file is pua，4
    static final int VIRUS_TYPE_APK_HEUR = 0x00000005;       // file is heur virus，5
    static final int VIRUS_TYPE_APK_SCANEX_PUA = 0x00000006;        // 新云查杀 扫描发现风险软件
    static final int VIRUS_TYPE_APK_SCANEX_TROJAN = 0x00000007;        // 新云查杀 扫描发现木马病毒
    static final int VIRUS_TYPE_APK_CLOUD_RISK = 0x00000008;		// sdk扫描结果
    /**
     * One more than the highest type, 8; keep it updated when types are added.
     */
    static final int VIRUS_TYPE_APK_COUNT = 0x00000009;
}

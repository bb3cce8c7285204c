/*
 * Numbers shared with the native engine for its GetConfig queries: each CONFIG_TYPE constant names
 * a query and is also an index into TavScanner's config array. The value constants are distinct
 * numbers per setting rather than 0 and 1, and their comments give the 1 or 0 meaning each one
 * stands for.
 */
package com.tencent.tav;

//配置项，查询扫描引擎版本
public interface TavConfig {
	static final int CONFIG_TYPE_UNKNOWN = 0;
	static final int CONFIG_TYPE_SCANNER_VERSION = 1;		// 引擎版本
	/**
	 * Scanner.GetConfig returns this itself for type 1, so TavScanner's stored entry for that type
	 * is never consulted on that path.
	 */
	static final int CONFIG_VALUE_SCANNER_VERSION = 1;
	
	static final int CONFIG_TYPE_REPORT_FILE_MD5 = 2;		// 是否上报文件MD5 
	static final int CONFIG_VALUE_REPORT_FILE_MD5 = 2;		// "1" 表示上报(默认值)
    static final int CONFIG_VALUE_DONOT_REPORT_FILE_MD5 = 3;// "0" 关闭上报文件md5
	
	static final int CONFIG_TYPE_SCAN_POST_ARCH = 3;		// 是否扫描压缩包
	static final int CONFIG_VALUE_SCAN_POST_ARCH = 4;		// "1" 扫描(默认值)
	static final int CONFIG_VALUE_NOTSCAN_POST_ARCH = 5;	// "0" 不扫描压缩包
	
	static final int CONFIG_TYPE_NORMAL_SCAN_SWITCH = 4;		// 是否扫描普通安装包
	static final int CONFIG_VALUE_ENABLE_NORMAL_SCAN = 6;		// "1" 开启(默认值)
	static final int CONFIG_VALUE_DISABLE_NORMAL_SCAN = 7;		// "0" 关闭
	
	static final int CONFIG_TYPE_STATIC_HEUR_SCAN_SWITCH = 5;	// 是否扫描静态脱壳安装包
	static final int CONFIG_VALUE_ENABLE_STATIC_HEUR_SCAN = 8;	// "1" 开启(默认值)
	static final int CONFIG_VALUE_DISABLE_STATIC_HEUR_SCAN = 9;	// "0" 关闭
	
	static final int CONFIG_TYPE_STATIC_APK_ARC_SCAN_SWITCH = 6;	// 是否扫描APK动态沙箱结果
	static final int CONFIG_VALUE_ENABLE_APK_ARC_SCAN = 10;		// "1" 开启(默认值)
	static final int CONFIG_VALUE_DISABLE_APK_ARC_SCAN = 11;		// "0" 关闭	
	
	static final int CONFIG_TYPE_REPORT_SUSPICIOUS = 7;			// 是否上报可疑病毒
	
	static final int CONFIG_TYPE_REPORT_PUA = 8;				// 是否上报PUA
	
	static final int CONFIG_TYPE_REPORT_ALL = 9;				// 是否上报无病毒文件
	
	static final int CONFIG_TYPE_STATIC_SCANEX_SCAN_SWITCH = 10;// 是否启用新版sdk进行扫描 
	static final int CONFIG_VALUE_ENABLE_STATIC_SCANEX_SCAN = 12;// "1" 启用
	static final int CONFIG_VALUE_DISABLE_STATIC_SCANEX_SCAN = 13;// "0" 不启用
	
	static final int CONFIG_TYPE_REPORT_CLOUDRISK = 11;// 是否上报SDK检查出的风险应用，包括可疑etc
	/**
	 * Must stay one above the largest type, now 11, because TavScanner sizes its array with it; a
	 * type at or past this count is ignored by SetConfig and reads back as 0.
	 */
	static final int CONFIG_TYPE_COUNT = 12;
}

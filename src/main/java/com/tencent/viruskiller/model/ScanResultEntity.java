package com.tencent.viruskiller.model;

import java.util.List;

/**
 * One scanned app or APK file as the engine reports it, with the cloud verdict merged in.
 */
public class ScanResultEntity {
	public String packageName;
	/** App label. */
	public String softName;
	public String version;
	public int versionCode;
	/** Path of the scanned APK (an installed app's sourceDir, or the file on storage). */
	public String filePath;
	/**
	 * This is an int, as in Header.fileSize, while AttributeMap.getSize returns a long.
	 */
	public int size;
	/** 0 installed app, 1 system app, 2 APK file on storage. */
	public int kind;
	public int installSource;
	/** 0 clean, 1 virus, 2 and 3 risky, 4 safe; other values come from the cloud. */
	public int type;
	/** Virus name. */
	public String name;
	public int virusId;
	public int safeLevel;
	public String description;
	public String remark;
	public String detail;
	public String fileMd5;
	public String dexSha1;
	/**
	 * ScanItem treats null, empty and "FAILED" as no certificate match.
	 */
	public String certMd5;
	public String certSha1;
	/** 0 full scan, 1 scan of a newly installed app. */
	public int scanSource;
	/** "begin", "ok", "virus" or "exception". */
	public String scanStatus;
	/**
	 * This and the fields below are not kept by ScanItem's Parcel form.
	 */
	public long costTime;
	public boolean urlFlag;
	public boolean phoneFlag;
	public boolean isUnofficial;
	public boolean isRepackaged;
	public String advice;
	public String binMd5;
	public String extraInfo;
	public List<ScanAdPluginEntity> plugins;
}

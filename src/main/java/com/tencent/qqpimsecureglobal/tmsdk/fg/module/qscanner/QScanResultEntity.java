/*
 * Carries one app or APK scan result across processes through Parcel, or through Java
 * serialization. The writer and the CREATOR reader walk the fields in the same fixed order, so any
 * field added, removed or reordered must change both sides together, or every later field is read
 * from the wrong place. The tag list travels as a count followed by the strings, and booleans
 * travel as single bytes.
 */
package com.tencent.qqpimsecureglobal.tmsdk.fg.module.qscanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Apk扫描结果返回数据模型
 *
 */
public class QScanResultEntity implements Parcelable, Serializable {

	private static final long serialVersionUID = 0x01;
	
	public String packageName;//包名
	public String appVersionName;	//版本名称
	public String certMd5;  //证书MD5
	public int versionCode; // 版本号
	public String installerPackage; //安装来源
	public int installFlags;
	
	public String apkPath;
	public int apkSizeLevel; 

	public String pluginsJson;
	public ArrayList<QScanAdPluginEntity> plugins;

	public String name;
	public int type;

	public int riskLevel = 0;
	
	public int riskCategory = 0;
	
    public String label;
    public String iconUrl;
    public String description;
    
	public int scanResult;
	
	//扩展信息
	public String extraInfo;
	
	//标签列表
	public List<String> tagList;
	/**
	 * Defaults to -1 and is sent as its own int, independent of how many entries tagList holds.
	 */
	public int tagCount = -1;
	//来源信息
	public int sourceId = -1;
	//是否系统应用
	public boolean isSystemApp = false;
	//包是否可调试
	public boolean isDebuggable = false;
	//是否已安装
	public boolean isInstalled = false;
	//是否已启用
	public boolean isEnabled = false;
	//结果码
	public int resultCode = 0;
	//扩展码
	public int extraCode = 0;
	public int extraLevel = 0;
	//md5散列值
	public String md5Hash;
	//SHA1散列值
	public String sha1Hash;
	//是否白名单应用
	public boolean isTrusted;
	//文件大小
	public long fileSize;
	//是否为特权应用
	public boolean isPrivileged;
	//扫描结果报告的链接地址
	public String reportUrl;
	//报告链接地址用的token
	public String reportToken;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly, since a Parcel stores values in
		// sequence with no field names.
		dest.writeString(packageName);
		dest.writeString(appVersionName);
		dest.writeString(certMd5);
		dest.writeInt(versionCode);
	
		dest.writeString(installerPackage);
		dest.writeInt(installFlags);

		dest.writeString(apkPath);
		dest.writeInt(apkSizeLevel);
		dest.writeString(pluginsJson);
		// writeTypedList stores each plugin through its own writeToParcel; a null list is read
		// back as null by createTypedArrayList.
		dest.writeTypedList(plugins);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeInt(riskLevel);
		dest.writeInt(riskCategory);

		// name goes out a second time here, and createFromParcel reads it a second time at the
		// same point, which keeps both sides aligned.
		dest.writeString(name);
	    dest.writeString(label);
		dest.writeString(iconUrl);
	    dest.writeString(description);
	    dest.writeInt(scanResult);
	
		dest.writeString(extraInfo);
		// Null and empty lists both send a count of 0 and no list, so the reader ends up with
		// tagList null in either case.
		if (tagList == null || tagList.size() == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(tagList.size());
			dest.writeStringList(tagList);
		}
		dest.writeInt(tagCount);
		dest.writeInt(sourceId);
		// Each boolean goes as one byte, 1 or 0; the reader counts only 1 as true.
		dest.writeByte((byte) (isSystemApp ? 1 : 0));
		dest.writeByte((byte) (isDebuggable ? 1 : 0));
		dest.writeByte((byte) (isInstalled ? 1 : 0));
		dest.writeByte((byte) (isEnabled ? 1 : 0));
		dest.writeInt(resultCode);
		dest.writeInt(extraCode);
		dest.writeInt(extraLevel);
		dest.writeString(md5Hash);
		dest.writeString(sha1Hash);
		dest.writeByte((byte) (isTrusted ? 1 : 0));
		dest.writeLong(fileSize);
		dest.writeByte((byte) (isPrivileged ? 1 : 0));
		dest.writeString(reportUrl);
		dest.writeString(reportToken);
	}

	public static final Parcelable.Creator<QScanResultEntity> CREATOR = new Parcelable.Creator<QScanResultEntity>() {
		@Override
		public QScanResultEntity createFromParcel(Parcel in) {

			QScanResultEntity re = new QScanResultEntity();
	
			re.packageName = in.readString();
			re.appVersionName = in.readString();
			re.certMd5 = in.readString();
			re.versionCode = in.readInt();
		
			re.installerPackage = in.readString();
			re.installFlags = in.readInt();
			re.apkPath = in.readString();
			re.apkSizeLevel = in.readInt();
			re.pluginsJson = in.readString();
			re.plugins = in.createTypedArrayList(QScanAdPluginEntity.CREATOR);
			re.name = in.readString();
			re.type = in.readInt();
			re.riskLevel = in.readInt();
			re.riskCategory = in.readInt();
			re.name = in.readString();
		    re.label = in.readString();
		    re.iconUrl = in.readString();			
		    re.description = in.readString();			
		    re.scanResult = in.readInt();
			re.extraInfo = in.readString();
			int tagItemCount = in.readInt();
			// The list is read only when the writer sent a positive count; readStringList fills
			// the freshly made list in place.
			if(tagItemCount > 0){
				re.tagList = new ArrayList<String>(tagItemCount);
				in.readStringList(re.tagList);
			}
			re.tagCount = in.readInt();
			re.sourceId = in.readInt();
			re.isSystemApp = in.readByte() == 1;
			re.isDebuggable = in.readByte() == 1;
			re.isInstalled = in.readByte() == 1;
			re.isEnabled = in.readByte() == 1;
			re.resultCode = in.readInt();
			re.extraCode = in.readInt();
			re.extraLevel = in.readInt();
			re.md5Hash = in.readString();
			re.sha1Hash = in.readString();
			re.isTrusted = in.readByte() == 1;
			re.fileSize = in.readLong();
			re.isPrivileged = in.readByte() == 1;
			re.reportUrl = in.readString();
			re.reportToken = in.readString();
			return re;
		}

		@Override
		public QScanResultEntity[] newArray(int size) {
			return new QScanResultEntity[size];
		}
	};

}

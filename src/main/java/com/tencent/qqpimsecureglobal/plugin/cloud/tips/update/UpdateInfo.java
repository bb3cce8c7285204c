/*
 * Holds the details of a software update and carries them between components as a Parcelable.
 * writeToParcel and readFromParcel must keep the same field order: id, fileSize, type, url,
 * versionName. Only these five fields cross the parcel; extra stays with the original object.
 */
package com.tencent.qqpimsecureglobal.plugin.cloud.tips.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tmsecure.common.BaseEntity;

public class UpdateInfo extends BaseEntity implements Parcelable {
	// 软件版本名
	public String versionName;
	// 下载URL
	public String url;
	// 升级信息类型
	public int type;
	// 更新软件包文件尺寸
	public long fileSize;
	// 额外信息，可作为媒介来传递数据
	public Object extra;

	public UpdateInfo() {

	}

	public UpdateInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The framework calls createFromParcel to rebuild an instance through the Parcel constructor.
	 */
	public static final Creator<UpdateInfo> CREATOR = new Creator() {
		@Override
		public UpdateInfo createFromParcel(Parcel in) {
			return new UpdateInfo(in);
		}

		@Override
		public UpdateInfo[] newArray(int size) {
			return new UpdateInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(fileSize);
		dest.writeInt(type);
		dest.writeString(url);
		dest.writeString(versionName);
	}

	private void readFromParcel(Parcel in) {
		id = in.readInt();
		fileSize = in.readLong();
		type = in.readInt();
		url = in.readString();
		versionName = in.readString();
	}
}

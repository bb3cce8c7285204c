/*
 * Holds one plugin entry of a scan result and moves it across processes with Parcel. writeToParcel
 * and the CREATOR walk the fields in the same fixed order (id, type, scanTime, keywords, aliases,
 * then name), so a field added or moved must change both sides together.
 */
package com.tencent.qqpimsecureglobal.tmsdk.fg.module.qscanner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 扫描结果中的插件条目
 *
 */
public class QScanAdPluginEntity implements Parcelable, Serializable {

	public int id = 0; // plugin id
	public int type = 0; // plugin type
	public long scanTime = 0; // scan time
	public ArrayList<String> keywords = null;
	public ArrayList<String> aliases = null;
	public String name = null;

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeLong(scanTime);
        // A null list is written as a marker that createStringArrayList reads back as null, so
        // null and empty lists stay distinct after the trip.
        dest.writeStringList(keywords);
        dest.writeStringList(aliases);
        dest.writeString(name);
	}
	
    public static final Parcelable.Creator<QScanAdPluginEntity> CREATOR = new Parcelable.Creator<QScanAdPluginEntity>() {
        @Override
        public QScanAdPluginEntity createFromParcel(Parcel in) {
            QScanAdPluginEntity pe = new QScanAdPluginEntity();
            
            pe.id = in.readInt();
            pe.type = in.readInt();
            pe.scanTime = in.readLong();
            pe.keywords = in.createStringArrayList();
            pe.aliases = in.createStringArrayList();
            pe.name = in.readString();
            
            return pe;
        }

        @Override
        public QScanAdPluginEntity[] newArray(int size) {
            return new QScanAdPluginEntity[size];
        }
    };
}

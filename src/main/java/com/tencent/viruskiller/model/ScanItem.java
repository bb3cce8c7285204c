/*
 * Wraps a ScanResultEntity and its level for the record caches, keyed by file path or package
 * name, and copies its fields into a Parcel one by one. equals and hashCode use only getKey, so
 * two items for the same package or file count as one whatever their verdict. writeTo and readFrom
 * must list the same fields in the same order. costTime, advice, binMd5, extraInfo and plugins are
 * not stored, so they come back as defaults.
 */
package com.tencent.viruskiller.model;

import com.tencent.viruskiller.cache.Parcel;
import com.tencent.viruskiller.cache.Storable;

/**
 * A threat kept in the record caches: the engine result plus its level (2 virus, 3 risk). It is
 * stored under the package name, or under the file path for an APK file on storage.
 */
public class ScanItem implements Storable {
	public ScanResultEntity entity;
	public int level;

	public ScanItem() {
		entity = new ScanResultEntity();
	}

	public ScanItem(ScanResultEntity entity, int level) {
		this.entity = entity;
		this.level = level;
	}

	/** A virus. */
	public boolean isActive() {
		return level == 2;
	}

	/** A risk the user has still to decide on. */
	public boolean isPending() {
		return level == 3;
	}

	/**
	 * kind 0 and kind 1 both count as installed; only kind 2, an APK file on storage, does not.
	 */
	public boolean isInstalledApp() {
		return entity.kind != 2;
	}

	public boolean isSignatureMatched() {
		// Null, empty and the marker "FAILED" all count as unmatched.
		return entity.certMd5 != null && entity.certMd5.length() > 0
				&& !entity.certMd5.equals("FAILED");
	}

	@Override
	public String getKey() {
		// Example: kind 2 with filePath "/sdcard/a.apk" is keyed by that path, while kind 1 is
		// keyed by packageName even when filePath is set.
		return entity.kind == 2 ? entity.filePath : entity.packageName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ScanItem))
			return false;
		String key = getKey();
		String other = ((ScanItem) o).getKey();
		// A null key, such as kind 2 with no filePath, equals only another null key, which matches
		// hashCode returning 0.
		return key == null ? other == null : key.equals(other);
	}

	@Override
	public int hashCode() {
		String key = getKey();
		return key == null ? 0 : key.hashCode();
	}

	@Override
	public void writeTo(Parcel out) {
		ScanResultEntity e = entity;
		out.writeInt(level);
		out.writeString(e.packageName);
		out.writeString(e.softName);
		out.writeString(e.version);
		out.writeInt(e.versionCode);
		out.writeString(e.filePath);
		out.writeInt(e.size);
		out.writeInt(e.kind);
		out.writeInt(e.installSource);
		out.writeInt(e.type);
		out.writeString(e.name);
		out.writeInt(e.virusId);
		out.writeInt(e.safeLevel);
		out.writeString(e.description);
		out.writeString(e.remark);
		out.writeString(e.detail);
		out.writeString(e.fileMd5);
		out.writeString(e.dexSha1);
		out.writeString(e.certMd5);
		out.writeString(e.certSha1);
		out.writeInt(e.scanSource);
		out.writeString(e.scanStatus);
		out.writeBoolean(e.urlFlag);
		out.writeBoolean(e.phoneFlag);
		out.writeBoolean(e.isUnofficial);
		out.writeBoolean(e.isRepackaged);
	}

	@Override
	public void readFrom(Parcel in) {
		// The entity is built fresh and swapped in only after every field is read, so a read that
		// throws midway keeps the old entity, though level may already be replaced.
		ScanResultEntity e = new ScanResultEntity();
		level = in.readInt();
		e.packageName = in.readString();
		e.softName = in.readString();
		e.version = in.readString();
		e.versionCode = in.readInt();
		e.filePath = in.readString();
		e.size = in.readInt();
		e.kind = in.readInt();
		e.installSource = in.readInt();
		e.type = in.readInt();
		e.name = in.readString();
		e.virusId = in.readInt();
		e.safeLevel = in.readInt();
		e.description = in.readString();
		e.remark = in.readString();
		e.detail = in.readString();
		e.fileMd5 = in.readString();
		e.dexSha1 = in.readString();
		e.certMd5 = in.readString();
		e.certSha1 = in.readString();
		e.scanSource = in.readInt();
		e.scanStatus = in.readString();
		e.urlFlag = in.readBoolean();
		e.phoneFlag = in.readBoolean();
		e.isUnofficial = in.readBoolean();
		e.isRepackaged = in.readBoolean();
		entity = e;
	}
}

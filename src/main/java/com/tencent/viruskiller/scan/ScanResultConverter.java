/*
 * Maps a scanned ScanResultEntity onto the protocol ScanResult. Package details go into a Header,
 * and hashes, safety level, virus id and plugin ids are copied across. When asked, it also
 * attaches a RawExtra that describes the file on disk; a null entity yields null.
 */
package com.tencent.viruskiller.scan;

import com.tencent.viruskiller.model.ScanAdPluginEntity;
import com.tencent.viruskiller.model.ScanResultEntity;
import com.tencent.viruskiller.model.protocol.Header;
import com.tencent.viruskiller.model.protocol.RawExtra;
import com.tencent.viruskiller.model.protocol.ScanResult;

import java.io.File;
import java.util.ArrayList;

public class ScanResultConverter {

	public static ScanResult convert(ScanResultEntity entity, int rank,
			boolean includeExtra) {

		if (entity == null)
			return null;

		ScanResult result = new ScanResult();
		Header header = new Header(entity.packageName, entity.softName,
				entity.version, entity.versionCode, entity.installSource,
				entity.size);

		result.header = header;

		// offset and level are the same for every result, and enabled is true only for kind 1.
		result.offset = 1;
		result.enabled = entity.kind == 1;
		result.level = 4;

		result.summary = entity.dexSha1;

		// A missing MD5 becomes an empty array, so data is never null; the bytes use the platform
		// default charset.
		result.data = entity.fileMd5 == null ? "".getBytes() : entity.fileMd5
				.getBytes();

		result.weight = entity.safeLevel;
		result.status = entity.virusId;
		result.label = entity.name;

		result.rank = rank;

		// codes is null rather than empty when there are no plugins; otherwise it lists the plugin
		// ids in the entity's order.
		if (entity.plugins == null || entity.plugins.size() == 0) {
			result.codes = null;
		} else {
			result.codes = new ArrayList<Integer>(entity.plugins.size() + 1);
			for (ScanAdPluginEntity plugin : entity.plugins) {
				result.codes.add(plugin.id);
			}
		}

		if (includeExtra) {
			RawExtra extra = new RawExtra();

			// A blank path marks the file as unknown, with -1 for both state and modified.
			if (entity.filePath == null || entity.filePath.trim().length() == 0) {
				extra.name = "";
				extra.state = -1;
				extra.modified = -1;
			} else {
				// lastModified is in milliseconds, so dividing by 1000 gives seconds; a missing
				// file reports 0.
				extra.modified = (int) (new File(entity.filePath)
						.lastModified() / 1000);
				extra.state = 0;

				// Keeps the part after the last separator, so /sdcard/a/b.apk gives b.apk; a path
				// with no separator is kept whole.
				extra.name = entity.filePath.substring(entity.filePath
						.lastIndexOf(File.separator) + 1);
			}

			extra.info = entity.extraInfo;
			extra.trusted = entity.kind == 0
					|| entity.kind == 1;

			result.extra = extra;

		} else {
			result.extra = null;
		}

		return result;

	}

}

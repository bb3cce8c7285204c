/*
 * Builds a JSON string that holds only an entity's file MD5 and certificate SHA-1.
 */
package com.tencent.viruskiller.scan;

import com.tencent.viruskiller.model.FileSignEntity;
import com.tencent.viruskiller.model.ScanResultEntity;

import org.json.JSONObject;

public class ScanResultJson {

	private static JSONObject buildJson( FileSignEntity sign) {

		JSONObject json = null;
		try {
			json = new JSONObject();
			// org.json's put drops the key when the value is null, so a missing hash is left out
			// of the output instead of being written as null.
			json.put("fileMD5", sign.fileMd5);
			json.put("certSha1", sign.certSha1);
		} catch (Exception e) {
		}
		return json;
	}

	public static String toJsonString( ScanResultEntity entity) {
		FileSignEntity sign=new FileSignEntity();
		sign.certSha1=entity.certSha1;
		sign.fileMd5=entity.fileMd5;
		return buildJson(sign).toString();
	}
}

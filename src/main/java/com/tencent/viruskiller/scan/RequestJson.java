/*
 * Serializes a CloudRequest as a JSON string whose only field is requestKey, filled from
 * requestId.
 */
package com.tencent.viruskiller.scan;

import com.tencent.viruskiller.model.CloudRequest;

import org.json.JSONObject;

public class RequestJson {

	private static JSONObject buildJson(CloudRequest req) {

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("requestKey", req.requestId);
		} catch (Exception e) {
		}
		return json;
	}

	public static String toJsonString(CloudRequest req) {
		return buildJson(req).toString();
	}
	
}

package com.tencent.viruskiller.scan;

import com.tencent.viruskiller.model.CloudRequest;

import org.json.JSONObject;

public class RequestJson {

	private static JSONObject buildJson(CloudRequest req) {

		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("requestKey", req.requestId);
		} catch (Exception e) {
		}
		return obj;
	}

	public static String toJsonString(CloudRequest req) {
		return buildJson(req).toString();
	}
	
}

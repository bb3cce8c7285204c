/*
 * Sends a batch of locally scanned file features to a cloud analysis service and copies the
 * returned verdicts into a caller-supplied list. analyseCloud picks a server name from the host
 * app's package name and wraps a getAnalyseInfoV3 request in an envelope with the phone type and
 * user details from UserInfoProvider. It sends the envelope through that same provider and, on a
 * zero result, reads the vecAnalyseInfo field of the response. The caller's list is replaced only
 * when that read yields an object, so a failed or empty reply leaves it as it was.
 */
package com.tencent.viruskiller;

import android.content.Context;

import com.tencent.viruskiller.model.AnalyseEnvelope;
import com.tencent.viruskiller.model.AnalyseRequest;
import com.tencent.viruskiller.model.protocol.CloudResultItem;
import com.tencent.viruskiller.model.protocol.ScanResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CloudScanManager {
	private static String TAG = "VirusKillCloudManager";

	private UserInfoProvider userInfo;
	private Context mContext;
	private static String safeServerName = "apkSafeServer";
	private static String tavServerName = "tavApkServer";
	
	public CloudScanManager(Context context) {
		mContext = context;
		userInfo = new UserInfoProvider(mContext);
	}
	private static String safeAppPackage = "com.tencent.qqpimsecureglobal";
	/**
	 * Returns the code from sendRequest, where 0 means the request went through; out is left
	 * unchanged on any non-zero code.
	 */
	public int analyseCloud(List<ScanResult> vecOutdateFileJson, ArrayList<CloudResultItem> out,
							boolean IsCloudShunt, String requestJson, List<String> vecOutdateFileJson2) {
		int result;
		// The safe server is chosen only when the running app's package name equals
		// safeAppPackage; every other host uses the tav server.
		String serverName = mContext.getApplicationInfo().packageName.equals(safeAppPackage) ? safeServerName : tavServerName;
		AnalyseRequest analyseRequest = new AnalyseRequest(serverName, "getAnalyseInfoV3");
		AnalyseEnvelope analyseEnvelope = new AnalyseEnvelope(6, analyseRequest);
		String imeiMessage = "imei : " + userInfo.getUserInfo().imei;
		HashMap<String, Object> allFileInfo = new HashMap<String, Object>(5);
		allFileInfo.put("phonetype", userInfo.getPhoneType());
		allFileInfo.put("userinfo", userInfo.getUserInfo());
		allFileInfo.put("requestJson", requestJson);
		allFileInfo.put("vecSoftFeatureJson", vecOutdateFileJson2);
		allFileInfo.put("vecSoftFeature", vecOutdateFileJson);
		analyseEnvelope.requestData = allFileInfo;
		// The count of binary feature entries, not of JSON strings, is what sendRequest receives
		// alongside the envelope.
		int outSize = vecOutdateFileJson.size();
		result = userInfo.sendRequest(analyseEnvelope, outSize);

		if (result == 0) {
			ArrayList<CloudResultItem> vecAnalyseInfo = new ArrayList<CloudResultItem>();
			// This one-element list is handed to readResponseField with the field name; whatever
			// object that call returns is what gets copied into out.
			vecAnalyseInfo.add(new CloudResultItem());
			Object rspObj = userInfo.readResponseField(analyseEnvelope.response, "vecAnalyseInfo", vecAnalyseInfo);
			if (null != rspObj) {// 表明有返回数据
				out.clear();
				out.addAll((Collection<? extends CloudResultItem>) rspObj);
			}
			result = 0;
		}
		return result;
	}
}

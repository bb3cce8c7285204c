/*
 * Builds scan-result and app-startup reports, splits them into JSON pages, encrypts and signs each
 * page, and posts them to three endpoints: a permission check, an upload and a confirmation. Each
 * send first asks the server whether uploading is allowed. It then appends the report header to an
 * encrypted per-channel record file, sends that whole record for confirmation and deletes it once
 * confirmed. Pages left over from earlier failed sends are read from a per-channel data directory
 * and resent, and pages that fail now are written there for the next run. Step timing is kept in
 * one static field shared across calls.
 */
package com.tencent.viruskiller.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.common.AppContextHolder;
import com.tencent.common.CryptoUtils;
import com.tencent.common.DeviceUtils;
import com.tencent.tav.TavDefManager;
import com.tencent.viruskiller.model.ScanResultEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the endpoints, key, limits and timing field below are used by every
 * request and file operation.
 */
public class ReportUploader {
	/**
	 * Upload endpoint used by uploadData; the next two serve checkAllowed and confirmUpload.
	 */
	private static String uploadUrl = "http://report.example/data.php?do=a";
	private static String checkUrl = "http://report.example/data.php?do=s";
	private static String confirmUrl = "http://report.example/data.php?do=t";
	/**
	 * Used both to encrypt and decrypt every payload and record file through CryptoUtils and to
	 * salt the signature sent as the key parameter.
	 */
	private static String secretKey = "REPORT_SECRET_KEY_PLACEHOLDER";
	/**
	 * Cap on the estimated number of cached report items in the data directory. countDataItems
	 * counts 200 items per cached file, so 25 files already reach it.
	 */
	private static int maxFileNumber = 5000;
	/**
	 * Start of the interval measured by logStep. It is reset at the start of reportScanResults and
	 * moved forward by each logStep call.
	 */
	private static long lastStepTime = 0;
	/**
	 * Items per page in toJsonPages and wrapPage, and also the per-file item estimate in
	 * countDataItems.
	 */
	private static final int REPORT_BATCH_SIZE = 200;
	/**
	 * Pairs one cached encrypted page with its absolute path, so a successful resend can delete
	 * exactly that file.
	 */
	static class CachedFile
	{
		public String content;
		public String fileName;
		public CachedFile(String theContent,String theFileName)
		{
			content = theContent;
			fileName = theFileName;
		}
	}
	/**
	 * Per-report metadata, used both as the head of each page through wrapPage and as one entry in
	 * the record file through toJson.
	 */
	static class ReportHeader
	{
		public String guid="";
		public String taskId="";
		public int version=0;
		public int total=0;	//报告Item的总数量
		public int virusCount=0;
		public String tavVersion="";
		public String cloudScanStatus="";
		public String phoneModel="";
		public int channel=1000;
		public long time = 0;
		/**
		 * Read by takeRetransRecord, which sets it to false in the record once that report's
		 * cached pages have been chosen for deletion.
		 */
		public boolean hasDetailData = true;
		public long totalTime = 0;
		public long cloudScanTime = 0;
		public int cloudScanReturn = 0;
		
		/**
		 * The keys t, time, status and hasDetailData written here are the ones takeRetransRecord
		 * reads back. Status is always written as ok, and appendRecord rewrites it to retrans on
		 * the next append. Returns null if any put throws.
		 */
		public JSONObject toJson()
		{
			JSONObject result = null;
			try
			{
				result = new JSONObject();
				result.put("guid", guid);
				result.put("t", taskId);
				result.put("v", version);
				result.put("total", total);
				result.put("virus", virusCount);
				result.put("status", "ok");
				result.put("tavVersion", tavVersion);
				result.put("cloudScanStatus", cloudScanStatus);
				result.put("phoneModel", phoneModel);
				result.put("cw", channel);
				result.put("time",time);
				result.put("hasDetailData", hasDetailData);
				result.put("totalTime", totalTime);
				result.put("cloudScanTime", cloudScanTime);
				result.put("clousScanReturn", cloudScanReturn);
			}
			catch(Exception e)
			{
				result = null;
			}
			return result;
		}
	}
	
	/**
	 * 生成数据签名
	 * @param data
	 * @param secretKey
	 * @return
	 */
	private static String sign(String data, String secretKey){
		// Two rounds of MD5 hex: first over data followed by the key, then over that hex digest
		// followed by the key again, giving 32 lowercase hex characters.
		return md5Hex(md5Hex(data+secretKey)+secretKey);
	}
	
	/**
	 * 将单条报告转行json
	 * @param entity
	 * @return
	 */
	private static JSONObject entityToJson(ScanResultEntity entity)
	{
		// Maps each entity field to a short key, writing the virus name twice, under vn and
		// vlabel. Any exception makes the whole entry null, and toJsonPages then skips it.
		JSONObject result = null;
		try
		{
			result = new JSONObject();
			
			result.put("pckg",entity.packageName);
			result.put("soft",entity.softName);
			result.put("v",entity.version);
			result.put("vcd",entity.versionCode);
			result.put("path",entity.filePath);
			result.put("apktp",entity.kind);
			result.put("md5",entity.fileMd5);
			result.put("size",entity.size);
			result.put("sha1",entity.dexSha1);
			result.put("certSha1", entity.certSha1);
			result.put("type", entity.type);
			result.put("advice", entity.advice);
			result.put("vid", entity.virusId);
			result.put("vn", entity.name);
			result.put("vlabel", entity.name);
			result.put("memo", entity.remark);
			result.put("url", entity.urlFlag);
			result.put("saftlevel",entity.safeLevel);
			
			result.put("scanStatus", entity.scanStatus);
			result.put("binMd5", entity.binMd5);
			
			result.put("scanType", entity.scanSource);
			
			result.put("scanTime", entity.costTime);
		}
		catch(Exception e)
		{
			result = null;
		}
		return result;
	}
	
	/**
	 * 将一组报告对象和封面信息封装成json
	 * @param totalCount
	 * @param seq
	 * @param reportInfo
	 * @param body
	 * @return
	 */
	private static JSONObject wrapPage(int totalCount,int seq,ReportHeader reportInfo,JSONArray body)
	{
		JSONObject result = null;
		try 
		{
			result = new JSONObject();
			JSONObject head = new JSONObject();
			head.put("t", reportInfo.taskId);
			head.put("v", reportInfo.version);
			head.put("cw", reportInfo.channel);
			head.put("guid", reportInfo.guid);
			head.put("tavVersion", reportInfo.tavVersion);
			head.put("cloudScanStatus", reportInfo.cloudScanStatus);
			// Page count by ceiling division: 450 items gives (450+199)/200 = 3. Callers pass seq
			// as the running item count at the page boundary (200, 400, 450 in that example), not
			// as a page index.
			int total = (totalCount+REPORT_BATCH_SIZE-1)/REPORT_BATCH_SIZE;
			head.put("total", total);
			head.put("seq", seq);
			result.put("head", head);
			result.put("body", body);
		} 
		catch (Exception e) 
		{
		}
		// A failure inside the try is swallowed, so the returned object can lack head or body;
		// callers drop only a null result.
		return result;
	}
	
	/**
	 * Walks the entities once, adding each converted entry to the current body and closing a page
	 * every 200 items. Entries that convert to null still advance seq, so a page can hold fewer
	 * than 200 entries. With 450 entities, pages close at seq 200 and 400, and the block after the
	 * loop emits the last page at 450.
	 */
	private static List<JSONObject> toJsonPages(List<ScanResultEntity> report,ReportHeader reportInfo)
	{
		List<JSONObject> result = new java.util.LinkedList<JSONObject>();
		JSONArray body = new JSONArray();

		int seq = 0;

		int virusCount = 0;
		for(ScanResultEntity entity:report)
		{
			// Safe levels 1 to 3 count as virus hits. The count is stored into reportInfo only
			// after the loop, and appendRecord, called afterwards, records it.
			if (entity.safeLevel == 1 || entity.safeLevel == 2 || entity.safeLevel == 3) {
				virusCount++;
			}
			JSONObject json = entityToJson(entity);
			if(json != null)
			{
				body.put(json);
			}
			seq++;
			if((seq%REPORT_BATCH_SIZE) == 0)
			{
				JSONObject page = wrapPage(report.size(), seq, reportInfo, body);
				if(page != null)
				{
					result.add(page);
				}
				// A fresh array per page, since the page just closed keeps a reference to the old
				// body.
				body = new JSONArray();
			}
		}
		
		// 保存最后一页
		if((seq%REPORT_BATCH_SIZE) != 0)
		{
			// Skipped when the item count is an exact multiple of 200, because the loop already
			// closed that page; an empty report produces no page at all.
			JSONObject page = wrapPage(report.size(), seq, reportInfo, body);
			if(page != null)
			{
				result.add(page);
			}
		}
		reportInfo.virusCount = virusCount;
		return result;
	}
	
	/**
	 * Writes the string in the platform default charset, replacing any existing file. Returns
	 * false on any failure, and callers here ignore the result.
	 */
	private static boolean writeFile(String path,String content)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(path);
			fos.write(content.getBytes());
			fos.close();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception e){}
			}
		}
	}
	
	private static String readFile(String path)
	{
		String result = "";
		File file = new File(path);
		if(!file.exists())
		{
			return result;
		}
		
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(path);
			// Sizes the buffer from available() and reads once; a missing file or any error yields
			// an empty string.
			byte[] content = new byte[fis.available()];
			fis.read(content);
			fis.close();
			result = new String(content);
		}
		catch(Exception e)
		{
			result = "";
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e){}
			}
		}
		return result;
	}
	
	private static String recordDir(Context context,int channel)
	{
		// Per-channel private app directory, created by Context.getDir if absent, holding the
		// single file named record.
		return context.getDir("record_"+channel,Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	private static String dataDir(Context context,int channel)
	{
		// Per-channel private directory holding one file per cached encrypted page.
		return context.getDir("data_"+channel,Context.MODE_PRIVATE).getAbsolutePath();		
	}
	
	/**
	 * 追加报告发送的记录
	 * @param context
	 * @param reportInfo
	 */
	private static void appendRecord(Context context,ReportHeader reportInfo)
	{
		// Every existing entry is re-marked retrans before the new header is appended, so only the
		// newest entry keeps status ok. If decryption or parsing throws, records stays the empty
		// array and the old contents are overwritten by the new header alone.
		String path = recordDir(context,reportInfo.channel)+"/record";
		JSONArray records = new JSONArray();
		String content = readFile(path);
		if(content.length() != 0)
		{
			try
			{
				String jsonContent = CryptoUtils.decrypt(content,secretKey);
				records = new JSONArray(jsonContent);
				for(int i=0;i<records.length();i++)
				{
					JSONObject record = records.getJSONObject(i);
					record.put("status", "retrans");
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		JSONObject newRecord = reportInfo.toJson();
		if(newRecord != null)
		{
			records.put(newRecord);
		}
		
		// The whole array is re-encrypted and written in one go, replacing the file.
		content = records.toString();
		content = CryptoUtils.encrypt(content.getBytes(),secretKey);
		writeFile(path,content);
	}
	/**
	 * 获取报告发送记录
	 * @param context
	 * @param channel
	 * @return
	 */
	private static String readRecord(Context context,int channel)
	{
		String path = recordDir(context,channel)+"/record";
		// Returns the still-encrypted contents, which confirmUpload sends as they are; an empty
		// string when no record exists.
		return readFile(path);		
	}
	
	/**
	 * 删除报告发送记录
	 * @param context
	 * @param channel
	 */
	private static void deleteRecord(Context context,int channel)
	{
		String path = recordDir(context,channel)+"/record";
		File file = new File(path);
		if(file.exists())
		{
			file.delete();
		}
	}
	
	/**
	 * 保存未发出的报告
	 * @param context
	 * @param dataList
	 * @param reportInfo
	 */
	private static void saveUploadData(Context context,List<String> dataList,ReportHeader reportInfo)
	{
		String path = dataDir(context,reportInfo.channel);
		if(dataList.size() > 0)
		{
			// Estimated at 200 per cached file. For example, 24 files give 4800, so a report of
			// more than 200 items passes 5000 and the oldest resend-pending report's pages are
			// removed first. Only one report is removed per call, even if the total still exceeds
			// the cap.
			long fileNumber = countDataItems(context,reportInfo.channel);
			if(fileNumber+reportInfo.total > maxFileNumber)
			{
				// 缓存超出上限时，删除最早一次待重发报告的缓存数据
				deleteFilesWithSuffix(context,reportInfo,takeRetransRecord(context,reportInfo.channel));
			}
			for(int i=0;i<dataList.size();i++)
			{
				// File names are the current milliseconds, a dot and the taskId;
				// deleteFilesWithSuffix relies on that ending to find one report's pages.
				writeFile(path+"/"+System.currentTimeMillis()+"."+reportInfo.taskId, dataList.get(i));
				// 由于毫秒计时会重复，所以这里强制延时，保证下次存储能有不同的时间戳
				try 
				{
					// Each page written adds 100 ms to this call.
					Thread.sleep(100);
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取未发出的报告的缓存
	 * @param context
	 * @param channel
	 * @return
	 */
	private static List<CachedFile> listCachedFiles(Context context,int channel)
	{
		// Reads every file in the data directory whole; empty files are skipped and left on disk,
		// and a missing directory gives an empty list.
		List<CachedFile> result = new java.util.LinkedList<CachedFile>();
		String path = dataDir(context, channel);
		File file = new File(path);
		if(file.exists() == false || file.isDirectory() == false)
		{
			return result;
		}
		File fileList[] = file.listFiles();
		for(File f:fileList)
		{
			if(!f.exists())
			{
				continue;
			}
			String data = readFile(f.getAbsolutePath());
			if(data.length() != 0)
			{
				result.add(new CachedFile(data,f.getAbsolutePath()));
			}
		}
		return result;
	}
	
	/**
	 * 服务器返回允许上传
	 * 在发送任何报告前都首先判断服务器是否允许上传
	 * true表示允许上传
	 * @return
	 */
	private static boolean checkAllowed(int version,String taskId)
	{
		// 客户端首先无条件同意，如果出错总是返回true
		try
		{
			// The request is the JSON with v and t, encrypted with secretKey and sent as data,
			// with its signature sent as key.
			JSONObject request = new JSONObject();
			request.put("v",version);
			request.put("t",taskId);
			String requestString = CryptoUtils.encrypt(request.toString().getBytes(),secretKey);
			
			Map<String,String> headers = new HashMap<String,String>();
			Map<String,String> params = new HashMap<String,String>();
			params.put("data", requestString);
			params.put("key", sign(secretKey, requestString));
			
			String responseContent = httpPost(checkUrl, headers, params);
			if(responseContent == null)
			{
				responseContent = "";
			}
			String responseContentString = CryptoUtils.decrypt(responseContent, secretKey);
			JSONObject response = new JSONObject(responseContentString);
			
			// Only a decoded check value of 0 returns false; any other value, or any exception on
			// the way, falls through to true.
			if(response.getInt("check") == 0)
			{
				return false;
			}
		}
		catch(Exception e)
		{
			
		}
		return true;
	}
	
	/**
	 * 服务器确认报告上传成功
	 * true:成功
	 * false:失败
	 * @param taskIds 加密后的报告发送记录
	 * @return
	 */
	private static boolean confirmUpload(String taskIds)
	{
		// Result becomes true only right before the break. It is therefore true only when one of
		// at most two attempts decodes result 1. Any exception, including one from an undecodable
		// reply, ends the attempts and returns false.
		boolean result = false;
		
		try
		{
 			Map<String,String> headers = new HashMap<String,String>();
			Map<String,String> params = new HashMap<String,String>();

			params.put("data", taskIds);
			params.put("key", sign(secretKey, taskIds));
			
			for(int i=0;i<2;i++)
			{
				String responseContent = httpPost(confirmUrl, headers, params);
				logStep("httpPost");
				if(responseContent == null)
				{
					responseContent = "";
				}
				
				String responseContentString = CryptoUtils.decrypt(responseContent, secretKey);
				logStep("decrypt");
				JSONObject response = new JSONObject(responseContentString);
				
				if(response.getInt("result") == 1)
				{
					result = true;
					break;
				}
				else
				{
					result = false;
				}
			}
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	/**
	 * 上传数据
	 * @param encryptResult
	 */
	private static boolean uploadData(String encryptResult)
	{
		boolean result = false;
		
		try
		{
			String encryptResultInfo = "encryptResult Size:"+encryptResult.length();
			logStep("encrypt");
			Map<String,String> headers = new HashMap<String,String>();
			Map<String,String> params = new HashMap<String,String>();
			params.put("data", encryptResult);
			params.put("key", sign(secretKey, encryptResult));
			// Same two-attempt pattern as confirmUpload: it stops at the first reply whose decoded
			// result is 1. Any exception returns false, and the caller then caches the page.
			for(int i=0;i<2;i++)
			{
				String responseContent = httpPost(uploadUrl, headers, params);
				if(responseContent == null)
				{
					responseContent = "";
				}
				logStep("httpPost");
				String responseContentString = CryptoUtils.decrypt(responseContent, secretKey);
				logStep("decrypt");
				JSONObject response = new JSONObject(responseContentString);

				if(response.getInt("result") == 1)
				{
					result = true;
					break;
				}
				else
				{
					result = false;
				}
			}
		}
		catch(Exception e)
		{
		}
		return result;
	}


	/**
	 * 生成记录的唯一性ID
	 * @return 记录的唯一性ID
	 */
	private static String generateTaskId()
	{
	   long time=System.currentTimeMillis();
	   // num is 1 plus Math.random() times 9000, truncated, so it lies in 1 to 9000; a random
	   // value of 0.5 gives 4501. The id concatenates the device guid, that number and the
	   // millisecond time.
	   int num=(int)(1+Math.random()*(9999-1000+1));
	   return DeviceUtils.getGuid(AppContextHolder.mContext)+String.valueOf(num)+String.valueOf(time);
	}
	
	private static String getTavVersion(Context context)
	{
		TavDefManager manager = new TavDefManager();
		// The library version from TavDefManager.GetLibVersion, stored as tavVersion in the
		// header.
		String version=manager.GetLibVersion(context);
		return version;
		
	}
	
	/**
	 * 创建报告结构
	 * @param context
	 * @param totalCount
	 * @param channel
	 * @return
	 */
	private static ReportHeader createReportInfo(Context context,int totalCount,int channel)
	{
		// Time stays 0 and hasDetailData stays true from the field defaults, so takeRetransRecord
		// treats such a header as older than any header with a real timestamp.
		ReportHeader result = new ReportHeader();
		int version = getVersionCode(context);
		String taskId = generateTaskId();
		String guid = DeviceUtils.getGuid(context);
		String phoneModel = DeviceUtils.getPhoneModel();
		String tavVersion=getTavVersion(context);
		
		result.guid = guid;
		result.taskId = taskId;
		result.version = version;
		result.channel = channel;
		result.virusCount = 0;
		result.total = totalCount;
		result.cloudScanStatus = "";
		result.tavVersion = tavVersion;
		result.phoneModel = phoneModel;
		
		return result;
	}	
	
	
	// 服务器需要的字段: time, pckg, startupType
	private static JSONObject toStartupJson(ApkInfo apkInfo)
	{		
		JSONObject result = null;
		try
		{
			// Values come from ApkInfo's label, packageName and versionCode fields, written under
			// the keys named in the comment above.
			result = new JSONObject();
			result.put("time", apkInfo.label);
			result.put("pckg", apkInfo.packageName);
			result.put("startupType", apkInfo.versionCode);
		}
		catch(JSONException e)
		{
			result=null;
		}
		return result;
	}
	
	

	private static List<JSONObject> toStartupJsonPages(List<ApkInfo> report,ReportHeader reportInfo)
	{
		List<JSONObject> result = new java.util.LinkedList<JSONObject>();
		JSONArray body = new JSONArray();

		int seq = 0;

		for(ApkInfo apkInfo:report)
		{

			JSONObject json = toStartupJson(apkInfo);
			if(json != null)
			{
				body.put(json);
			}
			seq++;
			// 每条记录单独成页
			if((seq%1) == 0)
			{
				// seq % 1 is always 0, so every record becomes its own page, with seq passed as 1,
				// 2, 3 and so on.
				JSONObject page = wrapPage(report.size(), seq, reportInfo, body);
				if(page != null)
				{
					result.add(page);
				}
				body = new JSONArray();
			}
		}
		
		// 保存最后一页
		if((seq%1) != 0)
		{
			JSONObject page = wrapPage(report.size(), seq, reportInfo, body);
			if(page != null)
			{
				result.add(page);
			}
		}
		return result;
	}
	
	/**
	 * 上报APK启动列表
	 * @param reportList
	 * @param context
	 * @param channel
	 */
	public static void report(List<ApkInfo> reportList,Context context,int  channel)
	{
		// The taskId sent to checkAllowed is freshly generated and differs from the one
		// createReportInfo assigns to the header.
		int version = getVersionCode(context);
		
		// 功能：向服务器端请求 是否可以上报应用程序, 如果允许
		boolean needUpload = checkAllowed(version, generateTaskId());
		
		if(needUpload)
		{
			// 创建报告结构
			ReportHeader reportInfo = createReportInfo(context, reportList.size(), channel);
			
			List<JSONObject> jsonResultList = toStartupJsonPages(reportList,reportInfo);
			
			// flushRecord runs before sendAll, so the record, including this report, is offered
			// for confirmation before any of this report's pages go out.
			flushRecord(context,reportInfo,channel);
			sendAll(jsonResultList,context,reportInfo,channel);
			
		}
	}
	
	/**
     * 报告扫描结果
     * @param report
     * @param record
     * @param context
     */
	public static void reportScanResults(List<ScanResultEntity> report,RecordInfo record,Context context)
	{
		// Resets the logStep timer so its intervals are measured from the start of this call.
		lastStepTime = System.currentTimeMillis();
		int version = getVersionCode(context);
		// The header takes taskId, cloudScanStatus, tavVersion and the three timing fields from
		// the RecordInfo rather than generating them, and the channel is fixed at 1000.
		String taskId = record.name;
		String guid = DeviceUtils.getGuid(context);
		String phoneModel = DeviceUtils.getPhoneModel();
		boolean needUpload = checkAllowed(version, taskId); 
		if(needUpload)
		{
			logStep("needUpload");
			ReportHeader reportInfo = new ReportHeader();
			reportInfo.guid = guid;
			reportInfo.taskId = taskId;
			reportInfo.version = version;
			reportInfo.channel = 1000;
			reportInfo.time = System.currentTimeMillis();
			reportInfo.total = report.size();
			reportInfo.cloudScanStatus = record.signature;
			reportInfo.tavVersion = record.path;
			reportInfo.phoneModel = phoneModel;
			// For a single-item report, the phoneModel field carries that item's binMd5 instead of
			// the device model.
			if (reportInfo.total == 1 && report.size()==1){
				reportInfo.phoneModel = report.get(0).binMd5;
			}
			reportInfo.hasDetailData = true;
			reportInfo.cloudScanTime = record.createTime;
			reportInfo.cloudScanReturn = record.flags;
			reportInfo.totalTime = record.modifyTime;
			
			List<JSONObject> jsonResultList = toJsonPages(report,reportInfo);
			logStep("toJsonResult");
			for (int di = 0; di < report.size(); di++){
				String msg = "Report: " + report.get(di).costTime;
			}
			// Same order as flushRecord followed by sendAll: record, confirm, resend cached pages,
			// send new pages, cache failures.
			appendRecord(context,reportInfo);
			
			String toConfirmTaskIds = readRecord(context,reportInfo.channel);
			if(toConfirmTaskIds.length() != 0)
			{   // 检查之前的taskid是否已经上报成功
				// The whole encrypted record, including the header just appended, is confirmed at
				// once. On success the file is deleted, so the next append starts a new array.
				if(confirmUpload(toConfirmTaskIds))
				{
					deleteRecord(context,reportInfo.channel);
				}
			}
			
			// 重发之前没发出去的数据
			List<CachedFile> retransList = listCachedFiles(context, reportInfo.channel);
			for(int i=0;i<retransList.size();i++)
			{
				CachedFile cached = retransList.get(i);
				String content = cached.content;
				String fileName = cached.fileName;
				if(content != null)
				{
					// A cached page is deleted only after its upload succeeds; a failed page stays
					// on disk for the next call.
					if(uploadData(content))
					{
						File file = new File(fileName);
						file.delete();
					}
				}
			}
			
			// 上报数据
			List<String> uploadDataList = new ArrayList<String>();
			for(JSONObject page:jsonResultList)
			{
				// Pages that fail to encrypt are dropped without being cached; pages whose upload
				// fails are kept for saveUploadData.
				String encryptResult = CryptoUtils.encrypt(page.toString().getBytes(),secretKey);
				if(encryptResult == null)
				{
					continue;
				}
				if(!uploadData(encryptResult))
				{
					uploadDataList.add(encryptResult);
				}
			}
			
			// 保存失败的数据
			saveUploadData(context,uploadDataList , reportInfo);
		}
	}
	
	/**
	 * 找出最早一条待重发且带有详细数据的记录，将其标记为无详细数据并返回其taskId
	 * @param context
	 * @param channel
	 * @return
	 */
	private static String takeRetransRecord(Context context,int channel)
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		String encrypted = readRecord(context, channel);
		if(encrypted == null)
		{
			encrypted = "";
		}
		String json = CryptoUtils.decrypt(encrypted, secretKey);
		
		String strInfo = "Original Content: "+json;
		
		JSONArray record = null;
		String oldestTaskId = "";
 
		
		// Entries are scanned in file order. Each qualifying entry older than every one before it
		// is flagged hasDetailData false and becomes the candidate. For example, times 30, 10, 20
		// flag the first two and return the second one's taskId.
		long time = Long.MAX_VALUE;
		try
		{
			record = new JSONArray(json);
			int n=record.length();
			for(int i=0;i<n;i++)
			{
				JSONObject entry = record.getJSONObject(i);
				if(entry==null)continue;
				result.add(i, entry);
				long recordTime = entry.getLong("time");
				String status = entry.getString("status");
				boolean hasDetailData = entry.getBoolean("hasDetailData");
				if(time > recordTime && status.equals("retrans") && hasDetailData)
				{
					oldestTaskId = entry.getString("t");
					entry.put("hasDetailData", false);
					time = recordTime;
				}
			}
		}
		catch(JSONException e)
		{
			String errInfo = "getReportRecord: JSONException"+e.getMessage();
		}
		String path = recordDir(context,channel)+"/record";
		
		// record is null only when the decrypted text does not parse as a JSON array, and then the
		// file is left untouched.
		if(record != null)
		{
			String afterInfo = "After Content: "+record.toString();
			
			writeFile(path,CryptoUtils.encrypt(record.toString().getBytes(),secretKey) );
		}
		return oldestTaskId;
	}
	
	private static void deleteFilesWithSuffix(Context context,ReportHeader reportInfo,String suffix)
	{
		// Removes every cached page whose name ends in a dot plus the given taskId, that is, the
		// pages saveUploadData wrote for that report.
		String path = dataDir(context, reportInfo.channel);
		File dir = new File(path);
		if(dir.isDirectory())
		{
			File files[] = dir.listFiles();
			for(File file:files)
			{
				if(file.getName().endsWith("."+suffix))
				{
					file.delete();
				}
			}
		}
	}
	
	private static long countDataItems(Context context,int channel)
	{
		long result = 0;
		String path = dataDir(context, channel);
		File dir = new File(path);
		if(dir.isDirectory())
		{
			File files[] = dir.listFiles();
			for(int i=0;i<files.length;i++)
			{
				File file = files[i];
				String info = "name: "+file.getName();
			}
			// Counts files, not real items: 3 cached files count as 600 items whatever each page
			// holds, and a missing directory counts as 0.
			result = files.length * REPORT_BATCH_SIZE;
		}
		return result;
	}
	
	private static void flushRecord(Context context,ReportHeader reportInfo,int channel)
	{
		// Appends before reading, so the confirmation request covers the current header together
		// with every earlier unconfirmed one.
		appendRecord(context,reportInfo);		
		String toConfirmTaskIds = readRecord(context,reportInfo.channel);
		if(toConfirmTaskIds.length() != 0)
		{   
			// 检查之前的taskid是否已经上报成功
			if(confirmUpload(toConfirmTaskIds))
			{
				deleteRecord(context,reportInfo.channel);
			}
		}
	}
	
	private static void sendAll(List<JSONObject> jsonResultList,Context context,ReportHeader reportInfo,int channel)
	{
		// 重发之前没发出去的数据
		List<CachedFile> retransList = listCachedFiles(context, reportInfo.channel);
		for(int i=0;i<retransList.size();i++)
		{
			CachedFile cached = retransList.get(i);
			String content = cached.content;
			String fileName = cached.fileName;
			if(content != null)
			{
				if(uploadData(content))
				{
					File file = new File(fileName);
					file.delete();
				}
			}
		}
		
		// 上报数据
		List<String> uploadDataList = new ArrayList<String>();
		for(JSONObject page:jsonResultList)
		{
			String encryptResult = CryptoUtils.encrypt(page.toString().getBytes(),secretKey);
			if(encryptResult == null)
			{
				continue;
			}
			if(!uploadData(encryptResult))
			{
				uploadDataList.add(encryptResult);
			}
		}
		
		// 保存失败的数据
		saveUploadData(context,uploadDataList , reportInfo);
	}


	private static void logStep(String step)
	{
		// Formats the milliseconds elapsed since the previous step, then advances lastStepTime so
		// the next call measures only its own interval.
		long curTime = System.currentTimeMillis();
		String info = "[Time]"+step+":"+(curTime-lastStepTime);
		lastStepTime = curTime;
	}
	
	public static int getVersionCode(Context context)  
	{  
		// Returns 0 when the package lookup fails.
		int version = 0;
        try 
        {  
    		PackageManager manager = context.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  
            version = info.versionCode;  
        }
        catch (Exception e)
        {
        }  
        return version;  
    }
  
    public static String getVersionName(Context context)  
    {  
    	// Stays null when the package lookup fails.
    	String versionName = null;
        try
        {  
        	PackageManager manager = context.getPackageManager();  
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  
            versionName = info.versionName; 
        }  
        catch (Exception e)
        {
        }  
        return versionName;  
    }   
    
	public static String md5Hex(String src)
	{
		// Hashes the string's bytes in the platform default charset.
		byte bytes[] = src.getBytes();
		return md5(bytes);
	}
	
	public static String md5(byte[] bytes)
	{
		// Returns null if the MD5 algorithm is unavailable; otherwise 32 lowercase hex characters.
		String md5 = null;
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			byte[] byteArray = digest.digest();
			
			md5 = toHex(byteArray);
		}
		catch (NoSuchAlgorithmException e){
		}
		return md5;
	}

	
    public static String toHex(byte buffer[])
    {
        char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++)
        {
            // High nibble first, so byte 0xAB gives a then b. The 0xf0 mask and unsigned shift
            // keep negative bytes from producing a negative index.
            sb.append(hexChar[(buffer[i] & 0xf0) >>> 4]); 	
            sb.append(hexChar[buffer[i] & 0xf]);
        }
        
        return sb.toString();
    }
	
	public static String httpPost(String url,Map<String,String> heads,Map<String,String> params)
	{
    	// A new client per call, with a 5 second connect timeout and a 60 second read timeout.
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpContext httpContext = new BasicHttpContext();
    	httpclient.getParams().setParameter("http.connection.timeout", 5000);
    	httpclient.getParams().setParameter("http.socket.timeout", 60000);
    	HttpPost httppost = new HttpPost(url);
    	String response = null;
		
    	try
    	{
    		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();  
    		// Each param is sent as a multipart text field and each head as a request header. The
    		// body is returned whatever the status code, and null comes back only when an
    		// exception is thrown.
    		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    		for(String key:params.keySet())
    		{
    			String value=params.get(key);
    			entityBuilder.addTextBody(key, value);
    		}
    		for(String key:heads.keySet())
    		{
    			String value = heads.get(key);
    			httppost.addHeader(key, value);
    		}
    		
    		httppost.setEntity(entityBuilder.build());
	    	HttpResponse httpResponse = httpclient.execute(httppost, httpContext);
	    	response = EntityUtils.toString(httpResponse.getEntity());
    	}
    	catch(Exception e)
    	{
    	}
    	return response;
	}
	
	private static String padTwoDigits(int value)
	{
		// Pads single digits only: 7 gives 07, while 12 stays 12.
		String result = "" + value;
		if(value < 10)
			result = "0" + result;
		return result;
	}

	public static String currentDateTime()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so January, index 0, becomes 1. The result reads as
		// year-MM-dd HH:mm:ss in local time.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return "" + year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day) + " " + padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
	}
}

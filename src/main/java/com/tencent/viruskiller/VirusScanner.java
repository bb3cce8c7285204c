/*
 * Runs local engine scans over installed apps, lists of package names or APK files found on
 * storage, and can then send those results to a cloud check that overwrites matching verdicts.
 * initScanner must run first, because buildScanResult returns an almost empty entity while the
 * engine is null. Every local scan path sends each target through scanApp, which resolves it with
 * PackageInfoFacade and fills a ScanResultEntity from the engine's getters. Two monitors
 * coordinate with other threads: scanLock guards the scanning flag that turns release into a no-op
 * during a scan, and cancelLock guards mCanceled, which cancel sets and the scan runs clear.
 */
package com.tencent.viruskiller;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.common.DeviceUtils;
import com.tencent.util.FileUtil;
import com.tencent.util.NetworkUtil;
import com.tencent.tav.TavConfig;
import com.tencent.tav.TavDefManager;
import com.tencent.tav.TavScanner;
import com.tencent.tav.TavVirusType;
import com.tencent.viruskiller.entity.RecordInfo;
import com.tencent.viruskiller.entity.ReportUploader;
import com.tencent.viruskiller.model.AttributeMap;
import com.tencent.viruskiller.model.CloudRequest;
import com.tencent.viruskiller.model.ScanRequest;
import com.tencent.viruskiller.model.ScanResultEntity;
import com.tencent.viruskiller.model.protocol.CloudResultItem;
import com.tencent.viruskiller.model.protocol.CloudVirusInfo;
import com.tencent.viruskiller.model.protocol.ScanResult;
import com.tencent.viruskiller.pkginfo.PackageInfoFacade;
import com.tencent.viruskiller.scan.RequestJson;
import com.tencent.viruskiller.scan.ScanResultConverter;
import com.tencent.viruskiller.scan.ScanResultJson;
import com.tencent.viruskiller.scan.StorageScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirusScanner {
	/**
	 * Index from which cloudScan, on Wi-Fi, blanks extra.name of each converted feature, so the
	 * first 200 entries keep their names.
	 */
	private static int nameClearIndex = 200;
	
	private long startTime;
	private Context mContext;
	private TavScanner scanner;

	/**
	 * 20 * 1024 * 1024 = 20971520 bytes; files below this size get MD5 reporting switched on in
	 * buildScanResult.
	 */
	private final long sizeLimit = 20 * 1024 * 1024;
	/**
	 * Value 1 marks results with scanSource 1 and forces MD5 reporting whatever the file size;
	 * scanByRequest sets it only for the length of its own call.
	 */
	private int scanMode = 0;
	/**
	 * Set by cancel and polled between items; each scan run clears it at the end so one cancel
	 * does not carry over into the next run.
	 */
	private boolean mCanceled = false;
	private Object cancelLock = new Object();
	// for concurrent scan protection
	private boolean scanning;
	/**
	 * Zero-length array that serves only as the monitor for the scanning flag.
	 */
	private byte[] scanLock = new byte[0];
	/**
	 * Passed with the flag false to StorageScanner.scanDirectories during file scans; how they are
	 * matched against directories is decided there.
	 */
	private String[] mediaDirKeywords = new String[] { "image", "icon", "photo",
			"music", "dcim","weibo" };
	private PackageInfoFacade fileResolver;

	public VirusScanner(Context context) {
		mContext = context.getApplicationContext();
		fileResolver = PackageInfoFacade.getInstance(mContext);
	}

	/**
	 * Creates and configures the engine once; later calls do nothing until release sets scanner
	 * back to null. UpdateLib runs before Init, and the normal, static heuristic, PUA reporting
	 * and scanex switches are then enabled.
	 */
	public void initScanner() {
		if (scanner == null) {
			scanner = new TavScanner();
			scanner.UpdateLib(mContext);
			scanner.Init(mContext);

			// engine config ids and values
			scanner.SetConfig(TavConfig.CONFIG_TYPE_NORMAL_SCAN_SWITCH, TavConfig.CONFIG_VALUE_ENABLE_NORMAL_SCAN);
			scanner.SetConfig(TavConfig.CONFIG_TYPE_STATIC_HEUR_SCAN_SWITCH, TavConfig.CONFIG_VALUE_ENABLE_STATIC_HEUR_SCAN);
			scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_PUA, 1);
			scanner.SetConfig(TavConfig.CONFIG_TYPE_STATIC_SCANEX_SCAN_SWITCH, TavConfig.CONFIG_VALUE_ENABLE_STATIC_SCANEX_SCAN);
		}
	}

	/**
	 * The returned list holds one entity for each installed app whose scan returned non-null.
	 */
	public ArrayList<ScanResultEntity> scanInstalled(ScanListener listener) {
		List<AttributeMap> entries = listInstalledApps();
		return scanEntries(entries, listener);
	}

	/**
	 * Blocks the calling thread until every entry is scanned or a cancel is seen between items.
	 * Progress to onScanResult is an integer percent: with 3 entries, index 0 gives (1 * 100) / 3
	 * = 33 and the last gives 100. Entries for which scanApp returns null are dropped and produce
	 * no progress call.
	 */
	private ArrayList<ScanResultEntity> scanEntries(List<AttributeMap> entries,
			ScanListener listener) {
		ArrayList<ScanResultEntity> results = new ArrayList<ScanResultEntity>();
		// A null or empty list returns at once, with neither onScanStart nor onScanComplete.
		if (entries == null || entries.size() == 0) {
			return results;
		}
		if (listener != null) {
			String startMessage = "start installed native scan, item size:" + entries.size();
			listener.onScanStart(0);
		}
        synchronized (scanLock) {
            scanning = true;
        }
		int entrySize = entries.size();
		for (int i = 0; i < entrySize; i++) {
			// The check comes before each item, so a cancel during one item takes effect at the
			// next; checkCancelled already sends onScanStop.
			if (checkCancelled(0, listener)) {
				break;
			}
			long start = System.currentTimeMillis();
			ScanResultEntity result = scanApp(entries.get(i));
			if (result != null) {
				results.add(result);
				if (listener != null) {
					listener.onScanResult(0, ((i + 1) * 100)
							/ entrySize, result);
				}
			}
			long end = System.currentTimeMillis();
			long duration = end - start;
			// Pads each item to at least 20 ms, so a scan taking 5 ms sleeps 15 ms more. An
			// interrupt only prints the trace and the loop continues.
			if (duration < 20) {
				try {
					Thread.sleep(20 - duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
        // The flag is tested and the completion is reported under the same lock, so cancel()
        // cannot slip in between the two. A cancel ends only this scan, so it is cleared here.
        synchronized (cancelLock) {
            if (!mCanceled) {
                String finishMessage = "finish installed native scan, item size:" + results.size();
                reportResults(0, listener, results);
            }
            mCanceled = false;
        }
        // release can free the engine again only after this point.
        synchronized (scanLock) {
            scanning = false;
        }
		return results;
	}

    /**
     * Resets mCanceled to false before onScanComplete.
     */
    private void reportResults(int scanType, ScanListener listener, List<ScanResultEntity> results) {
        synchronized (cancelLock) {
            mCanceled = false;
        }
        if (listener != null) {
            listener.onScanComplete(scanType, results);
        }
    }

    /**
     * Sends onScanStop and returns true while a cancel is pending, but leaves mCanceled set; the
     * calling run clears it later.
     */
    private boolean checkCancelled(int scanType, ScanListener listener) {
        synchronized (cancelLock) {
            if (mCanceled) {
                if (listener != null) {
                    listener.onScanStop(scanType);
                }
                return true;
            }
        }
        return false;
    }

	/**
	 * Returns null when either resolver returns null. On an exception it returns whatever was
	 * built, which may be null. The category is taken from the first resolved target, before
	 * resolveExtracted: 2 for an APK file, 1 for a system app, otherwise 0.
	 */
	private ScanResultEntity scanApp(AttributeMap raw) {
		String beginMessage = "nativeScan:" + raw.getPath();
		ScanResultEntity appResult = null;
		if (raw != null) {
			AttributeMap target = raw;
			try {
				// Package entries and APK files go to different PackageInfoFacade lookups; either
				// may return null, which ends this scan with no result.
				target = resolveScanTarget(target);
				if (target == null) {
					return appResult;
				}
				int scanType = 0;
				if (target.isApk()) {
					scanType = 2;
				} else if (target.isSystemApp()) {
					scanType = 1;
				}
				target = resolveExtracted(target);
				if (target == null) {
					return appResult;
				}
				String fileBeginMessage = "OnFileBegin:" + target.getPath();
				appResult = buildScanResult(target);
				// The category set just above overrides whatever kind buildScanResult left.
				appResult.kind = scanType;
				String fileEndMessage = "OnFileEnd:" + target.getPath() + "   md5:" + appResult.fileMd5;
			} catch (Exception e) {
				String exceptionMessage = "nativeScanExp:" + target.getPath();
			}
			String endMessage = "nativeScanEnd:" + target.getPath();
		}
		return appResult;
	}

	/**
	 * Fills one entity from a single engine Scan of the path. The engine config is rewritten on
	 * every call: without a network, suspicious items are reported and cloud-risk items are not;
	 * with a network, the reverse. On a non-zero Scan return only scanStatus changes, to
	 * exception. Otherwise each missing getter value becomes "failed", except softName, which
	 * falls back to the package name, and versionCode, which keeps its default on null and becomes
	 * 0 on an unparsable string.
	 */
	private ScanResultEntity buildScanResult(AttributeMap fileinfo) {
		ScanResultEntity appResult = new ScanResultEntity();
		long start = System.currentTimeMillis();
		// With no engine the entity comes back with only costTime set; scanStatus and the string
		// fields stay unassigned.
		if (scanner == null || fileinfo == null || appResult == null) {
			appResult.costTime = System.currentTimeMillis() - start;
			return appResult;
		}
		// initilize result
		appResult.softName = "";
		appResult.version = "";
		appResult.type = 0;
		appResult.remark = "";
		appResult.certMd5 = "";
		appResult.certSha1 = "";
		appResult.dexSha1 = "";
		appResult.fileMd5 = "";
		appResult.packageName = "";
		appResult.scanSource = 0;
		appResult.safeLevel = 0;
		if (scanMode == 1) {
			appResult.scanSource = 1;
		}
		try {
			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_SUSPICIOUS, 1);
				scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_CLOUDRISK, 0);
			} else {
				scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_SUSPICIOUS, 0);
				scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_CLOUDRISK, 1);
			}
		} catch (Exception ex) {
			// do nothing
		}
		// MD5 reporting is first switched off and then switched on below only for qualifying
		// files, so the setting from a previous file never carries into this one.
		scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_FILE_MD5, TavConfig.CONFIG_VALUE_DONOT_REPORT_FILE_MD5);
		long length = fileinfo.getSize();
		// files under the size limit, or any file in mode 1, use config value 2
		if (length < getSizeLimit() || scanMode == 1) {
			scanner.SetConfig(TavConfig.CONFIG_TYPE_REPORT_FILE_MD5, TavConfig.CONFIG_VALUE_REPORT_FILE_MD5);
		}
		appResult.scanStatus = "begin";
		String path = fileinfo.getPath();
		appResult.filePath = path;// setpath
		// The size is narrowed to int; mergeCloudResults later compares it with the cloud header's
		// fileSize.
		appResult.size = (int) FileUtil.getFileSize(path);
		String startMessage = "start native scan item, apkPath:" + path  +
				"  packageName:" + fileinfo.getPackageName() + "  isApk:" + fileinfo.isApk();
		if (scanner.Scan(path) != 0) {
			appResult.scanStatus = "exception";
		} else {
			appResult.fileMd5 = scanner.GetFileMd5Str();
			if (appResult.fileMd5 == null) {
				String failMessage = path + ":get fileMD5 failed";
				appResult.fileMd5 = "failed";
			}
			// getPackage
			appResult.packageName = scanner.GetPackageName();
			if (appResult.packageName == null) {
				String failMessage = path + ":get pacakgeName failed";
				appResult.packageName = "failed";
			}
			// getSoftName
			appResult.softName = scanner.GetSoftName();
			if (appResult.softName == null) {
				String failMessage = path + ":get softName failed";
				appResult.softName = appResult.packageName;
			}
			// getCertSHA1
			appResult.certSha1 = scanner.GetCertSha1();
			if (appResult.certSha1 == null) {
				String failMessage = path + ":get certSha1 failed";
				appResult.certSha1 = "failed";
			}
			// The certificate digests are upper-cased after the fallback, so a failed lookup is
			// stored as FAILED.
			appResult.certSha1 = appResult.certSha1.toUpperCase();
			// getCertMD5
			appResult.certMd5 = scanner.GetCertMd5();
			if (appResult.certMd5 == null) {
				String failMessage = path + ":get certMd5 failed";
				appResult.certMd5 = "failed";
			}
			appResult.certMd5 = appResult.certMd5.toUpperCase();
			// getDexSHA1
			appResult.dexSha1 = scanner.GetDexSh1();
			if (appResult.dexSha1 == null) {
				String failMessage = path + ":get dexsha1 failed";
				appResult.dexSha1 = "failed";
			}
			// getVersionCode
			String version = scanner.GetVersionCode();
			if (version != null) {
				try {
					appResult.versionCode = Integer.parseInt(version);
				} catch (NumberFormatException e) {
					appResult.versionCode = 0;
				}
			}
			// getVirusName
			String virusName = scanner.GetVirusName();
			if (virusName == null) {
				appResult.scanStatus = "ok";
			} else {
				appResult.name = virusName;
				appResult.virusId = scanner.GetVirusId();
				// type
				int type = scanner.GetVirusType();
				// Detected types map to safeLevel: cloud risk gives 4, the suspicious, PUA,
				// heuristic and scanex PUA types give 2, and any other detected type gives 1.
				if (type == TavVirusType.VIRUS_TYPE_APK_CLOUD_RISK) {
					appResult.safeLevel = 4;
				} else if (type != TavVirusType.VIRUS_TYPE_APK_SUSPICIOUS
						&& type != TavVirusType.VIRUS_TYPE_APK_PUA
						&& type != TavVirusType.VIRUS_TYPE_APK_HEUR
						&& type != TavVirusType.VIRUS_TYPE_APK_SCANEX_PUA) {
					appResult.safeLevel = 1;
				} else {
					appResult.safeLevel = 2;
				}
				// The local verdict stands until the cloud check replaces it.
				appResult.type = appResult.safeLevel;
				String finishMessage = "finish native scan item, apkPath:" + path
						+ "  packageName:" + fileinfo.getPackageName() +  "  safeLevel:" + appResult.safeLevel;
				String finishTypeMessage = "finish native scan item, apkPath:" + path
						+ "  packageName:" + fileinfo.getPackageName() +  "  safeLevel:" + appResult.safeLevel + " virusType:" + type;
				String reportMessage = "OnReportVirus: virusName " + appResult.name + " virusID "
						+ appResult.virusId + " safeLevel:" + appResult.safeLevel;
				appResult.scanStatus = "virus";// IsVirus
			}
		}
		long end = System.currentTimeMillis();
		appResult.costTime = end - start;// cost time
		return appResult;
	}

	/**
	 * Returns without freeing anything while a scan holds the scanning flag; otherwise calls Unit
	 * and nulls the engine so that initScanner can build a new one. finalize also calls this.
	 */
	public void release() {
        synchronized (scanLock) {
            if (scanning) {
                return;
            }
        }
		if (scanner != null) {
			scanner.Unit();
			scanner = null;
		}
	}

	/**
	 * Only raises the flag; running loops notice it at their next checkCancelled call and send
	 * onScanStop there.
	 */
	public void cancel() {
        synchronized (cancelLock) {
		    mCanceled = true;
        }
	}
	@Override
	protected void finalize() {
		release();
	}

	/**
	 * Only the package name is set on each entry; getInstalledApplications is called with no extra
	 * flags.
	 */
	private ArrayList<AttributeMap> listInstalledApps() {
		ArrayList<AttributeMap> list = new ArrayList<AttributeMap>();
		PackageManager manager = mContext.getPackageManager();
		for (ApplicationInfo info : manager.getInstalledApplications(0)) {
            AttributeMap apk = new AttributeMap();
            apk.setPackageName(info.packageName);
            list.add(apk);
		}
		return list;
	}

	/**
	 * A non-positive limit would mean no limit at all; with the fixed field the result is
	 * 20971520.
	 */
	private long getSizeLimit() {
		return sizeLimit <= 0 ? Long.MAX_VALUE : sizeLimit;
	}
	/**
	 * APK entries are filled from their file path with 9, other entries from their package name
	 * with 73; the meaning of these values lies in PackageInfoFacade.
	 */
	private AttributeMap resolveScanTarget(AttributeMap fileinfo) {
		return fileinfo.isApk() ? fileResolver
				.fillByApkPath(fileinfo, 9) : fileResolver
				.fillByPkgName(fileinfo, 73);
	}

	/**
	 * APK targets pass through unchanged; package targets are filled again from their package name
	 * with 16.
	 */
	private AttributeMap resolveExtracted(AttributeMap fileinfo) {
		AttributeMap header = fileinfo;
		if (!fileinfo.isApk()) {
			header = fileResolver.fillByPkgName(fileinfo, 16);
		}
		return header;
	}
	/**
	 * Converts each local result into a ScanResult and a JSON string and sends both lists in one
	 * CloudScanManager request. On success it overwrites verdicts in entities in place before
	 * onScanComplete. It returns the same list it was given, whether the request succeeded,
	 * failed, threw or was cancelled. After a completed request, success or not, a RecordInfo with
	 * the timings and error code is uploaded together with the entities.
	 */
	public List<ScanResultEntity> cloudScan(List<ScanResultEntity> entities,
			ScanListener listener){
		try {
		if (listener != null) {
			String startMessage = "start cloudScan, item size:" + entities.size();
			listener.onScanStart(2);
		}
		// onScanStart has already fired; a cancel pending at this point sends onScanStop, skips
		// the request and the upload, and is cleared in the else branch.
		if (!checkCancelled(2, listener)) {
			synchronized (scanLock) {
				scanning = true;
			}
			int errCode = 0;
			boolean isWifiUsed = NetworkUtil.isWifiUsed();
			
			String status = "begin";
			
			int scanResultSize = entities.size();
			HashMap<String, List<List<String>>> FilePath = new HashMap<String, List<List<String>>>();
			List<ScanResult> cSoftFeatures = new ArrayList<ScanResult>();
			List<String> cSoftFeaturesJson = new ArrayList<String>();
			for (int i = 0; i < scanResultSize; i++) {
				ScanResultEntity appResult = entities.get(i);
				ScanResult cSoftFeature = ScanResultConverter.convert(appResult,
						0, isWifiUsed);
				String jsonString = ScanResultJson.toJsonString(appResult);
				// On Wi-Fi, entries from index 200 on lose extra.name; with 250 entries, indices
				// 200 to 249 are blanked and 0 to 199 keep their names.
				if (isWifiUsed && (i >= nameClearIndex)
						&& cSoftFeature.extra != null) {
					cSoftFeature.extra.name = "";
				}
				StringBuilder sb = new StringBuilder();
				sb.append("path :").append(appResult.filePath);
				sb.append(" ,dexSha1 : ").append(cSoftFeature.summary)
				.append(" ,localSafeType : ").append(cSoftFeature.weight)
				.append(" ,localVirusID : ").append(cSoftFeature.status)
				.append(" ,localVirusName : ").append(cSoftFeature.label)
				.append(",featureKey.fileSize : ").append(cSoftFeature.header.fileSize)
				.append(",featureKey.uniCode : ").append(cSoftFeature.header.uniCode)
				.append(",featureKey.versionCode : ").append(cSoftFeature.header.versionCode);

				cSoftFeatures.add(cSoftFeature);
				cSoftFeaturesJson.add(jsonString);
			}
			
			ArrayList<CloudResultItem> out = new ArrayList<CloudResultItem>();
			CloudRequest cRequest= new CloudRequest();
			cRequest.requestId=createRequestId();
			String jsonRequest = RequestJson.toJsonString(cRequest);
			CloudScanManager analyser = new CloudScanManager(mContext);
			// This local value times only the cloud request; the record's modifyTime uses the
			// field of the same name instead.
			long startTime = System.currentTimeMillis();
				try {
					// The third argument is true only when the device language is zh.
					errCode = analyser.analyseCloud(cSoftFeatures, out,
							mContext.getResources().getConfiguration().locale.getLanguage().equals("zh"),
							jsonRequest, cSoftFeaturesJson);
					
					// A cancel that arrives during the network call discards the cloud reply, so
					// entities return with local verdicts only and no upload happens.
					if (checkCancelled(2, listener)) {
						synchronized (scanLock) {
							scanning = false;
						}
						synchronized (cancelLock) {
							mCanceled = false;
						}
						return entities;
                    }
									
					if (errCode == 0) {
						mergeCloudResults(entities, out);
						reportResults(2, listener, entities);
						status = "ok";
						String field_ok="finish cloudScan, item size:" + entities.size();
					} else if (listener != null) {
						listener.onScanStatus(2, errCode);
						status = "exception";
						String field_exeption="err cloudScan" + errCode;
					}
										
				} catch (Exception e) {
					String ScanExp="cloudScanExp"+e.getMessage();
					StackTraceElement[] stacks = e.getStackTrace();
					for (StackTraceElement s : stacks) {
						String getMethodName=s.getMethodName() + ":"
								+ s.getLineNumber();
					}
					// 向UI反馈云查杀异常
					if (listener != null) {
						listener.onScanStatus(2, errCode);
					}
					status = "exception";
				}
			long finalTime = System.currentTimeMillis();
			if (listener != null) {
				// onCloudStatus receives true only when the status ended as exception, and false
				// for ok or for a status still at begin.
				if ("exception".equals(status)) {
					listener.onCloudStatus(true);
				} else {
					listener.onCloudStatus(false);
				}
			}
			
			synchronized (scanLock) {
				scanning = false;
			}
			// createTime holds the cloud round trip in milliseconds and modifyTime the time
			// elapsed since the value given to setStartTime.
			RecordInfo record = new RecordInfo();
			String path=getLibVersion(mContext);
			record.name=cRequest.requestId;
			record.path = path;
			record.signature = status;
			record.createTime = finalTime - startTime;
			record.modifyTime = System.currentTimeMillis()-this.startTime;
			record.flags = errCode;			
			String CloudDone="Cloud Search Done. Time = " + record.createTime
					+ " ,Cloud Err Code = " + errCode;
			ReportUploader.reportScanResults(entities,record,mContext);			
			String CloudScanDone="Cloud Search Done. Time = " + record.createTime
					+ " ,Cloud Err Code = " + errCode;
			
		} else {
			synchronized (cancelLock) {
				mCanceled = false;
			}
		}
		}catch (Exception e) {
			// errors are ignored; the input list is returned
			synchronized (scanLock) {
				scanning = false;
			}
		}
		return entities;
	}
	private static String getLibVersion(Context context) {
		TavDefManager manager = new TavDefManager();
		return manager.GetLibVersion(context);
	}
	/**
	 * Joins the device GUID, a random number from 1 to 9000 and the current epoch milliseconds,
	 * with no separators between them.
	 */
	private String createRequestId() {

    	long ts = System.currentTimeMillis();

    	int randomMaxSize = (int) (Math.random()*9000) + 1;

    	return (DeviceUtils.getGuid(mContext) + String.valueOf(randomMaxSize) + String.valueOf(ts));
    }
	
	
	/**
	 * Pairs local and cloud results by position, not by key: item i is updated only when cloud
	 * item i has the same size and its uniCode equals the local packageName. When both types are 0
	 * the item is skipped. Otherwise type, description, name, remark, virusId, detail and
	 * safeLevel come from the cloud; a local type 2 against a cloud type 0 is thus overwritten to
	 * 0. Type 9 also sets urlFlag and type 10 sets phoneFlag.
	 */
	private void mergeCloudResults(List<ScanResultEntity> results,
			ArrayList<CloudResultItem> cloudResults) {
		int i = 0;
		String localsize="localsize:" + results.size()
				+ " cloudsize:" + cloudResults.size();
		
		for (i = 0; i < results.size(); i++) {
			ScanResultEntity result = results.get(i);
			String nativeResults=result.fileMd5
					+ " " + result.packageName + "  "
					+ result.versionCode + "  "
					+ result.certMd5 + "  "
					+ result.size + "  "
					+ result.safeLevel;
		
			String Nativized="nativeResults," + result.fileMd5
					+ " " + result.packageName + "  "
					+ result.versionCode + "  "
					+ result.certMd5 + "  "
					+ result.size + "  "
					+ result.safeLevel;

			// Stops at the first local index that has no cloud counterpart, so 5 local and 3 cloud
			// items update at most indices 0 to 2.
			if (i > cloudResults.size() - 1) {
				break;
			}
			CloudResultItem cloudResult = cloudResults.get(i);
			if (result.size == cloudResult.header.fileSize && result.packageName.equals(cloudResult.header.uniCode)) {

				String Filematched=result.fileMd5
						+ " " + cloudResult.header.uniCode + "  "
						+ cloudResult.header.versionCode + "  "
						+ cloudResult.header.certMd5 + "  "
						+ cloudResult.header.fileSize + "  "
						+ cloudResult.virusInfo.safeLevel;

				String CloudFeatturn = "cloudResults," + result.fileMd5
						+ " " + cloudResult.header.uniCode + "  "
						+ cloudResult.header.versionCode + "  "
						+ cloudResult.header.certMd5 + "  "
						+ cloudResult.header.fileSize + "  "
						+ cloudResult.virusInfo.safeLevel;

				CloudVirusInfo virusInfo = cloudResult.virusInfo;
				if (result.type == virusInfo.type) {
					if (virusInfo.type == 0) {
						continue;
					}
				}
				result.type = virusInfo.type;
				if (result.type == 9) {
					result.urlFlag = true;
				} else if (result.type == 10) {
					result.phoneFlag = true;
				}
				result.description = virusInfo.description; // description
				result.name = virusInfo.virusName;
				result.remark = virusInfo.remark;
				result.virusId = virusInfo.virusId;
				result.detail = virusInfo.detail;
				result.safeLevel = virusInfo.safeLevel;
				String FileMd5=   "FileMd5:" + result.fileMd5
				+" SoftName:" + result.softName
				+" VirusName:" + result.name
				+" SafeLevel:" + result.safeLevel;
				String ScanResults= "ScanResults,FileMd5:" + result.fileMd5
				+" SoftName:" + result.softName
				+" VirusName:" + result.name
				+" SafeLevel:" + result.safeLevel;

			}
		}

	}

	/**
	 * Walks the storage roots through StorageScanner and scans each APK it reports, blocking until
	 * the walk returns. Progress is passed as -1 because the total is not known in advance.
	 * Cancellation reaches the walker through isCancelled, which also sends onScanStop, and found
	 * files are scanned only while stopped is false.
	 */
	ArrayList<ScanResultEntity> scanFiles(final ScanListener listener) {
		final ArrayList<ScanResultEntity> results = new ArrayList<ScanResultEntity>();
		StorageScanner.ScanListener fileListener = new StorageScanner.ScanListener() {

			@Override
			public void onApkFound(File file) {
				if (!stopped) {
                    AttributeMap fileinfo = new AttributeMap();
                    fileinfo.setApk(true);
                    fileinfo.setPath(file.getPath());
                    ScanResultEntity result = scanApp(fileinfo);
                    if (result != null) {
						results.add(result);
						if (listener != null) {
                            listener.onScanResult(1, -1, result);
                        }
					}
				}
			}

            @Override
            public boolean isCancelled() {
                return checkCancelled(1, listener);
            };
		};
		if (listener != null) {
			listener.onScanStart(1);
		}
        synchronized (scanLock) {
            scanning = true;
        }
		StorageScanner.scanDirectories(StorageScanner.getStorageRoots(), fileListener, false,
				mediaDirKeywords);
        // Same cancel-and-complete handling as scanEntries, done under a single hold of
        // cancelLock.
        synchronized (cancelLock) {
            if (!mCanceled) {
                reportResults(1, listener, results);
            }
            mCanceled = false;
        }
        synchronized (scanLock) {
            scanning = false;
        }
		return results;
	}

	/**
	 * A null request returns an empty list with no listener calls. Otherwise the request's scan
	 * type is applied to scanMode for this call only and reset to 0 afterwards.
	 */
	ArrayList<ScanResultEntity> scanByRequest(ScanRequest request,
			ScanListener listener) {
		ArrayList<ScanResultEntity> results = new ArrayList<ScanResultEntity>();
		if (request != null) {
			List<String> paths = request.getPackageList();
			scanMode = request.getScanType();
			results = scanPaths(paths, listener);
			scanMode = 0;
		}
		return results;
	}

	/**
	 * Each string is stored as a package name on its entry, whatever the parameter name says; a
	 * null or empty list returns an empty result with no listener calls.
	 */
	ArrayList<ScanResultEntity> scanPaths(List<String> paths,
			ScanListener listener) {
		ArrayList<ScanResultEntity> results = new ArrayList<ScanResultEntity>();
		if (paths != null && paths.size() != 0) {
			ArrayList<AttributeMap> entries = new ArrayList<AttributeMap>(
					paths.size());
			for (String path : paths) {
                AttributeMap apk = new AttributeMap();
                apk.setPackageName(path);
                entries.add(apk);
			}
			results = scanEntries(entries, listener);
		}
		return results;
	}
	/**
	 * Start of the overall session; it is read only for the modifyTime of the cloud record.
	 */
	public void setStartTime(long time){  
		startTime = time;
	}
}

/*
 * Fills an AttributeMap with package details, either for an installed package named by its pkgName
 * key or for an archive named by its apkPath key; the fields bitmask picks which keys are written.
 * Each path turns the mask into PackageManager flags and fetches a PackageInfo through
 * PackageManagerHelper. It then copies values into the map, returning null when the package is
 * missing or the archive fails ApkValidator. Signatures are reduced to the MD5 of the first
 * certificate's encoding. The PackageManager and certificate factory are shared by all calls, and
 * the manager may be replaced after a failed lookup.
 */
package com.tencent.viruskiller.pkginfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.util.DisplayMetrics;

import com.tencent.common.ApkResourceUtils;
import com.tencent.common.PathUtils;
import com.tencent.common.ReflectUtils;

import com.tencent.viruskiller.model.AttributeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 应用包信息加载器。
 * 提供根据包名、APK路径加载应用包信息，也可根据包名、APK路径查询指定包。
 *
 * Field bits: 0x01 label, 0x02 base, 0x04 icon, 0x08 misc, 0x10 signature,
 * 0x20 permissions, 0x40 apk path.
 */
public class PackageInfoLoader {
	
	private ApkValidator apkValidator;
	private PackageManager packageManager = null;
	/**
	 * Stays null if X.509 is unavailable; toCertificate then fails inside its generic catch and
	 * returns null, so no signature key is written.
	 */
	private CertificateFactory certificateFactory = null;

	private Context mContext;
	
	public PackageInfoLoader(Context context) {
		// The application context is kept for archive resource loading and for refetching the
		// PackageManager in getPackageInfo.
		mContext = context.getApplicationContext();
		apkValidator = new ApkValidator();
		packageManager = context.getPackageManager();
		try {
			certificateFactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			// ignore
		}
	}

	/**
	 * 根据包名载入已安装应用
	 */
	public AttributeMap fillByPkgName(AttributeMap apkInfo, int fields) {
		String pkgName = (String) apkInfo.get("pkgName");
		int packageFlags = toPackageFlags(fields);
		// Returns the same map instance filled in place; on a missing package the map is left
		// untouched but null is returned.
		PackageInfo info = getPackageInfo(pkgName, packageFlags);

		AttributeMap result = apkInfo;
		if (info != null) {
			fillFields(info, apkInfo, fields);
		} else {
			result = null; // 应用无效
		}
		return result;
	}

	public AttributeMap queryByPkgName(String pkgName, int fields) {
		AttributeMap result = new AttributeMap();
		result.put("pkgName", pkgName);
		result = fillByPkgName(result, fields);
		return result;
	}

	private PackageInfo getPackageInfo(String pkgName, int flag) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = PackageManagerHelper.getPackageInfo(packageManager, pkgName, flag);
		} catch (NameNotFoundException e) {
			// ignore
		} catch (RuntimeException e) {
			// A runtime failure escaping the helper leads to a fresh PackageManager from the
			// application context and one more attempt. The new manager stays in the field for
			// later label, icon and archive queries.
			packageManager = mContext.getPackageManager();
			try {
				packageInfo = PackageManagerHelper.getPackageInfo(packageManager, pkgName, flag);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return packageInfo;
	}
	
	/**
	 * Only the signature and permission bits need extra PackageManager flags; for example fields
	 * 0x31 gives GET_SIGNATURES | GET_PERMISSIONS, while 0x0F gives 0.
	 */
	private int toPackageFlags(int fields) {
		int packageFlags = 0;
		if ((fields & 0x10) != 0) {
			packageFlags |= PackageManager.GET_SIGNATURES;
		}
		if ((fields & 0x20) != 0) {
			packageFlags |= PackageManager.GET_PERMISSIONS;
		}
		return packageFlags;
	}
	
	/**
	 * 
	 * @param info    PackageInfo
	 * @param appInfo AppInfo
	 * @param fields  需要填充属性
	 */
	@SuppressWarnings("deprecation")
	private void fillFields(PackageInfo info, AttributeMap appInfo, int fields) {
		if (info == null || appInfo == null) return;
		// 往appInfo对象填LabelInfo字段内容
		if ((fields & 0x01) != 0) {
			// Bits 0x01 and 0x02 both write pkgName, isSystem and uid, so setting both just
			// rewrites the same values; only 0x01 adds the loaded label.
			appInfo.put("pkgName", info.applicationInfo.packageName); // 应用包名
			appInfo.put("appName", info.applicationInfo.loadLabel(packageManager)); // 应用名称
			appInfo.put("isSystem", (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			appInfo.put("uid", (info.applicationInfo != null ? info.applicationInfo.uid : -1));
		}
		// 往appInfo对象填BaseInfo字段内容
		if ((fields & 0x02) != 0) {
			appInfo.put("pkgName", info.applicationInfo.packageName);
			appInfo.put("isSystem", (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			appInfo.put("uid", (info.applicationInfo != null ? info.applicationInfo.uid : -1));
		}
		// 往appInfo对象填LOGO字段内容
		if ((fields & 0x04) != 0) {
			appInfo.put("icon", info.applicationInfo.loadIcon(packageManager));
		}
		// 往appInfo对象填MISC字段内容
		if ((fields & 0x08) != 0) {
			appInfo.put("version", info.versionName); // 应用版本
			appInfo.put("versionCode", info.versionCode); // 应用版本号
			// Size and modification time come from the installed APK file at sourceDir, not from
			// the PackageInfo.
			File apkFile = new File(info.applicationInfo.sourceDir);
			appInfo.put("size", apkFile.length()); // 应用大小
			appInfo.put("lastModified", apkFile.lastModified());
		}
		if ((fields & 0x10) != 0) {
			fillSignature(info, appInfo);
		}
		if ((fields & 0x20) != 0) {
			appInfo.put("permissions", info.requestedPermissions);
		}
		if ((fields & 0x40) != 0) {
			appInfo.put("apkPath", info.applicationInfo.sourceDir);
			// false marks the entry as coming from an installed package; the archive path writes
			// true instead.
			appInfo.put("isApk", false);
		}
	}

	private void fillSignature(PackageInfo info, AttributeMap appInfo) {
		// Only the first signature is used; an absent or empty array writes no key.
		if (info == null || info.signatures == null || info.signatures.length < 1)
			return;

		X509Certificate x509Cert = (X509Certificate) toCertificate(info.signatures[0]);
		if (x509Cert != null) {
			String cerMD5 = null;
			try {
				// The key holds the MD5 of the certificate's DER encoding; if encoding fails the
				// key is still written, with null.
				cerMD5 = PathUtils.getMD5String(x509Cert.getEncoded());
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			}
			appInfo.put("signatureCermMD5", cerMD5);
		}
	}

	private Certificate toCertificate(Signature s) {
		// 将应用签名解析为X.509证书
		ByteArrayInputStream bais = new ByteArrayInputStream(s.toByteArray());
		try {
			// Parse failures of any kind are printed and turn into a null return; the stream is
			// closed on every path.
			X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(bais);
			return cert;
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 从APK文件加载应用
	 * 
	 * @param fields
	 *            分类字段
	 */
	public AttributeMap fillByApkPath(AttributeMap apkInfo, int fields) {
		AttributeMap result = apkInfo;
		try {
			String apkPath = (String) apkInfo.get("apkPath");
			// The archive must pass the zip checks before the PackageManager parses it. Any
			// exception, including a second failure rethrown by the helper's retry, ends as null.
			if (!apkValidator.isValidApk(apkPath)) {
				result = null;
			} else {
				int packageFlags = toPackageFlags(fields);
				PackageInfo info = PackageManagerHelper.getArchivePackageInfo(packageManager, apkPath, packageFlags);
				if (info != null) {
					fillApkFields(info, apkPath, apkInfo, fields);
				} else {
					result = null; // 应用无效
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	public AttributeMap queryByApkPath(String apkPath, int fields) {
		AttributeMap result = new AttributeMap();
		result.put("apkPath", apkPath);
		result = fillByApkPath(result, fields);
		return result;
	}
	
	private void fillApkFields(PackageInfo info, String apk_path, AttributeMap appInfo, int fields) {
		List<Object> resources = null;
		if ((fields & 0x04) != 0) {
			// loadLabelAndIcon is called with true when the icon bit is set and with false when
			// only the label bit is. The result is read as the label at index 0 and the icon at
			// index 1, each falling back to the PackageManager when missing.
			resources = ApkResourceUtils.loadLabelAndIcon(mContext, apk_path, true);
		} else if ((fields & 0x01) != 0) {
			resources = ApkResourceUtils.loadLabelAndIcon(mContext, apk_path, false);
		}

		if ((fields & 0x01) != 0) {
			appInfo.put("pkgName", info.packageName);
			// An uninstalled archive is never reported as a system app.
			appInfo.put("isSystem", Boolean.FALSE);
			appInfo.put("uid", info.applicationInfo != null ? info.applicationInfo.uid : -1);
			if (resources != null && resources.size() > 0 && resources.get(0) != null) {
				appInfo.put("appName", resources.get(0));
			} else {
				appInfo.put("appName",
						PackageManagerHelper.getAppLabel(packageManager, info.applicationInfo));
			}
		}

		if ((fields & 0x02) != 0) {
			appInfo.put("pkgName", info.packageName);
			appInfo.put("isSystem", Boolean.FALSE);
			appInfo.put("uid", info.applicationInfo != null ? info.applicationInfo.uid : -1);
		}

		if ((fields & 0x04) != 0) {
			if (resources != null && resources.size() > 1 && resources.get(1) != null) {
				appInfo.put("icon", resources.get(1));
			} else {
				appInfo.put("icon",
						PackageManagerHelper.getAppIcon(packageManager, info.applicationInfo));
			}
		}

		if ((fields & 0x08) != 0) {
			appInfo.put("version", info.versionName);
			appInfo.put("versionCode", info.versionCode);
			File file = new File(apk_path);
			appInfo.put("size", file.length());
			appInfo.put("lastModified", file.lastModified());
		}

		if ((fields & 0x40) != 0) {
			appInfo.put("apkPath", apk_path);
			appInfo.put("isApk", true);
		}

		if ((fields & 0x10) != 0) {
			fillApkSignature(apk_path, appInfo);
		}

		if ((fields & 0x20) != 0) {
			appInfo.put("permissions", info.requestedPermissions);
		}
	}

	private void fillApkSignature(String apk_path, AttributeMap appInfo) {
		Signature[] signs = null;
		try {
			// Reads the certificates of an uninstalled APK through the hidden PackageParser.
			Object packageParser = ReflectUtils.newInstance(
					"android.content.pm.PackageParser", new Object[]{apk_path});
			// parsePackage receives the file, its path, default display metrics and flags 0.
			// collectCertificates runs on the parsed package before mSignatures is read from it.
			File sourceFile = new File(apk_path);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();

			Object pkg = ReflectUtils.invokeMethod(packageParser, "parsePackage",
					new Object[]{sourceFile, apk_path, metrics, 0});

			if (pkg != null) {
				ReflectUtils.invokeMethod(packageParser, "collectCertificates", new Object[]{pkg, 0});
				signs = (Signature[]) ReflectUtils.getFieldValue(pkg, "mSignatures");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Any reflection failure leaves signs null, so no signature key is written; otherwise the
		// first signature is hashed as in fillSignature.
		if (signs == null || signs.length < 1)
			return;

		X509Certificate x509Cert = (X509Certificate) toCertificate(signs[0]);
		if (x509Cert != null) {
			String cerMD5 = null;
			try {
				cerMD5 = PathUtils.getMD5String(x509Cert.getEncoded());
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			}
			appInfo.put("signatureCermMD5", cerMD5);
		}
	}
}

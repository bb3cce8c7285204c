package com.tencent.viruskiller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.common.AppContextHolder;
import com.tencent.viruskiller.cache.CommonSettings;
import com.tencent.viruskiller.cache.IgnoredVirusCache;
import com.tencent.viruskiller.cache.VirusRecordCache;
import com.tencent.viruskiller.manager.AppInfoManager;
import com.tencent.viruskiller.pkginfo.PackageInfoFacade;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test APK files (a binary manifest with package and versionCode, and a dex) and their install, and
 * the definitions and fresh engine state they are scanned with.
 */
public final class TestApks {

	public static File write(File file, String pkg, String dex) throws IOException {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifest(pkg, 7));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(dex.getBytes("UTF-8"));
		}
		return file;
	}

	public static PackageInfo info(String pkg, File apk) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = 7;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.sourceDir = apk.getPath();
		return pi;
	}

	public static File install(Context app, String pkg, String dex) throws IOException {
		File apk = write(new File(app.getCacheDir(), pkg + ".apk"), pkg, dex);
		shadowOf(app.getPackageManager()).installPackage(info(pkg, apk));
		return apk;
	}

	/** Definitions as an update leaves them: the shipped virapk.json and a virapk.def of these lines. */
	public static void define(Context app, String defLines) throws IOException {
		try (InputStream json = app.getAssets().open("virapk.json")) {
			Files.copy(json, new File(app.getFilesDir(), "virapk.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(app.getFilesDir(), "virapk.def").toPath(), defLines.getBytes("UTF-8"));
	}

	/** A new scan engine and empty record stores for this test's application. */
	public static void freshScanState(Context app) {
		AppContextHolder.mContext = app;
		for (Class<?> c : new Class<?>[] {ThreatChecker.class, PackageInfoFacade.class, AppInfoManager.class,
				VirusRecordCache.class, IgnoredVirusCache.class, CommonSettings.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	public static String md5(File f) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** Binary XML: <manifest package=pkg versionCode=code/>, strings in UTF-16. */
	private static byte[] manifest(String pkg, int code) {
		String[] strings = {"manifest", "package", "versionCode", pkg};
		ByteBuffer pool = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		int offset = 0;
		pool.position(28);
		for (String s : strings) {
			pool.putInt(offset);
			offset += 4 + 2 * s.length();
		}
		for (String s : strings) {
			pool.putShort((short) s.length());
			for (char c : s.toCharArray())
				pool.putShort((short) c);
			pool.putShort((short) 0);
		}
		int poolSize = (pool.position() + 3) & ~3;
		pool.putShort(0, (short) 1).putShort(2, (short) 28).putInt(4, poolSize).putInt(8, strings.length)
				.putInt(20, 28 + 4 * strings.length);
		ByteBuffer xml = ByteBuffer.allocate(8 + poolSize + 76 + 24).order(ByteOrder.LITTLE_ENDIAN);
		xml.putShort((short) 3).putShort((short) 8).putInt(xml.capacity());
		xml.put(pool.array(), 0, poolSize);
		xml.putShort((short) 0x102).putShort((short) 16).putInt(76).putInt(1).putInt(-1)
				.putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 2).putShort((short) 0)
				.putInt(0)
				.putInt(-1).putInt(1).putInt(3).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(3)
				.putInt(-1).putInt(2).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(code);
		xml.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
		return xml.array();
	}
}

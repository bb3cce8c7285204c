/*
 * Checks that a file opens as a zip archive with plausible entry sizes, fully inflating the
 * manifest entry and reading one block of the dex entry so that damaged data raises an error.
 * isValidApk turns any throwable from scanEntries or readEntry into false. The shared read buffer
 * is guarded by its synchronized lock.
 */
package com.tencent.viruskiller.pkginfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * apk文件校验器。
 *
 */
public final class ApkValidator {
	private byte[] readBuffer = new byte[16384];

	/**
	 * 判断是否有效的apk
	 */
	public synchronized boolean isValidApk(String apkPath) {
		try {
			scanEntries(apkPath);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	private void scanEntries(String apkPath) throws IOException {
		ZipFile zipFile = null;
		try {
			long apkSize = new File(apkPath).length();
			zipFile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			boolean foundDex = false;
			boolean foundManifest = false;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					// A size of -1 means unknown. The check below caps inflation at 1500 times the
					// stored size, so 1000 compressed bytes may expand to at most 1,500,000.
					long compressedSize = entry.getCompressedSize();
					long uncompressedSize = entry.getSize();
					// reject entries with implausible sizes

					if (compressedSize < -1 || compressedSize > apkSize || uncompressedSize < -1
							|| uncompressedSize > (compressedSize * 1500)) {

						throw new RuntimeException("Invalid entry size!");
					}
					// make sure it's not abnormal.
					if (entry.getName() != null && entry.getName().contains("AndroidManifest.xml")) {
						if (compressedSize == 0 || uncompressedSize == 0) {
							throw new RuntimeException("Invalid AndroidManifest!");
						}
						readEntry(zipFile, entry, true);
						foundManifest = true;
					} else if (entry.getName() != null && entry.getName().contains("classes.dex")) {
						readEntry(zipFile, entry, false);
						foundDex = true;
					}
					// The two flags only end the scan early; an archive with neither entry still
					// returns normally and counts as valid.
					if (foundDex && foundManifest) {
						break;
					}
				}
			}
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	private void readEntry(ZipFile file, ZipEntry entry, boolean isScanFully) throws IOException {
		InputStream in = null;
		try {
			in = file.getInputStream(entry);
			if (isScanFully) {
				while (-1 != in.read(readBuffer)) {
				}
			} else {
				in.read(readBuffer);
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}

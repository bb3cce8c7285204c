/*
 * Finds readable storage roots and walks them for .apk files and, when asked, for any file that
 * starts with a ZIP signature, reporting each hit to a ScanListener. getStorageRoots merges the
 * external storage directory, fixed mount paths and writable entries from /proc/mounts into a list
 * of distinct canonical directories that can feed scanDirectories. The walk shares one list of
 * normalized canonical paths across all start points, so a folder reached twice through links or
 * repeated mounts is scanned once. It stops as soon as the listener reports cancellation.
 */
package com.tencent.viruskiller.scan;

import android.os.Environment;

import com.tencent.common.PathUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageScanner {

	/**
	 * Candidates that cannot be resolved, do not exist or cannot be read are dropped, and
	 * comparing canonical Files removes duplicate roots.
	 */
	public static List<File> getStorageRoots() {
		List<String> paths = new ArrayList<String>();
		try {
			paths.add(Environment.getExternalStorageDirectory()
					.getCanonicalPath());
		} catch (IOException e3) {
			e3.printStackTrace();
		}

		paths.add("/storage");
		paths.add("/mnt/sdcard");
		paths.add("/mnt/sdcard-ext");

		paths.addAll(getMountPoints());

		List<File> result = new ArrayList<File>();

		for (String p : paths) {

			File root = null;
			try {
				root = new File(p).getCanonicalFile();
			} catch (IOException e) {
			}

			if (root != null && root.exists() && root.canRead()
					&& !result.contains(root)) {
				result.add(root);
			}
		}
		paths.clear();

		return result;
	}

	/**
	 * Each /proc/mounts line holds the device, mount point, type and options, split by whitespace.
	 * Only mount points whose options begin with rw are kept, minus / and system paths. For
	 * example, "tmpfs /dev tmpfs rw 0 0" is dropped because /dev matches the pattern.
	 */
	public static List<String> getMountPoints() {
		Pattern p_super = Pattern
				.compile("^/(?:sys|system|dev|cache|proc|acct|data|efs|osh|pds|(?:mnt/asec)|(?:mnt/obb)|(?:mnt/secure))/*.*$");
		List<String> paths = new ArrayList<String>();
		BufferedReader lineReader = null;
		// A read error ends parsing and returns the paths gathered so far, and the reader is
		// closed in finally either way.
		try {
			lineReader = new BufferedReader(new FileReader("/proc/mounts"));
			while (true) {
				String line = lineReader.readLine();
				if (line == null)
					break;
				String[] tokens = line.split("\\s+");
				if (tokens.length < 4) {
					continue;
				}
				if (tokens[3].startsWith("rw")) {
					String fileName = tokens[1];
					if (!fileName.equals("/")) {
						Matcher m_super = p_super.matcher(fileName);
						if ((m_super != null) && m_super.find()) {
							continue;
						}
						if (!paths.contains(fileName))
							paths.add(fileName);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (lineReader != null) {
				try {
					lineReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return paths;
	}

	public static void scanDirectories(List<File> startPoints,
			ScanListener listener, boolean isScanZip, String[] skips) {

		List<String> checkingPoints = new ArrayList<String>();

		try {
			// When /sdcard resolves anywhere other than /storage/emulated/0, its path is marked
			// visited up front, so no start point or subfolder that resolves to it is scanned.
			String sdcard = new File("/sdcard").getCanonicalPath();
			if (sdcard.compareTo("/storage/emulated/0") != 0) {
				checkingPoints.add(PathUtils.normalizePath(sdcard));
			}
		} catch (Exception e1) {
		}

		for (File startPoint : startPoints) {
			try {

				String startPath = startPoint.getCanonicalPath();

				if (startPath.startsWith("/HWUserData")) {
					continue;// skip /HWUserData
				}

				String key = PathUtils.normalizePath(startPath);

				// A start point whose key is already in the list was reached earlier and is
				// skipped; one whose canonical path throws is skipped too.
				if (!checkingPoints.contains(key)) {
					checkingPoints.add(key);
					scanDirectory(startPoint, listener, isScanZip, skips,
							checkingPoints, 1);
				}
			} catch (IOException e) {
				continue;
			}
		}

		checkingPoints.clear();
	}

	private static void scanDirectory(File root, ScanListener listener,
			boolean isScanZip, String[] skips, List<String> detectedFolders,
			int depth) {

		// stopped is checked before isCancelled is polled, so once one level sees cancellation,
		// every pending level returns without asking again.
		if (listener.stopped)
			return;

		if (listener.isCancelled()) {
			listener.stopped = true;
			return;
		}

		// depth starts at 1, so directories up to 15 levels below a start point are listed.
		if (depth > 15)
			return;

		File[] subs = root.listFiles();

		// listFiles returns null for a root that cannot be listed, and an empty folder ends here
		// too.
		if (subs == null || subs.length <= 0)
			return;

		for (File sub : subs) {

			if (listener.stopped) {
				return;
			}

			if (listener.isCancelled()) {
				listener.stopped = true;
				return;
			}

			// An unreadable directory falls into the file branch below, where only its name can
			// match.
			if (sub.isDirectory() && sub.canRead()) {

				String name = sub.getName().toLowerCase();
				if (containsIgnoreCase(skips, name))
					continue;

				try {

					name = PathUtils.normalizePath(sub.getCanonicalPath());

					// The visited check uses the canonical path, which keeps symbolic-link loops
					// from recursing forever.
					if (detectedFolders.contains(name)) {
						continue;
					}
					detectedFolders.add(name);

					scanDirectory(sub, listener, isScanZip, skips,
							detectedFolders, depth + 1);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {

				boolean ret = false;
				// The .apk suffix is matched in any case, and other files are opened only when
				// isScanZip is set.
				if (sub.getName().toLowerCase().endsWith(".apk")) {
					ret = true;
				} else {
					if (isScanZip && isZipFile(sub))
						ret = true;
				}

				if (ret) {

					@SuppressWarnings("unused")
					String dbg = sub.getPath();
					listener.onApkFound(sub);
				}
			}

		}
	}

	/**
	 * item is compared as given, so callers pass it already lower-cased, as scanDirectory does; a
	 * null array matches nothing.
	 */
	private static boolean containsIgnoreCase(String[] arr, String item) {

		if (arr != null) {
			for (String str : arr) {
				if (str.toLowerCase().equals(item)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isZipFile(File f) {

		boolean retVal = false;

		// Directories and files of four bytes or fewer are rejected without being opened.
		if (f.isDirectory() || f.length() <= 4) {
			return false;
		}

		DataInputStream in = null;

		try {
			int test = 0;
			in = new DataInputStream(new FileInputStream(f));
			// readInt reads the first four bytes big-endian, so the signature is compared as one
			// int.
			test = in.readInt();
			// ZIP 文件头 "PK\3\4"
			if (test == 0x504b0304) {
				retVal = true;
			}
		} catch (IOException e) {
			retVal = false;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
				}
			}
		}

		return retVal;

	}

	/**
	 * Holds the callback and cancellation state for a walk. The scanner sets stopped once
	 * isCancelled returns true, and onApkFound runs on the scanning thread for each match.
	 */
	public static abstract class ScanListener {

		public boolean stopped = false;

		public abstract boolean isCancelled();
		
		public abstract void onApkFound(File file);
	}
}

/*
 * Keeps a text file of records, one per line, named phoneinterceptdata.txt in the
 * com.bass.securitypro directory under the external storage root. AccelerateSwitch.ensureDir is
 * called on that directory each time the path is built. Callers append one record, read the whole
 * file back as one UTF-8 string, or remove one record by an index counted from the end of the
 * file. Removal writes every other line to a temporary copy and renames it over the original. Each
 * method builds the path afresh, so no stream is held between calls.
 */
package com.tencent.phoneintercept;

import android.os.Environment;

import com.tencent.phoneaccelerate.AccelerateSwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InterceptDataStore {

	private String TAG = "PhoneInterceptData";

	private String fileName = "phoneinterceptdata.txt";

	private String separator = "/";

	private String appDirName = "com.bass.securitypro";

	
	public InterceptDataStore() {
		
	}
	
	public String getStorageRoot() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public String getDataFilePath() {
		
		AccelerateSwitch.ensureDir(getStorageRoot() + separator + appDirName + separator);
		
		return getStorageRoot() + separator +appDirName + separator + fileName;
	}

	public void appendRecord(String record) {
		String fileName = getDataFilePath();
		String msg = "fileName:" + fileName;
		msg += ("items:" + record);
		try {
			// Opened in append mode, so each call adds to the end of the file. On any exception
			// the stack trace is printed and the record is lost.
			FileOutputStream fout = new FileOutputStream(fileName, true);
			fout.write(record.getBytes());
			// Byte 10 is the newline that ends each record, and readRecords and removeRecord split
			// the file on it.
			fout.write(10);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			msg += ("" + e);
		}
	}

	public void removeRecord(int index) {
		String itemsString = readRecords();
		// Nothing read, as when the file could not be read: the file is left as it is.
		if (itemsString.length() == 0) {
			return;
		}
		// split drops trailing empty strings, so the newline after the last record yields no empty
		// record.
		String records[] = itemsString.split("\n");
		String msg = "";

		String fileName = getDataFilePath();

		File file = new File(fileName);
		// The records are written to a copy, which replaces the file in one rename once it is complete.
		File copy = new File(fileName + ".tmp");

		try {
			FileOutputStream fout = new FileOutputStream(copy);

			int len = records.length;

			for (int i = 0; i < len; i++) {

				// The index counts from the last line. With 3 records, index 0 drops records[2]
				// and index 2 drops records[0]. An index outside 0 to len-1 drops nothing, and the
				// file is rewritten unchanged.
				int inverIndex = len - i - 1;

				if (inverIndex != index) {

					fout.write(records[i].getBytes());
					fout.write(10);

				} else {
					msg = "remove this item, item = " + i;
				}

			}

			fout.close();
			copy.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String readRecords() {
		String res = "";
		String filename = getDataFilePath();
		String msg = "";
		try {
			FileInputStream fin = new FileInputStream(filename);
			// The buffer is sized from available() and filled by one read call. Any failure, such
			// as a missing file, returns the empty string.
			byte buffer[] = new byte[fin.available()];
			fin.read(buffer);
			res = new String(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg = "res:" + res;
		return res;
	}

}

package com.tencent.viruskiller.model;

import java.util.List;

/**
 * Packages to scan at once, and the scan type (1: a newly installed app).
 */
public class ScanRequest {
	/**
	 * This is null until set. The setter keeps the given list itself.
	 */
	private List<String> packageList;
	/**
	 * This is 0 until set. Only type 1 is named.
	 */
	private int scanType;

	public List<String> getPackageList() {
		return packageList;
	}

	public void setPackageList(List<String> packageList) {
		this.packageList = packageList;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}
}

package com.tencent.viruskiller.model;

/**
 * An ad plugin found in a scanned app, sent to the cloud by its id.
 */
public class ScanAdPluginEntity {
	/**
	 * This is 0 until set, and the id is all that is carried.
	 */
	public int id;
}

package com.tencent.viruskiller.model;

/**
 * The file and certificate hashes of one scanned app, sent to the cloud as JSON.
 */
public class FileSignEntity {
	/**
	 * There are no defaults. Unset hashes stay null.
	 */
	public String fileMd5;
	public String certSha1;
}

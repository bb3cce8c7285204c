package com.tencent.viruskiller.model;

/**
 * Identifies one cloud check; the same id goes into the request and the scan report.
 */
public class CloudRequest {
	/**
	 * Nothing here assigns it, so it stays null until a caller sets it.
	 */
	public String requestId;
}

package com.tencent.viruskiller.model;

/**
 * The slice of the progress bar that one scan phase fills: a phase's 0..100 maps onto
 * startValue..endValue; while a phase gives no percentage a timer moves the bar one step every
 * intervalSeconds, holding at pauseValue when that is set.
 */
public class ScanProgressRange {
	public int startValue;
	public int endValue;
	public float stepValue;
	public float intervalSeconds;
	public int pauseValue;

	public ScanProgressRange(int startValue, int endValue) {
		// The defaults are one step per second and a pauseValue of 0.
		this(startValue, endValue, 1f, 0);
	}

	public ScanProgressRange(int startValue, int endValue, float intervalSeconds) {
		this(startValue, endValue, intervalSeconds, 0);
	}

	public ScanProgressRange(int startValue, int endValue, float intervalSeconds, int pauseValue) {
		this.startValue = startValue;
		this.endValue = endValue;
		// This is bar units per phase percent. For example, a range of 20..60 gives (60 - 20) /
		// 100 = 0.4. The value is negative when endValue is below startValue.
		this.stepValue = (endValue - startValue) / 100f;
		this.intervalSeconds = intervalSeconds;
		this.pauseValue = pauseValue;
	}
}

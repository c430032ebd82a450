/*
 * Stand-in for Firebase JobDispatcher's JobTrigger (com.firebase:firebase-jobdispatcher), which is not
 * served here and needs the Google Play services app: when a job may run.
 */
package com.firebase.jobdispatcher;

public final class JobTrigger {
	private final int windowStart;
	private final int windowEnd;

	JobTrigger(int windowStart, int windowEnd) {
		this.windowStart = windowStart;
		this.windowEnd = windowEnd;
	}

	/** Seconds from scheduling. */
	public int getWindowStart() {
		return windowStart;
	}

	/** Seconds from scheduling. */
	public int getWindowEnd() {
		return windowEnd;
	}
}

/*
 * Stand-in for Firebase JobDispatcher's Trigger (com.firebase:firebase-jobdispatcher), which is not
 * served here and needs the Google Play services app.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
	private Trigger() {
	}

	/** Run between windowStart and windowEnd seconds from scheduling. */
	public static JobTrigger executionWindow(int windowStart, int windowEnd) {
		return new JobTrigger(windowStart, windowEnd);
	}
}

/*
 * Stand-in for Firebase JobDispatcher's Driver (com.firebase:firebase-jobdispatcher), which is not
 * served here and needs the Google Play services app: what schedules and cancels the jobs.
 */
package com.firebase.jobdispatcher;

public interface Driver {
	/** Returns 0 on success. */
	int schedule(Job job);

	/** Returns 0 on success. */
	int cancel(String tag);
}

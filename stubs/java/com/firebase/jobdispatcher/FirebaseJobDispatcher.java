/*
 * Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (com.firebase:firebase-jobdispatcher),
 * which is not served here and needs the Google Play services app: it hands the jobs to its Driver.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
	private final Driver driver;

	public FirebaseJobDispatcher(Driver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	/** Returns 0 on success. */
	public int schedule(Job job) {
		return driver.schedule(job);
	}

	public void mustSchedule(Job job) {
		if (schedule(job) != 0)
			throw new IllegalStateException("Job " + job.getTag() + " not scheduled");
	}

	/** Returns 0 on success. */
	public int cancel(String tag) {
		return driver.cancel(tag);
	}
}

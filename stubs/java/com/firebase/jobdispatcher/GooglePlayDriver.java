/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher), which
 * is not served here and needs the Google Play services app. Here it only keeps the scheduled jobs by
 * tag, for each app (application context); a test sees them with getScheduledJobs and runs a job's
 * service itself, as the scheduler would.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class GooglePlayDriver implements Driver {
	private static final Map<Context, Map<String, Job>> SCHEDULED = new WeakHashMap<>();

	private final Map<String, Job> jobs;

	public GooglePlayDriver(Context context) {
		jobs = getScheduledJobs(context);
	}

	/** The app's scheduled jobs by tag, for tests. */
	public static Map<String, Job> getScheduledJobs(Context context) {
		Map<String, Job> jobs = SCHEDULED.get(context.getApplicationContext());
		if (jobs == null) {
			jobs = new LinkedHashMap<>();
			SCHEDULED.put(context.getApplicationContext(), jobs);
		}
		return jobs;
	}

	/** A job that needs no more runs is done and forgotten. */
	static void finished(Context context, JobParameters job) {
		getScheduledJobs(context).values().remove(job);
	}

	@Override
	public int schedule(Job job) {
		if (job.shouldReplaceCurrent() || !jobs.containsKey(job.getTag()))
			jobs.put(job.getTag(), job);
		return 0;
	}

	@Override
	public int cancel(String tag) {
		jobs.remove(tag);
		return 0;
	}
}

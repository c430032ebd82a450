/*
 * Stand-in for Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher), which is not
 * served here and needs the Google Play services app: the service a job runs in.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
	/** Returns true while the job goes on after returning; jobFinished then ends it. */
	public abstract boolean onStartJob(JobParameters job);

	/** Returns true when the stopped job should be retried. */
	public abstract boolean onStopJob(JobParameters job);

	/** A one-off job that needs no retry is done, so the scheduler forgets it. */
	public final void jobFinished(JobParameters job, boolean needsReschedule) {
		if (!needsReschedule && !job.isRecurring())
			GooglePlayDriver.finished(this, job);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

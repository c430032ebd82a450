package cz.quadelia.mft.service.localization;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Service called by {@link com.firebase.jobdispatcher.FirebaseJobDispatcher} to send remaining situations.
 */

public class PostponedSendingJobService extends JobService implements ILocationService
{
	JobParameters mJobParameters;

	/**
	 * The second argument means "needs reschedule". Only TRUE ends the job for good.
	 */
	@Override
	public void onLocationProcessingFinished(Boolean everythingSent)
	{
		// false means "reschedule"
		jobFinished(mJobParameters, everythingSent == null || !everythingSent.booleanValue());
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		// Kept so the asynchronous callback can finish this job.
		mJobParameters = jobParameters;
		SituationSender situationSender = new SituationSender(this.getApplicationContext());
		// Completion is reported later through onLocationProcessingFinished.
		situationSender.sendRemainingSituationsToServer(this);

		// Answer is asynchronous
		return true;
	}

	/**
	 * If the job is stopped early, it is retried.
	 */
	@Override
	public boolean onStopJob(JobParameters job)
	{
		// true means "reschedule"
		return true;
	}
}

package cz.quadelia.mft.service.localization;

/**
 * The interface that passes the result of location processing from {@link LocationProcessor}
 * back to the calling service
 */
public interface ILocationService
{
	/**
	 * Null is passed when a location is rejected or processing fails. PostponedSendingJobService
	 * treats both null and false as "reschedule".
	 */
	void onLocationProcessingFinished(Boolean everythingSent);
}

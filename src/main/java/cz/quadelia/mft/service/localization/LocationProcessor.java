package cz.quadelia.mft.service.localization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.localization.TripManager;
import cz.quadelia.mft.localization.tools.KalmanLatLong;
import cz.quadelia.mft.messaging.FCMMessageSender;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The class contains the logic that analyses the new location
 * and handles the (not) sending.
 */
public class LocationProcessor
{
	/**
	 * These defaults match the preference defaults read in the constructor and stay in effect if
	 * parsing fails.
	 */
	private Integer mKalmanMPS = 15;

	private Integer mMinDistance = 60;

	private Integer mMinAccuracy = 100;

	private Integer mSendInterval = 300; // 5 minutes in seconds

	private Location mLastAcceptedLocation;

	private SituationSender sender;

	private KalmanLatLong mKalman;

	// trip data
	private Location mTripSectionStart;

	private Location mTripLocationAfterSection;

	private Integer mTripSectionDistance;

	private Location mPreviousLocation;

	SharedPreferences mSharedPref;

	private boolean mTripStarted;

	Context mApplicationContext;

	private static final int TIME_TO_STOP_TRIP = 1000 * // ms
			60 * // sec
			15; // minutes

	/**
	 * Instantiates the processor
	 *
	 * @param applicationContext The application context is needed to call
	 * 	some methods that need context.
	 */
	public LocationProcessor(Context applicationContext)
	{
		// Get the preferences
		mApplicationContext = applicationContext;
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		try
		{
			// Preferences are stored as strings. If one fails to parse, the values read before it
			// keep their parsed value and the rest keep the field defaults.
			mMinAccuracy = Integer.valueOf(mSharedPref.getString("pref_min_accuracy", "100"));
			mMinDistance = Integer.valueOf(mSharedPref.getString("pref_min_dist", "60"));
			mSendInterval = Integer.valueOf(mSharedPref.getString("pref_send_interval", "300"));
			mKalmanMPS = Integer.valueOf(mSharedPref.getString("pref_kalman_mps", "15"));
		}
		catch (NumberFormatException nex)
		{
			Timber.e(nex, "Error reading preferences");
		}

		// Built after the preferences are read so the configured speed is used. It is created even
		// when mKalmanMPS is 0 or less, which only skips smoothing.
		mKalman = new KalmanLatLong(mKalmanMPS);
		sender = new SituationSender(mApplicationContext);

		if (Singleton.getInstance().getCurrentTrip() == null)
		{
			Singleton.getInstance().setCurrentTrip(new TripDto());
		}
		// Resets an existing trip object too, so every processor starts with zero distances and no
		// ids.
		initNewTrip();
	}

	/**
	 * Adds new log entry with the given message
	 *
	 * @param text The message of the logEntryDto, to be shown to the user in {@code LogActivity}
	 */
	private void appLog(String text)
	{
		// The newest entry goes first, at index 0.
		Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), text));
		sendLogUpdatedBroadcast();
	}

	/**
	 * Check if the location is near POI (points of interest) and send a broadcast.
	 *
	 * @param location Position gained by localization
	 */
	private void evaluateNearPoi(Location location)
	{
		if (Singleton.getInstance().getConfig() == null || Singleton.getInstance().getConfig().points == null
				|| Singleton.getInstance().getConfig().points.size() <= 0)
		{
			return;
		}
		// prepare the variable for point if somehow closer then POI
		PointDto near = null;
		// The first POI in list order within range wins, not the nearest one.
		for (PointDto poi : Singleton.getInstance().getConfig().points)
		{
			if (poi.lat != null && poi.lon != null)
			{
				float[] results = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), poi.lat, poi.lon, results);
				// The accuracy threshold doubles as the POI radius. With 100, a POI 99 m away
				// matches.
				if (results[0] < mMinAccuracy)
				{
					near = poi;
					break;
				}
			}
		}
		// evaluate found 'near point
		long iLastPointId = -1;
		if (mSharedPref.contains("pref_last_position_point_id"))
		{
			iLastPointId = mSharedPref.getLong("pref_last_position_point_id", -1L);
		}
		// The state changes only on entering a different POI. Clearing the id when no POI is near
		// lets re-entering the same POI trigger again.
		if (near != null && iLastPointId != near.idPoi)
		{
			StateDto state = Singleton.getInstance().getConfig().getStateByColor(near.color);
			if (state != null)
			{
				mSharedPref.edit().putLong("pref_current_state_id", state.idSta).apply();
				// send broadcast notification about state change by position
				sendStateChangedByLocalizationBroadcast(state.name);
				appLog(mApplicationContext.getString(R.string.log_state_changed_to) + state.name);
				// send message to other devices
				new FCMMessageSender().sendMessage(null, state.name, FCMMessageSender.MsgType.STATE);
			}
			// Stored even when no state matches the colour, so the same POI is not evaluated again
			// on every fix.
			mSharedPref.edit().putLong("pref_last_position_point_id", near.idPoi).apply();
		}
		else
		{
			if (near == null && iLastPointId > 0)
			{
				mSharedPref.edit().putLong("pref_last_position_point_id", -1L).apply();
			}
		}
	}

	/**
	 * Evaluate the possible trip based on location
	 *
	 * @param location Position gained by localization
	 */
	private void evaluateTrip(Location location)
	{
		// A null section start means no section is open. The else branch opens one, so
		// mPreviousLocation and mTripSectionDistance are always set before they are used here.
		if (mTripSectionStart != null)
		{
			if (mTripLocationAfterSection == null)
			{
				mTripLocationAfterSection = location;
			}

			// find out the distance from last location
			mTripSectionDistance += Math.round(location.distanceTo(mPreviousLocation));

			// A section closes when the straight-line distance from its start exceeds
			// mMinAccuracy. The added distance is the path length. For example, three 40 m steps
			// in a line make 120 m, which is over 100, so 120 is added.
			if (location.distanceTo(mTripSectionStart) > mMinAccuracy)
			{
				// trip start conditions were fulfilled - it should be possible to start current trip
				if (!mTripStarted)
				{
					// The trip is started at the last fix inside the radius. If startTrip returns
					// false, it is retried when the next section closes.
					mTripStarted = startTrip(mPreviousLocation);
				}

				// Added whether or not the trip was started.
				Singleton.getInstance().getCurrentTrip().businessDistance += mTripSectionDistance;
				mTripSectionStart = location;
				mTripLocationAfterSection = null;
				mTripSectionDistance = 0;
			}
			else
			{
				// find out if the difference of time and location
				// is sufficient to treat the trip as stopped
				if (mTripStarted && location.getTime() - mTripSectionStart.getTime() > TIME_TO_STOP_TRIP)
				{
					stopTrip();
				}
			}
		}
		else
		{
			mTripSectionStart = location;
			mTripLocationAfterSection = null;
			mTripSectionDistance = 0;
			mTripStarted = false;
		}
		// Updated on every call, so the next step distance is measured from this fix.
		mPreviousLocation = location;
	}

	/**
	 * Prepare the object for the new trip
	 */
	private void initNewTrip()
	{
		// Clears the fields in place; the Singleton keeps the same object.
		TripDto trip = Singleton.getInstance().getCurrentTrip();
		if (trip != null)
		{
			trip.dbId = null;
			trip.idTri = null;
			trip.startTime = null;
			trip.startLocation = null;
			trip.startLocationLat = null;
			trip.startLocationLon = null;
			trip.startTimeSent = null;
			trip.businessDistance = 0;
			trip.privateDistance = 0;
			trip.endLocation = null;
			trip.endLocationLat = null;
			trip.endLocationLon = null;
			trip.endTimeSent = null;
		}
	}

	/**
	 * Send broadcast
	 *
	 * @param location The location to be passed in the broadcast
	 */
	private void sendAcceptedLocationBroadcast(Location location)
	{
		Timber.d("sendAcceptedLocationBroadcast");
		Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
		// Both statuses are always reported as OK here.
		intent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_OK");
		intent.putExtra("cz.quadelia.mft.EXTRA_GPS_STATUS", "cz.quadelia.mft.EXTRA_GPS_OK");
		intent.putExtra("cz.quadelia.mft.BROADCAST_ACCEPTED_LOCATION", location);
		LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent);
	}

	/**
	 * Sends broadcast to whoever is listening, app log was modified
	 */
	private void sendLogUpdatedBroadcast()
	{
		Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
		LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent);
	}

	/**
	 * Sends broadcast that the state was changed based on localization only.
	 *
	 * @param newState The name of the new state
	 */
	private void sendStateChangedByLocalizationBroadcast(String newState)
	{
		Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
		intent.putExtra("cz.quadelia.mft.EXTRA_STATE_CHANGED_BY_LOCALIZATION", newState);
		LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcast(intent);
	}

	/**
	 * Start trip based on location
	 *
	 * @param location The location that was behind the border
	 */
	private boolean startTrip(Location location)
	{
		return TripManager.startNewTrip(mApplicationContext, location);
	}

	/**
	 * Function that process the new accepted location and sends it to server
	 */
	void acceptLocation(Location location, ILocationService service)
	{
		Timber.d("acceptLocation");
		if (location != null)
		{
			mLastAcceptedLocation = location;
			String lastAcceptedLocationTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(mLastAcceptedLocation.getTime());
			Timber.d("New position: " + lastAcceptedLocationTime + " (" + mLastAcceptedLocation.getLatitude() + ", " + mLastAcceptedLocation
					.getLongitude() + ") accepted");
			// The callback is handed to the sender; this path does not call it directly.
			sender.sendLocationToServer(location, service);
			sendAcceptedLocationBroadcast(mLastAcceptedLocation);
			appLog(mApplicationContext.getString(R.string.new_position));
		}
		else
		{
			Timber.e("Accepted location is null");
			// Null tells the caller nothing was accepted.
			service.onLocationProcessingFinished(null);
		}
	}

	/**
	 * Function that assess the new location.
	 *
	 * @param currentLocation The location received from {@link ForegroundLocalizationService}
	 * @param service The interface to call when finished.
	 */
	public synchronized void evaluateNewLocation(Location currentLocation, ILocationService service)
	{
		Timber.d("evaluateNewLocation");
		if (currentLocation != null)
		{
			try
			{
				// A threshold of 0 or less turns the accuracy filter off.
				if (mMinAccuracy > 0 && currentLocation.getAccuracy() > mMinAccuracy)
				{
					Timber.d("Location was refused due to low accuracy - %d" + currentLocation.getAccuracy());
					service.onLocationProcessingFinished(null);
					return;
				}

				// Smooth the position with the Kalman filter
				if(mKalmanMPS > 0) {
					mKalman.process(currentLocation.getLatitude(), currentLocation.getLongitude(),
							currentLocation.getAccuracy(), currentLocation.getTime());
					// Overwrites the coordinates of the caller's Location object.
					currentLocation.setLatitude(mKalman.get_lat());
					currentLocation.setLongitude(mKalman.get_lng());
				}

				evaluateNearPoi(currentLocation);
				evaluateTrip(currentLocation);

				if (mLastAcceptedLocation == null)
				{
					acceptLocation(currentLocation, service);
					return;
				}

				// find out if it is significant location change
				long timeAfterLastPointInSec = (currentLocation.getTime() - mLastAcceptedLocation.getTime()) / 1000;
				float distanceFromLastPosition = mLastAcceptedLocation.distanceTo(currentLocation);
				if (timeAfterLastPointInSec >= mSendInterval || distanceFromLastPosition >= mMinDistance)
				{
					acceptLocation(currentLocation, service);
					return;
				}
				Timber.d("Location not accepted - insignificant change");

			}
			catch (Exception ex)
			{
				Toast.makeText(mApplicationContext, ex
						.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				Timber.e(ex, "Error during location processing:");
			}
		}
		// Reached for null, insignificant and failed fixes, so each gets a null result.
		service.onLocationProcessingFinished(null);
	}

	/**
	 * Adds the straight-line distance of the unfinished last section to every non-null total, then
	 * finishes the trip and clears all section state.
	 */
	void stopTrip()
	{
		// Update current trip data
		if (mTripSectionStart != null && mTripLocationAfterSection != null && Singleton.getInstance().getCurrentTrip() != null)
		{
			if (Singleton.getInstance().getCurrentTrip().businessDistance != null)
				Singleton.getInstance().getCurrentTrip().businessDistance += Math
					.round(mTripSectionStart.distanceTo(mTripLocationAfterSection));
			if (Singleton.getInstance().getCurrentTrip().privateDistance != null)
				Singleton.getInstance().getCurrentTrip().privateDistance += Math
					.round(mTripSectionStart.distanceTo(mTripLocationAfterSection));
		}

		// Finish the trip at the location after the last section, else at the section start
		if (mTripLocationAfterSection != null)
		{
			// The end point prefers the first fix after the section start, then the section start,
			// then null.
			TripManager.finishCurrentTrip(mApplicationContext, mTripLocationAfterSection);
		}
		else
		{
			if (mTripSectionStart == null)
			{
				TripManager.finishCurrentTrip(mApplicationContext, null);
			}
			else
			{
				TripManager.finishCurrentTrip(mApplicationContext, mTripSectionStart);
			}
		}
		mTripSectionStart = null;
		mTripLocationAfterSection = null;
		mTripSectionDistance = 0;
		mTripStarted = false;
		// The current trip is cleared; no new trip object is created here.
		Singleton.getInstance().setCurrentTrip(null);
	}
}

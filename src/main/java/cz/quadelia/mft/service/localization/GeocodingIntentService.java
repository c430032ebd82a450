/*
 * Reverse-geocodes a latitude and longitude for a device id and broadcasts the result.
 * onHandleIntent runs once per intent and acts only when all three extras are present and the
 * device id is positive. It asks the Geocoder for at most one address and fills a broadcast intent
 * with the device id and, on success, the city and city part.
 */
package cz.quadelia.mft.service.localization;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.ResultReceiver;

import timber.log.Timber;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingIntentService extends IntentService
{
	protected ResultReceiver mReceiver;

	public GeocodingIntentService()
	{
		super("GeocodingIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		List<Address> addresses = null;

		if (intent.hasExtra("cz.quadelia.mft.EXTRA_LOCATION_LAT") && intent.hasExtra("cz.quadelia.mft.EXTRA_LOCATION_LON") && intent
				.hasExtra("cz.quadelia.mft.EXTRA_DEVICE_ID"))
		{

			long idDev = intent.getLongExtra("cz.quadelia.mft.EXTRA_DEVICE_ID", 0);
			// A missing or non-positive device id ends the work with no broadcast at all.
			if (idDev > 0)
			{
				Intent resultBroadCastIntent = new Intent();
				resultBroadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				resultBroadCastIntent.setAction("cz.quadelia.mft.BROADCAST_ADDRESS_RESULT");
				resultBroadCastIntent.putExtra("cz.quadelia.mft.EXTRA_DEVICE_ID", idDev);

				try
				{
					addresses = geocoder.getFromLocation(intent.getDoubleExtra("cz.quadelia.mft.EXTRA_LOCATION_LAT", 0), intent
							.getDoubleExtra("cz.quadelia.mft.EXTRA_LOCATION_LON", 0), 1);

					// An empty or null result leaves the loaded flag unset, so receivers see
					// neither true nor false.
					if (addresses != null && addresses.size() > 0)
					{
						Address address = addresses.get(0);
						resultBroadCastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", true);

						if (address.getSubAdminArea() != null)
						{
							resultBroadCastIntent.putExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY", address.getSubAdminArea());
						}
						// With no sub-locality, the street name is sent instead, and it may be
						// null.
						resultBroadCastIntent.putExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY_PART",
								address.getSubLocality() != null ? address.getSubLocality() : address.getThoroughfare());
					}
				}
				catch (IOException ioException)
				{
					// Catch network or other I/O problems.
					Timber.d(ioException, "Network or other I/O problems");
					resultBroadCastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", false);
				}
				catch (Exception e)
				{
					Timber.e(e, "Exception");
					resultBroadCastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", false);
				}

				// Sent after success and after any caught exception, so receivers always get the
				// device id.
				sendBroadcast(resultBroadCastIntent);
			}
		}
	}
}

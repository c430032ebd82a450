/*
 * Uploads locally stored trips to the server, one trip at a time on a background thread. Each trip
 * goes through up to two steps: a POST that registers its start and returns the server trip id,
 * and a PUT to that id that records its end. A finished trip whose combined distance is 150 or
 * less is instead deleted on the server and then locally. Each successful step stamps
 * startTimeSent or endTimeSent and writes the trip back through the data source, so the loop's
 * checks on later runs know which step is still missing. Start and end addresses are
 * reverse-geocoded just before each send.
 */
package cz.quadelia.mft.asynctask;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import timber.log.Timber;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.database.TripDataSource;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.dto.TripDto;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TripSenderAsyncTask extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Built with the device's default locale, so the address names it returns follow that locale.
     */
    Geocoder geocoder;

    TripDataSource dataSource;

    public TripSenderAsyncTask (Context context, TripDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }


    @Override
    protected Void doInBackground(Void... params) {

      // nacte klic z nastaveni
      String securityKey = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_security_key", "");

      // Create JSON objects
      GsonBuilder gsonBuilder = new GsonBuilder();
      // Adapter for DateTime -> make all date time in UTC
      gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
      // Create gson
      Gson gson = gsonBuilder.create();

      NetworkHelper networkHelper = new NetworkHelper(context);

      List<TripDto> trips = dataSource.getAllNotSendedTrips();
        for (TripDto tmpTrip : trips) {

          // Send trip
          if (tmpTrip.startTimeSent == null) {
            // On acceptance sendStart sets startTimeSent on this same object, so a trip that is
            // already finished can send its end in the same pass.
            sendStart(tmpTrip, securityKey, gson, networkHelper, dataSource);
          }
          // Skips trips whose start is still unsent, that have no end yet, or whose end was
          // already sent; only finished trips with an unsent end reach the distance check.
          if (tmpTrip.startTimeSent == null || tmpTrip.endTime == null || tmpTrip.endTimeSent != null) continue;

          // if length of trip is 150 or less the trip is too short -> delete it on the server
          if (tmpTrip.businessDistance.intValue() + tmpTrip.privateDistance.intValue() <= 150) {
            deleteTrip(tmpTrip, securityKey, networkHelper, dataSource);
            continue;
          }

          // A trip is started but not finished on the server, send the finish info
          sendFinish(tmpTrip, securityKey, gson, networkHelper, dataSource);
        }

      return null;
    }

    /**
     * Wraps the server's reply; of the returned trip only idTri is read.
     */
    private class TripServiceResponse extends ServiceResponseDto {
        public TripDto data = new TripDto();
    }

    /**
     * Fills in the geocoded start address and the device id, then POSTs the whole trip as JSON. On
     * an OK status it copies the server's idTri, stamps startTimeSent and saves the row. Any
     * failure leaves startTimeSent null, so the caller skips the end step for this trip.
     */
    private void sendStart (TripDto trip, String securityKey, Gson gson, NetworkHelper networkHelper, TripDataSource dataSource) {
        if (!networkHelper.isNetworkOnline()) {
            Timber.i("Network off line - start of trip saved only in local db");
            return;
        }
        try {
            trip.startLocation = getAddress(trip.startLocationLat, trip.startLocationLon);

            trip.idDev = Singleton.getInstance().getConfig().device.idDev;
            Timber.i("Sending trip %d start to the server", trip.dbId);
            String responseJson = NetworkHelper.post("https://api.example/mobileservices/prod/api/trip", gson.toJson(trip),
                    Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
            try {
                TripServiceResponse response = gson.fromJson(responseJson, TripServiceResponse.class);
                if (response != null && response.status == ServiceResponseDto.STATUS_OK) {
                    // With no data in the reply, idTri keeps its previous value, and sendFinish
                    // returns early while it is null or not positive.
                    if (response.data != null) trip.idTri = response.data.idTri;
                    // Milliseconds since the epoch, which are the same in any time zone.
                    trip.startTimeSent = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();
                    long updated = dataSource.updateTrip(trip);
                    if (updated > 0) {
                        Timber.i("Start of trip %d saved on server with id %d", trip.dbId, trip.idTri);
                    } else {
                        Timber.w("Start of trip %d saved on server but not in local db!", trip.idTri);
                    }
                } else {
                    Timber.w("Can't save trip on server");
                }
            } catch (JsonSyntaxException e) {
                Timber.e(e, "JSON processing:");
            }
        } catch (SocketTimeoutException e) {
            Timber.e(e, "Connection / read timeout");
        } catch (IOException e) {
            Timber.e(e, "JSON could not be read");
        } catch (Exception e) {
            Timber.e(e, "Exception");
        }
    }

    /**
     * PUTs the trip as JSON, with its end address filled in, to the path built from its idTri. On
     * an OK status it stamps endTimeSent and saves the row.
     */
    private void sendFinish (TripDto trip, String securityKey, Gson gson, NetworkHelper networkHelper, TripDataSource dataSource) {
        // Without a positive server id there is no path to PUT to, so an idTri of null or 0
        // returns here.
        if (trip.idTri == null || trip.idTri <= 0 || trip.endTime == null) {
            Timber.w("Can't send trip end to the server without trip id and end time");
            return;
        }
        if (!networkHelper.isNetworkOnline()) {
            Timber.i("Network off line - end of trip saved only in local db");
            return;
        }
        try {
            Timber.i("Sending trip %d end to the server", trip.idTri);
            SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdfTo.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdfTo.format(trip.endTime);
            trip.endLocation = getAddress(trip.endLocationLat, trip.endLocationLon);
            String responseJson = NetworkHelper.put("https://api.example/mobileservices/prod/api/trip/" + trip.idTri + "/end",
                    gson.toJson(trip), Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
            try {
                TripServiceResponse response = gson.fromJson(responseJson, TripServiceResponse.class);
                if (response != null && response.status == ServiceResponseDto.STATUS_OK) {
                    trip.endTimeSent = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();
                    long updated = dataSource.updateTrip(trip);
                    if (updated > 0) {
                        Timber.i("End of trip %d saved on server", trip.idTri);
                    } else {
                        Timber.w("End of trip %d saved on server but not in local db!", trip.idTri);
                    }
                } else {
                    Timber.w("Can't save trip on server");
                }
            } catch (JsonSyntaxException e) {
                Timber.e(e, "JSON processing:");
            }
        } catch (SocketTimeoutException e) {
            Timber.e(e, "Connection / read timeout");
        } catch (IOException e) {
            Timber.w("JSON could not be read");
        }
    }

  /**
   * Delete trip
   */
    private void deleteTrip (TripDto trip, String securityKey, NetworkHelper networkHelper, TripDataSource dataSource) {
        // Both ids are needed: idTri for the server path and dbId for the local delete.
        if (trip.idTri == null || trip.dbId == null) {
            return;
        }
        if (!networkHelper.isNetworkOnline()) {
            Timber.i("Network off line - can't delete trip");
            return;
        }
        try {
            Timber.i("Deleting trip %d", trip.idTri);
            // delete is true only when the server confirms with status 0. Any other answer
            // keeps the local row.
            Boolean result = Boolean.valueOf(NetworkHelper.delete("https://api.example/mobileservices/prod/api/trip/" + trip.idTri,
                    Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey));
            // Boolean.valueOf gives true only when the returned text is "true", ignoring case;
            // null or any other text is false.
            if (result) {
                long numDeleted = dataSource.deleteTrip(trip.dbId);
                if (numDeleted > 0) {
                    Timber.i("Trip %d deleted", trip.dbId);
                } else {
                    Timber.w("Trip %d deleted on server but not in local db!", trip.dbId);
                }
            } else {
                Timber.w("Can't save trip on server");
            }
        } catch (SocketTimeoutException e) {
            Timber.e(e, "Connection / read timeout");
        } catch (IOException e) {
            Timber.w("JSON could not be read");
        }
    }

    /**
     * Turns one point into text joined with ", " from up to three parts: the sub-admin area, then
     * the sub-locality or else the thoroughfare, then the feature name. Null parts are left out,
     * so area "A", thoroughfare "B" and feature "C" give "A, B, C", and a lone feature "C" gives
     * "C".
     */
    private String getAddress (Double lat, Double lon) {
        StringBuilder address = new StringBuilder();
        // Missing coordinates, an empty lookup result or a failed lookup all give an empty string,
        // never null.
        if (lat != null && lon != null) {
            try {
                List<Address> list = geocoder.getFromLocation(lat, lon, 1);
                if (list != null && list.size() > 0) {
                    Address addr = list.get(0);
                    String locality = null;
                    String sublocality = null;
                    String sublocality2 = null;
                    if (addr.getSubAdminArea() != null) locality = addr.getSubAdminArea();
                    if (addr.getSubLocality() != null) sublocality = addr.getSubLocality();
                    else {
                        if (addr.getThoroughfare() != null) sublocality = addr.getThoroughfare();
                    }
                    if (addr.getFeatureName() != null) sublocality2 = addr.getFeatureName();
                    if (locality != null) address.append(locality);
                    if (sublocality != null) {
                        if (locality != null) address.append(", ");
                        address.append(sublocality);
                    }
                    if (sublocality2 != null) {
                        if (locality != null || sublocality != null) address.append(", ");
                        address.append(sublocality2);
                    }
                }
            } catch (IOException e) {
                Timber.i("Can't get address for trip start");
            }
        }
        return address.toString();
    }

}

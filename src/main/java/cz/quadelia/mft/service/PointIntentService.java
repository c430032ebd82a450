/*
 * Each intent selects an operation code in EXTRA_POI_OPERATION: 1 posts the point, 2 puts it, 9
 * deletes it by idPoi, and a missing code means 1. The request body is the EXTRA_POI parcelable
 * serialized with a gson that uses JsonUTCDateAdapter for dates. Every call carries the
 * organization id, the device id and the stored security key from config and preferences. The
 * result intent records network status, whether the change was done, and the returned point.
 */
package cz.quadelia.mft.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.Date;

/**
 * Performs one point add, update or delete per intent on the IntentService worker thread. It
 * reports the outcome with the broadcast "cz.quadelia.mft.BROADCAST_POI_UPDATING_RESULT".
 */
public class PointIntentService extends IntentService {

  /**
   * Shape of the add/update reply: ServiceResponseDto's status plus the server's copy of the point
   * in data.
   */
  private class NewPoiResponse extends ServiceResponseDto {
    public PointDto data;

    public NewPoiResponse() {
      data = new PointDto();
    }
  }

  public PointIntentService() {
    super("PointIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Without a loaded config device the intent is dropped and no broadcast is sent at all.
    if (Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().device != null) {
      Intent newItemIntent = new Intent();
      newItemIntent.setAction("cz.quadelia.mft.BROADCAST_POI_UPDATING_RESULT");
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
      Gson gson = gsonBuilder.create();
      NetworkHelper networkHelper = new NetworkHelper(this);
      if (networkHelper.isNetworkOnline()) {
        try {
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          String securityKey = sharedPreferences.getString("pref_security_key", "");

          // Codes other than 1, 2 and 9 make no request and broadcast an intent with no result
          // extras.
          int operation = intent.getIntExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 1);
          Timber.d("Point operation %d", operation);
          PointDto newPoint;
          if (operation == 1 || operation == 2) {
          //add or update point
            String result;
            if (operation == 1) {
              // The cast to Object selects gson's toJson(Object), which serializes by the
              // parcelable's runtime class.
              String url = "https://mobile.example/mobileservices/prod/api/point";
              //add point
              result = NetworkHelper.post(url, gson.toJson((Object) intent.getParcelableExtra("cz.quadelia.mft.EXTRA_POI")),
                  Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 1);
            } else {
              String url = "https://mobile.example/mobileservices/prod/api/point";
              //update point
              result = NetworkHelper.put(url, gson.toJson((Object) intent.getParcelableExtra("cz.quadelia.mft.EXTRA_POI")),
                  Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 2);
            }
            // A null result counts as a network failure; otherwise the reply is parsed, and the
            // change counts as done only with STATUS_OK, in which case the server's point replaces
            // the sent one in the broadcast.
            if (result != null) {
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_OK");
              NewPoiResponse response = gson.fromJson(result, NewPoiResponse.class);
              if (response != null && response.status == ServiceResponseDto.STATUS_OK) {
                newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", true);
                newPoint = response.data;
                newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI", newPoint);
              }else{
                newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", false);
              }
            } else {
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_FAILED");
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", false);
            }
          } else if (operation == 9){
            //delete point
            newPoint = intent.getParcelableExtra("cz.quadelia.mft.EXTRA_POI");
            // A delete without a point or idPoi sends the broadcast with no extras; a delete that
            // is attempted sets CHANGE_DONE from its result but adds no internet status.
            if (newPoint != null && newPoint.idPoi != null){
              String url = "https://mobile.example/mobileservices/prod/api/point/" + newPoint.idPoi;
              //delete point
              boolean deleted = NetworkHelper.delete(url,
                  Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", deleted);
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI", newPoint);
              newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_OPERATION", 9);
            }
          }
        } catch (Exception ex) {
          // Any exception during the request or parsing, including a malformed reply, is reported
          // as a failed connection with no change done.
          Timber.w("Can't connect server");
          newItemIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_FAILED");
          newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", false);
        }
      } else {
        // Offline, no request is attempted and the broadcast carries no operation code.
        newItemIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_FAILED");
        newItemIntent.putExtra("cz.quadelia.mft.EXTRA_POI_CHANGE_DONE", false);
      }
      // One broadcast per handled intent; receivers must check which extras are present.
      sendBroadcast(newItemIntent);
    }
  }
}

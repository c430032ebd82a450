/*
 * Sends a messaging token, passed as the first execute argument, to the server on a background
 * thread. The request is a PUT that carries the device's organisation id, the device id and the
 * stored security key. The response body then goes to onPostExecute on the main thread. There, a
 * parsed status of OK subscribes the app to the messaging topic named by the organisation id.
 */
package cz.quadelia.mft.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import timber.log.Timber;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.io.IOException;

public class MessagingRegIdSenderTask extends AsyncTask<String, Void, String> {

  Context context;

  public MessagingRegIdSenderTask(Context context){
    this.context = context;
  }

  @Override
  protected String doInBackground(String... params) {
    Timber.i("MessagingRegIdSenderTask:doInBackground");
    // Without a token or a loaded device configuration there is nothing to send, and returning
    // null makes onPostExecute skip all work.
    if (params == null || params.length == 0 || Singleton.getInstance().getConfig() == null || Singleton.getInstance().getConfig().device == null) {
      return null;
    }
    String url;
    try {
      // Build url
      url = "https://api.example/mobileservices/prod/api/updatemymsgtoken?token=" + params[0];
      // When no key is stored this is an empty string, and the request still goes out with it.
      String securityKey = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_security_key", "");
      // Send request
      return NetworkHelper.put(url, null, Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
    } catch (IOException e) {
        Timber.e(e, "Network exception");
    }
    return null;
  }


  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    if (result != null) {
      // Response json
      FCMTokenResponse response = null;
      try {
        response = new GsonBuilder().create().fromJson(result, FCMTokenResponse.class);
      } catch (JsonSyntaxException e) {
        Timber.w(e, "Error while parsing server response");
      }
      // A parse failure leaves response null, so both a bad body and a nonzero status skip the
      // subscription.
      if (response != null && response.status == ServiceResponseDto.STATUS_OK) {
        Timber.i("FCM token stored on server");
        // The topic name comes from the configuration as read again here, not from the value used
        // for the request.
        FirebaseMessaging.getInstance().subscribeToTopic(Singleton.getInstance().getConfig().device.idOrg);
      }
    }
  }

  private class FCMTokenResponse extends ServiceResponseDto {
  }
}

/*
 * Sends app messages to other devices through Firebase Cloud Messaging and offers two dialogs that
 * trigger them. The dialogs call sendMessage, which packs token, text and type into a MsgParams
 * and runs a Sender task. Sender reads the device identity from the Singleton config, builds the
 * FCM JSON body off the main thread and posts it through NetworkHelper.postFcm. A null device
 * token addresses the whole organization topic rather than one device.
 */
package cz.quadelia.mft.messaging;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.NetworkHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessageSender {

  /**
   * The toString of these constants is sent as the data "type" field, and MsgReceivingService
   * compares the received string against the same constants, so renaming one changes the value on
   * the wire.
   */
  public enum MsgType {STATE, MESSAGE, ORGANIZATIONAL_MESSAGE, LOCATION_REQUEST, LOCATION_REQUEST_RESPONSE, OTHER}

  /**
   * Carries one send request to the task; type must be non-null, since doInBackground calls
   * toString on it and a NullPointerException is not caught there.
   */
  private class MsgParams {
    public String deviceToken;
    public MsgType type;
    public String message;
  }

  private class Sender extends AsyncTask<MsgParams, Void, String> {

    @Override
    protected String doInBackground(MsgParams... params) {
      Timber.d("Sender:doInBackground");
      String result = null;
      // Only the first params element is sent; without a loaded config device nothing is posted
      // and null is returned.
      if (params != null && params.length > 0 &&
          Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().device != null) {
        try {
          JSONObject jsonData = new JSONObject();
          jsonData.put("type", params[0].type.toString());
          jsonData.put("device_id", Singleton.getInstance().getConfig().device.idDev);
          jsonData.put("device_name", Singleton.getInstance().getConfig().device.name);
          // org.json removes a key put with a null value, so location requests sent with a null
          // message carry no "message" field.
          jsonData.put("message", params[0].message);
          JSONObject jsonMessage = new JSONObject();
          // A null token addresses the topic named after the organization id, e.g. idOrg 12 gives
          // "/topics/12", which reaches every device subscribed to it.
          if (params[0].deviceToken == null) {
            jsonMessage.put("to", "/topics/" + Singleton.getInstance().getConfig().device.idOrg);
          } else {
            jsonMessage.put("to", params[0].deviceToken);
          }
          jsonMessage.put("priority", "high");
          jsonMessage.put("time_to_live", 5 * 60);//message is valid for 5 minutes
          jsonMessage.put("data", jsonData);
          // The response text becomes the task result; an IOException or JSONException leaves it
          // null.
          result = NetworkHelper.postFcm(jsonMessage.toString());
        } catch (IOException | JSONException e) {
          Timber.e(e, "Network exception");
        }
      }
      return result;
    }

    /**
     * Runs on the main thread and only logs; result is null when nothing was posted or posting
     * failed.
     */
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      Timber.d("Message successfully send");
      Timber.d("Result:" + result);
    }
  }

  /**
   * Returns at once; the post happens asynchronously and its outcome is only logged, never
   * reported to the caller.
   */
  public void sendMessage(String deviceFCM, String message, MsgType type) {
    MsgParams params = new MsgParams();
    params.deviceToken = deviceFCM;
    params.message = message;
    params.type = type;
    new Sender().execute(params);
  }

  /**
   * Send dispatches a LOCATION_REQUEST with no text to deviceToken and shows the toast right away,
   * before the post has finished.
   */
  public void showDialogForLocationRequest(final String deviceToken, final Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setIcon(R.drawable.ic_location_on_red_500_36dp);
    builder.setTitle(R.string.send_location_request);
    builder.setMessage(R.string.send_location_request_to_device);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.send,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            sendMessage(deviceToken, null, MsgType.LOCATION_REQUEST);
            Toast.makeText(activity, activity.getString(R.string.request_sent), Toast.LENGTH_SHORT).show();
          }
        }
    );
    builder.setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        }
    );
    builder.create();
    builder.show();
  }

  public void showDialogForMessage(final String deviceToken, String deviceName, final Activity activity) {

    LayoutInflater factory = activity.getLayoutInflater();
    final View enterMessageDialogView = factory.inflate(R.layout.dialog_message_input, null);
    final EditText editText = enterMessageDialogView.findViewById(R.id.message_text);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setIcon(R.drawable.ic_message_blue_500_36dp);
    // A null token selects the broadcast title and, on send, an ORGANIZATIONAL_MESSAGE to the
    // organization topic; otherwise a MESSAGE goes to that one device.
    if (deviceToken == null){
      builder.setTitle(R.string.send_message_to_all);
    }else{
      builder.setTitle(activity.getString(R.string.send_message_to_device) + " " + deviceName);
    }
    builder.setView(enterMessageDialogView);
    builder.setCancelable(true);

    builder.setPositiveButton(R.string.send,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Empty input is not sent; a toast asks the user to fill in the message instead.
            if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
              if (deviceToken == null){
                sendMessage(null, editText.getText().toString(), MsgType.ORGANIZATIONAL_MESSAGE);
              }else{
                sendMessage(deviceToken, editText.getText().toString(), MsgType.MESSAGE);
              }
              Toast.makeText(activity, activity.getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            }else{
              Toast.makeText(activity, activity.getString(R.string.fill_message), Toast.LENGTH_SHORT).show();
            }
          }
        }
    );
    builder.setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        }
    );
    builder.create();
    builder.show();
  }
}

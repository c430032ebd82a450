/*
 * Turns incoming FCM messages into system notifications that reopen MainActivity.
 * onMessageReceived reads the data payload, decides by its "type" field and the sender id whether
 * to show it, and passes title, text and sender details to displayNotification. A message without
 * data falls back to its notification part. displayNotification creates the channel on Android O
 * and newer, builds the notification with an intent carrying the same fields as extras, and posts
 * it.
 */
package cz.quadelia.mft.service.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.res.ResourcesCompat;

import timber.log.Timber;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.quadelia.mft.R;
import cz.quadelia.mft.activity.MainActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.messaging.FCMMessageSender;

public class MsgReceivingService extends FirebaseMessagingService {

  /**
   * deviceId and deviceName are added as extras only when non-null, so MainActivity must treat
   * them as optional.
   */
  private void displayNotification(String title, String body, String deviceName, Long deviceId, String type) {
    Intent intent = new Intent(this, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    intent.putExtra("title", title);
    intent.putExtra("message", body);
    intent.putExtra("type", type);
    if (deviceId != null){
      intent.putExtra("device_id", deviceId);
    }
    if (deviceName != null){
      intent.putExtra("device_name", deviceName);
    }
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
    // replaced by those of the newest notification.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    int iconId = R.drawable.ic_message_white_18dp;
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    final String messagingNotificationCHANNELID = "cz.quadelia.mft.service.FCM";

    // Channels exist only from API 26; creating a channel again with an existing id does not
    // change its importance, so the settings here take effect only on first creation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelName = "Messaging Notification Channel";
      NotificationChannel channel = new NotificationChannel(messagingNotificationCHANNELID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      channel.enableLights(true);
      channel.setLightColor(Color.BLUE);
      channel.setShowBadge(true);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(channel);
      }
    }

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, messagingNotificationCHANNELID)
        .setChannelId(messagingNotificationCHANNELID)
        .setSmallIcon(iconId)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setSound(defaultSoundUri);
    notificationBuilder.setContentIntent(contentIntent);
    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
    Resources resources = getResources();
    // The launcher icon is used as the large icon only when it is a BitmapDrawable; any other
    // drawable type leaves the large icon unset.
    Drawable lrgIcon = ResourcesCompat.getDrawable(resources, R.mipmap.ic_launcher, null);
    if (lrgIcon instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) lrgIcon).getBitmap();
      notificationBuilder.setLargeIcon(bitmap);
    }
    Notification notification = notificationBuilder.build();

    // The fixed id 0 makes each new notification replace the previous one instead of stacking.
    NotificationManagerCompat.from(this).notify(0, notification);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Timber.d("Message from: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {

      // A missing "type" stays an empty string, which matches no constant and so falls through to
      // the sender and state checks.
      String type = "";
      Long deviceId = null;
      if (remoteMessage.getData().containsKey("type")) {
        type = remoteMessage.getData().get("type");
      }
      if (remoteMessage.getData().containsKey("device_id")) {
        // A non-numeric device_id makes parseLong throw NumberFormatException out of this method.
        deviceId = Long.parseLong(remoteMessage.getData().get("device_id"));
      }

      // Location requests and direct messages are checked before the own-device test, so they are
      // shown even when device_id equals this device's id; the body appends the localized request
      // text to the sender name.
      if (type.equals(FCMMessageSender.MsgType.LOCATION_REQUEST.toString())) {
        //this is location request send by other user
        displayNotification(remoteMessage.getData().get("device_name"), remoteMessage.getData().get("device_name") + " " + getString(R.string.your_location_requested),
            remoteMessage.getData().get("device_name"), deviceId, remoteMessage.getData().get("type"));
        return;
      } else if (type.equals(FCMMessageSender.MsgType.MESSAGE.toString())) {
        //message from device/user
        if (!remoteMessage.getData().containsKey("message")) {
          return;
        }
        displayNotification(
            remoteMessage.getData().containsKey("device_name") ? remoteMessage.getData().get("device_name") : remoteMessage.getData().get("title"),
            remoteMessage.getData().get("message"),
            remoteMessage.getData().get("device_name"),
            deviceId, type);
        Timber.d("Data message" + " title: " + (remoteMessage.getData().containsKey("device_name") ? remoteMessage.getData().get("device_name") : remoteMessage.getData().get("title")) +
            ", message: " + remoteMessage.getData().get("message"));
      } else if (remoteMessage.getData().containsKey("device_id") && Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().device != null &&
          (!remoteMessage.getData().containsKey("device_id") || (Long.parseLong(remoteMessage.getData().get("device_id")) == Singleton.getInstance().getConfig().device.idDev))) {
        //message from this device, do not display
        Timber.d("Message from this device");
      }else if (type.equals(FCMMessageSender.MsgType.STATE.toString()) && !(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_enable_state_notifications", true))) {
        //disabled state notification
        Timber.d("State notifications disabled");
      } else {
        // Everything else, including a missing type, is shown only if it carries message text.
        if (!remoteMessage.getData().containsKey("message")) {
          return;
        }
        displayNotification(
            remoteMessage.getData().containsKey("device_name") ? remoteMessage.getData().get("device_name") : remoteMessage.getData().get("title"),
            remoteMessage.getData().get("message"),
            remoteMessage.getData().get("device_name"),
            deviceId,
            type);
        Timber.d("Data message" + " title: " + (remoteMessage.getData().containsKey("device_name") ? remoteMessage.getData().get("device_name") : remoteMessage.getData().get("title")) +
            ", message: " + remoteMessage.getData().get("message"));
      }
    } else if (remoteMessage.getNotification() != null) {
      // Reached only when getData() is null or empty. Title and body come from the notification part,
      // and no type or device extras are attached.
      Timber.d("Notification:" + remoteMessage.getNotification().getTitle());
      displayNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null, null, null);
    }
  }
}

/*
 * Forwards each new Firebase instance-ID token to the backend: onTokenRefresh reads the current
 * token and hands it to a MessagingRegIdSenderTask created with the application context.
 */
package cz.quadelia.mft.service.FCM;

import timber.log.Timber;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import cz.quadelia.mft.asynctask.MessagingRegIdSenderTask;

public class MsgInstanceIdService extends FirebaseInstanceIdService {
  @Override
  public void onTokenRefresh() {
    // getToken can return null when no token is ready yet; the value is passed on unchanged.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Timber.d("Refreshed token: " + refreshedToken);

    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {
    MessagingRegIdSenderTask messagingRegIdSenderTask = new MessagingRegIdSenderTask(getApplicationContext());
    messagingRegIdSenderTask.execute(token);
  }
}

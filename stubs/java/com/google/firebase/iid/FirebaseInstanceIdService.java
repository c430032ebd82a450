/*
 * Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid), which is served here only
 * AndroidX-based and needs the Google Play services app: the service told through onTokenRefresh that
 * the token changed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

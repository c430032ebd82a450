/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which is served here only AndroidX-based
 * and needs the Google Play services app. The token is made at random once per process and kept in
 * memory; under Robolectric each test's app is a fresh install anyway.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return token;
	}
}

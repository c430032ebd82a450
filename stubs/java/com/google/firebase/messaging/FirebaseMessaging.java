/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), which is served here
 * only AndroidX-based and needs the Google Play services app: it keeps the topics subscribed to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	private final Set<String> topics = new LinkedHashSet<>();

	private FirebaseMessaging() {
	}

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public void subscribeToTopic(String topic) {
		topics.add(topic);
	}

	/** The topics subscribed to, for tests. */
	public Set<String> getTopics() {
		return topics;
	}
}

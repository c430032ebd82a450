/*
 * Stand-in for Firebase JobDispatcher's Lifetime (com.firebase:firebase-jobdispatcher), which is not
 * served here and needs the Google Play services app: how long a job stays scheduled.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {
	/** Also across reboots. */
	public static final int FOREVER = 2;

	private Lifetime() {
	}
}

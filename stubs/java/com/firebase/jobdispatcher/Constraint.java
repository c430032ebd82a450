/*
 * Stand-in for Firebase JobDispatcher's Constraint (com.firebase:firebase-jobdispatcher), which is not
 * served here and needs the Google Play services app: what a job needs before it runs.
 */
package com.firebase.jobdispatcher;

public final class Constraint {
	public static final int ON_ANY_NETWORK = 2;

	private Constraint() {
	}
}

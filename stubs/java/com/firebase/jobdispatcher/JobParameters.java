/*
 * Stand-in for Firebase JobDispatcher's JobParameters (com.firebase:firebase-jobdispatcher), which is
 * not served here and needs the Google Play services app: what a JobService is told about the job it
 * runs.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
	String getTag();

	Bundle getExtras();

	boolean isRecurring();
}

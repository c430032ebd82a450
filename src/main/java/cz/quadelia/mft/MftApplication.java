package cz.quadelia.mft;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import timber.log.Timber;

/**
 * The application object named in the manifest: sets up logging and holds the analytics tracker.
 */
public class MftApplication extends Application {

	/** A placeholder tracking id, not a real property. */
	private static final String TRACKING_ID = "UA-00000000-0";

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		Timber.plant(new Timber.DebugTree());
	}

	/**
	 * The tracker is made on first use and kept.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}

}

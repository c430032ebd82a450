package cz.quadelia.mft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cz.quadelia.mft.activity.MainActivity;
import cz.quadelia.mft.service.configuration.DownloadConfigurationIntentService;
import cz.quadelia.mft.service.localization.ForegroundLocalizationService;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;


/**
 * A paired device with its configuration on the main screen, location permission granted and GPS on;
 * the host's part of the foreground localization: running the service the app started, feeding fixes.
 */
public abstract class LocalizationTestBase extends ServerTestBase {

	protected MainActivity activity;
	protected ShadowLocationManager locations;
	protected ServiceController<ForegroundLocalizationService> service;
	private long seconds;

	@Before
	public void openMainScreen() {
		pairNewOrganization(777000222L);
		// INTERNET as Android grants it at install, the location as the user grants it
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		serveBinding(SituationDownloadingManagerService.class);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The text the main screen shows in that view. */
	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the start button and runs the service it started. */
	protected void startRecording() throws InterruptedException {
		activity.findViewById(R.id.start_button).performClick();
		runStartedService();
	}

	/** The intent of the app's last startService for that service (null when none). */
	protected Intent started(Class<?> service) {
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** Runs the configuration download the main screen started, with what the server now has. */
	protected void reloadConfiguration() throws InterruptedException {
		runService(DownloadConfigurationIntentService.class, started(DownloadConfigurationIntentService.class));
		idle();
	}

	/** Creates and starts the ForegroundLocalizationService as Android would for the app's startService. */
	protected void runStartedService() throws InterruptedException {
		Intent intent = started(ForegroundLocalizationService.class);
		assertNotNull(intent);
		service = Robolectric.buildService(ForegroundLocalizationService.class, intent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundLocalizationService.class),
				service.get().onBind(intent));
		idle();
	}

	/** A GPS fix the given metres north of 50 N 14 E, a minute after the previous one. */
	protected Location fix(double metresNorth, float accuracy) {
		seconds += 61;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(50 + metresNorth / 111195);
		location.setLongitude(14);
		location.setAccuracy(accuracy);
		location.setTime(1700000000000L + seconds * 1000);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + seconds * 1000000000L);
		return location;
	}

	/** Feeds the fix through the location manager and lets the app process it. */
	protected Location feed(double metresNorth, float accuracy) throws InterruptedException {
		Location fix = fix(metresNorth, accuracy);
		locations.simulateLocation(fix);
		idle();
		return fix;
	}

	/** Taps the stop button and stops the service as Android does for the app's stopService. */
	protected void stopRecording() throws InterruptedException {
		activity.findViewById(R.id.start_button).performClick();
		assertEquals(ForegroundLocalizationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		idle();
	}
}

/*
 * Drives the app's localization scheduling under Robolectric against StubServer: boot broadcasts,
 * the recurring background job, the one-off postponed sending job and the alarms that start either
 * service later. Nothing runs jobs by itself here. A test builds the job's service, calls
 * onStartJob with the stored Job, idles the main looper and feeds a fix to the shadow
 * LocationManager. It then checks preferences, the server's situations and FCM messages, started
 * services, alarms and the job map.
 */
package cz.quadelia.mft.service.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.gson.JsonObject;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SchedulingJobsTest extends ServerTestBase {

	/**
	 * Jobs are looked up by these names, so the tests expect each job to be tagged with its
	 * service's class name.
	 */
	private static final String BACKGROUND_JOB = BackgroundLocalizationService.class.getName();
	private static final String POSTPONED_JOB = PostponedSendingJobService.class.getName();

	private LocationManager locationManager;
	private ShadowAlarmManager alarms;
	/**
	 * This is the same live map that GooglePlayDriver schedules into, so later scheduling and
	 * finishing show up here without fetching it again.
	 */
	private Map<String, Job> jobs;

	@Before
	public void host() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		jobs = GooglePlayDriver.getScheduledJobs(app);
		// GooglePlayDriver keeps this map in a static WeakHashMap keyed by application context, so
		// clearing it drops jobs left by an earlier test that shared that context.
		jobs.clear();
	}

	/** Milliseconds since midnight, this many hours from now, as the time preferences hold them. */
	private static long timeOfDay(int hoursFromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hoursFromNow);
		// Example: at 14:30:15 with -1 the calendar reads 13:30:15, giving ((13*60+30)*60+15)*1000
		// = 48,615,000, with milliseconds dropped. Calendar.add crosses midnight, so at 23:30 an
		// offset of 2 gives 5,400,000, a stop time below the start time.
		return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000;
	}

	private void backgroundWindow(int startHoursFromNow, int stopHoursFromNow) {
		prefs.edit().putLong("pref_background_location_start_time", timeOfDay(startHoursFromNow))
				.putLong("pref_background_location_stop_time", timeOfDay(stopHoursFromNow)).commit();
	}

	/** A point of the second state's type at 50.1, 14.4 on the server and in the stored configuration. */
	private StateDto addDepot() {
		// Reads the server's first organization, so a test pairs before calling this.
		StubServer.Organization org = server.getOrganizations().get(0);
		StateDto state = org.dto.states.get(1);
		org.points.add(new PointDto(9001L, "Depot", state.type, state.color, 50.1, 14.4));
		prefs.edit().putString("pref_config", downloadConfiguration()).commit();
		return state;
	}

	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The scheduler runs the background job; the fused provider then gets this fix. */
	private void runBackgroundJob(double lat, double lon) throws InterruptedException {
		// GoogleApiClient.connect posts onConnected to the main looper, so the first idle() lets
		// it run and a location request made there is in place before the fix is simulated.
		assertTrue(Robolectric.buildService(BackgroundLocalizationService.class).create().get().onStartJob(jobs.get(BACKGROUND_JOB)));
		idle();
		shadowOf(locationManager).simulateLocation(fix(lat, lon));
		idle();
	}

	private void awaitSituations(int count) throws InterruptedException {
		// Waits for at least count situations, then requires exactly count, so an extra send fails
		// the test.
		await(() -> server.getSituations().size() >= count);
		assertEquals(count, server.getSituations().size());
	}

	private String nextStartedService() {
		// Robolectric removes the intent it returns, so each call reports the next service started
		// since the previous call, and null means none.
		Intent started = shadowOf(app).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void bootInsideTheWindowSchedulesTheJobWhichSwitchesTheStateNearAPoint() throws Exception {
		PairingDto pairing = pairNewOrganization(777000401L);
		StateDto depotState = addDepot();
		backgroundWindow(-1, 2);

		new ServiceStartupBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		Job job = jobs.get(BACKGROUND_JOB);
		assertTrue(job.isRecurring());
		// The window is 300 to 900 seconds, that is 5 to 15 minutes, after scheduling.
		assertEquals(300, job.getTrigger().getWindowStart());
		assertEquals(900, job.getTrigger().getWindowEnd());
		long stop = job.getExtras().getLong("cz.quadelia.mft.BUNDLE_BACKGROUND_LOCALIZATION_STOP_TIME");
		// The stop time is in epoch milliseconds, at most 2 * 3600000 = 7,200,000 ms ahead, the
		// window's remaining two hours.
		assertTrue(stop > System.currentTimeMillis() && stop <= System.currentTimeMillis() + 2 * 3600000);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// About 0.0005 degrees (some 56 m) north of the depot at 50.1, 14.4, which the test
		// expects to count as being at the point.
		runBackgroundJob(50.1005, 14.4);

		assertEquals(depotState.idSta.longValue(), prefs.getLong("pref_current_state_id", 0));
		assertEquals(9001L, prefs.getLong("pref_last_position_point_id", 0));
		assertTrue(Singleton.getInstance().getLogList().toString().contains(app.getString(R.string.log_state_changed_to) + depotState.name));
		awaitSituations(1);
		assertEquals(depotState.idSta.intValue(), server.getSituations().get(0).getIdStatus());
		JsonObject fcm = server.getFcmMessages().get(0);
		assertEquals("/topics/" + pairing.idOrg, fcm.get("to").getAsString());
		assertEquals("STATE", fcm.getAsJsonObject("data").get("type").getAsString());
		assertEquals(depotState.name, fcm.getAsJsonObject("data").get("message").getAsString());
		// Still scheduled, because JobService.jobFinished only forgets one-off jobs.
		assertTrue(jobs.containsKey(BACKGROUND_JOB));
	}

	@Test
	public void postponedJobSendsTheSituationsTheForegroundServiceLeftUnsent() throws Exception {
		pairNewOrganization(777000402L);
		// This last known fix is what later reaches the server, as the latitude 50.2 check shows.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(50.2, 14.5));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		// The extra makes the service stop after its first position, and awaiting isStoppedBySelf
		// waits for that.
		ServiceController<ForegroundLocalizationService> foreground = Robolectric.buildService(ForegroundLocalizationService.class,
				new Intent().putExtra("cz.quadelia.mft.SERVICE_STOP_AFTER_FIRST_POSITION", true)).create().startCommand(0, 1);
		await(() -> shadowOf(foreground.get()).isStoppedBySelf());
		foreground.destroy();

		Job job = jobs.get(POSTPONED_JOB);
		assertFalse(job.isRecurring());
		// still offline: nothing goes out and the job stays to be retried
		assertTrue(Robolectric.buildService(PostponedSendingJobService.class).create().get().onStartJob(job));
		idle();
		assertTrue(jobs.containsKey(POSTPONED_JOB));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		Robolectric.buildService(PostponedSendingJobService.class).create().get().onStartJob(job);
		awaitSituations(1);
		idle();
		assertEquals(50.2, server.getSituations().get(0).getLat(), 0.0001);
		// A one-off job leaves the map only through JobService.jobFinished without reschedule or
		// through GooglePlayDriver.cancel.
		assertFalse(jobs.containsKey(POSTPONED_JOB));
	}

	@Test
	public void bootSetsTheAlarmsAndStartsLocalizationAndTheAlarmsActWhenTheyFire() throws Exception {
		pairNewOrganization(777000403L);
		// Foreground localization auto-starts an hour from now and at startup, while the
		// background window, 3 to 4 hours ahead, has not begun.
		prefs.edit().putBoolean("pref_auto_start_active_localization", true).putLong("pref_active_location_start_time", timeOfDay(1))
				.putBoolean("pref_start_on_startup", true).commit();
		backgroundWindow(3, 4);

		new ServiceStartupBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(ForegroundLocalizationService.class.getName(), nextStartedService());
		// Outside the window, boot schedules no job, only alarms.
		assertTrue(jobs.isEmpty());
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		ShadowAlarmManager.ScheduledAlarm foregroundAlarm = set.get(0);
		ShadowAlarmManager.ScheduledAlarm backgroundAlarm = set.get(1);
		assertEquals(ServiceScheduler.FOREGROUND_SERVICE_START_INTENT_ACTION, shadowOf(foregroundAlarm.operation).getSavedIntent().getAction());
		assertEquals(ServiceScheduler.BACKGROUND_SERVICE_START_INTENT_ACTION, shadowOf(backgroundAlarm.operation).getSavedIntent().getAction());
		// The alarms are 3600 and 3 * 3600 = 10800 seconds ahead, within 5 seconds to allow for
		// the dropped milliseconds and the test's running time.
		assertEquals(3600, Math.round((foregroundAlarm.triggerAtTime - System.currentTimeMillis()) / 1000.0), 5);
		assertEquals(3 * 3600, Math.round((backgroundAlarm.triggerAtTime - System.currentTimeMillis()) / 1000.0), 5);

		alarms.fireAlarm(foregroundAlarm);
		idle();
		assertEquals(ForegroundLocalizationService.class.getName(), nextStartedService());

		// the window has begun when the background alarm fires
		backgroundWindow(-1, 4);
		alarms.fireAlarm(backgroundAlarm);
		idle();
		assertTrue(jobs.containsKey(BACKGROUND_JOB));

		// a foreground alarm firing after auto start was switched off starts nothing
		prefs.edit().putBoolean("pref_auto_start_active_localization", false).commit();
		// The saved intent goes straight to the receiver, so only the preference it reads on
		// arrival decides the outcome.
		new ServiceStartupBroadcastReceiver().onReceive(app, shadowOf(foregroundAlarm.operation).getSavedIntent());
		assertNull(nextStartedService());
	}

	@Test
	public void backgroundJobStartsLocalizationOnLeavingAPointSendsWhenAskedAndYieldsToTheForeground() throws Exception {
		pairNewOrganization(777000404L);
		addDepot();
		backgroundWindow(-1, 2);
		ServiceScheduler.scheduleBackgroundLocalization(app, null);
		prefs.edit().putLong("pref_last_position_point_id", 9001L).commit();

		// leaving the remembered point
		runBackgroundJob(49.0, 16.0);
		// Over 120 km from the depot (1.1 degrees of latitude alone), so the job treats this fix
		// as leaving the point.
		assertEquals(ForegroundLocalizationService.class.getName(), nextStartedService());
		assertEquals(-1L, prefs.getLong("pref_last_position_point_id", 0));

		// away from any point: the position goes out only with pref_background_localization_send
		runBackgroundJob(49.0, 16.0);
		idle();
		// That these runs start no service is checked by the single assertNull below.
		assertTrue(server.getSituations().isEmpty());
		// a one-off run that sends nothing ends its job as well
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
		// Scheduled through FirebaseJobDispatcher and GooglePlayDriver, as app code would schedule
		// it.
		dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(BackgroundLocalizationService.class).setTag("once").build());
		assertTrue(Robolectric.buildService(BackgroundLocalizationService.class).create().get().onStartJob(jobs.get("once")));
		idle();
		shadowOf(locationManager).simulateLocation(fix(49.0, 16.0));
		idle();
		assertFalse(jobs.containsKey("once"));
		prefs.edit().putBoolean("pref_background_localization_send", true).commit();
		runBackgroundJob(49.0, 16.0);
		awaitSituations(1);
		// This null covers every run since the foreground start was read.
		assertNull(nextStartedService());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ForegroundLocalizationService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		// JobService.jobFinished never removes a recurring job, so the job's disappearance here
		// points to a cancel by tag once a running foreground service is seen.
		assertFalse(Robolectric.buildService(BackgroundLocalizationService.class).create().get().onStartJob(jobs.get(BACKGROUND_JOB)));
		assertFalse(jobs.containsKey(BACKGROUND_JOB));
	}
}

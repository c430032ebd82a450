/*
 * Runs the foreground localization service on fed fixes and checks what reaches the stub server,
 * the local databases, the main screen and the service's own stop state. Fixes are filtered by
 * accuracy, by distance from the last sent fix and by the send interval. While offline, situations
 * and the open trip wait in SituationDataSource and TripDataSource, and they go out with the next
 * send once the network returns. Further tests cover switching to a state whose colour marks a
 * nearby point, the automatic stop at a set time and a one-shot start with no cached fix.
 */
package cz.quadelia.mft.service.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.quadelia.mft.LocalizationTestBase;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.database.SituationDataSource;
import cz.quadelia.mft.database.TripDataSource;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.TripDto;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

/** J6: foreground localization, from the fixes to the situations on the relay. */
public class ForegroundLocalizationJobsTest extends LocalizationTestBase {

	/**
	 * Intent extra asking the service to stop after its first position.
	 */
	private static final String ONE_SHOT = "cz.quadelia.mft.SERVICE_STOP_AFTER_FIRST_POSITION";

	@Test
	public void threeFixesGiveTwoSituationsTheMiddleOneTooClose() throws Exception {
		startRecording();
		// Recording runs as a foreground service with a notification.
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		assertEquals(activity.getString(R.string.stop_trip), text(R.id.start_button_text));
		// a one-shot request while tracking leaves it tracking
		service.get().onStartCommand(new Intent().putExtra(ONE_SHOT, true), 0, 2);
		idle();

		Location first = feed(0, 5);
		feed(10, 5);
		// 10 m from the first fix is under the 60 m least distance and 80 m is over it, so only
		// the first and third are sent.
		Location third = feed(80, 5);

		await(() -> server.getSituations().size() == 2);
		assertEquals(first.getTime(), server.getSituations().get(0).getGpsTime().longValue());
		assertEquals(third.getTime(), server.getSituations().get(1).getGpsTime().longValue());
		// The screen shows the time of the last sent fix.
		assertEquals(DateTimeHelper.getTimeString(third.getTime(), activity), text(R.id.updateTimeFirstPart));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		stopRecording();
		assertEquals(activity.getString(R.string.start_trip), text(R.id.start_button_text));
		assertEquals(activity.getString(R.string.gps_off), text(R.id.gps_status));
	}

	@Test
	public void inaccurateFixesAreRefusedNearOnesWaitForTheSendInterval() throws Exception {
		startRecording();
		// A fix with 150 m accuracy is refused, so the first situation is the 5 m fix at the same
		// place.
		feed(0, 150);
		Location first = feed(0, 5);
		feed(200, 90);
		Location last = null;
		for (int i = 0; i < 5; i++) {
			// 130 m lies 4 m from the filtered 126 m, under 60 m, so these fixes wait; the third
			// situation is expected to be the last of them.
			last = feed(130, 5);
		}

		await(() -> server.getSituations().size() == 3);
		List<SituationDto> sent = server.getSituations();
		assertEquals(first.getTime(), sent.get(0).getGpsTime().longValue());
		// the Kalman filter weighs the 90 m fix against the 5 m one: 126 m, not 200 m
		assertEquals(126, (sent.get(1).getLat() - 50) * 111195, 1);
		// 60 m is the least distance: near fixes wait until 300 s have passed
		assertEquals(last.getTime(), sent.get(2).getGpsTime().longValue());
	}

	@Test
	public void offlinePositionsAndTheTripWaitInTheDatabaseAndGoWithTheNextSend() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network can be restored later.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		startRecording();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Location start = feed(0, 5);
		feed(200, 5);
		// Both offline fixes are stored locally, and the screen reports the missing connection.
		await(() -> new SituationDataSource(app).getAllSituations().size() == 2
				&& activity.getString(R.string.no_internet_connection).equals(text(R.id.connection_status)));
		// The trip started with the first fix waits unsent as well.
		assertEquals(1, new TripDataSource(app).getAllNotSendedTrips().size());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		Location online = feed(400, 5);
		// Once online, the next send carries the two stored situations and then the new one: three
		// in all, in time order.
		await(() -> server.getSituations().size() == 3);
		assertEquals(start.getTime(), server.getSituations().get(0).getGpsTime().longValue());
		assertEquals(online.getTime(), server.getSituations().get(2).getGpsTime().longValue());
		// Sent situations are removed from the database.
		assertTrue(new SituationDataSource(app).getAllSituations().isEmpty());

		stopRecording();
		List<TripDto> trips = server.getOrganizations().get(0).trips;
		await(() -> trips.size() == 1 && trips.get(0).endTime != null);
		// The trip reaches the server with the time of the first offline fix as its start.
		assertEquals(start.getTime(), trips.get(0).startTime.getTime());
	}

	@Test
	public void aFixNearAPointOfAStatesColourSwitchesToThatState() throws Exception {
		StateDto onTheWay = Singleton.getInstance().getConfig().states.get(2);
		// 0.0005° of latitude is about 56 m (0.0005 × 111195); the point carries onTheWay's
		// colour, so a fix near it is expected to switch to that state.
		server.getOrganizations().get(0).points.add(new PointDto(1L, "Depot", 0, onTheWay.color, 50.0005, 14.0));
		reloadConfiguration();
		startRecording();

		feed(0, 5);
		await(() -> server.getSituations().size() == 1 && server.getFcmMessages().size() == 1);
		assertEquals(onTheWay.idSta.intValue(), server.getSituations().get(0).getIdStatus());
		assertEquals(onTheWay.name, server.getFcmMessages().get(0).getAsJsonObject("data").get("message").getAsString());
		assertEquals(onTheWay.name, text(R.id.current_state_button));
		String logLine = activity.getString(R.string.log_state_changed_to) + onTheWay.name;
		// The switch is also written to the log list.
		assertTrue(Singleton.getInstance().getLogList().stream().anyMatch(entry -> logLine.equals(entry.getLogText())));
	}

	@Test
	public void withAutomaticStopTheServiceStopsAtTheFirstFixAfterTheStopTime() throws Exception {
		Calendar now = Calendar.getInstance();
		// Stop time 3 s from now.
		long stopAt = now.getTimeInMillis() + 3000;
		// Cloning keeps now unchanged; the preference stores the stop time as milliseconds after
		// the instant setTimeOfDay(…, 0) returns.
		long midnight = DateTimeHelper.setTimeOfDay((Calendar) now.clone(), 0).getTimeInMillis();
		prefs.edit().putBoolean("pref_auto_stop_active_localization", true)
				.putLong("pref_active_location_stop_time", stopAt - midnight).commit();
		startRecording();

		feed(0, 5);
		await(() -> server.getSituations().size() == 1);
		idle();
		// A fix before the stop time does not stop the service.
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// 100 ms of margin past the stop time; Math.max keeps the value non-negative, since
		// Thread.sleep throws on a negative argument.
		Thread.sleep(Math.max(0, stopAt - System.currentTimeMillis() + 100));
		feed(10, 5);
		// The first fix after the stop time makes the service stop itself.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aOneShotStartWithoutACachedFixStopsTheService() throws Exception {
		// Starts the service with only the one-shot extra; with no cached fix it has nothing to
		// send and is expected to stop itself.
		service = Robolectric.buildService(ForegroundLocalizationService.class, new Intent().putExtra(ONE_SHOT, true)).create().startCommand(0, 1);
		idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}

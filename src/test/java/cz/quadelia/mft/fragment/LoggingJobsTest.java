/*
 * Opens the log screen from the main activity's menu and checks how log entries reach its list.
 * One test sends a position through SituationSender to the stub server and expects a single row
 * with the time of sending and the position-sent text. The other floods the logger broadcast and
 * expects the newest entry on top, with the list capped at 200. Rows are read as the time text and
 * the log text joined by a space.
 */
package cz.quadelia.mft.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.activity.LoggingActivity;
import cz.quadelia.mft.activity.MainActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.service.localization.ILocationService;
import cz.quadelia.mft.service.localization.SituationSender;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoggingJobsTest extends ServerTestBase {

	/**
	 * Serves the main activity's binding to SituationDownloadingManagerService, clicks the log
	 * menu item and builds LoggingActivity from the intent that click started.
	 */
	private LoggingActivity openLogScreen() {
		serveBinding(SituationDownloadingManagerService.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_log);
		Intent opened = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LoggingActivity.class, opened).setup().get();
	}

	/** The text of the row at this position as the list shows it: time and text. */
	private String row(LoggingActivity screen, int position) {
		RecyclerView list = screen.findViewById(R.id.logList);
		// findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
		// rows near the top can be read this way.
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return ((TextView) holder.itemView.findViewById(R.id.logTime)).getText() + " "
				+ ((TextView) holder.itemView.findViewById(R.id.logText)).getText();
	}

	@Test
	public void positionSentWhileTheLogScreenIsShownAppearsOnTop() throws Exception {
		pairNewOrganization(777000301L);
		// INTERNET is granted so that SituationSender reaches the server.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		LoggingActivity screen = openLogScreen();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.08);
		here.setLongitude(14.42);
		here.setTime(System.currentTimeMillis());

		new SituationSender(app).sendLocationToServer(here, new ILocationService() {
			@Override
			public void onLocationProcessingFinished(Boolean everythingSent) {
			}
		});
		// Idles for at most 20 rounds until the stub server holds the situation.
		for (int i = 0; i < 20 && server.getSituations().isEmpty(); i++) {
			idle();
		}

		RecyclerView list = screen.findViewById(R.id.logList);
		assertEquals(1, list.getAdapter().getItemCount());
		// The expected time is formatted from the stored entry's own date, so the check does not
		// depend on when the send happened.
		String time = DateTimeHelper.getTimeString(Singleton.getInstance().getLogList().get(0).getLogDate().getTime(), app);
		assertEquals(time + " " + app.getString(R.string.log_position_sent), row(screen, 0));
	}

	@Test
	public void loggerBroadcastAppendsNewestFirstAndKeepsTwoHundred() throws Exception {
		pairNewOrganization(777000302L);
		LoggingActivity screen = openLogScreen();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);

		for (int i = 1; i <= 201; i++) {
			broadcasts.sendBroadcast(new Intent("cz.quadelia.mft.BROADCAST_LOGGER").putExtra("cz.quadelia.mft.EXTRA_LOG_TO_APPEND", "entry " + i));
		}
		// LocalBroadcastManager.sendBroadcast delivers asynchronously on the main looper, so
		// idling lets the receiver handle all 201 intents.
		idle();

		RecyclerView list = screen.findViewById(R.id.logList);
		// 201 entries were sent and 200 are kept.
		assertEquals(200, list.getAdapter().getItemCount());
		// Cutting from "entry" drops the time prefix that row adds.
		assertEquals("entry 201", row(screen, 0).substring(row(screen, 0).indexOf("entry")));
		// Newest first, so index 199 holds the oldest entry kept: entry 1 was dropped and entry 2
		// remains.
		assertEquals("entry 2", Singleton.getInstance().getLogList().get(199).getLogText());
	}
}

package cz.quadelia.mft.service.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;

import cz.quadelia.mft.LocalizationTestBase;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.helpers.DateTimeHelper;

import org.junit.Test;

/** J6: foreground localization, from the fixes to the situations on the relay. */
public class ForegroundLocalizationJobsTest extends LocalizationTestBase {

	@Test
	public void threeFixesGiveTwoSituationsTheMiddleOneTooClose() throws Exception {
		startRecording();
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
		assertEquals(activity.getString(R.string.stop_trip), text(R.id.start_button_text));

		Location first = feed(0, 5);
		feed(10, 5);
		Location third = feed(80, 5);

		await(() -> server.getSituations().size() == 2);
		assertEquals(first.getTime(), server.getSituations().get(0).getGpsTime().longValue());
		assertEquals(third.getTime(), server.getSituations().get(1).getGpsTime().longValue());
		assertEquals(DateTimeHelper.getTimeString(third.getTime(), activity), text(R.id.updateTimeFirstPart));

		stopRecording();
		assertEquals(activity.getString(R.string.start_trip), text(R.id.start_button_text));
		assertEquals(activity.getString(R.string.gps_off), text(R.id.gps_status));
	}
}

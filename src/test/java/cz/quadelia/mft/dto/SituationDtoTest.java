/*
 * Checks that a SituationDto built from a GPS Location comes back from a Parcel with its converted
 * values intact.
 */
package cz.quadelia.mft.dto;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SituationDtoTest {

	@Test
	public void situationFromLocationSurvivesTheParcelItIsBroadcastIn() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setTime(1500000000000L);
		location.setLatitude(50.08);
		location.setLongitude(14.42);
		location.setSpeed(12.5f);
		location.setBearing(359.6f);
		location.setAccuracy(8f);
		SituationDto situation = new SituationDto(location);

		Parcel parcel = Parcel.obtain();
		situation.writeToParcel(parcel, 0);
		// Rewinds the parcel to its start so that createFromParcel reads what writeToParcel has
		// just written.
		parcel.setDataPosition(0);
		SituationDto read = SituationDto.CREATOR.createFromParcel(parcel);

		// 12.5 × 3.6 = 45, the factor from metres per second to kilometres per hour.
		assertEquals(45, read.getSpeed().intValue());
		// 359.6 must read back as 360, not the 359 a plain cast gives, so the value is rounded
		// along the way.
		assertEquals(360, read.getBearing().intValue());
		assertEquals(1500000000000L, read.getGpsTime().longValue());
		assertEquals(50.08, read.getLat(), 0);
		assertEquals(Boolean.TRUE, read.getGpsFix());
	}
}

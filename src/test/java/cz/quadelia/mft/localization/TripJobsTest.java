/*
 * Records trips, either from fixes fed through the localization service or by calling TripManager
 * directly. It then compares the stub server's trips with the rows TripDataSource holds. The
 * Geocoder shadow turns each position into an address, so start and end locations can be asserted.
 * A kilometre drive gives one trip with its start time, both addresses and about 1000 m; a 120 m
 * drive leaves no trip on either side. Starting a trip without a fix after one with a fix ends the
 * first.
 */
package cz.quadelia.mft.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import cz.quadelia.mft.LocalizationTestBase;
import cz.quadelia.mft.database.TripDataSource;
import cz.quadelia.mft.dto.TripDto;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J7: trips, from the fixes through TripManager and the local database to the server. */
@Config(shadows = TripJobsTest.AnsweringGeocoder.class)
public class TripJobsTest extends LocalizationTestBase {

	/** Answers the Geocoder with the hectometres north of 50 N as the street, e.g. "Prague, 10 hm". */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setSubAdminArea("Prague");
			// 1111.95 hm per degree is 111.195 km, one degree of latitude on a 6371 km sphere; a
			// point 1000 m north of 50 N gives round(0.0089932 × 1111.95) = 10, hence "10 hm".
			address.setThoroughfare(Math.round((latitude - 50) * 1111.95) + " hm");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void aKilometreDriveThenStopGivesTheTripWithItsStartAndEnd() throws Exception {
		startRecording();
		Location start = feed(0, 5);
		// Five more fixes at 200 m steps, up to 1000 m.
		for (int metres = 200; metres <= 1000; metres += 200) {
			feed(metres, 5);
		}
		List<TripDto> trips = server.getOrganizations().get(0).trips;
		// The trip must be on the server, with its local row marked startTimeSent, before
		// stopping, so that the stop updates a trip the server already has.
		await(() -> trips.size() == 1 && new TripDataSource(app).getAllTrips().get(0).startTimeSent != null);
		assertEquals(trips.get(0).idTri, new TripDataSource(app).getAllTrips().get(0).idTri);
		stopRecording();

		await(() -> trips.get(0).endTime != null);
		TripDto trip = trips.get(0);
		assertEquals(start.getTime(), trip.startTime.getTime());
		assertEquals("Prague, 0 hm", trip.startLocation);
		assertEquals("Prague, 10 hm", trip.endLocation);
		// The business distance must be 1000 m, within 5 m.
		assertEquals(1000, trip.businessDistance, 5);
	}

	@Test
	public void aTripOf150MetresOrLessIsDeletedOnTheServerAndLocally() throws Exception {
		startRecording();
		feed(0, 5);
		// Only 120 m in total: stopping is expected to delete the trip both from the server and
		// from the database.
		feed(120, 5);
		List<TripDto> trips = server.getOrganizations().get(0).trips;
		await(() -> trips.size() == 1 && new TripDataSource(app).getAllTrips().get(0).startTimeSent != null);
		stopRecording();

		await(() -> trips.isEmpty() && new TripDataSource(app).getAllTrips().isEmpty());
	}

	@Test
	public void aTripInTheSouthWestKeepsItsStartAndOneStartedWithoutAFixStartsWhenTheLastEnds() throws Exception {
		Location santiago = fix(0, 5);
		santiago.setLatitude(-33.45);
		santiago.setLongitude(-70.66);
		// Negative southern and western coordinates must be stored as given.
		TripManager.startNewTrip(app, santiago);
		// A trip started without a fix has no start coordinates, and starting it must end the
		// previous trip no later than the new one begins.
		TripManager.startNewTrip(app, null);
		List<TripDto> rows = new TripDataSource(app).getAllTrips();
		assertEquals(-33.45, rows.get(0).startLocationLat, 0);
		assertEquals(-70.66, rows.get(0).startLocationLon, 0);
		assertNull(rows.get(1).startLocationLat);
		assertTrue(rows.get(1).startTime.getTime() >= rows.get(0).endTime.getTime());
	}
}

/*
 * Drives the main screen's state picker, trip-settings screen and start button under Robolectric,
 * and checks the results on the stub server, in the Singleton and on the screen. A state chosen
 * while idle starts a service that sends one situation and an FCM state message and then stops
 * itself. A state chosen while recording goes through the service that is already running, and
 * that service keeps going. Trip settings come back to the main activity as an activity result
 * that sets the current trip and starts recording. The start button first needs a configuration
 * and the fine location permission.
 */
package cz.quadelia.mft.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonObject;

import cz.quadelia.mft.LocalizationTestBase;
import cz.quadelia.mft.R;
import cz.quadelia.mft.activity.NewTrackingActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.dto.VehicleDto;
import cz.quadelia.mft.service.localization.ForegroundLocalizationService;
import cz.quadelia.mft.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5: the main screen's state choice, start/stop and trip settings. */
public class LocalizationJobsTest extends LocalizationTestBase {

	@Test
	public void choosingAStateTellsTheOrganizationAndSendsThePositionWithIt() throws Exception {
		// Index 1 of the configured states must be the row that chooseState(1) clicks, so the
		// dialog has to list states in configuration order.
		StateDto busy = Singleton.getInstance().getConfig().states.get(1);
		// Caches a GPS fix so that the service started by the state choice has a position to send
		// with the state.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0, 5));

		chooseState(1);
		// Choosing a state while not recording only starts the service; running it here is what
		// makes the situation actually go out.
		runStartedService();

		await(() -> server.getSituations().size() == 1);
		SituationDto sent = server.getSituations().get(0);
		assertEquals(busy.idSta.intValue(), sent.getIdStatus());
		assertEquals(busy.name, text(R.id.current_state_button));
		// The colour swatch must carry the state's colour string as parsed by Color.parseColor.
		assertEquals(Color.parseColor(busy.color), ((ColorDrawable) activity.findViewById(R.id.current_state_color).getBackground()).getColor());
		await(() -> server.getFcmMessages().size() == 1);
		JsonObject message = server.getFcmMessages().get(0);
		// The state change is addressed to the organization's topic, not to a single device.
		assertEquals("/topics/" + busy.idOrg, message.get("to").getAsString());
		assertEquals("STATE", message.getAsJsonObject("data").get("type").getAsString());
		assertEquals(busy.name, message.getAsJsonObject("data").get("message").getAsString());
		// With no recording in progress, the service ends after this single send.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void whileRecordingTheChosenStateGoesWithThePositionThroughTheBoundService() throws Exception {
		StateDto offDuty = Singleton.getInstance().getConfig().states.get(3);
		startRecording();
		feed(0, 5);
		await(() -> server.getSituations().size() == 1);

		// The service is already running, so the new state leaves with a fresh situation without a
		// restart; the count rising from 1 to 2 shows it.
		chooseState(3);
		await(() -> server.getSituations().size() == 2);
		assertEquals(offDuty.idSta.intValue(), server.getSituations().get(1).getIdStatus());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}

	/**
	 * Opens the state dialog and clicks its row at the given position; the idle calls let the
	 * dialog appear and the click's work finish. getChildAt counts laid-out rows, which matches
	 * adapter positions only while the list is not scrolled.
	 */
	private void chooseState(int position) throws InterruptedException {
		activity.findViewById(R.id.current_state_button).performClick();
		idle();
		RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.selectStateList);
		list.getChildAt(position).performClick();
		idle();
	}

	@Test
	public void tripSettingsSetTheTripAndStartRecording() throws Exception {
		StubServer.Organization org = server.getOrganizations().get(0);
		// One vehicle is available and one is not; the settings screen is expected to offer only
		// the first.
		org.vehicles.add(vehicle(1L, "Van", R.string.vehicle_available));
		org.vehicles.add(vehicle(2L, "Truck", R.string.vehicle_not_available));
		// The added vehicles reach the app only once the configuration is fetched again.
		reloadConfiguration();

		activity.findViewById(R.id.trip_settings_button).performClick();
		// The main activity opens the settings screen for a result; its intent builds that screen
		// here and later routes the result back.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		NewTrackingActivity settings = Robolectric.buildActivity(NewTrackingActivity.class, request).setup().get();
		Spinner vehicles = (Spinner) settings.findViewById(R.id.vehicle);
		assertEquals(1, vehicles.getCount());
		((EditText) settings.findViewById(R.id.description)).setText("Delivery");
		((Switch) settings.findViewById(R.id.passanger)).setChecked(true);
		settings.findViewById(R.id.start_button).performClick();
		// Hands the settings screen's result code and intent back to the main activity, as the
		// system does after that screen finishes.
		shadowOf(activity).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		runStartedService();

		TripDto trip = Singleton.getInstance().getCurrentTrip();
		assertEquals(Long.valueOf(1), trip.idVeh);
		// The checked switch is expected to set the passenger role on the trip.
		assertEquals(Integer.valueOf(TripDto.PASSANGER_ROLE), trip.deviceRole);
		assertEquals("Van", text(R.id.trip_vehicle));
		assertEquals("Delivery", text(R.id.trip_description));
		assertEquals(activity.getString(R.string.stop_trip), text(R.id.start_button_text));
	}

	/**
	 * Builds a vehicle with the given id and name; state holds the resolved text of the string
	 * resource, not the resource id.
	 */
	private VehicleDto vehicle(long id, String name, int state) {
		VehicleDto vehicle = new VehicleDto();
		vehicle.idVeh = id;
		vehicle.name = name;
		vehicle.state = app.getString(state);
		return vehicle;
	}

	@Test
	public void startWaitsForTheConfigurationAndTheLocationPermission() throws Exception {
		ConfigurationDto config = Singleton.getInstance().getConfig();
		// Without a configuration, the start button only shows a toast and starts nothing.
		Singleton.getInstance().setConfig(null);
		activity.findViewById(R.id.start_button).performClick();
		assertEquals(activity.getString(R.string.missing_configuration), ShadowToast.getTextOfLatestToast());

		Singleton.getInstance().setConfig(config);
		// With the permission denied, the click asks for it with request code 1 and starts no
		// service.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.findViewById(R.id.start_button).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertNull(started(ForegroundLocalizationService.class));

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Answers request code 1 with a grant; only then is the service started and the button
		// switched to stop.
		activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		runStartedService();
		assertEquals(activity.getString(R.string.stop_trip), text(R.id.start_button_text));
	}
}

/*
 * Drives the map, situation list and device-editing screens against the stub server, with two
 * devices of one organization. This device is paired through the app's own services, and a second
 * one named Van is paired the same way; Van's positions go to the relay as UDP datagrams. Each
 * screen is built by hand with Robolectric from the intent the previous screen started, and the
 * IntentServices the app starts are run in turn until none is queued. A shadowed Geocoder gives
 * every instance the same address list, which is reset before each test. Tests switch connectivity
 * through the ConnectivityManager shadow, and they check and edit the stub server's organization
 * record directly.
 */
package cz.quadelia.mft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.localization.AvlMessageHelper;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;
import cz.quadelia.mft.service.welcomedialog.DevicePairingIntentService;
import cz.quadelia.mft.service.welcomedialog.DevicePairingJsonConverter;
import cz.quadelia.mft.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * J12 map, J13 situation list, J14 device editing: this device and another of one organization on
 * the stub server; the other device sends its position through the relay.
 */
@Config(shadows = MapSituationDeviceJobsTest.CityGeocoder.class, qualifiers = "w360dp-h760dp")
public class MapSituationDeviceJobsTest extends ServerTestBase {

	/**
	 * Answers the Geocoder as Robolectric's ShadowGeocoder does, but for every instance: the
	 * ShadowGeocoder keeps its answer per instance, and GeocodingIntentService makes its own.
	 */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static, so every Geocoder instance answers the same. An empty list means no address is
		 * found for any position.
		 */
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// maxResults is ignored; the whole list is returned.
			return addresses;
		}
	}

	/**
	 * Sets one address whose sub-admin area and sub-locality the list row shows as its city and
	 * city part.
	 */
	private void brno() {
		Address address = new Address(Locale.getDefault());
		address.setSubAdminArea("Brno");
		address.setSubLocality("Veveří");
		CityGeocoder.addresses = Collections.singletonList(address);
	}

	@Before
	public void noAddress() {
		// The list is static and outlives a test, so a previous test's brno() address would
		// otherwise leak into the next one.
		CityGeocoder.addresses = Collections.emptyList();
	}

	/**
	 * The stub server's own record of the organization; tests change its devices and points
	 * directly to stand for changes made elsewhere.
	 */
	private StubServer.Organization org;
	private DeviceDto other;
	/**
	 * The other device's ids and security key, used to build its relay datagrams.
	 */
	private PairingDto otherPairing;

	/**
	 * Pairs this device, pairs the other one of the same organization (accepted or waiting) and
	 * makes it send a position now.
	 */
	private void twoDevices(boolean otherAccepted) throws Exception {
		// A GPS time of now makes the position fresh; the list test that passes a three-day-old
		// time gets no city for it.
		twoDevices(otherAccepted, System.currentTimeMillis());
	}

	private void twoDevices(boolean otherAccepted, long gpsTime) throws Exception {
		// The configuration stored here is fetched before the other device exists, so it is
		// downloaded again at the end of this method.
		pairNewOrganization(111L);
		org = server.getOrganizations().get(0);
		runService(DevicePairingIntentService.class, new Intent()
				.putExtra("cz.quadelia.mft.EXTRA_ACCEPTANCE_KEY", org.dto.acceptanceKey)
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", "Van")
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", 222L));
		// lastBroadcastExtra returns the newest PAIRING_FINISHED broadcast, which is this second
		// pairing and not this device's earlier one.
		otherPairing = DevicePairingJsonConverter.convert(lastBroadcastExtra(
				"cz.quadelia.mft.DevicePairingBroadcastReceiver.PAIRING_FINISHED", "cz.quadelia.mft.EXTRA_PAIRING_JSON")).data;
		// The newest device in the organization's list is the one just paired.
		other = org.dto.devices.get(org.dto.devices.size() - 1);
		// Set on the server record before the configuration is downloaded below, so that
		// configuration carries the chosen state.
		other.accepted = otherAccepted;
		sendPosition(gpsTime, 49.19);
		// Stored under the same preference key that pair() uses, replacing the configuration that
		// lacked the other device.
		prefs.edit().putString("pref_config", downloadConfiguration()).commit();
	}

	/** The other device sends a position in its second state, as the app sends it to the relay. */
	private void sendPosition(long gpsTime, double lat) throws Exception {
		SituationDto s = new SituationDto();
		s.setIdOrg(otherPairing.idOrg);
		s.setIdDevice(otherPairing.idDev.intValue());
		s.setIdVehicle(0);
		// The position uses the organization's second state; the tests compare screen texts with
		// states.get(1).name.
		s.setIdStatus(org.dto.states.get(1).idSta.intValue());
		s.setGpsFix(true);
		s.setGpsTime(gpsTime);
		s.setLat(lat);
		s.setLon(16.61);
		s.setAlt(200.0);
		s.setSpeed((short) 30);
		s.setBearing((short) 90);
		s.setAccuracy(5f);
		// The datagram is built with the other device's security key, so the relay takes it as
		// coming from that device.
		byte[] datagram = AvlMessageHelper.createAvlMessage(s, otherPairing.securityKey.toString());
		// The count is taken before sending, so the loop below can tell when the new situation has
		// arrived.
		int count = server.getSituations().size();
		DatagramSocket socket = new DatagramSocket();
		socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), server.getRelayPort()));
		socket.close();
		// UDP arrives asynchronously. The loop polls up to 100 times at 20 ms, about two seconds,
		// until the server holds one more situation, and then returns either way.
		for (int i = 0; i < 100 && server.getSituations().size() == count; i++) {
			Thread.sleep(20);
		}
	}

	/** Starts MainActivity as Android would, serving the situation service's binding. */
	private MainActivity startMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// The binding is served after create and before start and the later lifecycle steps.
		serveBinding(SituationDownloadingManagerService.class);
		MainActivity activity = controller.start().postCreate(null).resume().visible().get();
		// Runs the configuration download and any other IntentService the activity started, so the
		// list shows what the server holds.
		runStartedServices();
		return activity;
	}

	/** Runs the IntentServices the app started, as Android would, until none is left. */
	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		// The first idle lets background work queue its startService calls before the queue is
		// read.
		idle();
		// Each service run may start more services, so the loop idles after each one and reads the
		// queue again until it is empty. Starts of classes that are not IntentServices are taken
		// off the queue without being run.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; idle()) {
			Class<?> service = Class.forName(started.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(service)) {
				runService((Class<? extends IntentService>) service, started);
			}
		}
	}

	/** The list's row of the other device, the only one that sent a position. */
	private View row(MainActivity activity) {
		// Child 0 is the first row laid out.
		return ((RecyclerView) activity.findViewById(R.id.vehicle_list)).getChildAt(0);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void situationListShowsTheOtherDeviceWithItsStateAndCity() throws Exception {
		twoDevices(true);
		// The address is set after setup, so it is only in place for the geocoding that
		// MainActivity's start triggers.
		brno();

		MainActivity activity = startMain();

		View row = row(activity);
		assertEquals(org.dto.states.get(1).name, text(row, R.id.state_name));
		assertEquals("Brno", text(row, R.id.address_city));
		assertEquals("Veveří", text(row, R.id.address_city_part));
	}

	@Test
	public void mapShowsTheOtherDeviceAndAMapTapAddsAPointTheServerHolds() throws Exception {
		twoDevices(true);
		// A five-second reload period; idleFor below advances the main looper's clock by that much
		// to fire the reload.
		prefs.edit().putString("pref_reload_frequency", "5").commit();
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.menu_map);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		GoogleMap map = map(activity);

		// The other device is the only one with a position, so it owns the first marker.
		Marker marker = map.getMarkers().get(0);
		assertEquals(org.dto.states.get(1).name, marker.getTitle());
		// The snippet is the GPS time of the situation the app holds, formatted by DateTimeHelper
		// for this activity.
		assertEquals(DateTimeHelper.getTimeString(Singleton.getInstance().getSituations().get(0).gpsTime.getTime(), activity), marker.getSnippet());
		LinearLayout buttons = activity.findViewById(R.id.list_of_devices);
		assertEquals("Van", ((TextView) buttons.getChildAt(0)).getText().toString());

		// the device moves about 1 km while the map is open: its marker ends on the sent position
		sendPosition(System.currentTimeMillis() + 1000, 49.2);
		// The five seconds fire the reload, which starts the download service run next; the extra
		// second lets the map apply the new situations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The same Marker instance is checked, so the marker is moved in place rather than
		// replaced.
		assertEquals(49.2, marker.getPosition().latitude, 1e-9);
		assertEquals(16.61, marker.getPosition().longitude, 1e-9);

		// After add_poi, a tap on the map opens the dialog that names the new point.
		shadowOf(activity).clickMenuItem(R.id.add_poi);
		map.clickMap(new LatLng(49.2, 16.6));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.point_name)).setText("Depot");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the service the dialog's confirm started, which sends the point to the server.
		runStartedServices();

		assertEquals("Depot", org.points.get(0).name);
		// Two markers: the device and the new point.
		assertEquals(2, map.getMarkers().size());
	}

	@Test
	public void acceptingTheWaitingDeviceShowsOnTheServerAndInTheList() throws Exception {
		twoDevices(false);
		MainActivity main = startMain();
		View row = row(main);
		// A device that is not accepted shows this label in place of a state name.
		assertEquals(main.getString(R.string.device_not_accepted), text(row, R.id.state_name));
		row.performClick();
		row.findViewById(R.id.edit_device).performClick();
		// The edit screen is started for a result; its intent is reused to build it and later to
		// hand the result back.
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		DeviceEditActivity activity = Robolectric.buildActivity(DeviceEditActivity.class, edit.intent).setup().get();

		((Switch) activity.findViewById(R.id.device_accepted)).setChecked(true);
		// The first save is made offline; only the second, made online, reaches the server, as the
		// accepted flag below shows.
		setOnline(false);
		shadowOf(activity).clickMenuItem(R.id.save_device);
		idle();
		setOnline(true);
		shadowOf(activity).clickMenuItem(R.id.save_device);
		idle();

		assertTrue(other.accepted);
		assertTrue(activity.isFinishing());
		// Hands the edit activity's result to MainActivity, as Android would once it finishes.
		shadowOf(main).receiveResult(edit.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
		// Now accepted, the device shows the name of the state its position carries.
		assertEquals(org.dto.states.get(1).name, text(row(main), R.id.state_name));
	}

	// J12: the map opened from a row's "on map", its camera controls, the map switch, the device's
	// button and marker dialog, and the camera kept at stop
	@Test
	public void mapFromARowZoomsToTheDeviceAndItsControlsAndMarkerDialogWork() throws Exception {
		twoDevices(true);
		MainActivity main = startMain();
		row(main).performClick();
		row(main).findViewById(R.id.device_on_map).performClick();
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MapActivity activity = controller.get();
		idle();
		GoogleMap map = map(activity);
		// Opened from the row, the camera centres on the device's latitude at zoom 14.
		assertEquals(49.19, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(14f, map.getCameraPosition().zoom, 0f);

		// Each zoom button moves the zoom by one level: 14 + 1 = 15, then 15 - 2 = 13.
		click(activity, R.id.zoom_in);
		assertEquals(15f, map.getCameraPosition().zoom, 0f);
		click(activity, R.id.zoom_out);
		click(activity, R.id.zoom_out);
		assertEquals(13f, map.getCameraPosition().zoom, 0f);
		click(activity, R.id.zoom_to_extent);
		// Zooming to the extent must leave level 13, which is checked with a tolerance of 0.1.
		assertNotEquals(13f, map.getCameraPosition().zoom, 0.1f);
		((LinearLayout) activity.findViewById(R.id.list_of_devices)).getChildAt(0).performClick();
		// The device's button brings back zoom 14 centred on it.
		assertEquals(14f, map.getCameraPosition().zoom, 0f);
		// Each press of map_switch toggles between hybrid and normal map types.
		shadowOf(activity).clickMenuItem(R.id.map_switch);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		shadowOf(activity).clickMenuItem(R.id.map_switch);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		map.clickMarker(map.getMarkers().get(0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Van", text(dialog.getWindow().getDecorView(), R.id.device_name));
		assertEquals(org.dto.states.get(1).name, text(dialog.getWindow().getDecorView(), R.id.state_name));
		dialog.findViewById(R.id.dial_device_btn).performClick();
		// The dial button calls the device number, 222, given when it was paired.
		assertEquals("tel:222", shadowOf(activity).getNextStartedActivity().getDataString());
		dialog.findViewById(R.id.directions_to_device_btn).performClick();
		// Directions go to a geo URI built from the device's latitude and longitude.
		assertEquals("geo:49.19,16.61", shadowOf(activity).getNextStartedActivity().getDataString());

		// Pausing and stopping the map stores the camera latitude as the raw bits of a double in a
		// long preference, decoded here with longBitsToDouble.
		controller.pause().stop();
		assertEquals(49.19, Double.longBitsToDouble(prefs.getLong("pref_last_map_lat", 0)), 1e-6);
	}

	// J12: a point opened from the points list shows on the map; its marker's dialog deletes it
	@Test
	public void pointFromThePointListShowsOnTheMapAndItsDialogDeletesIt() throws Exception {
		twoDevices(true);
		// Two points are put straight into the server's record; the list's first row is expected
		// to be Depot, whose map button is then clicked.
		org.points.add(new PointDto(5L, "Depot", 0, "#FF0000", 49.3, 16.7));
		org.points.add(new PointDto(6L, "Yard", 0, "", 49.31, 16.7));
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.menu_points);
		ActivityController<PointListActivity> points = Robolectric.buildActivity(PointListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		((RecyclerView) points.get().findViewById(R.id.point_list_view)).getChildAt(0).findViewById(R.id.point_on_map).performClick();
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(points.get()).getNextStartedActivity()).setup().get();
		// The point list is paused and stopped once the map covers it, as Android would do.
		points.pause().stop();
		idle();
		GoogleMap map = map(activity);
		assertEquals(49.3, map.getCameraPosition().target.latitude, 1e-6);

		Marker depot = map.getMarkers().get(0);
		assertEquals("Depot", depot.getTitle());
		map.clickMarker(depot);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Depot", text(dialog.getWindow().getDecorView(), R.id.point_name));
		// The neutral button of the point dialog starts the deletion, which runs next.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		runStartedServices();

		// Only Yard is left on the server.
		assertEquals(1, org.points.size());
		assertFalse(map.getMarkers().contains(depot));
	}

	// J13: old positions are not geocoded; the list reloads every pref_reload_frequency seconds and
	// on a swipe; a row's tools dial and message the device
	@Test
	public void listReloadsOnTimeAndOnSwipeAndItsToolsReachTheDevice() throws Exception {
		// A position three days old; with this, brno() is set but the first row still shows no
		// city.
		twoDevices(true, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		other.msgToken = "token-van";
		prefs.edit().putString("pref_reload_frequency", "5").commit();
		brno();
		MainActivity main = startMain();
		assertEquals("", text(row(main), R.id.address_city));

		sendPosition(System.currentTimeMillis() + 1000, 49.5);
		// Advancing five seconds fires the timed reload, which brings the 49.5 position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		runStartedServices();
		assertEquals(49.5, Singleton.getInstance().getSituations().get(0).lat, 1e-6);

		// No time passes after this send, so only the swipe below can fetch the 49.6 position.
		sendPosition(System.currentTimeMillis() + 2000, 49.6);
		// The refresh listener is read from the layout's private field so that onRefresh can be
		// called directly, as a swipe would.
		SwipeRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(main.findViewById(R.id.swipeRefreshLayout), "mListener");
		swipe.onRefresh();
		runStartedServices();
		assertEquals(49.6, Singleton.getInstance().getSituations().get(0).lat, 1e-6);
		// The fresh position is geocoded, so the city now shows.
		assertEquals("Brno", text(row(main), R.id.address_city));

		row(main).performClick();
		row(main).findViewById(R.id.dial_device).performClick();
		assertEquals("tel:222", shadowOf(main).getNextStartedActivity().getDataString());
		row(main).findViewById(R.id.send_message).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissed so that the next check fails if send_location_request opens no dialog of its
		// own.
		ShadowDialog.getLatestDialog().dismiss();
		row(main).findViewById(R.id.send_location_request).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// J13: no connection and a 401 answer reach MainActivity
	@Test
	public void listReportsNoConnectionAndUnauthorizedDevice() throws Exception {
		twoDevices(true);
		MainActivity main = startMain();
		SwipeRefreshLayout.OnRefreshListener swipe = ReflectionHelpers.getField(main.findViewById(R.id.swipeRefreshLayout), "mListener");

		setOnline(false);
		swipe.onRefresh();
		runStartedServices();
		assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

		setOnline(true);
		// Index 0 is this device, paired first; marking it unpaired on the server makes the reload
		// fail as unauthorized.
		org.dto.devices.get(0).paired = false;
		swipe.onRefresh();
		runStartedServices();
		assertEquals(main.getString(R.string.device_unauthorized), ShadowToast.getTextOfLatestToast());
	}

	// J14: an accepted device is unpaired and renamed in one save, after a rename that failed
	// offline; the list shows the new name
	@Test
	public void unpairingAndRenamingSendsBothAndTheListShowsTheNewName() throws Exception {
		twoDevices(true);
		MainActivity main = startMain();
		row(main).performClick();
		row(main).findViewById(R.id.edit_device).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		DeviceEditActivity activity = Robolectric.buildActivity(DeviceEditActivity.class, edit.intent).setup().get();

		((EditText) activity.findViewById(R.id.device_name)).setText("Truck");
		setOnline(false);
		// This rename is saved offline and does not reach the server; the name must still arrive
		// with the later online save.
		shadowOf(activity).clickMenuItem(R.id.save_device);
		idle();
		setOnline(true);
		((Switch) activity.findViewById(R.id.device_paired)).setChecked(false);
		shadowOf(activity).clickMenuItem(R.id.save_device);
		idle();
		idle();

		assertFalse(other.paired);
		assertEquals("Truck", other.name);
		shadowOf(main).receiveResult(edit.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
		// After the result is handled, the singleton's configuration carries the new name.
		assertEquals("Truck", Singleton.getInstance().getConfig().getDeviceById(other.idDev).name);
		assertEquals("Truck", text(row(main), R.id.device_name));
		assertEquals(main.getString(R.string.device_not_paired), text(row(main), R.id.state_name));
	}

	// J14: delete asks first; a failed call keeps the activity with a message; then the device
	// leaves the server, the configuration and the list
	@Test
	public void deletingAsksThenTheDeviceLeavesServerConfigurationAndList() throws Exception {
		twoDevices(false);
		MainActivity main = startMain();
		row(main).performClick();
		row(main).findViewById(R.id.edit_device).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		DeviceEditActivity activity = Robolectric.buildActivity(DeviceEditActivity.class, edit.intent).setup().get();
		// The edit screen shows the name given at pairing.
		assertEquals("Van", text(activity.findViewById(android.R.id.content), R.id.device_name));

		setOnline(false);
		shadowOf(activity).clickMenuItem(R.id.delete_device);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// An offline delete leaves the activity open and shows a message.
		assertEquals(activity.getString(R.string.cannot_communicate_with_server), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		setOnline(true);
		shadowOf(activity).clickMenuItem(R.id.delete_device);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The server no longer lists the device; the result then removes it from the configuration
		// and the list.
		assertFalse(org.dto.devices.contains(other));
		shadowOf(main).receiveResult(edit.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
		assertNull(Singleton.getInstance().getConfig().getDeviceById(other.idDev));
		assertEquals(0, ((RecyclerView) main.findViewById(R.id.vehicle_list)).getChildCount());
	}

	private void click(MapActivity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		// Idles after the click so the camera change posted to the main looper is applied before
		// the next assertion.
		idle();
	}

	private GoogleMap map(MapActivity activity) {
		// A one-element array lets the anonymous callback hand back the map, since it can only
		// capture effectively final variables.
		final GoogleMap[] map = new GoogleMap[1];
		((MapView) activity.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		// Runs the posted onMapReady callback before the array is read.
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}
}

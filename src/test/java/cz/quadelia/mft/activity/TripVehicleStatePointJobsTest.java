/*
 * Drives the trips, vehicles, states and points screens end to end against the stub server,
 * checking both the rows shown and what the server then holds. Each test pairs a fresh
 * organization, posts any data it needs straight to the API, and then opens MainActivity so it
 * downloads the configuration before the wanted screen is picked from its menu. AsyncTask work is
 * parked on a paused executor, and settle() alternates between it and the main looper until both
 * are quiet. Editor screens are built from the intent the list started, parcelled as Android would
 * deliver it, and their result is handed back to the list by hand. Offline runs and server
 * refusals are checked to leave the server data and the rows unchanged.
 */
package cz.quadelia.mft.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.PointDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.dto.VehicleDto;
import cz.quadelia.mft.service.PointIntentService;
import cz.quadelia.mft.service.configuration.DownloadConfigurationIntentService;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;
import cz.quadelia.mft.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/**
 * J8-J11: the trips, vehicles, states and points screens, opened from MainActivity's menu and driven
 * against the stub server.
 */
public class TripVehicleStatePointJobsTest extends ServerTestBase {

	/** Holds the AsyncTasks' background work until settle() runs it (paused looper mode runs them on real threads). */
	private final PausedExecutorService background = new PausedExecutorService();

	/**
	 * The first organization of the server, set by pairDevice(); tests read its trips, vehicles,
	 * points and states to see what the app saved.
	 */
	private StubServer.Organization org;

	@Before
	public void pairDevice() {
		// The executor is swapped in before any activity exists, so every AsyncTask started later
		// queues on it and runs only inside settle().
		ShadowPausedAsyncTask.overrideExecutor(background);
		pairNewOrganization(777000200L);
		// pairNewOrganization creates the organization, so index 0 is the one this device is
		// paired to.
		org = server.getOrganizations().get(0);
	}

	/** Runs the AsyncTasks' background work, then what it posted to the main looper. */
	private void settle() {
		// Idling first delivers whatever is already posted; a background pass that ran any task
		// may have posted more results or started new tasks, so the loop repeats until a pass
		// after an idle finds nothing to run.
		do {
			shadowOf(getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** Sends a DTO to the server's API as this device. */
	private void post(String path, Object dto) throws Exception {
		// Dates are serialized with the app's UTC adapter so the server reads them as the app
		// would send them; the org id, device id and key come from the prefs written by pairing.
		NetworkHelper.post("https://x.example/mobileservices/prod/api/" + path,
				new GsonBuilder().registerTypeAdapter(Date.class, new JsonUTCDateAdapter()).create().toJson(dto),
				prefs.getString("pref_org_id", null), prefs.getLong("pref_device_id", 0), prefs.getString("pref_security_key", null));
	}

	/** Opens MainActivity, lets it download the configuration and picks the menu item; the screen it starts, shown. */
	private <T extends Activity> T open(int menuItem, Class<T> screen) {
		// MainActivity binds to this service when set up, so the binding must be served before the
		// activity is built.
		serveBinding(SituationDownloadingManagerService.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The configuration download must finish before the menu is used, because the screens read
		// the configuration, for example its vehicles and states.
		runService(DownloadConfigurationIntentService.class, startedService(DownloadConfigurationIntentService.class));
		settle();
		shadowOf(main).clickMenuItem(menuItem);
		// getNextStartedActivity consumes the intent, so the assertion checks that this menu item
		// started this screen and no other.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// The screen's own load runs as an AsyncTask, so its rows exist only after this settle.
		settle();
		return activity;
	}

	/** The intent that last started this service. */
	private Intent startedService(Class<?> service) {
		Intent intent;
		do {
			// Intents of other services are taken off the queue and dropped on the way; once the
			// queue is empty getNextStartedService gives null and the loop throws.
			intent = shadowOf(app).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** The intent as the other side gets it from Android: written to a parcel and read back. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The position is rewound so the read starts where the write began.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without a class loader the bundle could not rebuild the app's DTO types stored as
		// extras.
		copy.setExtrasClassLoader(TripDto.class.getClassLoader());
		return copy;
	}

	/** The activity that this one started last, created and shown. */
	private <T extends Activity> T started(Activity from, Class<T> screen) {
		// peek leaves the intent queued, so returnResult can later take it with
		// getNextStartedActivity and match the result to the request.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The intent is parcelled so the editor gets copies of the DTOs rather than the list's own
		// objects, as a real screen would.
		return Robolectric.buildActivity(screen, parcelled(intent)).setup().get();
	}

	/** Hands the finished editor's result back to the list that started it. */
	private void returnResult(Activity list, Activity editor) {
		// The editor's result intent is parcelled too, so the list reads the saved DTO as a fresh
		// copy.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), shadowOf(editor).getResultCode(),
				parcelled(shadowOf(editor).getResultIntent()));
		// The list reloads or saves in the background after a result, so the rows and server data
		// are only current after this.
		settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a button of the dialog shown last and lets what it starts run. */
	private void clickDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// The button may start a background save or delete, which settle lets finish.
		settle();
	}

	@Test
	public void tripIsListedRenamedAndDeleted() throws Exception {
		// The vehicle is posted first, so the trip below can refer to its server id.
		VehicleDto van = new VehicleDto();
		van.name = "Van 1";
		post("vehicle", van);
		TripDto trip = new TripDto();
		trip.startTime = new Date();
		// 3600000 ms is one hour, so the trip ends an hour after it starts.
		trip.endTime = new Date(trip.startTime.getTime() + 3600000);
		trip.name = "Morning";
		trip.type = 0;
		// 12500 is shown as 12.5 km: the assertion below expects metres divided by 1000 with one
		// decimal.
		trip.businessDistance = 12500;
		trip.idVeh = org.vehicles.get(0).idVeh;
		post("trip", trip);

		TripListActivity list = open(R.id.menu_trips, TripListActivity.class);
		RecyclerView rows = list.findViewById(R.id.trip_list_view);
		assertEquals(1, rows.getAdapter().getItemCount());
		assertEquals("Morning", text(rows.getChildAt(0), R.id.tripName));
		// The distance row shows the metric unit because imperial units are not switched on in
		// this test.
		assertEquals("12.5 " + list.getString(R.string.kilometers), text(rows.getChildAt(0), R.id.tripDistance));
		assertEquals("Van 1", text(rows.getChildAt(0), R.id.tripVehicle));

		rows.getChildAt(0).performClick();
		TripEditActivity edit = started(list, TripEditActivity.class);
		((TextView) edit.findViewById(R.id.tripName)).setText("Renamed");
		shadowOf(edit).clickMenuItem(R.id.save_trip);
		returnResult(list, edit);
		assertEquals("Renamed", org.trips.get(0).name);
		// The vehicle id must survive the rename, so the edit keeps fields the form did not
		// change.
		assertEquals(trip.idVeh, org.trips.get(0).idVeh);
		assertEquals("Renamed", text(rows.getChildAt(0), R.id.tripName));

		rows.getChildAt(0).performClick();
		edit = started(list, TripEditActivity.class);
		// Delete returns to the list first, and the list asks for confirmation, so the positive
		// button is pressed only after the result has been handed back.
		shadowOf(edit).clickMenuItem(R.id.delete_trip);
		returnResult(list, edit);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(org.trips.isEmpty());
		assertEquals(0, rows.getAdapter().getItemCount());

		// a trip without an id shows an empty form, which saves
		edit = Robolectric.buildActivity(TripEditActivity.class,
				new Intent(app, TripEditActivity.class).putExtra(TripEditActivity.TRIP_OBJECT, new TripDto())).setup().get();
		shadowOf(edit).clickMenuItem(R.id.save_trip);
		// The id-less trip is never posted, so this checks only that the editor finishes with
		// RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	@Config(qualifiers = "ar")
	public void tripsLoadWhereTheLocaleWritesOtherDigits() throws Exception {
		postTrip("Today", System.currentTimeMillis());
		RecyclerView rows = open(R.id.menu_trips, TripListActivity.class).findViewById(R.id.trip_list_view);
		// If the trip list failed to load under this locale the adapter may still be null; the
		// check turns that into a failed count of 0 instead of a NullPointerException.
		assertEquals(1, rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount());
	}

	@Test
	public void rotatingTheLoadingTripListLeavesNoDialogBehind() {
		// Opening through the menu first loads the configuration; the second list below is built
		// without settle, so its load is still queued and its progress dialog is showing.
		open(R.id.menu_trips, TripListActivity.class);
		ActivityController<TripListActivity> list = Robolectric.buildActivity(TripListActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Recreation tears down the old activity; the test requires that its progress dialog is
		// dismissed then.
		list.recreate();
		assertFalse(progress.isShowing());
	}

	@Test
	public void van2IsAddedMadeDefaultAndDeleted() {
		VehicleListActivity list = open(R.id.menu_vehicles, VehicleListActivity.class);
		RecyclerView rows = list.findViewById(R.id.vehicles_list_view);
		shadowOf(list).clickMenuItem(R.id.new_vehicle);
		VehicleEditActivity edit = started(list, VehicleEditActivity.class);
		((TextView) edit.findViewById(R.id.vehicle_name)).setText("Van 2");
		shadowOf(edit).clickMenuItem(R.id.save_vehicle);
		returnResult(list, edit);
		assertEquals("Van 2", org.vehicles.get(0).name);
		assertEquals("Van 2", text(rows.getChildAt(0), R.id.vehicle_name));
		// A new vehicle is not the default, so the marker is hidden but still takes its space.
		assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.default_vehicle).getVisibility());

		rows.getChildAt(0).performClick();
		edit = started(list, VehicleEditActivity.class);
		((Switch) edit.findViewById(R.id.vehicle_default)).setChecked(true);
		shadowOf(edit).clickMenuItem(R.id.save_vehicle);
		returnResult(list, edit);
		long id = org.vehicles.get(0).idVeh;
		// Making the vehicle default stores its server id in prefs, and the row then shows the
		// marker.
		assertEquals(id, prefs.getLong("pref_default_vehicle_id", -1));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.default_vehicle).getVisibility());

		rows.getChildAt(0).performClick();
		edit = started(list, VehicleEditActivity.class);
		shadowOf(edit).clickMenuItem(R.id.delete_vehicle);
		returnResult(list, edit);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(org.vehicles.isEmpty());
		assertEquals(0, rows.getAdapter().getItemCount());
		// Deletion must also drop the vehicle from the cached configuration, not only from the
		// list and the server.
		assertTrue(Singleton.getInstance().getConfig().vehicles.isEmpty());
	}

	@Test
	public void stateIsAddedWithAPickedColourRenamedAndDeleted() {
		StateListActivity list = open(R.id.menu_states, StateListActivity.class);
		RecyclerView rows = list.findViewById(R.id.states_list_view);
		// The new state is appended after the existing ones, so its index on the server and in the
		// list is the old size.
		int before = org.dto.states.size();
		shadowOf(list).clickMenuItem(R.id.new_state);
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.state_name)).setText("Loading");
		dialog.findViewById(R.id.state_color).performClick();
		settle();
		ViewGroup swatches = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		// The colour picker nests its swatches; the walk follows first children down until the
		// GridLayout that holds them.
		while (!(swatches instanceof GridLayout)) {
			swatches = (ViewGroup) swatches.getChildAt(0);
		}
		swatches.getChildAt(7).performClick();
		settle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		StateDto saved = org.dto.states.get(before);
		assertEquals("Loading", saved.name);
		// The picked swatch is saved both as a hex string and, in type, as an int; the expected
		// int is the same colour with alpha FF.
		assertEquals("#4CAF50", saved.color);
		assertEquals(0xFF4CAF50, (int) saved.type);
		View row = rows.getChildAt(before);
		assertEquals("Loading", text(row, R.id.state_name));
		// The row paints its colour box with a ColorDrawable of the saved colour.
		assertEquals(0xFF4CAF50, ((ColorDrawable) row.findViewById(R.id.current_state_color).getBackground()).getColor());

		row.performClick();
		settle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.state_name)).setText("Unloading");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Unloading", org.dto.states.get(before).name);
		assertEquals("Unloading", text(rows.getChildAt(before), R.id.state_name));

		// the screen turns while the dialog is open: the recreated dialog still edits this state
		ActivityController<StateListActivity> turned = Robolectric.buildActivity(StateListActivity.class, list.getIntent()).setup();
		((RecyclerView) turned.get().findViewById(R.id.states_list_view)).getChildAt(before).performClick();
		settle();
		turned.recreate();
		settle();
		// After recreation the latest dialog is the rebuilt one, and saving it must still write to
		// the state at index before.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.state_name)).setText("Parked");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Parked", org.dto.states.get(before).name);

		// The first list's rows are used again; the neutral button of the edit dialog deletes the
		// state.
		rows.getChildAt(before).performClick();
		settle();
		clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
		// With the state gone, the server and the list are back to their counts from before the
		// test added one.
		assertEquals(before, org.dto.states.size());
		assertEquals(before, rows.getAdapter().getItemCount());
	}

	@Test
	public void pointIsDeletedOnTheServerAndShownOnTheMap() throws Exception {
		String color = org.dto.states.get(0).color;
		post("point", new PointDto(null, "Depot", 0, color, 50.1, 14.4));
		post("point", new PointDto(null, "Bakery", 0, color, 49.5, 16.25));
		PointListActivity list = open(R.id.menu_points, PointListActivity.class);
		RecyclerView rows = list.findViewById(R.id.point_list_view);
		// Bakery was posted second but is expected in the first row.
		assertEquals("Bakery", text(rows.getChildAt(0), R.id.point_name));
		assertEquals(org.dto.states.get(0).name, text(rows.getChildAt(0), R.id.point_state));
		// The latitude is shown with five decimals, so 49.5 appears as 49.50000.
		assertEquals("49.50000", text(rows.getChildAt(0), R.id.point_lat));
		assertEquals("Depot", text(rows.getChildAt(1), R.id.point_name));

		// The delete action sits in the row's tools, which must be opened first.
		rows.getChildAt(1).findViewById(R.id.point_tools_button).performClick();
		rows.getChildAt(1).findViewById(R.id.point_delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming starts PointIntentService; it is run here with its intent parcelled, as
		// Android would hand it over.
		runService(PointIntentService.class, parcelled(startedService(PointIntentService.class)));
		settle();
		assertEquals(1, org.points.size());
		assertEquals("Bakery", org.points.get(0).name);
		assertEquals(1, rows.getAdapter().getItemCount());
		// A successful delete adds a log entry, expected at the head of the log list.
		assertEquals(list.getString(R.string.poi_deleted), Singleton.getInstance().getLogList().get(0).getLogText());

		rows.getChildAt(0).findViewById(R.id.point_on_map).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// Show on map passes the point's server id so the map can zoom to it.
		assertEquals(org.points.get(0).idPoi.longValue(), map.getLongExtra("cz.quadelia.mft.ZOOM_TO_POINT_ID", 0));
		shadowOf(list).clickMenuItem(R.id.new_point);
		// New point opens the map too, flagged to add a point rather than zoom.
		assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("cz.quadelia.mft.NEW_POINT_EVENT", false));
	}

	private void postTrip(String name, long start) throws Exception {
		TripDto trip = new TripDto();
		trip.startTime = new Date(start);
		trip.name = name;
		// 16093 metres is shown as 10.0 miles when imperial units are on, as the test below
		// expects.
		trip.businessDistance = 16093;
		post("trip", trip);
	}

	private void goOffline() {
		// With no active network the app's connectivity check finds no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void tripsSinceTheFirstOfTheMonthThenSinceThePickedDateInMiles() throws Exception {
		long now = System.currentTimeMillis();
		// Forty days back always falls before the first of the current month, so this trip is
		// never listed by default; 86400000 ms is one day.
		postTrip("Old", now - 40L * 86400000);
		postTrip("Today", now);
		postTrip("Later", now + 3 * 86400000);
		prefs.edit().putBoolean("pref_use_imperial_units", true).commit();
		TripListActivity list = open(R.id.menu_trips, TripListActivity.class);
		RecyclerView rows = list.findViewById(R.id.trip_list_view);
		// The default list starts at the first of the month, so Today and Later show and Old does
		// not.
		assertEquals(2, rows.getAdapter().getItemCount());
		assertEquals("Today", text(rows.getChildAt(0), R.id.tripName));
		assertEquals("10.0 " + list.getString(R.string.miles), text(rows.getChildAt(0), R.id.tripDistance));

		list.findViewById(R.id.tripsFromDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar later = Calendar.getInstance();
		later.setTimeInMillis(now + 2 * 86400000);
		// Picking two days ahead as the start date leaves only Later, three days ahead.
		picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(1, rows.getAdapter().getItemCount());
		assertEquals("Later", text(rows.getChildAt(0), R.id.tripName));
	}

	@Test
	public void offlineATripIsNeitherSavedNorDeleted() throws Exception {
		postTrip("Morning", System.currentTimeMillis());
		TripListActivity list = open(R.id.menu_trips, TripListActivity.class);
		RecyclerView rows = list.findViewById(R.id.trip_list_view);
		goOffline();
		rows.getChildAt(0).performClick();
		TripEditActivity edit = started(list, TripEditActivity.class);
		((TextView) edit.findViewById(R.id.tripName)).setText("Renamed");
		shadowOf(edit).clickMenuItem(R.id.save_trip);
		// The result still goes back to the list, which tries to save and fails for want of a
		// network.
		returnResult(list, edit);
		rows.getChildAt(0).performClick();
		edit = started(list, TripEditActivity.class);
		shadowOf(edit).clickMenuItem(R.id.delete_trip);
		returnResult(list, edit);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Neither the rename nor the delete reached the server, and the row still shows the old
		// name.
		assertEquals("Morning", org.trips.get(0).name);
		assertEquals("Morning", text(rows.getChildAt(0), R.id.tripName));
	}

	@Test
	public void vehicleNeedsAnIdentificationAndOfflineIsNotSaved() {
		VehicleListActivity list = open(R.id.menu_vehicles, VehicleListActivity.class);
		shadowOf(list).clickMenuItem(R.id.new_vehicle);
		VehicleEditActivity edit = started(list, VehicleEditActivity.class);
		// A vehicle with no identification is refused with an alert, and the editor stays open.
		shadowOf(edit).clickMenuItem(R.id.save_vehicle);
		assertEquals(edit.getString(R.string.vehicle_identification_required),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(edit.isFinishing());

		((TextView) edit.findViewById(R.id.number_plate)).setText("1A2 3456");
		goOffline();
		shadowOf(edit).clickMenuItem(R.id.save_vehicle);
		// With a number plate the editor finishes, and the list's save fails offline with a toast.
		returnResult(list, edit);
		assertEquals(list.getString(R.string.cannot_communicate_with_server), ShadowToast.getTextOfLatestToast());
		assertTrue(org.vehicles.isEmpty());
		assertEquals(0, ((RecyclerView) list.findViewById(R.id.vehicles_list_view)).getAdapter().getItemCount());
	}

	@Test
	public void pointDeleteTheServerRefusesShowsTheFailure() throws Exception {
		post("point", new PointDto(null, "Depot", 0, org.dto.states.get(0).color, 50.1, 14.4));
		PointListActivity list = open(R.id.menu_points, PointListActivity.class);
		RecyclerView rows = list.findViewById(R.id.point_list_view);
		// The point is removed on the server behind the app's back, so the delete the app asks for
		// is refused.
		org.points.clear();
		rows.getChildAt(0).findViewById(R.id.point_tools_button).performClick();
		rows.getChildAt(0).findViewById(R.id.point_delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		runService(PointIntentService.class, parcelled(startedService(PointIntentService.class)));
		settle();
		assertEquals(list.getString(R.string.cannot_perform_operation), ShadowToast.getTextOfLatestToast());
		// A refused delete keeps the point in the list.
		assertEquals(1, rows.getAdapter().getItemCount());
	}
}

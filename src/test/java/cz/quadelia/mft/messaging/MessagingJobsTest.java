/*
 * Covers the FCM paths: messages typed in the main activity reaching the stub FCM endpoint,
 * messages arriving through MsgReceivingService becoming notifications, and a refreshed token
 * being stored on the server and subscribed to the organization's topic. Outgoing messages are
 * read with fcm, which waits for them and pins the exact count. Incoming ones are made by deliver,
 * which returns the notification posted or null. Each test pairs its own organization first.
 */
package cz.quadelia.mft.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.activity.MainActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.service.FCM.MsgInstanceIdService;
import cz.quadelia.mft.service.FCM.MsgReceivingService;
import cz.quadelia.mft.service.configuration.ConfigurationJsonConverter;
import cz.quadelia.mft.service.localization.ForegroundLocalizationService;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class MessagingJobsTest extends ServerTestBase {

	/**
	 * Serves the binding before setup so that the main activity can connect to
	 * SituationDownloadingManagerService.
	 */
	private ActivityController<MainActivity> launchMain() {
		serveBinding(SituationDownloadingManagerService.class);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private void typeAndSend(String text) {
		// The latest dialog must be an AlertDialog holding R.id.message_text; the positive button
		// sends what was typed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.message_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The count-th message the FCM endpoint received, once it is there. */
	private JsonObject fcm(int count) throws InterruptedException {
		// Waits until count messages have arrived, then asserts exactly count so that an extra
		// send fails; returns the last one.
		await(() -> server.getFcmMessages().size() >= count);
		assertEquals(count, server.getFcmMessages().size());
		return server.getFcmMessages().get(count - 1);
	}

	/** FCM's part: a message with this data reaches the app's messaging service. */
	private Notification deliver(String type, long fromDevice, String message) {
		// The data FCM would carry: the sender is always named Boss, and the message key is left
		// out when message is null.
		Map<String, String> data = new HashMap<>();
		data.put("type", type);
		data.put("device_id", String.valueOf(fromDevice));
		data.put("device_name", "Boss");
		if (message != null) {
			data.put("message", message);
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notifications so that slot 0 holds only what this delivery posts, or
		// nothing, which yields null.
		manager.cancelAll();
		Robolectric.buildService(MsgReceivingService.class).create().get().onMessageReceived(new RemoteMessage("fcm", data, null));
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void messageTypedForAllReachesTheFcmEndpointOfTheOrganizationsTopic() throws Exception {
		PairingDto pairing = pairNewOrganization(777000201L);
		MainActivity activity = launchMain().get();

		// Sending to all should reach the organization's topic as an organizational message.
		shadowOf(activity).clickMenuItem(R.id.menu_message_to_all);
		typeAndSend("Lunch at noon");

		JsonObject sent = fcm(1);
		assertEquals("/topics/" + pairing.idOrg, sent.get("to").getAsString());
		JsonObject data = sent.getAsJsonObject("data");
		assertEquals("ORGANIZATIONAL_MESSAGE", data.get("type").getAsString());
		assertEquals("Lunch at noon", data.get("message").getAsString());
		assertEquals(pairing.idDev.longValue(), data.get("device_id").getAsLong());
		// The device name expected is built from the number passed to pairNewOrganization.
		assertEquals("Phone 777000201", data.get("device_name").getAsString());
		assertEquals(app.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deliveredLocationRequestIsShownAndMakesTheDeviceSendItsPosition() throws Exception {
		PairingDto pairing = pairNewOrganization(777000202L);
		// Permissions, an enabled GPS provider and a cached fix let the service started by the
		// request send a position at once.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.08);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ActivityController<MainActivity> main = launchMain();
		// Forgets services started during launch so that getNextStartedService below returns the
		// one the location request starts.
		shadowOf(app).clearStartedServices();

		Notification notification = deliver("LOCATION_REQUEST", 5L, null);
		// Opening the notification: its saved intent reaches the running main activity as a new
		// intent.
		main.newIntent(shadowOf(notification.contentIntent).getSavedIntent());

		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Boss " + app.getString(R.string.your_location_requested),
				((TextView) shown.findViewById(android.R.id.message)).getText().toString());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ForegroundLocalizationService.class.getName(), start.getComponent().getClassName());
		// Runs the service that the request started, so that the situation is sent.
		Robolectric.buildService(ForegroundLocalizationService.class, start).create().startCommand(0, 1);

		await(() -> !server.getSituations().isEmpty());
		SituationDto sent = server.getSituations().get(0);
		assertEquals(pairing.idDev.intValue(), sent.getIdDevice());
		assertEquals(50.08, sent.getLat(), 0.001);
		// With no state chosen, the situation carries the first configured state.
		assertEquals(Singleton.getInstance().getConfig().states.get(0).idSta.intValue(), sent.getIdStatus());
	}

	@Test
	public void notificationsFollowTheSenderAndTheStatePreference() {
		PairingDto pairing = pairNewOrganization(777000203L);
		// Loads the stored configuration so that the receiving service can tell the device's own
		// messages from others'.
		Singleton.getInstance().setConfig(ConfigurationJsonConverter.convert(prefs.getString("pref_config", null)).data);
		long me = pairing.idDev;

		Notification direct = deliver("MESSAGE", 5L, "Call me");
		assertEquals("Boss", direct.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Call me", direct.extras.getString(Notification.EXTRA_TEXT));
		Intent opened = shadowOf(direct.contentIntent).getSavedIntent();
		assertEquals("MESSAGE", opened.getStringExtra("type"));
		assertEquals(5L, opened.getLongExtra("device_id", 0));
		assertEquals("Call me", opened.getStringExtra("message"));

		// own messages: direct ones and location requests are shown, the others are not
		assertTrue(deliver("MESSAGE", me, "Note to self") != null);
		assertTrue(deliver("LOCATION_REQUEST", me, null) != null);
		assertNull(deliver("ORGANIZATIONAL_MESSAGE", me, "Hello all"));
		assertNull(deliver("STATE", me, "Driving"));
		assertTrue(deliver("ORGANIZATIONAL_MESSAGE", 5L, "Hello all") != null);
		// An organizational message with no text posts nothing.
		assertNull(deliver("ORGANIZATIONAL_MESSAGE", 5L, null));

		assertEquals("Driving", deliver("STATE", 5L, "Driving").extras.getString(Notification.EXTRA_TEXT));
		// commit writes at once, so the next delivery already sees state notifications turned off.
		prefs.edit().putBoolean("pref_enable_state_notifications", false).commit();
		assertNull(deliver("STATE", 5L, "Driving"));
		// a configuration that has no device of its own yet
		Singleton.getInstance().setConfig(new ConfigurationDto("Acme", null, null, null, null, null, null));
		assertTrue(deliver("ORGANIZATIONAL_MESSAGE", 5L, "Hello all") != null);
	}

	@Test
	public void refreshedTokenIsStoredSubscribesToTheTopicAndReachesTheOtherDevices() throws Exception {
		// Topics are cleared again after pairing and launch, so a topic seen afterwards can only
		// come from this token refresh.
		FirebaseMessaging.getInstance().getTopics().clear();
		PairingDto pairing = pairNewOrganization(777000204L);
		MainActivity activity = launchMain().get();
		FirebaseMessaging.getInstance().getTopics().clear();

		Robolectric.buildService(MsgInstanceIdService.class).create().get().onTokenRefresh();

		await(() -> FirebaseMessaging.getInstance().getTopics().contains(pairing.idOrg));
		String token = FirebaseInstanceId.getInstance().getToken();
		// The configuration the server now serves must list the new token for this device.
		assertEquals(token, ConfigurationJsonConverter.convert(downloadConfiguration()).data.getDeviceById(pairing.idDev).msgToken);

		// another device, given this token in its configuration, messages this one directly
		Singleton.getInstance().setConfig(ConfigurationJsonConverter.convert(downloadConfiguration()).data);
		// The row carries only the organization and device ids; the messages below are addressed
		// by the token from the configuration just loaded.
		DownloadSituationDto row = new DownloadSituationDto(pairing.idOrg, pairing.idDev, null, null, null, null, null, null, null, null, null, null);
		activity.onSituationDeviceMessage(row);
		// An empty text only shows the fill-message toast and sends nothing.
		typeAndSend("");
		idle();
		assertEquals(app.getString(R.string.fill_message), ShadowToast.getTextOfLatestToast());
		assertTrue(server.getFcmMessages().isEmpty());
		activity.onSituationDeviceMessage(row);
		typeAndSend("Where are you?");
		// A direct message goes to the device's token, not to a topic.
		assertEquals(token, fcm(1).get("to").getAsString());
		assertEquals("MESSAGE", fcm(1).getAsJsonObject("data").get("type").getAsString());

		activity.onLocationRequestMessage(row);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(token, fcm(2).get("to").getAsString());
		assertEquals("LOCATION_REQUEST", fcm(2).getAsJsonObject("data").get("type").getAsString());

		// a token the server refuses (wrong key) subscribes to nothing
		FirebaseMessaging.getInstance().getTopics().clear();
		prefs.edit().putString("pref_security_key", "00000000-0000-0000-0000-000000000000").commit();
		Robolectric.buildService(MsgInstanceIdService.class).create().get().onTokenRefresh();
		// Idling lets the refused refresh finish before the topic check.
		idle();
		assertFalse(FirebaseMessaging.getInstance().getTopics().contains(pairing.idOrg));
	}
}

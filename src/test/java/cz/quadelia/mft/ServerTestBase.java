package cz.quadelia.mft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.service.configuration.DownloadConfigurationIntentService;
import cz.quadelia.mft.service.welcomedialog.DevicePairingIntentService;
import cz.quadelia.mft.service.welcomedialog.DevicePairingJsonConverter;
import cz.quadelia.mft.service.welcomedialog.NewOrganizationIntentService;
import cz.quadelia.mft.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub server on free 127.0.0.1 ports, points the app at it (mft.server, mft.relay) and
 * does the host's part: running a started IntentService and reading the broadcasts it sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected StubServer server;
	protected Application app;
	protected SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0, 0);
		server.start();
		System.setProperty("mft.server", server.getServerUrl());
		System.setProperty("mft.relay", server.getRelayUri());
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Singleton.getInstance().setConfig(null);
		Singleton.getInstance().setCurrentTrip(null);
		Singleton.getInstance().getLogList().clear();
		Singleton.getInstance().getSituations().clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs a started IntentService with its intent, as Android would. */
	protected void runService(Class<? extends IntentService> service, Intent intent) {
		Robolectric.buildIntentService(service, intent.setClass(app, service)).create().handleIntent();
	}

	/** Does the host's part of bindService: the service is created and its binder handed to whoever binds it. */
	protected <T extends Service> T serveBinding(Class<T> service) {
		T created = Robolectric.buildService(service, new Intent(app, service)).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), created.onBind(new Intent(app, service)));
		return created;
	}

	/** The JSON extra of the last broadcast sent with this action, or null. */
	protected String lastBroadcastExtra(String action, String extra) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (action.equals(intents.get(i).getAction())) {
				return intents.get(i).getStringExtra(extra);
			}
		}
		return null;
	}

	/** Lets the main looper run what was posted to it, and waits for background work to post. */
	protected void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Idles the main looper until the condition holds (background tasks and datagrams arrive on their own), for ten seconds at most. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Creates an organization and pairs this device with it through the app's own services, stores
	 * the pairing as the wizard does and the configuration as MainActivity does.
	 */
	protected PairingDto pairNewOrganization(long number) {
		runService(NewOrganizationIntentService.class, new Intent()
				.putExtra("cz.quadelia.mft.EXTRA_ORG_NAME", "Acme")
				.putExtra("cz.quadelia.mft.EXTRA_COUNTRY_CODE", "CZ")
				.putExtra("cz.quadelia.mft.EXTRA_USER_NAME", "boss" + number + "@acme.test")
				.putExtra("cz.quadelia.mft.EXTRA_USER_PASSWORD", "secret1")
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", "Phone " + number)
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", number));
		String key = server.getOrganizations().get(server.getOrganizations().size() - 1).dto.acceptanceKey;
		return pair(key, number);
	}

	/** Pairs this device with an acceptance key and stores the pairing and configuration. */
	protected PairingDto pair(String acceptanceKey, long number) {
		runService(DevicePairingIntentService.class, new Intent()
				.putExtra("cz.quadelia.mft.EXTRA_ACCEPTANCE_KEY", acceptanceKey)
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", "Phone " + number)
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", number));
		PairingDto pairing = DevicePairingJsonConverter.convert(lastBroadcastExtra(
				"cz.quadelia.mft.DevicePairingBroadcastReceiver.PAIRING_FINISHED", "cz.quadelia.mft.EXTRA_PAIRING_JSON")).data;
		prefs.edit().putLong("pref_device_id", pairing.idDev).putString("pref_org_id", pairing.idOrg)
				.putString("pref_security_key", pairing.securityKey.toString()).commit();
		prefs.edit().putString("pref_config", downloadConfiguration()).commit();
		return pairing;
	}

	/** The configuration JSON that DownloadConfigurationIntentService delivers for the stored pairing. */
	protected String downloadConfiguration() {
		runService(DownloadConfigurationIntentService.class, new Intent()
				.putExtra("pref_org_id", prefs.getString("pref_org_id", null))
				.putExtra("pref_device_id", prefs.getLong("pref_device_id", 0L)));
		return lastBroadcastExtra("cz.quadelia.mft.configuration.DOWNLOADED", "cz.quadelia.mft.EXTRA_CONFIGURATIN_JSON");
	}
}

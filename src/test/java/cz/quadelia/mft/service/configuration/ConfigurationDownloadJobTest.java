/*
 * Tests the configuration download that the main activity starts on launch.
 * DownloadConfigurationIntentService fetches the configuration from the stub server and broadcasts
 * the JSON, which the app stores in preferences and in the Singleton. With the pairing's key, the
 * stored JSON, organization name, device id and states match the server. With a key the server
 * does not know, the broadcast carries status 401 and nothing is stored.
 */
package cz.quadelia.mft.service.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.activity.MainActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;
import cz.quadelia.mft.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class ConfigurationDownloadJobTest extends ServerTestBase {

	/** Launches MainActivity on the stored pairing, runs the download it starts and delivers its broadcast. */
	private void launchAndDownload() throws InterruptedException {
		// Removing both the stored and the in-memory configuration first means that whatever the
		// assertions see comes from this download alone.
		prefs.edit().remove("pref_config").commit();
		Singleton.getInstance().setConfig(null);
		serveBinding(SituationDownloadingManagerService.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(activity).getNextStartedService();
		// The launch must start DownloadConfigurationIntentService as its next service; running it
		// and idling delivers its broadcast to the activity.
		assertEquals(DownloadConfigurationIntentService.class.getName(), started.getComponent().getClassName());
		runService(DownloadConfigurationIntentService.class, started);
		idle();
	}

	@Test
	public void mainActivityStoresTheDownloadedConfiguration() throws InterruptedException {
		pairNewOrganization(777000222L);

		launchAndDownload();

		String json = lastBroadcastExtra("cz.quadelia.mft.configuration.DOWNLOADED", "cz.quadelia.mft.EXTRA_CONFIGURATIN_JSON");
		// The preference must hold exactly the broadcast JSON.
		assertEquals(json, prefs.getString("pref_config", null));
		StubServer.Organization org = server.getOrganizations().get(0);
		assertEquals("Acme", Singleton.getInstance().getConfig().organizationName);
		assertEquals(prefs.getLong("pref_device_id", 0L), (long) Singleton.getInstance().getConfig().device.idDev);
		assertFalse(org.dto.states.isEmpty());
		assertEquals(org.dto.states.size(), Singleton.getInstance().getConfig().states.size());
		// Same states, in the same order, with matching ids and names.
		for (int i = 0; i < org.dto.states.size(); i++) {
			StateDto state = Singleton.getInstance().getConfig().states.get(i);
			assertEquals(org.dto.states.get(i).idSta, state.idSta);
			assertEquals(org.dto.states.get(i).name, state.name);
		}
	}

	@Test
	public void refusedKeyStoresNothing() throws InterruptedException {
		pairNewOrganization(777000333L);
		// A random UUID matches no device's key, so the server refuses the download.
		prefs.edit().putString("pref_security_key", UUID.randomUUID().toString()).commit();

		launchAndDownload();

		String json = lastBroadcastExtra("cz.quadelia.mft.configuration.DOWNLOADED", "cz.quadelia.mft.EXTRA_CONFIGURATIN_JSON");
		// The refusal arrives as status 401 inside the broadcast JSON rather than as a missing
		// broadcast.
		assertEquals(401, ConfigurationJsonConverter.convert(json).status);
		assertFalse(prefs.contains("pref_config"));
		assertNull(Singleton.getInstance().getConfig());
		assertEquals(app.getString(R.string.cannot_communicate_with_server), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * On a fresh install MainActivity starts the welcome wizard. Once the device is paired with an
 * organization on the stub server, it shows the first configured state on its state button and
 * starts a configuration download.
 */
package cz.quadelia.mft.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.service.configuration.DownloadConfigurationIntentService;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void freshInstallStartsTheWelcomeWizard() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeWizardActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void pairedDeviceShowsItsStateAndDownloadsTheConfiguration() {
		pairNewOrganization(777000111L);
		// Clears whatever configuration the pairing services left in the singleton, so the state
		// checked below is one the activity set up itself.
		Singleton.getInstance().setConfig(null);
		// The activity binds this service; without a served binding the bind would get no binder.
		serveBinding(SituationDownloadingManagerService.class);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		String firstState = Singleton.getInstance().getConfig().states.get(0).name;
		assertEquals(firstState, ((TextView) activity.findViewById(R.id.current_state_button)).getText().toString());
		// getNextStartedService takes the oldest queued start, so the configuration download must
		// be the first service MainActivity started.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadConfigurationIntentService.class.getName(), started.getComponent().getClassName());
	}
}

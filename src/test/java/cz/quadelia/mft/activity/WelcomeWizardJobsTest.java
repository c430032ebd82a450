/*
 * Drives the welcome wizard and the services it starts against the stub server: creating a new
 * organization, pairing with an issued acceptance key, field checks, refusals shown as dialogs,
 * and a device that becomes accepted only later. Form input goes into the view of the wizard's
 * current fragment, which is looked up fresh each time because each step swaps the fragment. The
 * wizard starts IntentServices but does not run them; runStartedService takes the next queued one
 * and runs it in the test, so the tests decide how far the flow goes. Results are read from the
 * wizard's result, the prefs pairing writes, and the server's organizations.
 */
package cz.quadelia.mft.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.quadelia.mft.R;
import cz.quadelia.mft.ServerTestBase;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.OrganizationDto;
import cz.quadelia.mft.service.situation.SituationDownloadingManagerService;
import cz.quadelia.mft.service.welcomedialog.NewOrganizationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class WelcomeWizardJobsTest extends ServerTestBase {

	@Test
	public void newOrganizationPairsTheDeviceAndMainActivityLoadsItsConfiguration() throws Exception {
		serveBinding(SituationDownloadingManagerService.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An unpaired MainActivity starts the wizard, and the same intent is later used to hand
		// back the wizard's result.
		Intent wizardIntent = shadowOf(main).getNextStartedActivity();
		WelcomeWizardActivity wizard = Robolectric.buildActivity(WelcomeWizardActivity.class, wizardIntent).setup().get();
		click(wizard, R.id.new_organization);
		submitOrganization(wizard, "Acme", "boss@acme.test", "secret1", "CZ");
		submitDevice(wizard, "777000111", "Phone");

		// Each submission starts one IntentService, so the next two queued are run in order.
		runStartedService();
		runStartedService();

		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());
		OrganizationDto org = server.getOrganizations().get(0).dto;
		assertEquals("CZ", org.country);
		// Pairing writes the organization id, device id and a security key into prefs, which later
		// calls use to sign in.
		assertEquals(org.idOrg, prefs.getString("pref_org_id", null));
		assertEquals(org.devices.get(0).idDev.longValue(), prefs.getLong("pref_device_id", 0));
		assertTrue(prefs.contains("pref_security_key"));

		shadowOf(main).receiveResult(wizardIntent, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
		// The result makes MainActivity start the configuration download, which this runs.
		runStartedService();
		ConfigurationDto config = Singleton.getInstance().getConfig();
		assertEquals("Phone", config.device.name);
		assertEquals(app.getString(R.string.default_state_1_name), config.states.get(0).name);
		// A new organization comes with four default states, the first named by the app's
		// resource.
		assertEquals(4, config.states.size());
	}

	@Test
	public void pairingWithAnIssuedKeyPairsTheDevice() throws Exception {
		String key = createOrganization("boss@acme.test", 777000111L);
		WelcomeWizardActivity wizard = openPairingForm();

		submitPairing(wizard, key, "777000111", "Phone");
		runStartedService();

		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertEquals(server.getOrganizations().get(0).dto.idOrg, prefs.getString("pref_org_id", null));
		assertTrue(prefs.contains("pref_security_key"));
	}

	@Test
	public void organizationAndDeviceFormsCheckTheirFields() throws Exception {
		createOrganization("boss@acme.test", 777000111L);
		WelcomeWizardActivity wizard = Robolectric.buildActivity(WelcomeWizardActivity.class).setup().get();
		click(wizard, R.id.new_organization);

		// Each bad field gives its own toast, checked one at a time in the order of these
		// submissions.
		submitOrganization(wizard, "", "new@acme.test", "secret1", "CZ");
		assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
		submitOrganization(wizard, "Ac", "new@acme.test", "secret1", "CZ");
		assertEquals(app.getString(R.string.minimal_org_name_len), ShadowToast.getTextOfLatestToast());
		submitOrganization(wizard, "Acme", "new@acme", "secret1", "CZ");
		assertEquals(app.getString(R.string.fix_email), ShadowToast.getTextOfLatestToast());
		submitOrganization(wizard, "Acme", "new@acme.test", "secre", "CZ");
		assertEquals(app.getString(R.string.minimal_password_len), ShadowToast.getTextOfLatestToast());
		// The organization form is still shown, so no bad submission moved the wizard on.
		assertNotNull(form(wizard).findViewById(R.id.org_name));

		submitOrganization(wizard, "Acme", "boss@acme.test", "secret1", "CZ");
		submitDevice(wizard, "12345678901", "Phone");
		assertEquals(app.getString(R.string.phone_number_ten_digits), ShadowToast.getTextOfLatestToast());
		// A rejected phone number starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		submitDevice(wizard, "777000222", "Phone");
		runStartedService();
		// The email is already used by the organization made above, so the server refuses and no
		// second organization is made.
		assertEquals(app.getString(R.string.user_already_exists), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(1, server.getOrganizations().size());
	}

	@Test
	public void unknownKeyAndAlreadyPairedDeviceShowTheirDialogs() throws Exception {
		String key = createOrganization("boss@acme.test", 777000111L);
		// The device is paired and then prefs are cleared, so the app looks unpaired while the
		// server still knows the device.
		pair(key, 777000111L);
		prefs.edit().clear().commit();
		WelcomeWizardActivity wizard = openPairingForm();

		// A number with spaces is refused before any service runs.
		submitPairing(wizard, key, "777 000 111", "Phone");
		assertEquals(app.getString(R.string.set_device_name_number), ShadowToast.getTextOfLatestToast());
		submitPairing(wizard, "NOSUCHKEY", "777000111", "Phone");
		runStartedService();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.non_existing_acceptance_key), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// An unknown key must not be kept after the dialog is closed.
		assertFalse(prefs.contains("pref_acceptance_key"));

		submitPairing(wizard, key, "777000111", "Phone");
		runStartedService();
		assertEquals(app.getString(R.string.cannot_pair_device_already_paired), message((AlertDialog) ShadowDialog.getLatestDialog()));
	}

	@Test
	public void deviceNotYetAcceptedIsCanceledAndARestartedWizardPairsItOnceAccepted() throws Exception {
		String key = createOrganization("boss@acme.test", 777000111L);
		WelcomeWizardActivity wizard = openPairingForm();

		submitPairing(wizard, key, "777000222", "Second");
		runStartedService();

		// A new number under an existing organization is created but not accepted, so the wizard
		// cancels and says so in an extra.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
		assertTrue(shadowOf(wizard).getResultIntent().getBooleanExtra("cz.quadelia.mft.EXTRA_ACCOUNT_CREATED_NOT_ACCEPTED", false));
		assertFalse(prefs.contains("pref_security_key"));

		server.getOrganizations().get(0).dto.devices.get(1).accepted = true;
		WelcomeWizardActivity restarted = Robolectric.buildActivity(WelcomeWizardActivity.class).setup().get();
		// A wizard started with no intent starts a service by itself; once the server has accepted
		// the device, that service pairs it.
		runStartedService();

		assertEquals(Activity.RESULT_OK, shadowOf(restarted).getResultCode());
		assertEquals(server.getOrganizations().get(0).dto.devices.get(1).idDev.longValue(), prefs.getLong("pref_device_id", 0));
		assertTrue(prefs.contains("pref_security_key"));
	}

	/** Creates an organization with one device of this number through the app's service; its acceptance key. */
	private String createOrganization(String email, long number) {
		runService(NewOrganizationIntentService.class, new Intent()
				.putExtra("cz.quadelia.mft.EXTRA_ORG_NAME", "Acme")
				.putExtra("cz.quadelia.mft.EXTRA_COUNTRY_CODE", "CZ")
				.putExtra("cz.quadelia.mft.EXTRA_USER_NAME", email)
				.putExtra("cz.quadelia.mft.EXTRA_USER_PASSWORD", "secret1")
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", "Phone")
				.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", number));
		// Organization 0 is the one just created, because each test starts with an empty server.
		return server.getOrganizations().get(0).dto.acceptanceKey;
	}

	private WelcomeWizardActivity openPairingForm() throws Exception {
		WelcomeWizardActivity wizard = Robolectric.buildActivity(WelcomeWizardActivity.class).setup().get();
		click(wizard, R.id.pair_with_existing);
		return wizard;
	}

	@SuppressWarnings("unchecked")
	private void submitOrganization(WelcomeWizardActivity wizard, String name, String email, String password, String country) throws Exception {
		type(wizard, R.id.org_name, name);
		type(wizard, R.id.user_name, email);
		type(wizard, R.id.password, password);
		Spinner spinner = (Spinner) form(wizard).findViewById(R.id.country);
		// The spinner lists countries by display name in the default locale, so the code is turned
		// into that name to find its position.
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(new Locale("", country).getDisplayCountry()));
		click(wizard, R.id.submit);
	}

	private void submitDevice(WelcomeWizardActivity wizard, String number, String name) throws Exception {
		type(wizard, R.id.device_number, number);
		type(wizard, R.id.device_name, name);
		click(wizard, R.id.submit);
	}

	private void submitPairing(WelcomeWizardActivity wizard, String key, String number, String name) throws Exception {
		type(wizard, R.id.acceptance_key, key);
		type(wizard, R.id.phone_number, number);
		type(wizard, R.id.device_name, name);
		click(wizard, R.id.pairingOk);
	}

	/** The view of the wizard's current step. */
	private View form(WelcomeWizardActivity wizard) {
		return wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getView();
	}

	private void type(WelcomeWizardActivity wizard, int id, String text) {
		((EditText) form(wizard).findViewById(id)).setText(text);
	}

	private void click(WelcomeWizardActivity wizard, int id) throws Exception {
		form(wizard).findViewById(id).performClick();
		idle();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Runs the next started IntentService with its intent, as Android would, and delivers its broadcast. */
	@SuppressWarnings("unchecked")
	private void runStartedService() throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		runService((Class<? extends IntentService>) Class.forName(started.getComponent().getClassName()), started);
		idle();
	}
}

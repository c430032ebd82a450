/*
 * Runs a first-run setup wizard in which the user either creates a new organization or pairs this
 * device using an acceptance key. On the organization path, organization details and then device
 * details are checked and kept in fields, and NewOrganizationIntentService is started; its
 * broadcast returns an acceptance key that feeds the same pairing path. Pairing starts
 * DevicePairingIntentService, and its broadcast result either saves the pairing data to default
 * shared preferences and finishes the activity, or shows an error. The fields carry wizard input
 * across fragment steps, one progress dialog spans both service calls, and mResultIntent gathers
 * the extras returned to the caller. Receivers are registered in onResume and unregistered in
 * onPause, so a service result sent while the activity is paused does not reach this activity.
 */
package cz.quadelia.mft.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import timber.log.Timber;
import cz.quadelia.mft.MftApplication;
import cz.quadelia.mft.R;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.fragment.welcomedialog.DevicePairingFragment;
import cz.quadelia.mft.fragment.welcomedialog.DeviceRegisterFragment;
import cz.quadelia.mft.fragment.welcomedialog.OrganizationFragment;
import cz.quadelia.mft.fragment.welcomedialog.WelcomeFragment;
import cz.quadelia.mft.service.welcomedialog.DevicePairingIntentService;
import cz.quadelia.mft.service.welcomedialog.DevicePairingJsonConverter;
import cz.quadelia.mft.service.welcomedialog.NewOrganizationIntentService;
import cz.quadelia.mft.service.welcomedialog.NewOrganizationJsonConverter;

/**
 * Hosts the wizard fragments and acts as the listener for all four of them, so every step's input
 * arrives through the callbacks below.
 */
public class WelcomeWizardActivity extends AppCompatActivity
		implements DevicePairingFragment.OnPairingInteractionListener, DeviceRegisterFragment.OnDeviceInteractionListener,
		OrganizationFragment.OnOrganizationInteractionListener, WelcomeFragment.OnWelcomeInteractionListener {

	/**
	 * Organization inputs are set only after onOrganizationSubmited validates them, and are later
	 * read by onDeviceSubmited.
	 */
	private String mOrganizationName;
	private String mCountryCode;
	private String mUserName;
	private String mPassword;
	private String mDeviceName;
	/**
	 * Reused when the organization response arrives, to start pairing with the same device number
	 * and name.
	 */
	private Long mDeviceNumber;
	private String mAcceptanceKey;
	private SharedPreferences mSharedPref;
	/**
	 * One dialog shared by both service calls; each caller shows it only if it is not already
	 * showing, so chained calls never stack dialogs.
	 */
	private ProgressDialog progress = null;
	/**
	 * Fragments are created lazily and cached, so returning to a step reuses the same instance.
	 */
	private Fragment mOrganizationFragment, mPairingFragment, mDeviceFragment;
	/**
	 * Both receivers are recreated in every onResume and released in onPause.
	 */
	private NewOrganizationBroadcastReceiver newOrganizationBroadcastReceiver;
	private DevicePairingBroadcastReceiver pairingBroadcastReceiver;
	private Tracker mTracker;
	/**
	 * Collects result extras across steps; finishWithResult passes it to setResult.
	 */
	private Intent mResultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_wizard);
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Obtain the shared Analytics Tracker instance.
		MftApplication application = (MftApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("WelcomeWizardActivity");

		// On recreation the fragment manager restores the existing fragment, so adding the welcome
		// fragment again would stack a second copy.
		if (savedInstanceState == null) {
			WelcomeFragment welcomeFragment = new WelcomeFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			ft.add(R.id.fragment_placeholder, welcomeFragment);
			ft.commit();

			// If device has acceptance key so it is not paired - start pairing process
			if (mSharedPref.contains("pref_acceptance_key")
					&& mSharedPref.contains("pref_device_number")
					&& !mSharedPref.contains("pref_security_key")) {
				// The getLong default of 0 is never used here because the key is checked with
				// contains; a stored empty name is impossible, as onPairDeviceSubmited never saves
				// one.
				onPairDeviceSubmited(mSharedPref.getString("pref_acceptance_key", ""),
						mSharedPref.getLong("pref_device_number", 0),
						mSharedPref.getString("pref_device_name", ""));
			}
		}

		// Created on every onCreate, including recreation, so the result starts with no extras.
		mResultIntent = new Intent();

	}

	@Override
	public void onDeviceSubmited(Long deviceNumber, String deviceName) {
		// A null number, or a null or empty name, falls through to the fill-all-fields toast.
		if ((deviceNumber != null) && (deviceName != null) && (!deviceName.isEmpty())) {

			// Check length of device number
			int maxDeviceNumberLen = getResources().getInteger(R.integer.deviceNumberMaxLen);
			// Counts the characters of the decimal string: if the limit were 10, 1234567890 passes
			// and 12345678901 fails; a minus sign also counts as one character.
			if ((String.valueOf(deviceNumber).length() <= maxDeviceNumberLen)) {
				Timber.d("Device properties set");
				mDeviceNumber = deviceNumber;
				// Saved before the network check, so the values persist even when the request
				// cannot be sent.
				mSharedPref.edit().putLong("pref_device_number", mDeviceNumber).apply();
				mDeviceName = deviceName;
				mSharedPref.edit().putString("pref_device_name", mDeviceName).apply();

				// Check Internet connecton and start creating new organization if OK
				NetworkHelper networkHelper = new NetworkHelper(this);
				if (networkHelper.isNetworkOnline()) {
					// Show progress dialog
					if (progress == null || !progress.isShowing()) {
						// Indeterminate dialog; it stays up until one of the receivers dismisses
						// it.
						progress = ProgressDialog.show(this, getResources().getString(R.string.connecting_to_server),
								getResources().getString(R.string.wait_a_moment), true);
					}

					// Creating organization
					Intent creatingIntent = new Intent(this, NewOrganizationIntentService.class);
					// These extras carry the values stored by onOrganizationSubmited in this
					// activity instance.
					creatingIntent.putExtra("cz.quadelia.mft.EXTRA_ORG_NAME", mOrganizationName);
					creatingIntent.putExtra("cz.quadelia.mft.EXTRA_COUNTRY_CODE", mCountryCode);
					creatingIntent.putExtra("cz.quadelia.mft.EXTRA_USER_NAME", mUserName);
					creatingIntent.putExtra("cz.quadelia.mft.EXTRA_USER_PASSWORD", mPassword);
					creatingIntent.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", mDeviceName);
					creatingIntent.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", mDeviceNumber);
					// The outcome comes back through NewOrganizationBroadcastReceiver.
					startService(creatingIntent);

					// Log event
					mTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
							.setLabel("new organization - device submited").build());
				} else {
					Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, getString(R.string.phone_number_ten_digits), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onOrganizationSubmited(String organizationName, String userName, String password, String countryCode) {
		Toast toast;

		// The country code is passed through without any check.
		if ((organizationName != null) && (!organizationName.isEmpty()) && (userName != null) && (!userName.isEmpty())
				&& (password != null) && (!password.isEmpty())) {

			// Check length of organization name and format of user/email
			if (organizationName.length() > 2) {
				if (Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
					// Requires at least six characters.
					if (password.length() > 5) {
						Timber.d("Organization properties set");
						mOrganizationName = organizationName;
						mUserName = userName;
						mPassword = password;
						mCountryCode = countryCode;

						// Show next fragment
						if (mDeviceFragment == null) {
							mDeviceFragment = new DeviceRegisterFragment();
						}
						// Added to the back stack, so pressing back returns to the organization
						// form.
						slideToFragment(mDeviceFragment, true);

						// Log event
						mTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
								.setLabel("new organization - organization submited").build());
					} else {
						toast = Toast.makeText(this, getString(R.string.minimal_password_len), Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					toast = Toast.makeText(this, getString(R.string.fix_email), Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				toast = Toast.makeText(this, getString(R.string.minimal_org_name_len), Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			toast = Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public void onPairDeviceSubmited(String acceptanceKey, Long deviceNumber, String deviceName) {
		Toast toast;

		// Check length of device number
		if (deviceNumber != null) {
			int maxDeviceNumberLen = getResources().getInteger(R.integer.deviceNumberMaxLen);
			if ((String.valueOf(deviceNumber).length() <= maxDeviceNumberLen)) {
				Timber.d("Device properties set");

				// Set values and save them
				mDeviceNumber = deviceNumber;
				mSharedPref.edit().putLong("pref_device_number", mDeviceNumber).apply();
				mDeviceName = deviceName;
				// An empty or null name is not saved, so any name stored earlier stays in
				// preferences.
				if ((mDeviceName != null) && (!mDeviceName.isEmpty())) {
					mSharedPref.edit().putString("pref_device_name", mDeviceName).apply();
				}
				mAcceptanceKey = acceptanceKey;
				// Saving the key before the network check is what lets onCreate resume pairing on
				// a later launch.
				mSharedPref.edit().putString("pref_acceptance_key", mAcceptanceKey).apply();

				// Check Internet connecton and start pairing device if OK
				NetworkHelper networkHelper = new NetworkHelper(this);
				if (networkHelper.isNetworkOnline()) {
					// Show progress dialog
					if (progress == null || !progress.isShowing()) {
						progress = ProgressDialog.show(this, getResources().getString(R.string.connecting_to_server),
								getResources().getString(R.string.wait_a_moment), true);
					}

					// Pairing device
					Intent pairingIntent = new Intent(this, DevicePairingIntentService.class);
					pairingIntent.putExtra("cz.quadelia.mft.EXTRA_ACCEPTANCE_KEY", mAcceptanceKey);
					pairingIntent.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME", mDeviceName);
					pairingIntent.putExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", mDeviceNumber);
					// The outcome comes back through DevicePairingBroadcastReceiver.
					startService(pairingIntent);

					// Log event
					mTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("pair device submited").build());
				} else {
					toast = Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				toast = Toast.makeText(this, getString(R.string.phone_number_ten_digits), Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			toast = Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Receiver for data sent from DevicePairingIntentService
	 */
	public class DevicePairingBroadcastReceiver extends BroadcastReceiver {
		public static final String
				PAIRING_FINISHED = "cz.quadelia.mft.DevicePairingBroadcastReceiver.PAIRING_FINISHED";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Hide progress dialog
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			// Check if we receive pairing response
			if (intent.hasExtra("cz.quadelia.mft.EXTRA_PAIRING_JSON")) {
				DevicePairingJsonConverter.PairingJsonResponse pairingResponse =
						DevicePairingJsonConverter.convert(
								intent.getStringExtra("cz.quadelia.mft.EXTRA_PAIRING_JSON"));

				// Check if paired - status code 0
				if (pairingResponse != null) {
					// Only STATUS_OK goes on to check the pairing data; onPairingFinished decides
					// between saving and cancelling.
					if (pairingResponse.status == ServiceResponseDto.STATUS_OK) {
						onPairingFinished(pairingResponse.data);
					} else if (pairingResponse.status == ServiceResponseDto.NON_EXISTING_ACCEPTANCE_KEY) {
						// Prepare dialog
						AlertDialog.Builder wrongAcceptance = new AlertDialog.Builder(WelcomeWizardActivity.this)
								.setTitle(R.string.cannot_connect_device_title)
								.setMessage(R.string.non_existing_acceptance_key)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(true)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Removing the key stops onCreate from retrying it
										// automatically on the next launch.
										mSharedPref.edit().remove("pref_acceptance_key").apply();
									}
								});
						AlertDialog dialog = wrongAcceptance.create();
						dialog.show();

						Timber.d("Non existing acceptance key!");

					} else if (pairingResponse.status == ServiceResponseDto.PAIRING_ALREADY_PAIRED) {
						// Prepare dialog
						AlertDialog.Builder alreadyPaired = new AlertDialog.Builder(WelcomeWizardActivity.this)
								.setTitle(R.string.cannot_connect_device_title)
								.setMessage(R.string.cannot_pair_device_already_paired)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(true)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Opens the administration page in a browser; the dialog
										// itself takes no other action.
										Intent browserIntent =
												new Intent(Intent.ACTION_VIEW,
														Uri.parse("https://tracking.example/admin/"));
										startActivity(browserIntent);
									}
								});
						AlertDialog dialog = alreadyPaired.create();
						dialog.show();

						Timber.w("Device is already paired!");

					} else if (pairingResponse.exceptionInfo != null) {
						// Log general error
						Timber
								.e("Error while pairing device: " + pairingResponse.exceptionInfo.message + ", stack trace: " +
										pairingResponse.exceptionInfo.stackTrace);
						Toast.makeText(WelcomeWizardActivity.this, getString(R.string.cannot_pair_device_try_it_later),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Timber.e("Error while pairing device - can't convert response");
					Toast.makeText(WelcomeWizardActivity.this, getString(R.string.cannot_pair_device_try_it_later),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Timber.e("Error while pairing device - no response");
				Toast.makeText(WelcomeWizardActivity.this, getString(R.string.cannot_pair_device_try_it_later),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Receiver for data sent from NewOrganizationIntentService
	 */
	public class NewOrganizationBroadcastReceiver extends BroadcastReceiver {
		public static final String
				CREATING_FINISHED = "cz.quadelia.mft.NewOrganizationBroadcastReceiver.CREATING_FINISHED";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the response extra is reported as a failed creation.
			if (intent.hasExtra("cz.quadelia.mft.EXTRA_NEW_ORG_RESPONSE_JSON")) {
				NewOrganizationJsonConverter.NewOrganizationJsonResponse newOrgResponse =
						NewOrganizationJsonConverter.convert(
								intent.getStringExtra("cz.quadelia.mft.EXTRA_NEW_ORG_RESPONSE_JSON"));

				// Check if successful creation - status code 0
				if ((newOrgResponse.status == ServiceResponseDto.STATUS_OK) && (newOrgResponse.data != null)) {
					Timber.d("Organization created");

					// Organization created
					mResultIntent.putExtra("cz.quadelia.mft.EXTRA_ORGANIZATION_CREATED", true);
					// Saving the key in the result lets the caller learn it even if the later
					// pairing step fails.
					mResultIntent.putExtra("cz.quadelia.mft.EXTRA_ACCEPTANCE_KEY",
							newOrgResponse.data.organization.acceptanceKey);

					// Start pairing process, progress dialog stays shown
					onPairDeviceSubmited(newOrgResponse.data.organization.acceptanceKey, mDeviceNumber, mDeviceName);
					return;
				} else if (newOrgResponse.status == ServiceResponseDto.USER_ALREADY_EXISTS) {
					Timber.e("User already exists");
					Toast.makeText(WelcomeWizardActivity.this, getString(R.string.user_already_exists),
							Toast.LENGTH_LONG).show();

				} else {
					Timber.e("Can't create organization");
					Toast.makeText(WelcomeWizardActivity.this, getString(R.string.cannot_create_organization),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Timber.e("Can't create organization");
				Toast.makeText(WelcomeWizardActivity.this, getString(R.string.cannot_create_organization),
						Toast.LENGTH_LONG).show();
			}

			// Hide progress dialog
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	/**
	 * A null pairing object is treated as a failure and cancels the wizard.
	 */
	public void onPairingFinished(PairingDto pairing) {
		if (pairing != null) {

			// Check if paired and accepted
			if (pairing.paired && pairing.accepted) {
				// Clear all existing config
				mSharedPref.edit().remove("pref_config").apply();

				// Save pairing data
				mSharedPref.edit().putLong("pref_device_id", pairing.idDev).apply();
				// Saving the security key is what makes onCreate treat the device as paired on
				// later launches.
				mSharedPref.edit().putString("pref_security_key", pairing.securityKey.toString())
						.apply();
				mSharedPref.edit().putString("pref_org_id", pairing.idOrg).apply();
				Timber.i("Pairing successful");

				// Successful - finish activity
				finishWithResult(RESULT_OK);
			} else {
				// Tells the caller the account exists but is still waiting for acceptance.
				mResultIntent.putExtra("cz.quadelia.mft.EXTRA_ACCOUNT_CREATED_NOT_ACCEPTED",
						true);
				finishWithResult(RESULT_CANCELED);
			}

		} else {
			Toast.makeText(WelcomeWizardActivity.this, getString(R.string.cannot_pair_device_try_it_later),
					Toast.LENGTH_LONG).show();
			finishWithResult(RESULT_CANCELED);
		}
	}

	private void finishWithResult(int resultCode) {
		// Any extras gathered along the way, such as the organization-created flag, go back with
		// the result code.
		setResult(resultCode, mResultIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each receiver here was registered in the matching onResume, so the two calls always come
		// in pairs.
		unregisterReceiver(newOrganizationBroadcastReceiver);
		unregisterReceiver(pairingBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		// A dialog still shown when the activity goes, e.g. on rotation, would leak its window.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver is built on every resume; the one unregistered in onPause is not
		// reused.
		IntentFilter creatingFilter = new IntentFilter(
				NewOrganizationBroadcastReceiver.CREATING_FINISHED);
		creatingFilter.addCategory(Intent.CATEGORY_DEFAULT);
		newOrganizationBroadcastReceiver = new NewOrganizationBroadcastReceiver();
		// Only senders holding the app's signature permission, i.e. its own services, can deliver
		registerReceiver(newOrganizationBroadcastReceiver, creatingFilter, "cz.quadelia.mft.permission.INTERNAL_BROADCAST", null);
		IntentFilter pairingFilter = new IntentFilter(
				DevicePairingBroadcastReceiver.PAIRING_FINISHED);
		pairingFilter.addCategory(Intent.CATEGORY_DEFAULT);
		pairingBroadcastReceiver = new DevicePairingBroadcastReceiver();
		// Registered with the same permission as the organization receiver.
		registerReceiver(pairingBroadcastReceiver, pairingFilter, "cz.quadelia.mft.permission.INTERNAL_BROADCAST", null);
	}

	private void slideToFragment(Fragment toFragment, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The last two animations play when a back-stack pop reverses the transaction, so going
		// back slides the other way.
		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		// Replace removes the current fragment from the placeholder before the new one is shown.
		ft.replace(R.id.fragment_placeholder, toFragment);
		ft.commit();
	}

	@Override
	public void onWaySelected(boolean isOrganization) {
		// The welcome fragment reports the chosen path; each path's first fragment is cached and
		// placed on the back stack.
		if (isOrganization) {// Organization creating - next fragment
			if (mOrganizationFragment == null) {
				mOrganizationFragment = new OrganizationFragment();
			}
			slideToFragment(mOrganizationFragment, true);
			mTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click")
					.setLabel("new organization").build());
		} else { // Pairign device - next fragment
			if (mPairingFragment == null) {
				mPairingFragment = new DevicePairingFragment();
			}
			slideToFragment(mPairingFragment, true);
			mTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel("pair device").build());
		}
	}
}

package cz.quadelia.mft.service.localization;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;
import android.widget.Toast;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.SettingsHelper;

/**
 * Helper class for managing the start and stop of the GUI of the service
 * and the service itself.
 *
 */
public class ServiceManager
{
	/**
	 * Check if device is without connection (no avionic mode)
	 *
	 * @param activity The name of activity or Application Context
	 * @return always "false"; the airplane mode is only reported to the user.
	 */
	private static boolean checkAirplaneModeWithGui(final Activity activity)
	{
		boolean airplaneOn = SettingsHelper.checkAirplaneMode(activity);
		if (airplaneOn)
		{
			Snackbar.make(activity.findViewById(android.R.id.content), R.string.airplane_mode_enabled, 5000)
					.setAction(R.string.settings, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Below API 17 the airplane mode settings are opened, otherwise the
							// wireless settings. Only the older branch catches a missing settings
							// activity.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
								try
								{
									Intent wirelessSettingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
									wirelessSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(wirelessSettingsIntent);
								}
								catch (ActivityNotFoundException ex)
								{
									Timber.e(ex, "ActivityNotFoundException");
								}
							else
							{
								Intent wirelessSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								wirelessSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(wirelessSettingsIntent);
							}

						}
					}).show();
			return false;
		}
		return airplaneOn;
	}

	/**
	 * Check if the providers for localization services are ready.
	 *
	 * @param context The name of context or Application Context
	 * @return "False: if some provider is not ready to deliver data.
	 */
	private static boolean checkProvidersNoGui(Context context)
	{
		Timber.d("Checking providers");
		// Airplane mode is checked first. After that, either GPS or the network provider is
		// enough.
		if (SettingsHelper.checkAirplaneMode(context))
		{
			Toast.makeText(context,
					context.getResources().getString(R.string.cannot_communicate_with_server_airplane),
					Toast.LENGTH_LONG).show();
			Timber.w("Airplane mode");
			return false;
		}
		else if (!(SettingsHelper.checkGpsEnabled(context) || SettingsHelper.checkNetworkEnabled(context))){
			Toast.makeText(context,
					context.getResources().getString(R.string.cannot_get_accurate_position_gps_settings),
					Toast.LENGTH_LONG).show();
			Timber.w("GPS disabled");
			return false;
		}
		return true;
	}

	/**
	 * Check if the providers for localization services are ready.
	 *
	 * @param activity The name of context or Application Context
	 * @return "False: if some provider is not ready to deliver data.
	 */
	public static boolean checkProvidersWithGui(Activity activity)
	{
		// The airplane result is ignored; only the location providers decide.
		checkAirplaneModeWithGui(activity);
		return checkkLocationEnabledWithGui(activity);
	}

	/**
	 * Check if none of location providers is enabled -
	 * in that case display dialog
	 *
	 * @param activity The name of activity or Application Context
	 * @return "false: if no providers are enabled.
	 */
	private static boolean checkkLocationEnabledWithGui(final Activity activity)
	{
		Timber.d("Checking providers");
		boolean netConnEnabled = SettingsHelper.checkNetworkEnabled(activity);
		boolean gpsEnabled = SettingsHelper.checkGpsEnabled(activity);
		// The dialog appears only when both providers are off. With only GPS off, a snackbar is
		// shown and true is still returned.
		if (!netConnEnabled && !gpsEnabled)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle(activity.getResources().getString(R.string.cannot_start_localization));
			alertDialog.setMessage(activity.getResources().getString(R.string.location_not_enabled));
			alertDialog.setPositiveButton(activity.getResources().getString(R.string.settings),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Context dialogContext = ((Dialog) dialog).getContext();
							// Started from the application context, so FLAG_ACTIVITY_NEW_TASK set
							// above is required.
							dialogContext.getApplicationContext().startActivity(intent);
						}
					});
			alertDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Context dialogContext = ((Dialog) dialog).getContext();
					Toast.makeText(
							dialogContext.getApplicationContext(),
							dialogContext.getApplicationContext().getResources()
									.getString(R.string.cannot_start_localization), Toast.LENGTH_SHORT).show();
				}
			});

			alertDialog.show();
		}
		else if (!gpsEnabled)
		{
			Snackbar.make(activity.findViewById(android.R.id.content), R.string.gps_not_enabled, 5000)
					.setAction(R.string.settings, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent gpsOptionsIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(gpsOptionsIntent);
						}
					}).show();
		}
		return gpsEnabled || netConnEnabled;
	}

	/**
	 * Check if the service is running.
	 *
	 * @param serviceClass The class of the service
	 * @param context The name of context or Application Context
	 * @return "True: if service is running
	 */
	public static boolean isServiceRunning(Class<?> serviceClass, Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on class name only.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check about prerequisites and call start of the service.
	 *
	 * @param activity The activity that starts the service
	 * @param stopAfterFirstPosition Whether the service should stop after the first position
	 */
	public static Boolean startForegroundSending(Activity activity, Boolean stopAfterFirstPosition)
	{
		// check if configuration exists
		if (Singleton.getInstance().getConfig() != null)
		{
			// Without the permission, it is only requested and FALSE is returned; the service is
			// not started here.
			if (ContextCompat
					.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED)
			{
				// stopAfterFirstPosition must not be null because it is unboxed. Request code 1
				// means continuous and 2 means stop after the first position. Both branches
				// request the same permission; the rationale case only adds a toast.
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
				{
					Toast.makeText(activity, activity.getString(R.string.perm_localiz_right_needed), Toast.LENGTH_LONG)
							.show();
					if (!stopAfterFirstPosition)
					{
						ActivityCompat.requestPermissions(activity, new String[] {
								Manifest.permission.ACCESS_FINE_LOCATION
						}, 1);
					}
					else
					{
						ActivityCompat.requestPermissions(activity, new String[] {
								Manifest.permission.ACCESS_FINE_LOCATION
						}, 2);
					}
				}
				else
				{
					if (!stopAfterFirstPosition)
					{
						ActivityCompat.requestPermissions(activity, new String[] {
								Manifest.permission.ACCESS_FINE_LOCATION
						}, 1);
					}
					else
					{
						ActivityCompat.requestPermissions(activity, new String[] {
								Manifest.permission.ACCESS_FINE_LOCATION
						}, 2);
					}
				}
			}
			else
			{
				// If device is on airplane, location cannot be send to
				// server and localization should not start.
				// The checkkLocationEnabled call will show dialogs to user if providers are not enabled.
				if (checkProvidersWithGui(activity))
				{
					ComponentName cName = new ComponentName(activity.getApplicationContext().getPackageName(),
							ForegroundLocalizationService.class.getName());
					Intent foregroundServiceIntent = new Intent();
					foregroundServiceIntent.setComponent(cName);
					if (stopAfterFirstPosition)
					{
						foregroundServiceIntent.putExtra("cz.quadelia.mft.SERVICE_STOP_AFTER_FIRST_POSITION", true);
					}
					// startService returns null when the service cannot be found. A non-null
					// result counts as started.
					if (activity.getApplicationContext().startService(foregroundServiceIntent) != null)
					{
						// service was successfully started.
						return Boolean.TRUE;
					}
					else
					{
						Toast.makeText(activity, R.string.localiz_could_not_start,
								Toast.LENGTH_SHORT).show();
						Timber.e("Could not start localization localization " + cName.toString());
					}
				}
			}
		}
		else
		{
			// Nothing is started without a configuration.
			Toast.makeText(activity, R.string.missing_configuration, Toast.LENGTH_LONG).show();
			Timber.e("Missing configuration");
		}
		return Boolean.FALSE;
	}

	/**
	 * Check conditions - if there is prerequisite then call start of the service
	 *
	 * @param context The name of context or Application Context
	 */
	public static void startForegroundSendingNoGui(Context context)
	{
		// Only starts the service when it is not already running.
		if (!isServiceRunning(ForegroundLocalizationService.class, context.getApplicationContext()))
		{
			// We assume during automatic start of the service that user was aware of necessity - therefore no dialog asking for permissions is opened
			// here.
			// However in this case, non-existing permissions prevent the service to work at all.
			if (ContextCompat
					.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(context.getApplicationContext(),
						context.getResources().getString(R.string.perm_localiz_right_needed),
						Toast.LENGTH_LONG).show();
				Timber.e("Insufficient rights to start localization");
			}
			else
			{
				// The providers check only informs the user by a toast;
				// the service is started in any case.
				checkProvidersNoGui(context.getApplicationContext());
				ComponentName cName = new ComponentName(context
						.getApplicationContext().getPackageName(), ForegroundLocalizationService.class.getName());
				Intent foregroundServiceIntent = new Intent();
				foregroundServiceIntent.setComponent(cName);
				// Acquires a wake lock that is held until the service calls completeWakefulIntent
				// with this intent.
				WakefulBroadcastReceiver.startWakefulService(context.getApplicationContext(), foregroundServiceIntent);
			}
		}
		else
		{
			Timber.d("Localization will not be started automatically - it is already running.");
		}
	}

	/**
	 * Stops via the explicit component; if the service is not running, nothing happens.
	 */
	public static void stopForegroundSending(Activity activity)
	{
		ComponentName cName = new ComponentName(activity.getApplicationContext().getPackageName(),
				ForegroundLocalizationService.class.getName());
		activity.getApplicationContext().stopService(new Intent().setComponent(cName));
	}
}

/*
 * Wakes on boot, on app update and on the two scheduler alarms, and routes each one to
 * ServiceScheduler or ServiceManager according to the action and the user's preferences. A partial
 * wake lock is held from entry until the chosen branch has finished its synchronous work.
 */
package cz.quadelia.mft.service.localization;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import timber.log.Timber;

import cz.quadelia.mft.R;

/**
 *  Broadcast receiver catching boot completed/app updated event and scheduling next service startup according to configuration
 */
public class ServiceStartupBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * The system creates receivers declared in the manifest through this public no-argument
     * constructor.
     */
    public ServiceStartupBroadcastReceiver() {
    }

    /**
     * Each call rereads the default shared preferences, so settings changed after an alarm was set
     * take effect when it fires.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MFTServiceStartupBroadcastReceiverWakelockTag");
        mWakeLock.acquire();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Any other action falls through to the wake lock release without doing anything.
        switch (intent.getAction()) {
            // Alarms do not survive a reboot, so both schedules are rebuilt before any immediate
            // start.
            case Intent.ACTION_BOOT_COMPLETED:
                Timber.d("Evaluate system start");

                // Evaluate next start time of active localization and schedule the service startup
                ServiceScheduler.scheduleNextForegroundAutoStart(context, sharedPref);
                ServiceScheduler.scheduleBackgroundLocalization(context, sharedPref);

                // If enabled then immediately start foreground localization service
                if (sharedPref.getBoolean("pref_start_on_startup", false)) {
                    Timber.d("System boot based starting of localization service");

                    ServiceManager.startForegroundSendingNoGui(context);
                }

                break;
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                Timber.d("Evaluate application update");

                // Evaluate next start time of active localization and schedule the service startup
                ServiceScheduler.scheduleNextForegroundAutoStart(context, sharedPref);
                ServiceScheduler.scheduleBackgroundLocalization(context, sharedPref);

                break;
            // Auto start is checked again because the preference may have been turned off after
            // the alarm was set. This branch does not set the next foreground alarm.
            case ServiceScheduler.FOREGROUND_SERVICE_START_INTENT_ACTION:
                Timber.d("Evaluate scheduled localization start");

                if (sharedPref.getBoolean("pref_auto_start_active_localization", false)) {
                    Timber.d("Alarm based starting of localization service");

                    // At start we turn on the vibrator to inform
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(150);
                    ServiceManager.startForegroundSendingNoGui(context);
                }

                break;
            // Each background alarm leads back into scheduleBackgroundLocalization, which either
            // sets the next alarm or starts the recurring job, so the cycle continues while the
            // preference stays on.
            case ServiceScheduler.BACKGROUND_SERVICE_START_INTENT_ACTION:
                // scheduled start of background localization
                if (sharedPref.getBoolean("pref_enable_background_localization", true)) {
                    // Without the coarse location permission the cycle stops here: the user sees a
                    // long toast and no further alarm is set.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String msg = context.getResources().getString(R.string.perm_localiz_right_needed);
                        Toast errorToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                        errorToast.show();
                        Timber.w("Insufficient rights to start localization");
                    } else {
                        // Permission granted - schedule the next background localization
                        ServiceScheduler.scheduleBackgroundLocalization(context, sharedPref);
                    }
                }
                break;

        }

        // The lock is released only after the scheduling and start calls above have returned.
        mWakeLock.release();
    }
}

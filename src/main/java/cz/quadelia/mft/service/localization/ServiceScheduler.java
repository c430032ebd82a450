/*
 * Schedules the app's location work: an exact alarm for the start of the background localization
 * window and a daily alarm for automatic foreground localization, both delivered as broadcasts to
 * ServiceStartupBroadcastReceiver. It also schedules a recurring FirebaseJobDispatcher job that
 * runs BackgroundLocalizationService while the background window is open. Times of day are read
 * from shared preferences as milliseconds after midnight and turned into calendar instants by
 * DateTimeHelper. When the background alarm fires, the receiver calls
 * scheduleBackgroundLocalization again, so each call either sets the next alarm or starts the
 * recurring job.
 */
package cz.quadelia.mft.service.localization;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import timber.log.Timber;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import cz.quadelia.mft.common.helpers.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ServiceScheduler {
    /**
     * These actions tell ServiceStartupBroadcastReceiver which kind of start an alarm is for, and
     * they are the only thing that keeps the two PendingIntents distinct.
     */
    public static final String BACKGROUND_SERVICE_START_INTENT_ACTION = "cz.quadelia.mft.BACKGROUND_LOCALIZATION_SERVICE_START";
    public static final String FOREGROUND_SERVICE_START_INTENT_ACTION = "cz.quadelia.mft.FOREGROUND_LOCALIZATION_SERVICE_START";

    /**
     * Either sets an exact alarm for the next background window start or, when the window is
     * already open, schedules a recurring job that carries the window's stop time. Callers may
     * pass null preferences to use the default ones. A non-numeric frequency preference makes
     * Integer.valueOf throw out of this method.
     */
    public static void scheduleBackgroundLocalization(Context context, SharedPreferences sharedPref) {
        Integer initialDelay;
        if (sharedPref == null) {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (sharedPref.getBoolean("pref_enable_background_localization", true)) {

            String configValueText = (sharedPref.getString("pref_background_frequency", "10"));
            // The frequency is stored in minutes and used in seconds: the default "10" gives 600.
            Integer configValue = Integer.valueOf(configValueText)*60;
            Calendar nowCalendar = Calendar.getInstance();
            // This shifted instant, not the current time, is the reference passed to
            // DateTimeHelper.calculateNext for both the start and the stop time below.
            nowCalendar.add(Calendar.SECOND, configValue);

            long configStartTime = sharedPref.getLong("pref_background_location_start_time", 7*3600000);     // default 7:00 a.m. (default is in MS)
            Calendar serviceStartTime = DateTimeHelper.setTimeOfDay(Calendar.getInstance(), configStartTime);
            serviceStartTime = DateTimeHelper.calculateNext(nowCalendar.getTimeInMillis(), serviceStartTime, sharedPref, false);
            long configStopTime = sharedPref.getLong("pref_background_location_stop_time", 17*3600000);       // default 5:00 p.m. (default is in MS)
            Calendar serviceStopTime = DateTimeHelper.setTimeOfDay(Calendar.getInstance(), configStopTime);
            serviceStopTime = DateTimeHelper.calculateNext(nowCalendar.getTimeInMillis(), serviceStopTime, sharedPref, false);

            // A computed start earlier than the computed stop means the next boundary is a start,
            // so only an alarm is set; otherwise the window counts as open and the job is
            // scheduled now.
            if (serviceStartTime.getTimeInMillis() < serviceStopTime.getTimeInMillis()) {
                // Start of active localization is scheduled before service stop hour/day
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // From API 23 setExactAndAllowWhileIdle lets the alarm fire during Doze. From API
                // 19 plain set is inexact, so setExact is used there, while older releases deliver
                // set exactly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, serviceStartTime.getTimeInMillis(), ServiceScheduler.prepareBackgroundLocalizationServiceIntent(context));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarm.setExact(AlarmManager.RTC_WAKEUP, serviceStartTime.getTimeInMillis(), ServiceScheduler.prepareBackgroundLocalizationServiceIntent(context));
                } else {
                    alarm.set(AlarmManager.RTC_WAKEUP, serviceStartTime.getTimeInMillis(), ServiceScheduler.prepareBackgroundLocalizationServiceIntent(context));
                }
                SimpleDateFormat targetTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Timber.d("Next background localization will start at " + targetTimeFormat.format(serviceStartTime.getTimeInMillis()));
            } else {
                // Stop of active localization is scheduled before next start hour/day
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    Timber.d("Insufficient rights to start background location");
                } else {
                    // While ForegroundLocalizationService is running, this call schedules no job.
                    if (!ServiceManager.isServiceRunning(ForegroundLocalizationService.class, context.getApplicationContext())) {
                        // Foreground service is not running - start background localization without any GUI

                        Calendar serviceStopTimeNext = DateTimeHelper.setTimeOfDay(Calendar.getInstance(), configStopTime);
                        // Unlike the two checks above, the stop time handed to the job is resolved
                        // against the real current time rather than now plus one interval.
                        serviceStopTimeNext = DateTimeHelper.calculateNext(Calendar.getInstance().getTimeInMillis(), serviceStopTimeNext, sharedPref, false);

                        try {
                            // Integer division halves the interval: for 600 s the execution window
                            // runs from 300 to 900 s.
                            initialDelay = (configValue)/2;
                            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                            Bundle extras = new Bundle();
                            // The job service receives the stop instant as epoch milliseconds
                            // under this key.
                            extras.putLong("cz.quadelia.mft.BUNDLE_BACKGROUND_LOCALIZATION_STOP_TIME", serviceStopTimeNext.getTime().getTime());

                            // Recurring job executed within a window of half to one and a half of the configured frequency
                            dispatcher.mustSchedule(
                                    dispatcher.newJobBuilder()
                                            .setService(BackgroundLocalizationService.class)
                                            .setTag(BackgroundLocalizationService.class.getName())
                                            .setRecurring(true)
                                            .setLifetime(Lifetime.FOREVER)
                                            .setTrigger(Trigger.executionWindow(initialDelay, initialDelay+configValue))
                                            .setReplaceCurrent(true)
                                            .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                                            .setExtras(extras)
                                            .build());
                            Timber.d("Periodical background location started");
                        } catch (Exception e) {
                            // mustSchedule throws when the dispatcher cannot schedule the job, so
                            // the failure is only logged and the method returns normally.
                            Timber.e(e, "Can't schedule background location");
                        }


                    }
                }
            }
        }
    }

    /**
     * Cancels the recurring job by the tag it was scheduled with, the service class name;
     * background window alarms are left in place. A result of zero is logged as success.
     */
    public static void cancelBackgroundLocalizations(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        int taskCancelResult = dispatcher.cancel(BackgroundLocalizationService.class.getName());
        if (taskCancelResult == 0) {
            Timber.d("Background localization stopped");
        } else {
            Timber.e("Can't stop background localization");
        }
    }

    /**
     * Sets one exact alarm for the next automatic foreground start, but only when auto start is
     * enabled. Unlike the background method, sharedPref must not be null here. The default start
     * of 8:00 is stored as 28,800,000 ms after midnight.
     */
    public static void scheduleNextForegroundAutoStart(Context context, SharedPreferences sharedPref) {

        if (sharedPref.getBoolean("pref_auto_start_active_localization", false)) {
            long configStartTime = sharedPref.getLong("pref_active_location_start_time", 8*3600000);       // default 8:00 a.m. (default is in MS)
            Calendar nextStartCalendar = DateTimeHelper.setTimeOfDay(Calendar.getInstance(), configStartTime);

            nextStartCalendar = DateTimeHelper.calculateNext(Calendar.getInstance().getTimeInMillis(), nextStartCalendar, sharedPref, true);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextStartCalendar.getTimeInMillis(), ServiceScheduler.prepareForegroundServiceIntent(context));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, nextStartCalendar.getTimeInMillis(), ServiceScheduler.prepareForegroundServiceIntent(context));
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, nextStartCalendar.getTimeInMillis(), ServiceScheduler.prepareForegroundServiceIntent(context));
            }

            SimpleDateFormat targetTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Timber.d("Next service startup scheduled at " + targetTimeFormat.format(nextStartCalendar.getTimeInMillis()));
        }
    }

    /**
     * Only the foreground start alarm is targeted; background window alarms and the recurring job
     * are untouched.
     */
    public static void cancelScheduledForegroundLocalizations(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(ServiceScheduler.prepareForegroundServiceIntent(context));
        Timber.d("Cancel existing service startup alarms");
    }

    /**
     * Both builders use request code 0 and the same receiver, so only the action separates the
     * background and foreground PendingIntents. FLAG_CANCEL_CURRENT cancels any earlier
     * PendingIntent with the same action before a new one is created.
     */
    private static PendingIntent prepareBackgroundLocalizationServiceIntent(Context context) {
        Intent serviceStartIntent = new Intent(context, ServiceStartupBroadcastReceiver.class);
        serviceStartIntent.setAction(ServiceScheduler.BACKGROUND_SERVICE_START_INTENT_ACTION);
        return PendingIntent.getBroadcast(context, 0, serviceStartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Same as the background builder, but with the foreground action.
     */
    private static PendingIntent prepareForegroundServiceIntent(Context context) {
        Intent serviceStartIntent = new Intent(context, ServiceStartupBroadcastReceiver.class);
        serviceStartIntent.setAction(ServiceScheduler.FOREGROUND_SERVICE_START_INTENT_ACTION);
        return PendingIntent.getBroadcast(context, 0, serviceStartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}

/*
 * Runs continuous or one-shot location tracking as a started, bindable service. onCreate takes a
 * wake lock, restores the configuration and reads the interval. onStartCommand refuses to run
 * without a configuration, then replaces and connects a Google API client and, unless in one-shot
 * mode, goes foreground with an ongoing notification. onConnected either processes the last known
 * location once, or cancels background jobs and requests high-accuracy updates. Each fix goes to
 * LocationProcessor, and onLocationProcessingFinished checks the stop conditions. onDestroy undoes
 * this, schedules a retry job for unsent data, and reschedules foreground auto start and
 * background localization.
 */
package cz.quadelia.mft.service.localization;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import timber.log.Timber;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;

import cz.quadelia.mft.R;
import cz.quadelia.mft.activity.MainActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.service.configuration.ConfigurationJsonConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ForegroundLocalizationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ILocationService {

    SharedPreferences mSharedPref;

    /**
     * Returned from every onBind, so bound clients reach this instance through
     * LocalBinder.getInstance.
     */
    IBinder mBinder = new LocalBinder();
    /**
     * Id passed to startForeground for the ongoing notification.
     */
    private int NOTIFICATION = 2771975;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Update interval in seconds, read once in onCreate from a string preference that defaults to
     * "60".
     */
    private Integer mLocFrequency;

    /**
     * Set only when the automatic stop preference is on. onLocationProcessingFinished compares it
     * with the current time, so the service stops at the first processed fix after it, not at the
     * exact moment.
     */
    private Calendar mStopTime = null;
    /**
     * One-shot mode means no notification, no stopTrip, and a stop after the first processed
     * location.
     */
    private boolean mStopAfterFirstPosition = false;
    private PowerManager.WakeLock mPartialWakeLock;

    /**
     * Null until a processing result reports a value; only an explicit false makes onDestroy
     * schedule the postponed sending job.
     */
    private Boolean mEverythingSent;

    private LocationProcessor locationProcessor;


    /**
     * Newest entries go to the front of the shared log list, then local listeners are told to
     * refresh.
     */
    private void appLog(String message) {
        Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), message));
        sendLogUpdatedBroadcast();
    }

    /**
     * The stop time of day comes from preferences and defaults to 17 hours in milliseconds
     * (61,200,000). calculateNext turns it into the Calendar that onLocationProcessingFinished
     * checks.
     */
    private void calculateAutomaticStop() {
        Calendar stopTimeToday = Calendar.getInstance();
        stopTimeToday = DateTimeHelper.setTimeOfDay(stopTimeToday, mSharedPref.getLong("pref_active_location_stop_time", 17 * 60 * 60 * 1000));
        mStopTime = DateTimeHelper.calculateNext(Calendar.getInstance().getTimeInMillis(), stopTimeToday, mSharedPref, true);
        Timber.d("Automatic localization turn off at: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mStopTime.getTimeInMillis()));
    }

    private void schedulePosponedSendingJobService() {

        // mustSchedule throws when the dispatcher cannot schedule. Using the class name as tag
        // together with replace-current keeps at most one postponed-sending job pending.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(PostponedSendingJobService.class)
                // uniquely identifies the job
                .setTag(PostponedSendingJobService.class.getName())
                // one-off
                .setRecurring(false)
                .setLifetime(Lifetime.FOREVER)
                // start between 0 and 60 seconds from now
                .setTrigger(Trigger.executionWindow(0, 60))
                // overwrite an existing job with the same tag
                .setReplaceCurrent(true)
                // retry with exponential backoff
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                // constraints that need to be satisfied for the job to run
                .setConstraints(new int[]{
                        Constraint.ON_ANY_NETWORK
                })
                .build());
    }

    private void sendGPSStatusBroadcast(String statusName) {
        Timber.d("sendGPSStatusBroadcast");
        Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
        intent.putExtra("cz.quadelia.mft.EXTRA_GPS_STATUS", statusName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void sendLogUpdatedBroadcast() {
        Intent logIntent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(logIntent);
    }

    private void sendServiceStartedBroadcast() {
        Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
        intent.putExtra("cz.quadelia.mft.EXTRA_LOCALZATION_SERVICE_STARTED", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The stop broadcast also carries the GPS off status in the same intent.
     */
    private void sendServiceStopedBroadcast() {
        Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
        intent.putExtra("cz.quadelia.mft.EXTRA_LOCALIZATION_SERVICE_STOPED", true);
        intent.putExtra("cz.quadelia.mft.EXTRA_GPS_STATUS", "cz.quadelia.mft.EXTRA_GPS_OFF");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind");
        return mBinder;
    }

    /*
     * Anrdoid Location Services callbacks
     */

    @Override
    public void onConnected(Bundle bundle) {
        Timber.d("onConnected");

        // In one-shot mode no updates are requested; the cached location is processed, and GPS OK
        // is still broadcast below.
        if (mStopAfterFirstPosition) {
            sendLastKnownLocation();
        } else {
            // check permission
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // remove background localization service (don't be stopped
                ServiceScheduler.cancelBackgroundLocalizations(this);

                // Interval and fastest interval both equal the preference, for example 60 seconds
                // gives 60000 ms, so fixes come no faster than that.
                LocationRequest mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(mLocFrequency * 1000);
                mLocationRequest.setFastestInterval(mLocFrequency * 1000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                Timber.i("Localization started");
            } else {
                sendGPSStatusBroadcast("cz.quadelia.mft.EXTRA_GPS_OFF");
                // Returning here skips the GPS OK broadcast, so listeners see only the off status.
                return;
            }
        }
        sendGPSStatusBroadcast("cz.quadelia.mft.EXTRA_GPS_OK");
    }

    /**
     * Failure and suspension only report GPS off and show a toast. The service keeps running and
     * holds its wake lock until it is stopped.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        sendGPSStatusBroadcast("cz.quadelia.mft.EXTRA_GPS_OFF");
        Toast.makeText(this, "Location services failed", Toast.LENGTH_LONG).show();
        Timber.e("Connection to location services failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        sendGPSStatusBroadcast("cz.quadelia.mft.EXTRA_GPS_OFF");
        Toast.makeText(this, "Location Services suspended: " + cause, Toast.LENGTH_LONG).show();
        Timber.e("Location Services suspended: " + cause);
    }

    /*
     * Running service methods
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken once per service instance and released only in onDestroy.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mPartialWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MFTForegroundLocationWakelockTag");
        mPartialWakeLock.acquire();
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Timber.d("Foreground localization");

        // configuration
        if (Singleton.getInstance().getConfig() == null && mSharedPref.contains("pref_config")) {
            ConfigurationJsonConverter.ConfigurationJsonResponse configJsonResponse = ConfigurationJsonConverter.convert(mSharedPref.getString("pref_config", ""));
            if (configJsonResponse != null) {
                Singleton.getInstance().setConfig(configJsonResponse.data);
                Timber.i("Configuration loaded");
            }
        }

        // read configuration
        String locFrequency = mSharedPref.getString("pref_loc_frequency", "60");
        mLocFrequency = Integer.valueOf(locFrequency);

        // init location processor
        locationProcessor = new LocationProcessor(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Clears the start time that onStartCommand set in the shared singleton.
        Singleton.getInstance().setCurrentLocalizationStartTime(null);

        // Only an explicit false from the last processing result schedules a postponed sending
        // job; null (nothing reported) and true skip it.
        if (mEverythingSent != null && !mEverythingSent) {
            schedulePosponedSendingJobService();
        }

        // One-shot runs skip stopTrip, matching their use of acceptLocation instead of
        // evaluateNewLocation.
        if (!mStopAfterFirstPosition)
            locationProcessor.stopTrip();

        // stop google api client
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        sendServiceStopedBroadcast();

        // remove notification
        stopForeground(true);
        // schedule next automatic start
        ServiceScheduler.scheduleNextForegroundAutoStart(this, mSharedPref);
        // schedule background localization
        ServiceScheduler.scheduleBackgroundLocalization(this, mSharedPref);

        if (mPartialWakeLock != null && mPartialWakeLock.isHeld())
            mPartialWakeLock.release();

        appLog(getString(R.string.localiz_stopped));
        Timber.i("Localization Stopped");

        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.d("onLocationChanged");
        locationProcessor.evaluateNewLocation(location, this);
    }

    @Override
    public void onLocationProcessingFinished(Boolean everythingSent) {
        // A null result keeps the previous value, so a later null from sendLastKnownLocation
        // cannot clear a recorded false.
        if (everythingSent != null)
            mEverythingSent = everythingSent;
        // Example: a stop time of 17:00 and a fix processed at 17:04 stop the service. With no
        // stop time set, only one-shot mode stops here.
        if (mStopAfterFirstPosition ||
                (mStopTime != null && mStopTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()))
            this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Timber.d("onStartCommand");

        if(mPartialWakeLock == null) {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mPartialWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MFTBackgroundLocationWakelockTag");
            mPartialWakeLock.acquire();
        }

        // Without a configuration nothing starts: the service stops itself and returns
        // START_NOT_STICKY, so the system does not restart it.
        if (Singleton.getInstance().getConfig() != null) {
            // The flag is only ever set to true; a later start without the extra does not clear
            // it. Only the first start sets it, so a one-shot request leaves running tracking on.
            if (mGoogleApiClient == null && intent != null && intent.hasExtra("cz.quadelia.mft.SERVICE_STOP_AFTER_FIRST_POSITION") && intent.getBooleanExtra("cz.quadelia.mft.SERVICE_STOP_AFTER_FIRST_POSITION", false))
                mStopAfterFirstPosition = true;

            // A new start replaces the client, so the previous one stops its updates first.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            // Connecting is asynchronous. onConnected chooses between one-shot and continuous
            // requests from mStopAfterFirstPosition, which is already settled above.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .build();
            mGoogleApiClient.connect();

            if (!mStopAfterFirstPosition) {
                // Repeated starts come through here again, resetting the start time and
                // recomputing the automatic stop each time.
                Singleton.getInstance().setCurrentLocalizationStartTime(Calendar.getInstance().getTime());

                // set time of automatic localization stop if active localization stop is active
                if (mSharedPref.getBoolean("pref_auto_stop_active_localization", false))
                    calculateAutomaticStop();

                // Channels exist only from Android O on. Creating one with an existing id leaves
                // that channel in place, so repeated starts do not duplicate it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String channelId = "cz.quadelia.mft.service.localization";
                    String channelName = "Localization Notification Channel";

                    NotificationChannel channel = new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(false);
                    channel.setShowBadge(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.createNotificationChannel(channel);
                    }
                }

                // The channel id here must match the channel created above for the notification to
                // appear on Android O and later.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, "cz.quadelia.mft.service.localization")
                                .setChannelId("cz.quadelia.mft.service.localization")
                                .setSmallIcon(R.drawable.ic_location_on_white_18dp)
                                .setContentTitle(getResources().getString(R.string.notif_title))
                                .setContentText(getResources().getString(R.string.notif_text))
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(false)
                                .setOngoing(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH);

                // Creates an Intent for the Activity
                Intent notifyIntent = new Intent(this, MainActivity.class);
// Creates the PendingIntent
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntent(notifyIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts
                // and updates it in place.
                PendingIntent notifyPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                mBuilder.setContentIntent(notifyPendingIntent);
                Notification notification = mBuilder.build();
                // FLAG_NO_CLEAR together with setOngoing keeps the user from dismissing the
                // notification while tracking runs.
                notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

                // We want this service to continue running until it is explicitly
                // stopped, so return sticky.
                startForeground(NOTIFICATION, notification);

                sendServiceStartedBroadcast();

                appLog(getString(R.string.localiz_started));
            }

            // A START_STICKY restart can deliver a null intent, which is why the intent is checked
            // before the wakeful start is completed.
            if (intent != null)
                ServiceStartupBroadcastReceiver.completeWakefulIntent(intent);

            return START_STICKY;
        } else {
            Timber.e("Configuration not loaded");
            stopSelf();
            if (intent != null)
                ServiceStartupBroadcastReceiver.completeWakefulIntent(intent);
            return START_NOT_STICKY;
        }
    }

    /**
     * Send last known location
     */
    public void sendLastKnownLocation() {
        // Needs a connected client; it is called from onConnected. When no location is cached,
        // nothing is processed, and in one-shot mode the service stops.
        Timber.d("sendLastKnownLocation");

        if (android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation returns the fused provider's cached fix, which can be null right
            // after connecting. A non-null fix goes to acceptLocation with this service as the
            // listener.
            Location location = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                locationProcessor.acceptLocation(location, this);
            } else {
                Timber.w("Can't ge last known location");
                onLocationProcessingFinished(null);
            }
        } else {
            Timber.e("Missing fine location permission to get last location");
            onLocationProcessingFinished(null);
        }
    }

    /**
     * Extend Binder so that the client can access the Service instance.
     */
    public class LocalBinder extends Binder {

        /**
         * Returns the outer service instance, so a bound client in the same process can call its
         * public methods directly.
         */
        public ForegroundLocalizationService getInstance() {
            Timber.d("getInstance");
            return ForegroundLocalizationService.this;
        }
    }
}

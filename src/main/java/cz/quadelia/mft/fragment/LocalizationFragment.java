/*
 * Drives the screen that starts and stops foreground location sending, and lets the user pick the
 * current state and describe the trip. It also shows the trip's duration, distance, vehicle and
 * description, the GPS and internet status, and the time of the last situation. Trip and
 * configuration data live in Singleton; the state id and last update time go to shared
 * preferences. While resumed, a local broadcast receiver takes events from the localization
 * service and updates mLocalizationIsRunning and mLastSituationUpdateTime. It then redraws through
 * updateGui and updateTripGui and forwards locations, situations and state changes to the host
 * activity. The host activity must implement LocalizationFragmentListener. A one-second Timer
 * refreshes the duration text while sending runs.
 */
package cz.quadelia.mft.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.quadelia.mft.MftApplication;
import cz.quadelia.mft.R;
import cz.quadelia.mft.activity.NewTrackingActivity;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.common.helpers.UnitsHelper;
import cz.quadelia.mft.common.interfaces.IStateSelectorListener;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.SituationDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.TripDto;
import cz.quadelia.mft.dto.VehicleDto;
import cz.quadelia.mft.messaging.FCMMessageSender;
import cz.quadelia.mft.service.localization.ForegroundLocalizationService;
import cz.quadelia.mft.service.localization.ServiceManager;
import cz.quadelia.mft.service.localization.ServiceScheduler;
import cz.quadelia.mft.viewadapter.StateListRecyclerViewAdapter;

import timber.log.Timber;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IStateSelectorListener so that the state dialog's adapter, which receives this
 * fragment, can report the chosen row through onStateSelected.
 */
public class LocalizationFragment extends android.support.v4.app.Fragment implements IStateSelectorListener {

    /**
     * Request code for NewTrackingActivity; onActivityResult acts only on results carrying this
     * code together with RESULT_OK.
     */
    public static final int NEW_TRACKING_ACTIVITY_REQUEST = 0;

    /**
     * Both unit fields are read once in onCreateView, so a changed units preference shows only
     * after the view is created again.
     */
    private boolean useImperialUnits;
    private String unitsText;

    /**
     * Set in onAttach and used for toasts, service binding and broadcast registration; it is also
     * cast to LocalizationFragmentListener, which onAttach guarantees.
     */
    private Activity mParentActivity;
    /**
     * Epoch milliseconds of the last situation update. It is set from an accepted location's time,
     * from a state selection, from saved state or from preferences, and it is written back to
     * preferences in onStop.
     */
    private Long mLastSituationUpdateTime;

    /**
     * Kept so that onStateSelected can dismiss the dialog that produced the selection; each click
     * on the state button replaces it.
     */
    private Dialog mCurrentStateDialog;
    /**
     * Null until onCreateView runs; updateGui checks it so it does nothing before the views exist.
     */
    View fragmentView;
    private TextView connectionStatus;
    private TextView gpsStatus;
    private TextView updateTimeFirstPart;
    private TextView updateTimeSecondPart;

    private Button stateButton;
    private View stateColor;

    private TextView tripDurationTextView;
    private TextView tripDescriptionTextView;
    private TextView tripVehicleTextView;
    private TextView tripLengthTextView;

    private View tripDurationLayout;
    private View tripDescriptionLayout;

    private ImageButton startButton;
    private TextView startButtonText;

    private SharedPreferences sharedPref;

    /**
     * Set true as soon as bindService is requested, not when the connection arrives, so onPause
     * and the stop broadcast unbind even if the service never connected, and repeated sends do not
     * bind twice.
     */
    boolean mBoundToService = false;
    ForegroundLocalizationService mForegroundLocalizationService;

    /**
     * Binding is only requested from sendCurrentStateAndPosition, so connecting is the deferred
     * way of sending the current state with the last location.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only because the service returns its own LocalBinder, which means it
            // runs in the same process.
            ForegroundLocalizationService.LocalBinder localbinder = (ForegroundLocalizationService.LocalBinder) binder;
            mForegroundLocalizationService = localbinder.getInstance();
            // Performs the send that sendCurrentStateAndPosition could not do directly because the
            // fragment was not yet bound.
            mForegroundLocalizationService.sendLastKnownLocation();
            mBoundToService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost; clearing both fields makes the next
            // state change request a new bind.
            mBoundToService = false;
            mForegroundLocalizationService = null;
        }
    };

    private LocationServiceReceiver mLocationServiceReceiver;
    /**
     * Re-read in onResume from ServiceManager and changed by the service's started and stopped
     * broadcasts; stopSending and startSending do not change it themselves.
     */
    private Boolean mLocalizationIsRunning = false;
    /**
     * Analytics tracker from the application, used for the change-state and start-localization
     * click events.
     */
    private Tracker mTracker;

    /**
     * A new Timer is made on each start, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer tripDurationTimer;

    /**
     * Called when fragment is first attached to its activity. onCreate(android.os.Bundle) will be called after this.
     *
     * @param context activity, do které je fragment přidán
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so that the later casts of mParentActivity to
        // LocalizationFragmentListener cannot fail.
        if (!(context instanceof LocalizationFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement LocalizationFragmentListener");
        }
        mParentActivity = (Activity) context;
    }

    /**
     * Called to do initial creation of a fragment. This is called after onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * @param savedInstanceState if the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on mParentActivity, which onAttach has already set before onCreate runs.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        MftApplication application = (MftApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Vrátí view fragmentu ze zdroje R.layout.frag_location a uloží si ho do proměnné fragmentView
     *
     * @param inflater           objekt LayoutInflater, který lze použít napl UI fragmentu
     * @param container          if non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState if non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return return view fragmentu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default false means kilometres unless the user has turned on imperial units.
        useImperialUnits = sharedPref.getBoolean("pref_use_imperial_units", false);
        unitsText = (useImperialUnits ? getString(R.string.miles) : getString(R.string.kilometers));

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.frag_location, container, false);
        // get TextView's
        connectionStatus = fragmentView.findViewById(R.id.connection_status);
        gpsStatus = fragmentView.findViewById(R.id.gps_status);
        updateTimeFirstPart = fragmentView.findViewById(R.id.updateTimeFirstPart);
        updateTimeSecondPart = fragmentView.findViewById(R.id.updateTimeSecondPart);

        stateColor = fragmentView.findViewById(R.id.current_state_color);
        stateButton = fragmentView.findViewById(R.id.current_state_button);
        ImageView stateIcon = fragmentView.findViewById(R.id.current_state_button_icon);

        View.OnClickListener stateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded configuration or its state list, there is nothing to choose
                // from, so a toast is shown and no dialog opens.
                if (Singleton.getInstance().getConfig() == null || Singleton.getInstance().getConfig().states == null) {
                    Toast.makeText(mParentActivity, R.string.missing_configuration, Toast.LENGTH_LONG).show();
                    return;
                }

                // A new dialog is built on every click, so the list always reflects the current
                // configuration's states.
                mCurrentStateDialog = new Dialog(mParentActivity);
                mCurrentStateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mCurrentStateDialog.setContentView(R.layout.frag_location_state_dialog);

                RecyclerView rv = mCurrentStateDialog.findViewById(R.id.selectStateList);
                rv.setHasFixedSize(true);
                LinearLayoutManager llm = new LinearLayoutManager(mParentActivity, LinearLayoutManager.VERTICAL, false);
                llm.scrollToPosition(0);
                rv.setLayoutManager(llm);

                // The adapter receives this fragment as its listener, so tapping a state ends in
                // onStateSelected, which dismisses this dialog.
                StateListRecyclerViewAdapter adapter = new StateListRecyclerViewAdapter(Singleton.getInstance().getConfig().states,
                        R.layout.frag_location_state_dialog_item, LocalizationFragment.this);
                rv.setAdapter(adapter);
                rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), llm.getOrientation()));

                mCurrentStateDialog.show();

                // Records a UX click event each time the dialog is opened.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("change state")
                        .build());
            }
        };

        // The button and its icon share one listener, so tapping either opens the same dialog.
        stateButton.setOnClickListener(stateClickListener);
        stateIcon.setOnClickListener(stateClickListener);

        // trip descriptions elements:
        View.OnClickListener startRideClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewTrackingActivity.class);
                // Tells NewTrackingActivity whether sending already runs; the chosen trip values
                // come back in onActivityResult.
                intent.putExtra("localizationIsRunning", mLocalizationIsRunning);
                startActivityForResult(intent, NEW_TRACKING_ACTIVITY_REQUEST);
            }
        };

        ImageButton settingsButton = fragmentView.findViewById(R.id.trip_settings_button);
        // The settings button and the trip description area both open the trip settings screen.
        settingsButton.setOnClickListener(startRideClick);

        tripDurationLayout = fragmentView.findViewById(R.id.tripDurationLayout);
        tripDurationTextView = fragmentView.findViewById(R.id.trip_duration);
        tripLengthTextView = fragmentView.findViewById(R.id.trip_length);

        tripDescriptionLayout = fragmentView.findViewById(R.id.tripDescriptionLayout);
        tripDescriptionLayout.setOnClickListener(startRideClick);
        tripDescriptionTextView = fragmentView.findViewById(R.id.trip_description);
        tripVehicleTextView = fragmentView.findViewById(R.id.trip_vehicle);

        startButton = fragmentView.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's action depends on mLocalizationIsRunning; its icon and text are
                // switched in updateTripGui when the service reports start or stop.
                if (!mLocalizationIsRunning) {
                    startSending(mParentActivity, false);
                } else {
                    stopSending();
                }
            }
        });

        startButtonText = fragmentView.findViewById(R.id.start_button_text);

        return fragmentView;
    }

    /**
     * Asks ServiceManager to stop sending only when the fragment believes it runs; otherwise a
     * short toast says localization is not running. The running flag is cleared later by the
     * service's stopped broadcast.
     */
    public void stopSending() {
        if (mLocalizationIsRunning) {
            ServiceManager.stopForegroundSending(mParentActivity);
        } else {
            Toast.makeText(mParentActivity, R.string.localiz_not_run, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts foreground sending, with onlyForState passed to ServiceManager; for example, the
     * permission results for request code 2 and a state change while stopped pass true. Before
     * that, when no trip exists, it creates one from the default vehicle preference if that
     * vehicle is in the configuration.
     */
    public void startSending(Activity activity, boolean onlyForState) {
        // no current trip: use the default vehicle if it is present in the configuration
        if (Singleton.getInstance().getCurrentTrip() == null) {
            // -1 is the value returned when no default vehicle was ever stored; it skips the
            // lookup.
            long defaultCar = sharedPref.getLong("pref_default_vehicle_id", -1);
            if (defaultCar != -1 && Singleton.getInstance().getConfig() != null && Singleton.getInstance().getConfig().vehicles != null) {
                for (VehicleDto vehicle : Singleton.getInstance().getConfig().vehicles) {
                    // Only a configured vehicle whose id matches starts a trip; if none matches,
                    // sending still starts but no trip is created.
                    if (vehicle.idVeh.equals(defaultCar)) {
                        Singleton.getInstance().setCurrentTrip(new TripDto());
                        Singleton.getInstance().getCurrentTrip().idVeh = defaultCar;
                        updateTripGui();
                        break;
                    }
                }
            }
        }
        // Reached on every path, so sending starts whether or not a trip was created.
        ServiceManager.startForegroundSending(activity, onlyForState);
    }

    /**
     * Obnoví hodnoty polí z uloženého stavu, jinak načte čas poslední situace z preferencí.
     *
     * @param savedInstanceState data pro "znovuvytvoření" aktivity nebo null
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the same keys that onSaveInstanceState writes, so the status texts and duration
        // survive a configuration change.
        if (savedInstanceState != null) {
            connectionStatus.setText(savedInstanceState.getString("connectionStatus"));
            gpsStatus.setText(savedInstanceState.getString("gpsStatus"));
            mLastSituationUpdateTime = savedInstanceState.getLong("lastUpdateTime");
            tripDurationTextView.setText(savedInstanceState.getString("tripDuration"));
            tripDescriptionTextView.setText(savedInstanceState.getString("tripDescription"));
        } else {
            // Defaults to now and is replaced by the stored time if one was ever saved in onStop.
            mLastSituationUpdateTime = new Date().getTime();
            if (sharedPref.contains("pref_last_situation_update_time")) {
                mLastSituationUpdateTime = sharedPref.getLong("pref_last_situation_update_time", 0);
            }
        }
    }

    /**
     * Redraws everything, because a new configuration can change the states, vehicles and the
     * current state's name or colour.
     */
    public void configurationUpdated() {
        updateGui();
    }

    public void gpsStateChanged(String gpsState) {
        // The null check covers calls that arrive before onCreateView has bound the view.
        if (gpsState != null && gpsStatus != null) {
            gpsStatus.setText(gpsState);
        }
    }

    public void internetStateChanged(String internetState) {
        // Same guard as gpsStateChanged: a null text or a view not yet created is ignored.
        if (internetState != null && connectionStatus != null) {
            connectionStatus.setText(internetState);
        }
    }

    /**
     * If localization recording is running and auto stop of recording is enabled, user is informed that new setting will work after recording restart.
     *
     * @param autoLocalizationStopEnabled true if auto stop of recording is enabled.
     */
    public void localizationAutoStopChanged(boolean autoLocalizationStopEnabled) {
        // Only the running case shows the restart toast; nothing is shown when sending is stopped.
        if (mLocalizationIsRunning && mParentActivity != null) {
            Toast.makeText(mParentActivity, R.string.restart_localization, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receive result from activity requested by their id.
     *
     * @param requestCode Id of requested activity.
     * @param resultCode  Is used to determine whatever activity is finish successfully (RESULT_OK).
     * @param data        Contain data from new tracking setting activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes or with a cancelled result are ignored.
        if (requestCode == NEW_TRACKING_ACTIVITY_REQUEST && resultCode == Activity.RESULT_OK) {
            // A trip is created when none exists, so the extras below always have an object to go
            // into.
            if (Singleton.getInstance().getCurrentTrip() == null) {
                Singleton.getInstance().setCurrentTrip(new TripDto());
            }

            // Only extras actually returned overwrite the trip, so a missing idVeh or description
            // keeps the earlier value.
            if (data.hasExtra("idVeh")) {
                Singleton.getInstance().getCurrentTrip().idVeh = data.getLongExtra("idVeh", 0);
            }

            if (data.hasExtra("description")) {
                Singleton.getInstance().getCurrentTrip().name = data.getStringExtra("description");
            }

            // device role: 2 = passenger, 1 = driver
            if (data.hasExtra("passanger") && data.getBooleanExtra("passanger", false)) {
                // The role is set on every result: a missing or false passanger extra gives
                // DRIVER_ROLE, never a kept older role.
                Singleton.getInstance().getCurrentTrip().deviceRole = TripDto.PASSANGER_ROLE;
            } else {
                Singleton.getInstance().getCurrentTrip().deviceRole = TripDto.DRIVER_ROLE;
            }

            // Redraws the vehicle and description right away, before any broadcast from the
            // service arrives.
            updateTripGui();

            // When sending already runs, only the shown trip data changes; sending is not
            // restarted and no analytics event is sent.
            if (!mLocalizationIsRunning) {
                startSending(mParentActivity, false);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("UX")
                        .setAction("click")
                        .setLabel("start localization")
                        .build());
            }
        }
    }

    /**
     * Handles the result of a localization permission request.
     *
     * @param requestCode Id of the permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as given when the request is interrupted, is ignored for every
        // request code.
        if (grantResults.length > 0) {
            try {
                Toast toastAlert = null;
                // Each request code has its own action: 1 starts full sending, 2 starts state-only
                // sending, 3 and 4 turn their preference off on denial, and 4 schedules background
                // localization when granted.
                switch (requestCode) {
                    case 1:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startSending(mParentActivity, false);
                        } else {
                            toastAlert = Toast.makeText(mParentActivity, getResources().getString(R.string.perm_localiz_not_granted), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startSending(mParentActivity, true);
                        } else {
                            toastAlert = Toast.makeText(mParentActivity, getResources().getString(R.string.perm_localiz_not_granted_for_state), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 3:
                        // Code 3 reacts only to denial; a grant needs no action here.
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(mParentActivity, getResources().getString(R.string.perm_localiz_not_granted_for_auto), Toast.LENGTH_SHORT).show();
                            // disable preference
                            sharedPref.edit().putBoolean("pref_auto_start_active_localization", false).apply();
                        }
                        break;
                    case 4:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            ServiceScheduler.scheduleBackgroundLocalization(mParentActivity, sharedPref);
                        } else {
                            Toast.makeText(mParentActivity, getResources().getString(R.string.perm_localiz_not_granted_for_background), Toast.LENGTH_SHORT).show();
                            // disable preference
                            sharedPref.edit().putBoolean("pref_enable_background_localization", false).apply();
                        }
                        break;
                    default:
                        // Unknown request codes go to the base Fragment handling.
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }

                // Only cases 1 and 2 fill toastAlert; cases 3 and 4 show their toast directly.
                if (toastAlert != null) {
                    toastAlert.show();
                }
            } catch (SecurityException ex) {
                Timber.e(ex, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Called when the fragment is visible to the user and actively running. This is generally tied to Activity.onResume of the containing Activity's lifecycle.
     * Let's formated and show time of the last situation download and send.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The receiver is unregistered while paused, so started or stopped broadcasts can be
        // missed; the service state is queried again before redrawing.
        mLocalizationIsRunning = ServiceManager.isServiceRunning(ForegroundLocalizationService.class, getContext().getApplicationContext());
        updateGui();

        // All service events arrive as extras on this one action, and LocationServiceReceiver
        // tells them apart by extra key.
        IntentFilter filter = new IntentFilter("cz.quadelia.mft.BROADCAST_LOCATION_SERVICE");
        mLocationServiceReceiver = new LocationServiceReceiver();
        // Registered on the application context's LocalBroadcastManager, the same instance onPause
        // uses to unregister.
        LocalBroadcastManager.getInstance(mParentActivity.getApplicationContext()).registerReceiver(mLocationServiceReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver and drops the binding so no callbacks reach a paused fragment;
        // onResume registers a new receiver.
        LocalBroadcastManager.getInstance(mParentActivity.getApplicationContext()).unregisterReceiver(mLocationServiceReceiver);
        if (mBoundToService) {
            mParentActivity.unbindService(mConnection);
            mForegroundLocalizationService = null;
            mBoundToService = false;
        }
        // Stops the per-second updates while paused; updateGui in onResume starts them again if
        // sending runs.
        stopTripDurationTask();
    }

    /**
     * Save some important data from this fragment.
     *
     * @param outState Outsource object for saving data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // These keys are read back in onActivityCreated when the fragment is recreated.
        outState.putLong("lastUpdateTime", mLastSituationUpdateTime);
        outState.putString("tripDuration", tripDurationTextView.getText().toString());
        outState.putString("tripDescription", tripDescriptionTextView.getText().toString());
        outState.putString("connectionStatus", connectionStatus.getText().toString());
        outState.putString("gpsStatus", gpsStatus.getText().toString());
    }

    public void onSituationListDownloaded() {
    }

    @Override
    public void onStateSelected(StateDto selectedState) {
        Timber.d("onStateSelected");

        // Closes the picker that produced this selection; isShowing avoids dismissing an already
        // closed dialog.
        if (mCurrentStateDialog != null && mCurrentStateDialog.isShowing()) {
            mCurrentStateDialog.dismiss();
        }

        if (selectedState != null) {
            // The stored id is what updateGui reads to show the current state's name and colour.
            sharedPref.edit().putLong("pref_current_state_id", selectedState.idSta).apply();
            ((LocalizationFragmentListener) mParentActivity).onStateChanged(selectedState);

            // A state change counts as a situation update, so the shown time becomes now.
            mLastSituationUpdateTime = new Date().getTime();
            updateGui();
            // Sends the new state with a position whether or not localization runs; see
            // sendCurrentStateAndPosition.
            sendCurrentStateAndPosition(mParentActivity);
            // Adds a log line such as the localized prefix followed by the state's name, newest
            // first.
            appLog(mParentActivity.getString(R.string.log_state_changed_to) + ' ' + selectedState.name);
            // Sending state to connected devices by FCM
            new FCMMessageSender().sendMessage(null, selectedState.name, FCMMessageSender.MsgType.STATE);
        }
    }

    /**
     * Three paths: while running and bound, the service sends the last location at once. While
     * running but not bound, it binds and the send happens in onServiceConnected. When stopped, it
     * starts sending in state-only mode.
     */
    public void sendCurrentStateAndPosition(Activity activity) {
        if (mLocalizationIsRunning) {
            if (mForegroundLocalizationService != null && mBoundToService) { // bound to service
                mForegroundLocalizationService.sendLastKnownLocation();
            } else { // not bound with service yet
                Intent servicetoBind = new Intent(getContext().getApplicationContext(), ForegroundLocalizationService.class);
                // Flag 0 leaves out BIND_AUTO_CREATE, so the bind does not create the service; it
                // connects to the instance that is already running.
                activity.bindService(servicetoBind, mConnection, 0);
                // Set before the connection arrives so that a second state change does not call
                // bindService again.
                mBoundToService = true;
            }
        } else {
            // onlyForState true passes state-only mode to ServiceManager, as the permission code 2
            // path also does.
            startSending(activity, true);
        }
    }

    /**
     * Uloží čas poslední aktualizace situace do preferencí.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The time is null only if onActivityCreated never ran; otherwise it is stored so the next
        // fresh start shows it.
        if (mLastSituationUpdateTime != null) {
            sharedPref.edit().putLong("pref_last_situation_update_time", mLastSituationUpdateTime).apply();
        }
    }

    /**
     * The service changed the state without the dialog, so the button is redrawn from the stored
     * state id.
     */
    public void stateChangedByLocalization() {
        updateGui();
    }

    private void appLog(String message) {
        // Inserting at index 0 keeps the shared log list newest first; the broadcast then tells
        // any log view to refresh.
        Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(), message));
        sendLogUpdatedBroadcast();
    }

    /**
     * Start timer task for trip duration update.
     */
    private void startTripDurationTask() {
        try {
            // updateTripGui runs on every accepted location, so the old timer is cancelled first
            // to keep only one running; each restart waits one second again.
            if (tripDurationTimer != null) {
                tripDurationTimer.cancel();
            }

            tripDurationTimer = new Timer();
            // First run after 1000 ms, then every 1000 ms, on the Timer's own background thread.
            tripDurationTimer.schedule(new TripDurationTimerTask(), 1000, 1000);
        } catch (IllegalStateException ex) {
            // schedule throws IllegalStateException if the timer was cancelled; it is logged and
            // the duration stops ticking.
            Timber.e(ex);
        }
    }

    private void stopTripDurationTask() {
        if (tripDurationTimer != null) {
            // Cancel stops future runs, but the field keeps the dead Timer, so
            // startTripDurationTask always makes a new one.
            tripDurationTimer.cancel();
            tripDurationTimer.purge(); /* Removes all cancelled tasks from this timer's task queue. */
        }
    }

    private void sendLogUpdatedBroadcast() {
        // Local broadcast that tells log views the shared log list changed; it needs the fragment
        // to be attached for getContext.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(new Intent("cz.quadelia.mft.BROADCAST_LOGGER"));
    }

    private void updateGui() {
        // Called from broadcasts and lifecycle methods that can run before the view or
        // configuration exists, so it returns early instead of touching null views.
        if (fragmentView == null || sharedPref == null || Singleton.getInstance().getConfig() == null) {
            return;
        }
        // Trip views and time are redrawn before the state button, so the early returns below do
        // not skip them.
        updateTripGui();
        updateLastSituationDateTime();

        if (stateButton != null) {
            if (sharedPref.contains("pref_current_state_id") && Singleton.getInstance().getConfig().states != null) {
                // The default 1 is never used, because contains was checked just above.
                StateDto currentState = Singleton.getInstance().getConfig().getStateById(sharedPref.getLong("pref_current_state_id", 1));
                if (currentState == null) { // TODO: chybový stav !== nemá žádný stav!
                    // An id missing from the configuration leaves the button showing its previous
                    // text and colour.
                    return;
                }
                stateButton.setText(currentState.name);

                // Returning here skips only the colour; the name has already been set.
                if (stateColor == null) {
                    return;
                }
                if (currentState.color != null) {
                    // The colour string must be in a form Color.parseColor accepts, such as
                    // "#RRGGBB"; a null colour gives a transparent strip.
                    stateColor.setBackgroundColor(Color.parseColor(currentState.color));
                } else {
                    stateColor.setBackgroundColor(Color.TRANSPARENT);
                }
            } else if (Singleton.getInstance().getConfig().states != null && Singleton.getInstance().getConfig().states.size() > 0) {
                sharedPref.edit().putLong("pref_current_state_id", Singleton.getInstance().getConfig().states.get(0).idSta).apply();
                stateButton.setText(Singleton.getInstance().getConfig().states.get(0).name);
                String firstStateColor = Singleton.getInstance().getConfig().states.get(0).color;
                stateColor.setBackgroundColor(firstStateColor != null ? Color.parseColor(firstStateColor) : Color.TRANSPARENT);
            }
        }
    }

    private void updateLastSituationDateTime() {
        if (mLastSituationUpdateTime != null) {
            // Time and date go into two separate views, both formatted by DateTimeHelper from the
            // same epoch milliseconds.
            String resultText = DateTimeHelper.getTimeString(mLastSituationUpdateTime, getContext());
            updateTimeFirstPart.setText(resultText);

            resultText = DateTimeHelper.getDateString(mLastSituationUpdateTime, getContext());
            updateTimeSecondPart.setText(resultText);
        }
    }

    /**
     * Update start/stop button and trip description layout.
     */
    private void updateTripGui() {
        // The running branch shows the duration area, the stop icon and text, and GPS on, then
        // starts the per-second timer.
        if (mLocalizationIsRunning) {
            tripDurationLayout.setVisibility(View.VISIBLE);
            startButton.setImageResource(R.drawable.ic_stop_white_48dp);
            startButtonText.setText(R.string.stop_trip);
            // GPS is shown as on whenever sending runs; a later GPS status broadcast can replace
            // the text.
            gpsStateChanged(getString(R.string.gps_on));

            TripDto currentTrip = Singleton.getInstance().getCurrentTrip();
            if (currentTrip != null) {
                if (currentTrip.idVeh != null) {
                    VehicleDto vehicle = Singleton.getInstance().getConfig().getVehicleById(currentTrip.idVeh);
                    if (vehicle != null) {
                        tripVehicleTextView.setText(vehicle.name);
                        // The description area becomes visible if either a known vehicle or a
                        // non-empty name exists, and it is hidden only in the stopped branch.
                        tripDescriptionLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (currentTrip.name != null && !currentTrip.name.isEmpty()) {
                    tripDescriptionTextView.setText(currentTrip.name);
                    tripDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }
            // Started on every redraw while running; startTripDurationTask replaces any earlier
            // timer.
            startTripDurationTask();
        } else {
            // When stopped, both trip areas are hidden and the timer is stopped, but the texts
            // keep their last values.
            tripDescriptionLayout.setVisibility(View.GONE);
            tripDurationLayout.setVisibility(View.GONE);
            startButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            startButtonText.setText(R.string.start_trip);
            gpsStateChanged(getString(R.string.gps_off));
            stopTripDurationTask();
        }
        // Refreshes duration and distance once at once, so they do not wait for the timer's first
        // tick.
        updateTripDurationTextView();
    }

    private void updateTripDurationTextView() {
        // set duration of current trip
        Date localizationStartTime = Singleton.getInstance().getCurrentLocalizationStartTime();
        TripDto currentTrip = Singleton.getInstance().getCurrentTrip();
        if (localizationStartTime != null) {
            // Duration runs from the localization start time held by Singleton to now, formatted
            // by DateTimeHelper.
            String duration = DateTimeHelper.getDurationString(localizationStartTime.getTime(), Calendar.getInstance().getTime().getTime());
            tripDurationTextView.setText(duration);
        } else {
            // Without a start time, a zero duration is shown.
            tripDurationTextView.setText("00:00");
        }

        double currentTripDistance = 0d;

        if (currentTrip != null && currentTrip.businessDistance != null) {
            // businessDistance is taken as metres and cut to whole metres by intValue, for example
            // 12345 gives 12.345 km; in imperial mode UnitsHelper converts it to miles.
            currentTripDistance = currentTrip.businessDistance.intValue() / 1000d;
            if (useImperialUnits) {
                currentTripDistance = UnitsHelper.convertKmToMiles(currentTripDistance);
            }
        }

        // "#0.0#" shows at least one and at most two decimals, so 0 gives "0.0", 12.3 gives "12.3"
        // and 5.678 gives "5.68", followed by the unit text chosen in onCreateView.
        tripLengthTextView.setText(String.format("%1$s %2$s", new DecimalFormat("#0.0#").format((float) currentTripDistance), unitsText));
    }

    /**
     * Callbacks the host activity must provide; the fragment forwards accepted locations, sent
     * situations and user-selected states through them.
     */
    public interface LocalizationFragmentListener {
        void onLocationAccepted(Location location);

        void onSituationSentToServer(SituationDto situation);

        void onStateChanged(StateDto newState);
    }

    /**
     * One intent can carry several of these extras; each block is checked in turn, so a single
     * broadcast can update running state, time, state and status texts together.
     */
    public class LocationServiceReceiver extends BroadcastReceiver {

        private LocationServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A started signal marks sending as running and switches the button and trip areas to
            // running mode.
            if (intent.hasExtra("cz.quadelia.mft.EXTRA_LOCALZATION_SERVICE_STARTED") &&
                    intent.getBooleanExtra("cz.quadelia.mft.EXTRA_LOCALZATION_SERVICE_STARTED", false)) {

                if (!mLocalizationIsRunning) {
                    mLocalizationIsRunning = true;
                }
                updateTripGui();
            }
            if (intent.hasExtra("cz.quadelia.mft.EXTRA_LOCALIZATION_SERVICE_STOPED") &&
                    intent.getBooleanExtra("cz.quadelia.mft.EXTRA_LOCALIZATION_SERVICE_STOPED", false)) {
                // On stop the binding is dropped first, so the next state change goes through
                // startSending instead of a dead binding.
                if (mBoundToService) {
                    mParentActivity.unbindService(mConnection);
                    mForegroundLocalizationService = null;
                    mBoundToService = false;
                }
                mLocalizationIsRunning = false;
                updateTripGui();
            }
            if (intent.hasExtra("cz.quadelia.mft.BROADCAST_ACCEPTED_LOCATION")) {
                // The location's own fix time becomes the shown update time, and the trip GUI is
                // redrawn so the distance and vehicle reflect the latest data.
                Location location = (Location) intent.getExtras().get("cz.quadelia.mft.BROADCAST_ACCEPTED_LOCATION");
                if (mParentActivity != null && location != null) {
                    mLastSituationUpdateTime = location.getTime();
                    updateLastSituationDateTime();
                    updateTripGui();
                    ((LocalizationFragmentListener) mParentActivity).onLocationAccepted(location);
                }
            }
            if (intent.hasExtra("cz.quadelia.mft.BROADCAST_SITUATION_SENT")) {
                // A sent situation is passed on to the host activity only; this fragment shows
                // nothing for it.
                SituationDto situation = (SituationDto) intent.getExtras().get("cz.quadelia.mft.BROADCAST_SITUATION_SENT");
                if (mParentActivity != null && situation != null) {
                    ((LocalizationFragmentListener) mParentActivity).onSituationSentToServer(situation);
                }
            }
            if (intent.hasExtra("cz.quadelia.mft.EXTRA_STATE_CHANGED_BY_LOCALIZATION")) { // situation without state dialog
                // Only the presence of the key is checked; the value is not read.
                stateChangedByLocalization();
            }
            if (intent.hasExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS")) {
                // Any value other than the OK marker, including null, shows the no-internet text.
                if (intent.getStringExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS") != null
                        && intent.getStringExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS").equals("cz.quadelia.mft.EXTRA_INTERNET_OK")) {
                    internetStateChanged(getString(R.string.internet_ok));
                } else {
                    internetStateChanged(getString(R.string.no_internet_connection));
                }
            }
            if (intent.hasExtra("cz.quadelia.mft.EXTRA_GPS_STATUS")) {
                // As for internet status, anything but the OK marker shows GPS as off.
                if (intent.getStringExtra("cz.quadelia.mft.EXTRA_GPS_STATUS") != null
                        && intent.getStringExtra("cz.quadelia.mft.EXTRA_GPS_STATUS").equals("cz.quadelia.mft.EXTRA_GPS_OK")) {
                    gpsStateChanged(getString(R.string.gps_on));
                } else {
                    gpsStateChanged(getString(R.string.gps_off));
                }
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so it posts the view update to the UI thread instead
     * of touching views directly.
     */
    private class TripDurationTimerTask extends TimerTask {
        @Override
        public void run() {
            // getActivity is null once the fragment is detached; the tick is then skipped instead
            // of posting to a missing activity.
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTripDurationTextView();
                }
            });
        }
    }
}

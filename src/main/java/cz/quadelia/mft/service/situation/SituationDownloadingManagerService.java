package cz.quadelia.mft.service.situation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import timber.log.Timber;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.DateTimeHelper;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.dto.LogEntryDto;
import cz.quadelia.mft.dto.ServiceResponseDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.service.localization.GeocodingIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Situation Listener
 * Downloading the last position info data, create a list of these items
 */
public class SituationDownloadingManagerService extends Service {
    private SharedPreferences sharedPref;

    private final IBinder mBinder = new LocalBinder();
    private int situationUpdateFrequency;
    private boolean schedulerRunning = false; // scheduler is running?

    private ArrayList<DownloadSituationDto> mSituationList;
    private SituationDownloadedBroadcastReceiver mSituationReceiver;
    private GeocodingReceiver mGeocodingReceiver;
    private Handler mHandler;

    private Runnable runnable = new Runnable() {
        public void run() {
            loadSituations(false);
            mHandler.postDelayed(this, situationUpdateFrequency);
        }
    };

    public SituationDownloadingManagerService() {
        mSituationList = Singleton.getInstance().getSituations();
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public SituationDownloadingManagerService getService() {
            return SituationDownloadingManagerService.this;
        }
    }

    public void loadSituations(boolean reload) {
        if (Singleton.getInstance().getConfig() == null || Singleton.getInstance().getConfig().device == null)
            return;

        Intent i = new Intent(getApplicationContext(), DownloadSituationIntentService.class);
        if (!reload && mSituationList.size() > 0)
            i.putExtra("cz.quadelia.mft.EXTRA_LAST_SITUATION_GPS_TIME", mSituationList.get(0).gpsTime.getTime()); // download only last situations
        startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!schedulerRunning) { // start the scheduler only once
            Timber.d("Service started");

            if (sharedPref == null)
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            situationUpdateFrequency = Integer.valueOf(sharedPref.getString("pref_reload_frequency", "60")) * 1000; // in millis

            if (mHandler == null && situationUpdateFrequency > 0) {
                // init scheduler
                mHandler = new Handler();
                mHandler.postDelayed(runnable, situationUpdateFrequency);
                schedulerRunning = true;
                loadSituations(true);
            }
        }
        return mBinder;
    }

    /**
     * A receiver that receives broadcast messages related to situation
     */
    public class SituationDownloadedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent newSituationBroadcastIntent = new Intent();
            newSituationBroadcastIntent.setAction("cz.quadelia.mft.BROADCAST_NEW_SITUATION_PROCESSED");
            newSituationBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            newSituationBroadcastIntent.setPackage(getPackageName());

            if (intent.hasExtra("cz.quadelia.mft.EXTRA_SITUATION_JSON")) {
                String situationJson = intent.getStringExtra("cz.quadelia.mft.EXTRA_SITUATION_JSON");
                SituationJsonConverter.SituationJsonResponse response = SituationJsonConverter.convertSituations(situationJson);
                String logMsg = null;
                if (response != null) {
                    if (response.status == ServiceResponseDto.STATUS_OK) {
                        if (response.data != null) {
                            // we have a situation list data, broadcast that a new situation data were downloaded
                            newSituationBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_SITUATION_DOWNLOADED", true);
                            // process situation data
                            if (updateSituationList(response.data)) {
                                // there are new situations -> the list should be redrawn
                                newSituationBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_SITUATION_EXISTS", true);
                            }
                        }

                    } else if (response.status == ServiceResponseDto.STATUS_UNAUTHORIZED) { // unauthorized - device disconnected from the server
                        newSituationBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_UNAUTHORIZED", true);
                        Timber.d("Can't download situation - device disconnected from MFT server");
                    } else {
                        if (response.exceptionInfo != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.cannot_donwload_situation), Toast.LENGTH_SHORT).show();
                            logMsg = "Error while downloading situations: " + response.exceptionInfo.message + ", stack trace: " + response.exceptionInfo.stackTrace;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.cannot_donwload_situation), Toast.LENGTH_SHORT).show();
                            logMsg = "Error while downloading situations";
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_donwload_situation), Toast.LENGTH_SHORT).show();
                    logMsg = "Error while parsing situations";
                }

                if (logMsg != null) // log only the message != null
                    Timber.e(logMsg);
            }

            if (intent.hasExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS")) { // pass on the internet connection status
                newSituationBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", intent.getStringExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS"));
            }

            // broadcast the processing result
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newSituationBroadcastIntent);

        }
    }

    /**
     * A receiver of geocoding results; updates the address of the matching situation.
     */
    private class GeocodingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || mSituationList == null)
                return;
            if (intent.hasExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED") && intent.hasExtra("cz.quadelia.mft.EXTRA_DEVICE_ID")) {
                DownloadSituationDto situation = null;
                // get a device id
                long deviceId = intent.getLongExtra("cz.quadelia.mft.EXTRA_DEVICE_ID", 0);
                for (DownloadSituationDto item : mSituationList) {
                    if (item.idDev == deviceId) {
                        situation = item; // situation to which a location belongs
                        break;
                    }
                }
                if (situation != null && intent.getBooleanExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", false) &&
                        intent.hasExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY") && intent.getStringExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY") != null && !intent.getStringExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY").isEmpty()) { // the location data were loaded and ADDRESS_CITY were obtained

                    // update the situation item
                    situation.city = intent.getStringExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY");
                    situation.cityPart = intent.getStringExtra("cz.quadelia.mft.EXTRA_ADDRESS_CITY_PART");
                    situation.addressException = false;

                    // notify that a new address was loaded
                    Intent newSituationBroadcastIntent = new Intent();
                    newSituationBroadcastIntent.setAction("cz.quadelia.mft.BROADCAST_NEW_SITUATION_PROCESSED");
                    newSituationBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newSituationBroadcastIntent.setPackage(getPackageName());
                    newSituationBroadcastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", true);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newSituationBroadcastIntent);

                } else if (situation != null && !intent.getBooleanExtra("cz.quadelia.mft.EXTRA_NEW_ADDRESS_LOADED", false))
                    situation.addressException = true; // error geocoding
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // register receiver
        IntentFilter filter = new IntentFilter("cz.quadelia.mft.BROADCAST_SITUATION_DOWNLOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mSituationReceiver = new SituationDownloadedBroadcastReceiver();
        registerReceiver(mSituationReceiver, filter);

        filter = new IntentFilter("cz.quadelia.mft.BROADCAST_ADDRESS_RESULT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mGeocodingReceiver = new GeocodingReceiver();
        registerReceiver(mGeocodingReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSituationReceiver);
        unregisterReceiver(mGeocodingReceiver);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            schedulerRunning = false; //shut off scheduler
        }
        Timber.d("Service stopped");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return super.onUnbind(intent);
    }

    private void getAddress(DownloadSituationDto situationDto) {
        // geocoding intent
        Intent i = new Intent(getApplicationContext(), GeocodingIntentService.class);
        i.putExtra("cz.quadelia.mft.EXTRA_DEVICE_ID", situationDto.idDev);
        i.putExtra("cz.quadelia.mft.EXTRA_LOCATION_LAT", situationDto.lat); // lattitude
        i.putExtra("cz.quadelia.mft.EXTRA_LOCATION_LON", situationDto.lon); // longitude
        startService(i);
    }

    private DownloadSituationDto buildNewSituation(DownloadSituationDto situationDto) {
        if (Singleton.getInstance().getConfig() != null) {
            // device name - add device name from the device list
            if (Singleton.getInstance().getConfig().organizationDevices != null)
                for (DeviceDto deviceDto : Singleton.getInstance().getConfig().organizationDevices) {
                    if (deviceDto.idDev.equals(situationDto.idDev))
                        situationDto.deviceName = deviceDto.name;
                }

            // state name and state color - add state name and color from the state list
            if (Singleton.getInstance().getConfig().states != null)
                for (StateDto stateDto : Singleton.getInstance().getConfig().states) {
                    if (stateDto.idSta.equals(situationDto.idSta)) {
                        situationDto.stateName = stateDto.name;
                        if (stateDto.color != null)
                            situationDto.stateColor = Color.parseColor(stateDto.color);
                    }
                }

        }

        // Geocoding of an address for a specified GPS position
        boolean maxDaysOld = DateTimeHelper.isMaxDaysOld(situationDto.gpsTime, 1); // max 1 day
        if (maxDaysOld) {
            getAddress(situationDto);
        }
        return situationDto;
    }

    /**
     * Update the situation list - adds situations of new devices and replaces
     * existing situations whose GPS time differs or which have no device name yet
     *
     * @param situationList list of situations to process
     * @return Returns true if at least one item was added or modified
     */
    private boolean updateSituationList(ArrayList<DownloadSituationDto> situationList) {

        ArrayList<String> modifiedItems = new ArrayList<>();

        boolean listUpdated = false;
        if (situationList == null || situationList.isEmpty()) {
            Timber.d("No data downloaded");
            return false;
        }

        for (DownloadSituationDto situationItem : situationList) {
            boolean itemFound = false;
            for (DownloadSituationDto existingSituation : mSituationList) {
                if (situationItem.idDev.equals(existingSituation.idDev)) {
                    // a situation for a given device already exists - test if the new situation differs
                    if (situationItem.gpsTime.equals(existingSituation.gpsTime) && existingSituation.deviceName != null && !existingSituation.deviceName.isEmpty()) {
                        if (existingSituation.addressException)
                            getAddress(existingSituation); // if geocoding fails, a try has to be repeated
                    } else {
                        // the situation for the given device changed or has no device name -> update the situation
                        mSituationList.set(mSituationList.indexOf(existingSituation), buildNewSituation(situationItem));
                        // add a device name to a modified list for logger
                        modifiedItems.add(situationItem.deviceName);
                        listUpdated = true; // the list was updated
                    }
                    itemFound = true;
                }
            }
            if (!itemFound) {
                // add to a model list
                mSituationList.add(buildNewSituation(situationItem));
                // add a device name to a modified list for logger
                modifiedItems.add(situationItem.deviceName);
                listUpdated = true;
            }
        }

        // sort the result
        if (listUpdated) {
            Collections.sort(mSituationList, new Comparator<DownloadSituationDto>() {
                @Override
                public int compare(DownloadSituationDto lhs, DownloadSituationDto rhs) {
                    return rhs.gpsTime.compareTo(lhs.gpsTime); // from the newest to the oldest
                }
            });

            // add a logger entry
            Singleton.getInstance().getLogList().add(0, new LogEntryDto(Calendar.getInstance().getTime(),
                    getString(R.string.log_vehicle_list_udpated) + (modifiedItems.isEmpty() ? "" : " " + Arrays.toString(modifiedItems.toArray()))));

            // inform subscribers
            Intent intent = new Intent("cz.quadelia.mft.BROADCAST_LOGGER");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

            Timber.d("Situations updated");
        } else
            Timber.d("No changes");
        return listUpdated;
    }
}

/*
 * Posts a new DeviceDto built from the intent extras on the IntentService worker thread. Along
 * with it go the organization and device ids of the config held by Singleton and the security key
 * from default SharedPreferences. REGISTRATION_FINISHED is then broadcast within this app, with
 * the raw response in EXTRA_NEW_DEVICE_RESPONSE_JSON when there is one, ready for
 * NewDeviceJsonConverter.
 */
package cz.quadelia.mft.service.welcomedialog;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

import com.google.gson.GsonBuilder;

import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.DeviceDto;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class NewDeviceIntentService extends IntentService {

    public NewDeviceIntentService() {
        super("NewDeviceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String jsonResponse = null;

        // Only the IOException branch replaces this text, and that branch logs it itself, so the
        // catch-all branch always logs the default.
        String errorStringNotCritical = "Error while creating new device";
        try {
            Timber.d("Creating new device");

            // With no loaded config the post is skipped and the broadcast goes out without a JSON
            // extra.
            if (Singleton.getInstance().getConfig() != null) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String securityKey = prefs.getString("pref_security_key", "");

                String deviceExtra = intent.getStringExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME");
                // A missing device id extra becomes 0L.
                long idExtra = intent.getLongExtra("cz.quadelia.mft.EXTRA_DEVICE_ID", 0L);

                DeviceDto device = new DeviceDto(null, null, deviceExtra, idExtra, null, true, false, null);
                jsonResponse = NetworkHelper.post("https://fieldtracker.example/mobileservices/prod/api/device", new GsonBuilder().create().toJson(device),
                        Singleton.getInstance().getConfig().device.idOrg, Singleton.getInstance().getConfig().device.idDev, securityKey);
            }
        } catch (SocketTimeoutException e) {
            Timber.e(e, "Connection / read timeout");
        }
        catch (IOException e) {
            errorStringNotCritical = "JSON could not be read";
            Timber.e(errorStringNotCritical);
        }
        catch (Exception e) {
            Timber.e(errorStringNotCritical);
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("cz.quadelia.mft.DeviceRegisteredBroadcastReceiver.REGISTRATION_FINISHED");
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (jsonResponse != null) {
            broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_DEVICE_RESPONSE_JSON", jsonResponse);
        }
        sendBroadcast(broadcastIntent);
    }
}

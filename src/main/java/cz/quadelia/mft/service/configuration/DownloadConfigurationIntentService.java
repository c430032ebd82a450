/*
 * Downloads the device configuration on the IntentService worker thread and announces the result
 * with a global broadcast. An incoming intent must carry both the organisation id and the device
 * id extras. The device id goes into the query string, and it is also passed to NetworkHelper.get
 * together with the org id and the stored security key. The broadcast is sent whether or not the
 * download worked, and receivers tell success from failure by whether the JSON extra is present.
 */
package cz.quadelia.mft.service.configuration;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import timber.log.Timber;

import cz.quadelia.mft.common.helpers.NetworkHelper;

import java.net.SocketTimeoutException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadConfigurationIntentService extends IntentService {

    public DownloadConfigurationIntentService() {
        super("DownloadConfigurationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without both extras nothing is downloaded and no broadcast is sent, so a receiver
        // waiting for the result never hears back.
        if (intent.hasExtra("pref_org_id") && intent.hasExtra("pref_device_id")) {
            String configurationJson = null;
            try {
                Timber.d("Configuration downloading");
                String secKey = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_security_key", "");
                configurationJson = NetworkHelper.get(
                        "https://fleet-config.example/mobileservices/prod/api/deviceconfig?idDev=" + intent.getLongExtra("pref_device_id", 0L),
                        intent.getStringExtra("pref_org_id"),
                        intent.getLongExtra("pref_device_id", 0L),
                        secKey);
            } catch (SocketTimeoutException e) {
                Timber.e(e, "Connection / read timeout");
            } catch (Exception ex) {
                Timber.e("Configuration could not be read");
            }

            // Reached after either catch as well, so a timeout or any other failure still produces
            // a broadcast, only without the JSON extra.
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("cz.quadelia.mft.configuration.DOWNLOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (configurationJson != null)
                broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_CONFIGURATIN_JSON", configurationJson);
            sendBroadcast(broadcastIntent);
        } else {
            Timber.e("Missing intent extras (idOrg, idDev)");
        }
    }
}

/*
 * Downloads the latest vehicle situations from the server on the IntentService worker thread and
 * reports the outcome in one broadcast with action BROADCAST_SITUATION_DOWNLOADED. The request is
 * sent only when a configured device exists and the network is online, and it is authenticated
 * with the device's organization id, device id and the stored security key. Offline, the broadcast
 * carries an INTERNET_FAILED status. A successful download adds the raw JSON and an OK status.
 */
package cz.quadelia.mft.service.situation;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import timber.log.Timber;

import cz.quadelia.mft.common.Singleton;
import cz.quadelia.mft.common.helpers.NetworkHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Download situation service - download the last situation data
 */
public class DownloadSituationIntentService extends IntentService {

    public DownloadSituationIntentService() {
        super("DownloadSituationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a configured device, nothing is requested and no broadcast is sent, so listeners
        // get no reply at all.
        if (Singleton.getInstance().getConfig() == null || Singleton.getInstance().getConfig().device == null)
            return;

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("cz.quadelia.mft.BROADCAST_SITUATION_DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the broadcast to this package keeps the situation data from reaching
        // receivers in other apps.
        broadcastIntent.setPackage(getPackageName());


        // download situation only if the Internet connection exists
        NetworkHelper nwHelper = new NetworkHelper(this);
        if (!nwHelper.isNetworkOnline()) {
            broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_FAILED");
        } else {
            String result = null;

            try {
                Timber.d("Situations downloading");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // get a security key from the local settings
                String securityKey = sharedPreferences.getString("pref_security_key", "");
                String url = "https://api.example/mobileservices/prod/api/situation";
                // With the extra, only situations since that time are requested, formatted in UTC;
                // for example, 0 ms becomes sincetime=1970-01-01T00:00:00Z.
                if (intent.hasExtra("cz.quadelia.mft.EXTRA_LAST_SITUATION_GPS_TIME")) {
                    url += "?sincetime=";
                    Date date = new Date(intent.getLongExtra("cz.quadelia.mft.EXTRA_LAST_SITUATION_GPS_TIME", 0));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String dateForUrl = format.format(date);
                    url += dateForUrl;
                }
                // If the call throws, result stays null.
                result = NetworkHelper.get(url, Singleton.getInstance().getConfig().device.idOrg,
                        Singleton.getInstance().getConfig().device.idDev, securityKey);
            } catch (SocketTimeoutException e) {
                Timber.e(e, "Connection / read timeout");
            } catch (IOException ex) {
                Timber.e("Can't connect server");
            }

            // After a timeout or an I/O error, the broadcast still goes out, but with neither JSON
            // nor a status extra.
            if (result != null) {
                broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_SITUATION_JSON", result);
                broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_INTERNET_STATUS", "cz.quadelia.mft.EXTRA_INTERNET_OK");
            }
        }

        sendBroadcast(broadcastIntent);
    }
}

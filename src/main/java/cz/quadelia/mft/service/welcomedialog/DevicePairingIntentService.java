/*
 * Sends a device pairing request on the IntentService worker thread. onHandleIntent builds a
 * PairingDto from the intent extras, serializes it with Gson and passes it to NetworkHelper.put.
 * It then broadcasts PAIRING_FINISHED to this app, carrying the raw response string for a parser
 * such as DevicePairingJsonConverter.
 */
package cz.quadelia.mft.service.welcomedialog;

import android.app.IntentService;
import android.content.Intent;

import timber.log.Timber;

import com.google.gson.GsonBuilder;

import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.PairingDto;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class DevicePairingIntentService extends IntentService {

    public DevicePairingIntentService() {
        super("DevicePairingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String jsonResponse = null;

        // Without a device name extra the method returns early and sends no broadcast at all,
        // unlike the failures caught below.
        if (intent.hasExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME") == false) {
            Timber.e("Missing device number");
            return;
        }

        try {
            Timber.d("Pairing");

            // A missing device number extra becomes 0L.
            PairingDto pairingDto = new PairingDto(null, null, null,
                    intent.getStringExtra("cz.quadelia.mft.EXTRA_ACCEPTANCE_KEY"), false, false,
                    intent.getStringExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME"),
                    intent.getLongExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", 0L));

            jsonResponse = NetworkHelper.put("https://fieldtracker.example/mobileservices/prod/api/pairdevice/", new GsonBuilder().create().toJson(pairingDto), null, null, null);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it must be caught first; after either
            // failure jsonResponse stays null.
            Timber.e(e, "Connection / read timeout");
        }
        catch (IOException e) {
            Timber.e("JSON could not be read");
        }

        // The result is delivered as a broadcast; the JSON extra is missing on failure
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("cz.quadelia.mft.DevicePairingBroadcastReceiver.PAIRING_FINISHED");
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (jsonResponse != null) {
            broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_PAIRING_JSON", jsonResponse);
        }
        sendBroadcast(broadcastIntent);
    }
}

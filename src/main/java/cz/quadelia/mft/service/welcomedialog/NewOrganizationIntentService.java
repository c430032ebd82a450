/*
 * Posts a new user together with a new organization on the IntentService worker thread.
 * onHandleIntent wraps the user and organization extras in a UserAndOrganizationDto and gives the
 * organization one device and four default states. It sends the Gson JSON through
 * NetworkHelper.post and broadcasts CREATING_FINISHED within this app, with the raw response in
 * EXTRA_NEW_ORG_RESPONSE_JSON when there is one. It reads no config from Singleton and passes null
 * for the three trailing arguments that NewDeviceIntentService fills with ids and a key.
 */
package cz.quadelia.mft.service.welcomedialog;

import android.app.IntentService;
import android.content.Intent;

import timber.log.Timber;

import com.google.gson.GsonBuilder;

import cz.quadelia.mft.R;
import cz.quadelia.mft.common.helpers.NetworkHelper;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.OrganizationDto;
import cz.quadelia.mft.dto.StateDto;
import cz.quadelia.mft.dto.UserAndOrganizationDto;
import cz.quadelia.mft.dto.UserDto;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class NewOrganizationIntentService extends IntentService {

    public NewOrganizationIntentService() {
        super("NewOrganizationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String jsonResponse = null;

        // Only the IOException branch replaces this text.
        String errorStringNotCritical = "Error while creating new organization";
        try {
            Timber.d("Creating new organization");

            // The organization starts with a single device from the name and number extras; a
            // missing number becomes 0L.
            ArrayList<DeviceDto> devices = new ArrayList<>();
            DeviceDto device = new DeviceDto(null, null, intent.getStringExtra("cz.quadelia.mft.EXTRA_DEVICE_NAME"), intent.getLongExtra("cz.quadelia.mft.EXTRA_DEVICE_NUMBER", 0L), null, true, false, null);
            devices.add(device);

            // Default point states of a new organization
            ArrayList<StateDto> states = new ArrayList<>();
            states.add(new StateDto(null, null, getString(R.string.default_state_1_name), getString(R.string.default_state_1_color), 1));
            states.add(new StateDto(null, null, getString(R.string.default_state_2_name), getString(R.string.default_state_2_color), 2));
            states.add(new StateDto(null, null, getString(R.string.default_state_3_name), getString(R.string.default_state_3_color), 3));
            states.add(new StateDto(null, null, getString(R.string.default_state_9_name), getString(R.string.default_state_9_color), 9));

            // Missing string extras arrive as null, and a GsonBuilder without serializeNulls
            // leaves such fields out of the JSON.
            UserAndOrganizationDto data = new UserAndOrganizationDto();
            data.organization = new OrganizationDto(null, null, intent.getStringExtra("cz.quadelia.mft.EXTRA_ORG_NAME"),
                    null, null, null, null, intent.getStringExtra("cz.quadelia.mft.EXTRA_COUNTRY_CODE"), null,
                    devices, states);

            data.user = new UserDto(null, null, intent.getStringExtra("cz.quadelia.mft.EXTRA_USER_NAME"), intent.getStringExtra("cz.quadelia.mft.EXTRA_USER_PASSWORD"));
            jsonResponse = NetworkHelper.post("https://fieldtracker.example/mobileservices/prod/api/createnewuserandorg", new GsonBuilder().create().toJson(data), null, null, null);
        }
        catch (SocketTimeoutException e) {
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
        broadcastIntent.setAction("cz.quadelia.mft.NewOrganizationBroadcastReceiver.CREATING_FINISHED");
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (jsonResponse != null) {
            broadcastIntent.putExtra("cz.quadelia.mft.EXTRA_NEW_ORG_RESPONSE_JSON", jsonResponse);
        }
        sendBroadcast(broadcastIntent);
    }
}

/*
 * Parses a device creation response string, such as the one NewDeviceIntentService broadcasts,
 * into a NewDeviceJsonResponse whose data field holds a DeviceDto, reading Date fields through
 * JsonUTCDateAdapter.
 */
package cz.quadelia.mft.service.welcomedialog;

import timber.log.Timber;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.Date;

public class NewDeviceJsonConverter {
    /**
     * Returns null for null input, for a parse error caught as JsonSyntaxException, and for a null parse result.
     */
    public static NewDeviceJsonResponse convert(String jsonResponse) {
        if (jsonResponse != null) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The adapter must be registered before create(), since the built Gson only knows
                // the adapters present at that moment.
                gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
                NewDeviceJsonResponse response = gsonBuilder.create().fromJson(jsonResponse, NewDeviceJsonResponse.class);

                // fromJson gives null for the JSON literal null, which falls through to the final
                // return.
                if (response != null) {
                    return response;
                }
            } catch (JsonSyntaxException e) {
                Timber.e(e, "JSON processing:");
            }
        }

        return null;
    }

    public class NewDeviceJsonResponse extends ServiceResponseDto {
        public DeviceDto data;
    }
}

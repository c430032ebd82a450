package cz.quadelia.mft.service.welcomedialog;

import timber.log.Timber;

import com.google.a.g;
import com.google.a.t;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.dto.DeviceDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.Date;

public class NewDeviceJsonConverter {
    /**
     * Returns null for null input, for a parse error caught as t, and for a null parse result.
     */
    public static NewDeviceJsonResponse convert(String jsonResponse) {
        if (jsonResponse != null) {
            try {
                g gsonBuilder = new g();
                // Date fields are read through JsonUTCDateAdapter.
                gsonBuilder.a(Date.class, new JsonUTCDateAdapter());
                NewDeviceJsonResponse response = gsonBuilder.a().a(jsonResponse, NewDeviceJsonResponse.class);

                if (response != null) {
                    return response;
                }
            } catch (t e) {
                Timber.e(e, "JSON processing:");
            }
        }

        return null;
    }

    public class NewDeviceJsonResponse extends ServiceResponseDto {
        public DeviceDto data;
    }
}

package cz.quadelia.mft.service.welcomedialog;

import timber.log.Timber;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.Date;

public class DevicePairingJsonConverter {

    /**
     * Returns null for null input, for a parse error caught as JsonSyntaxException, and for a null parse result, so
     * callers must handle null.
     */
    public static PairingJsonResponse convert(String jsonResponse) {
        if (jsonResponse != null) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Date fields are read through JsonUTCDateAdapter.
                gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
                PairingJsonResponse response = gsonBuilder.create().fromJson(jsonResponse, PairingJsonResponse.class);

                if (response != null) {
                    return response;
                }
            } catch (JsonSyntaxException e) {
                Timber.e(e, "JSON processing:");
            }
        }

        return null;
    }

    public class PairingJsonResponse extends ServiceResponseDto {
        public PairingDto data;
    }
}

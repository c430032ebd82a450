package cz.quadelia.mft.service.welcomedialog;

import timber.log.Timber;

import com.google.a.g;
import com.google.a.t;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.dto.PairingDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.Date;

public class DevicePairingJsonConverter {

    /**
     * Returns null for null input, for a parse error caught as t, and for a null parse result, so
     * callers must handle null.
     */
    public static PairingJsonResponse convert(String jsonResponse) {
        if (jsonResponse != null) {
            try {
                g gsonBuilder = new g();
                // Date fields are read through JsonUTCDateAdapter.
                gsonBuilder.a(Date.class, new JsonUTCDateAdapter());
                PairingJsonResponse response = gsonBuilder.a().a(jsonResponse, PairingJsonResponse.class);

                if (response != null) {
                    return response;
                }
            } catch (t e) {
                Timber.e(e, "JSON processing:");
            }
        }

        return null;
    }

    public class PairingJsonResponse extends ServiceResponseDto {
        public PairingDto data;
    }
}

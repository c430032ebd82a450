/*
 * Turns the server's situation JSON into a response object using Gson, which reads Date fields
 * through JsonUTCDateAdapter. Both a null input and malformed JSON give a null result, so a caller
 * can treat null as a failed parse.
 */
package cz.quadelia.mft.service.situation;

import timber.log.Timber;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.dto.DownloadSituationDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.ArrayList;
import java.util.Date;

/**
 * Conversion a JSON to an instance of DownloadSituationDto
 */
public class SituationJsonConverter {

    public static SituationJsonResponse convertSituations(String json) {
        SituationJsonResponse response = null;

        if (json != null) {
            try {
                // build gson
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());

                // The parsed object holds the status fields inherited from ServiceResponseDto,
                // together with the data list of situations.
                response = gsonBuilder.create().fromJson(json, SituationJsonResponse.class);
            } catch (JsonSyntaxException e) {
                Timber.e(e, "JSON processing:");
            }
        }

        return response;
    }

    public class SituationJsonResponse extends ServiceResponseDto {
        public ArrayList<DownloadSituationDto> data = new ArrayList<>();
    }
}

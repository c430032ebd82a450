/*
 * Parses a configuration JSON string with Gson into a ServiceResponseDto subclass whose data field
 * holds the ConfigurationDto. Both localization services call it to restore a configuration saved
 * in shared preferences.
 */
package cz.quadelia.mft.service.configuration;

import timber.log.Timber;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.quadelia.mft.common.helpers.JsonUTCDateAdapter;
import cz.quadelia.mft.dto.ConfigurationDto;
import cz.quadelia.mft.dto.ServiceResponseDto;

import java.util.Date;

public class ConfigurationJsonConverter {

    /**
     * Returns null when the input is null or the parse throws JsonSyntaxException, so callers must check for null
     * before reading data.
     */
    public static ConfigurationJsonResponse convert(String jsonString) {
        ConfigurationJsonConverter.ConfigurationJsonResponse configJsonResponse = null;
        if (jsonString != null) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Date fields are read through JsonUTCDateAdapter; without this registration Gson
                // would apply its built-in date parsing to them.
                gsonBuilder.registerTypeAdapter(Date.class, new JsonUTCDateAdapter());
                configJsonResponse = gsonBuilder.create().fromJson(jsonString, ConfigurationJsonResponse.class);
            } catch (JsonSyntaxException ex) {
                Timber.e(ex, "JSON processing:");
            }
        }
        return configJsonResponse;
    }

    public class ConfigurationJsonResponse extends ServiceResponseDto {

        public ConfigurationDto data;
    }
}

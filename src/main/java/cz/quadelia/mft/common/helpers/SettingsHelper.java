package cz.quadelia.mft.common.helpers;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the system settings that decide whether a position can be obtained.
 */
public class SettingsHelper {

	public static boolean checkAirplaneMode(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean checkGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean checkNetworkEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

}

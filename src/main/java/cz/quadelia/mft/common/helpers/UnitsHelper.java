package cz.quadelia.mft.common.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class UnitsHelper {

	private static final double KM_PER_MILE = 1.609344;

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	public static double convertKmToMiles(double km) {
		return km / KM_PER_MILE;
	}

	public static double convertMilesToKm(double miles) {
		return miles * KM_PER_MILE;
	}

}

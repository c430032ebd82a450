package cz.quadelia.mft.common.helpers;

import android.graphics.Color;

public class ColorHelper {

	/**
	 * The colour with its HSV value multiplied by factor; alpha is kept.
	 */
	public static int makeColorDarker(int color, float factor) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= factor;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

}

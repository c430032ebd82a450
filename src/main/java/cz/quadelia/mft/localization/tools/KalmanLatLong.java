package cz.quadelia.mft.localization.tools;

/**
 * One-dimensional Kalman smoothing of latitude and longitude. Between fixes the uncertainty grows
 * with the elapsed time and the expected speed; each fix is weighted against it by its accuracy.
 */
public class KalmanLatLong {

	/** Accuracies below one metre (0 = unknown) count as one metre. */
	private static final float MIN_ACCURACY = 1;

	private final float mMetresPerSecond;

	private long mTimeMs;

	private double mLat;

	private double mLng;

	/** Variance in square metres; negative until the first fix. */
	private double mVariance = -1;

	public KalmanLatLong(float metresPerSecond) {
		mMetresPerSecond = metresPerSecond;
	}

	public void process(double lat, double lng, float accuracy, long timeMs) {
		if (accuracy < MIN_ACCURACY)
			accuracy = MIN_ACCURACY;
		if (mVariance < 0) {
			// the first fix is taken as is
			mTimeMs = timeMs;
			mLat = lat;
			mLng = lng;
			mVariance = accuracy * accuracy;
			return;
		}
		long elapsedMs = timeMs - mTimeMs;
		if (elapsedMs > 0) {
			mVariance += elapsedMs / 1000.0 * mMetresPerSecond * mMetresPerSecond;
			mTimeMs = timeMs;
		}
		double gain = mVariance / (mVariance + accuracy * accuracy);
		mLat += gain * (lat - mLat);
		mLng += gain * (lng - mLng);
		mVariance = (1 - gain) * mVariance;
	}

	public double get_lat() {
		return mLat;
	}

	public double get_lng() {
		return mLng;
	}

}

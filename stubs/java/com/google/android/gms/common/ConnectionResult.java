/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base), which cannot be had here:
 * the result a failed GoogleApiClient connection reports.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

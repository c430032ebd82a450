/*
 * Stand-in for Firebase JobDispatcher's RetryStrategy (com.firebase:firebase-jobdispatcher), which is
 * not served here and needs the Google Play services app: how a job that asks to be rescheduled is
 * retried.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
	public static final int RETRY_POLICY_EXPONENTIAL = 1;
	public static final int RETRY_POLICY_LINEAR = 2;
	/** Backoff from 30 seconds, doubled each time, up to an hour. */
	public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
	/** Backoff from 30 seconds, growing by 30 seconds each time, up to an hour. */
	public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

	private final int policy;
	private final int initialBackoff;
	private final int maximumBackoff;

	private RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
		this.policy = policy;
		this.initialBackoff = initialBackoff;
		this.maximumBackoff = maximumBackoff;
	}

	public int getPolicy() {
		return policy;
	}

	/** Seconds. */
	public int getInitialBackoff() {
		return initialBackoff;
	}

	/** Seconds. */
	public int getMaximumBackoff() {
		return maximumBackoff;
	}
}

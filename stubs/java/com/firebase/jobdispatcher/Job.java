/*
 * Stand-in for Firebase JobDispatcher's Job (com.firebase:firebase-jobdispatcher), which is not served
 * here and needs the Google Play services app: a job to schedule, built with Job.Builder.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
	private final String service;
	private final String tag;
	private final boolean recurring;
	private final int lifetime;
	private final JobTrigger trigger;
	private final boolean replaceCurrent;
	private final RetryStrategy retryStrategy;
	private final int[] constraints;
	private final Bundle extras;

	private Job(Builder builder) {
		service = builder.service;
		tag = builder.tag;
		recurring = builder.recurring;
		lifetime = builder.lifetime;
		trigger = builder.trigger;
		replaceCurrent = builder.replaceCurrent;
		retryStrategy = builder.retryStrategy;
		constraints = builder.constraints;
		extras = builder.extras;
	}

	/** The class name of the JobService that runs the job. */
	public String getService() {
		return service;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public boolean isRecurring() {
		return recurring;
	}

	public int getLifetime() {
		return lifetime;
	}

	public JobTrigger getTrigger() {
		return trigger;
	}

	public boolean shouldReplaceCurrent() {
		return replaceCurrent;
	}

	public RetryStrategy getRetryStrategy() {
		return retryStrategy;
	}

	public int[] getConstraints() {
		return constraints;
	}

	@Override
	public Bundle getExtras() {
		return extras;
	}

	public static final class Builder {
		private String service;
		private String tag;
		private boolean recurring;
		private int lifetime;
		/**
		 * In this stub, trigger, lifetime and retry strategy stay null or 0 when unset, while the
		 * library's builder starts from Trigger.NOW, Lifetime.UNTIL_NEXT_BOOT and
		 * RetryStrategy.DEFAULT_EXPONENTIAL.
		 */
		private JobTrigger trigger;
		private boolean replaceCurrent;
		private RetryStrategy retryStrategy;
		private int[] constraints = new int[0];
		private Bundle extras;

		Builder() {
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service.getName();
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setRecurring(boolean recurring) {
			this.recurring = recurring;
			return this;
		}

		public Builder setLifetime(int lifetime) {
			this.lifetime = lifetime;
			return this;
		}

		public Builder setTrigger(JobTrigger trigger) {
			this.trigger = trigger;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			this.replaceCurrent = replaceCurrent;
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			this.retryStrategy = retryStrategy;
			return this;
		}

		public Builder setConstraints(int... constraints) {
			this.constraints = constraints;
			return this;
		}

		public Builder setExtras(Bundle extras) {
			this.extras = extras;
			return this;
		}

		/**
		 * Builds without checks, unlike the library, which validates the job here (a missing
		 * service or tag, for one) and throws.
		 */
		public Job build() {
			return new Job(this);
		}
	}
}

// Stand-in for Firebase Remote Config's settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings
{
	final long minimumFetchInterval;

	private FirebaseRemoteConfigSettings(long minimumFetchInterval)
	{
		this.minimumFetchInterval = minimumFetchInterval;
	}

	public static class Builder
	{
		private long minimumFetchInterval = 3600 * 12;

		/**
		 * Negative seconds are accepted here; Firebase throws IllegalArgumentException.
		 */
		public Builder setMinimumFetchIntervalInSeconds(long seconds)
		{
			minimumFetchInterval = seconds;
			return this;
		}

		public FirebaseRemoteConfigSettings build()
		{
			return new FirebaseRemoteConfigSettings(minimumFetchInterval);
		}
	}
}

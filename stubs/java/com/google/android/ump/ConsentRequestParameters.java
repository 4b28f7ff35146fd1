// Stand-in for Google UMP's ConsentRequestParameters.
package com.google.android.ump;

public class ConsentRequestParameters
{
	boolean underAgeOfConsent;

	public static class Builder
	{
		private final ConsentRequestParameters params = new ConsentRequestParameters();

		public Builder setTagForUnderAgeOfConsent(boolean underAge)
		{
			params.underAgeOfConsent = underAge;
			return this;
		}

		/**
		 * The settings are ignored here, while UMP applies them to the consent request.
		 */
		public Builder setConsentDebugSettings(ConsentDebugSettings settings)
		{
			return this;
		}

		public ConsentRequestParameters build()
		{
			return params;
		}
	}
}

// Stand-in for AppMetrica's AppMetricaConfig: the API key that AppMetrica is activated with.
package io.appmetrica.analytics;

public class AppMetricaConfig
{
	final String apiKey;

	private AppMetricaConfig(String apiKey)
	{
		this.apiKey = apiKey;
	}

	public static Builder newConfigBuilder(String apiKey)
	{
		return new Builder(apiKey);
	}

	public static class Builder
	{
		private final String apiKey;

		Builder(String apiKey)
		{
			this.apiKey = apiKey;
		}

		public AppMetricaConfig build()
		{
			return new AppMetricaConfig(apiKey);
		}
	}
}

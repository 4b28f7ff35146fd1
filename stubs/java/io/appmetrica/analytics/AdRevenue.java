// Stand-in for AppMetrica's AdRevenue: an ad's revenue, currency and where it came from.
package io.appmetrica.analytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class AdRevenue
{
	final String description;

	private AdRevenue(String description)
	{
		this.description = description;
	}

	public static Builder newBuilder(BigDecimal revenue, Currency currency)
	{
		// This stub keeps only one line of text for the log, not the separate fields that
		// AppMetrica's builder records.
		return new Builder(revenue + " " + currency.getCurrencyCode());
	}

	public static class Builder
	{
		private final StringBuilder description;

		Builder(String revenue)
		{
			description = new StringBuilder(revenue);
		}

		private Builder with(String key, Object value)
		{
			description.append(", ").append(key).append('=').append(value);
			return this;
		}

		public Builder withAdNetwork(String network)
		{
			return with("network", network);
		}

		public Builder withAdPlacementId(String id)
		{
			return with("placement_id", id);
		}

		public Builder withAdPlacementName(String name)
		{
			return with("placement_name", name);
		}

		public Builder withAdUnitId(String id)
		{
			return with("unit_id", id);
		}

		public Builder withAdUnitName(String name)
		{
			return with("unit_name", name);
		}

		public Builder withPrecision(String precision)
		{
			return with("precision", precision);
		}

		public Builder withPayload(Map<String, String> payload)
		{
			return with("payload", payload);
		}

		public AdRevenue build()
		{
			return new AdRevenue(description.toString());
		}
	}
}

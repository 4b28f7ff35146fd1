// Stand-in for ironSource's ImpressionData: the revenue of one shown ad and where it came from.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData
{
	private final String adUnit;
	private final Double revenue;

	public ImpressionData(String adUnit, double revenue)
	{
		this.adUnit = adUnit;
		this.revenue = revenue;
	}

	public Double getRevenue()
	{
		return revenue;
	}

	/**
	 * Fixed here, as are the instance name and precision, unlike ironSource, where they come from
	 * the shown ad.
	 */
	public String getAdNetwork()
	{
		return "ironSource";
	}

	public String getAdUnit()
	{
		return adUnit;
	}

	public String getInstanceName()
	{
		return "test ad";
	}

	public String getPrecision()
	{
		return "test";
	}
}

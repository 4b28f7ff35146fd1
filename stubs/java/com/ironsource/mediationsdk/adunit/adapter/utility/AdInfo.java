// Stand-in for ironSource LevelPlay's AdInfo: which ad unit an ad came from.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo
{
	private final String adUnit;

	public AdInfo(String adUnit)
	{
		this.adUnit = adUnit;
	}

	@Override
	public String toString()
	{
		return "AdInfo{adUnit=" + adUnit + "}";
	}
}

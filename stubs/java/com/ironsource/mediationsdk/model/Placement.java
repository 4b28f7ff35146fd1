// Stand-in for ironSource's Placement: the placement a rewarded video was shown in.
package com.ironsource.mediationsdk.model;

public class Placement
{
	private final String name;

	public Placement(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

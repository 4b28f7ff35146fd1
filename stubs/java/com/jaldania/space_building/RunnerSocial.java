// Stand-in for GameMaker's RunnerSocial, the base class of the extensions that the runner starts with Init()
// and to which it forwards the activity's pause and resume. Not the real runner.
package com.jaldania.space_building;

public class RunnerSocial
{
	public void Init()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}
}

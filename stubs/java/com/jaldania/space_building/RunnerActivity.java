// Stand-in for GameMaker's RunnerActivity, the activity that hosts the game: it publishes itself, its
// main-thread handler and its context the way the runner does. Not the real runner.
package com.jaldania.space_building;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

public class RunnerActivity extends Activity
{
	public static RunnerActivity CurrentActivity;
	public static Handler ViewHandler;
	// set by gm_iron_source.show_inter through reflection while an interstitial covers the game
	public boolean hide_view = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CurrentActivity = this;
		ViewHandler = new Handler(Looper.getMainLooper());
		RunnerJNILib.ms_context = this;
	}
}

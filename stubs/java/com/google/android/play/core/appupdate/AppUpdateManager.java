// Stand-in for Play Core's in-app update manager, on the store listing of the billing stand-in (PlayStore):
// an update is available when the listing's versionCode is above the installed one (the manifest's until an
// update is installed); an immediate flow installs it, a flexible one leaves it downloaded (status 11) until
// completeUpdate installs it. The device keeps that state in its own preferences.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.PlayStore;
import com.google.android.gms.tasks.Task;

public class AppUpdateManager
{
	private final Context context;
	private final SharedPreferences state;

	AppUpdateManager(Context context)
	{
		this.context = context;
		this.state = context.getSharedPreferences("play_core_update", Context.MODE_PRIVATE);
	}

	private int installed_version()
	{
		try
		{
			return state.getInt("installed", (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
		} catch (Exception e)
		{
			return 0;
		}
	}

	public Task<AppUpdateInfo> getAppUpdateInfo()
	{
		int availability = PlayStore.listing().optInt("versionCode") > installed_version() ? 2 : 1;
		return new Task<>(new AppUpdateInfo(availability, state.getBoolean("downloaded", false) ? 11 : 0), null);
	}

	/**
	 * The activity never gets a result for requestCode, unlike Play Core's flow, which reports one
	 * through onActivityResult.
	 */
	public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		Log.i("yoyo", "Play Store: " + (type == 1 ? "immediate" : "flexible") + " update flow");
		if(type == 1) install();
		else state.edit().putBoolean("downloaded", true).commit();
		return true;
	}

	public Task<Void> completeUpdate()
	{
		if(state.getBoolean("downloaded", false)) install();
		return new Task<>(null, null);
	}

	private void install()
	{
		state.edit().putInt("installed", PlayStore.listing().optInt("versionCode")).putBoolean("downloaded", false).commit();
		Log.i("yoyo", "Play Store: update installed");
	}
}

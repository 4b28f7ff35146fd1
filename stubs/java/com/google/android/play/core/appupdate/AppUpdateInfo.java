// Stand-in for Play Core's AppUpdateInfo: availability 2 = update available, 1 = not; install status 11 = downloaded.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo
{
	private final int availability;
	private final int status;

	AppUpdateInfo(int availability, int status)
	{
		this.availability = availability;
		this.status = status;
	}

	public int updateAvailability()
	{
		return availability;
	}

	public int installStatus()
	{
		return status;
	}

	// both update types (1 immediate, 0 flexible) are allowed whenever an update is available
	public boolean isUpdateTypeAllowed(int type)
	{
		return availability == 2;
	}
}

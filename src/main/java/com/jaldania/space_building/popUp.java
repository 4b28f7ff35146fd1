/*
 * Drives Google Play in-app updates. Init finishes installing an update that is already
 * downloaded. check_update_ver looks for a newer version and starts an immediate or a flexible
 * update flow, chosen by the priority the game passes. Results go back to the game as "Update"
 * events carrying "Immediate_close", "Flexible_close" or "Last_ver". Both methods create the
 * update manager from the current runner activity and act only inside the asynchronous success
 * callback.
 */
package com.jaldania.space_building;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.yoyogames.runner.RunnerJNILib;

public class popUp extends RunnerSocial
{
    /**
     * Request code passed when the update flow starts, which identifies its result in the
     * activity.
     */
    private static final int RC_APP_UPDATE = 11;
    private static final int EVENT_OTHER_SOCIAL = 70;

    private AppUpdateManager mAppUpdateManager;


    @Override
    public void Init()
    {
        mAppUpdateManager = AppUpdateManagerFactory.create(RunnerActivity.CurrentActivity);
        Log.i("yoyo", "Begin autoupdate installation1.");

        if (mAppUpdateManager != null) {
            Log.i("yoyo", "Begin autoupdate installation2.");
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                    // 11 = install status "downloaded"
                    if (appUpdateInfo.installStatus() == 11) {
                        Log.i("yoyo", "Begin autoupdate installation.");
                        // completeUpdate installs the downloaded flexible update, and the app
                        // restarts.
                        mAppUpdateManager.completeUpdate();
                    }
                }
            });
        }
    }

    public void check_update_ver(final double _priority)
    {
        // A fresh manager is created here too, so this works whether or not Init has run.
        mAppUpdateManager = AppUpdateManagerFactory.create(RunnerActivity.CurrentActivity);
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                // 2 = update available; update type 1 = immediate, 0 = flexible
                if (appUpdateInfo.updateAvailability() == 2) {
                    // Only an exact 1.0 requests an immediate update; any other value tries the
                    // flexible one. If immediate updates are not allowed, nothing starts and no
                    // event is sent.
                    if (_priority == 1.0) {
                        if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                            try {
                                mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1,
                                        RunnerActivity.CurrentActivity, RC_APP_UPDATE);
                                int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                                RunnerJNILib.DsMapAddStringTs(map, "id", "Update");
                                // The event is raised right after the flow launches, not when the
                                // user closes it or the update finishes.
                                RunnerJNILib.DsMapAddStringTs(map, "event", "Immediate_close");
                                RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
                            } catch (IntentSender.SendIntentException e) {
                                // A failed launch only writes a log line, and the game receives no
                                // event.
                                Log.e("yoyo", "Error launching pending intent for register request", e);
                            }
                        }
                    } else if (appUpdateInfo.isUpdateTypeAllowed(0)) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0,
                                    RunnerActivity.CurrentActivity, RC_APP_UPDATE);
                            int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                            RunnerJNILib.DsMapAddStringTs(map, "id", "Update");
                            RunnerJNILib.DsMapAddStringTs(map, "event", "Flexible_close");
                            RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("yoyo", "Error launching pending intent for register request", e);
                        }
                    }
                } else {
                    // Every availability value other than 2 is reported as "Last_ver".
                    int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                    RunnerJNILib.DsMapAddStringTs(map, "id", "Update");
                    RunnerJNILib.DsMapAddStringTs(map, "event", "Last_ver");
                    RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
                }
            }
        });
    }
}

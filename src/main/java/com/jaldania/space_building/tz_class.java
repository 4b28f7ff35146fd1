/*
 * Provides helper calls for a game runner: reading device and app facts, storing and reloading a
 * string in a fixed external-storage file, and opening store pages or launching other apps. Every
 * method reaches the platform through the shared static RunnerActivity.CurrentActivity, so that
 * field must be set before any call. Numeric results come back as doubles, with 1.0 and 0.0
 * standing for yes and no in check_pack. save_reg and get_reg share one file path, and get_reg
 * returns an empty string when the file is absent or unreadable. startNewActivity also posts an
 * async event map to the runner before it launches anything.
 */
package com.jaldania.space_building;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class tz_class
{
	public tz_class() {
	}
	/**
	 * Tries the store app scheme first; if no activity can handle it, the
	 * ActivityNotFoundException sends the user to the web store page instead, and 1.0 is returned
	 * after either path.
	 */
	public double rateApp() {
		try {
			Intent rateAppIntent = rateIntentForUrl("market://details");
			RunnerActivity.CurrentActivity.startActivity(rateAppIntent);
		} catch (ActivityNotFoundException e) {
			Intent rateAppIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
			RunnerActivity.CurrentActivity.startActivity(rateAppIntent);
		}
		return 1.0;
	}
	private Intent rateIntentForUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, RunnerActivity.CurrentActivity.getPackageName())));
		// No-history keeps the store page off the back stack, while new-document plus
		// multiple-task open it as a separate task.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		
		intent.addFlags(flags);
		return intent;
	}
	
	public String tz_get_id() {
		Log.i("yoyo", "-----------------------------------------------------------------");	
		String android_id = Settings.Secure.getString(RunnerActivity.CurrentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

		Log.i("yoyo", "-----------------------------------------------------------------");	

        return android_id;
    }

	public double check_pack(String package_name) {

		PackageManager pm = RunnerActivity.CurrentActivity.getPackageManager();
		boolean app_installed = true;
		// Android 13 added the PackageInfoFlags overload; both branches do the same lookup, and a
		// missing package throws NameNotFoundException, which turns into false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           try {
	               pm.getPackageInfo(package_name, PackageManager.PackageInfoFlags.of(0));
	               app_installed = true;
	           } catch (PackageManager.NameNotFoundException e) {
	               app_installed = false;

	           }
	       } else {
	           try {
	               pm.getPackageInfo(package_name, 0);
	               app_installed = true;
	           } catch (PackageManager.NameNotFoundException e) {
	               app_installed = false;

	           }
	       }

		
		if (app_installed) {
			Log.i("yoyo",  "TzExt: game is exist = " + package_name);
			return 1.0;	
		} else {
			Log.i("yoyo", "TzExt:  game is not exist = " + package_name);
			return 0.0;	
		}
	}
	
	
	public String get_name() {
		return RunnerActivity.CurrentActivity.getPackageName();
	}
	
	public double get_tz() {
		TimeZone tz = Calendar.getInstance().getTimeZone();
		
		// The raw offset is in milliseconds and ignores daylight saving, so a UTC+2 zone yields
		// 7200000.0.
		return tz.getRawOffset();
	}
	
	public String get_loc() {
		// Only the language code is returned, so a locale en_US gives "en".
		Locale locale = RunnerActivity.CurrentActivity.getResources().getConfiguration().locale;	

		Log.i("yoyo", "-------+++++++++++++++++++++_____________________");
		tz_get_id();
		Log.i("yoyo", "-------+++++++++++++++++++++_____________________");
			
		return locale.getLanguage();	
	}
	
	public void save_reg(String dataen) {
		// The hidden directory sits at the external storage root, and mkdir creates only this last
		// level.
		String extStorageDirectory = Environment.getExternalStorageDirectory() + "/.jaldania";
		File myFile = new File( extStorageDirectory );
	
		if( !myFile.exists())  {
			myFile.mkdir();
		}
		
		String fname = Environment.getExternalStorageDirectory() + "/.jaldania/" + "dataenc.bin";
		
		// Each call overwrites the whole file; a write failure is only logged.
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(fname))) {
			outputStreamWriter.write(dataen);
			outputStreamWriter.close();
		}
		catch (IOException e) {
			Log.e("yoyo", "File write failed: " + e.toString());
		} 
	}
	
	public String get_reg() {
		String fname = Environment.getExternalStorageDirectory() + "/.jaldania/" + "dataenc.bin";
		String ret = "";

		try (InputStream inputStream = new FileInputStream(fname)) {

			if ( inputStream != null ) { 
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
			
				// readLine strips line terminators, so stored text "a\nb" comes back as "ab".
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			Log.e("yoyo", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("yoyo", "Can not read file: " + e.toString());
		}

		return ret;
	}
	
	public void startNewActivity(String package_name) {
	   final Context context = RunnerActivity.CurrentActivity;
	   
	   // The map records id, the package name and whether the game or the market is opened, and it
	   // is posted as event 70 before startActivity runs, so the event fires even if the launch
	   // then fails.
	   int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
	   
		RunnerJNILib.DsMapAddStringTs(map, "id", "tap_promo_game");
		RunnerJNILib.DsMapAddStringTs(map, "name",package_name);
	   
	   Intent intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
	    // A null launch intent means the package is not installed or has no launcher entry, so the
	    // store page is opened for it.
	    if (intent == null) {
	        // Not installed: open the store page instead
			RunnerJNILib.DsMapAddStringTs(map, "open","market");
	        intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=" + package_name));
	    } else {
			RunnerJNILib.DsMapAddStringTs(map, "open","game");
		}
		
	RunnerJNILib.CreateAsynEventWithDSMapTs(map, 70);

	    // Launch in a new task
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // A missing handler is only logged, and the caller gets no result either way.
	    try {
	        context.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	        Log.e("yoyo", "No activity to open: " + e.toString());
	    }

	}
	
}

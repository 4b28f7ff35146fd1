// Stand-in for Firebase Remote Config: keeps defaults and settings; fetch reads the server's parameters from
// the JSON file named by the property firebase.remote_config (a failed fetch when it can't be read); activate
// makes them the active values; the getters read active values over defaults.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig
{
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private final Map<String, String> defaults = new HashMap<>();
	private Map<String, String> fetched = new HashMap<>();
	private Map<String, String> active = new HashMap<>();
	private FirebaseRemoteConfigSettings settings;

	public static FirebaseRemoteConfig getInstance()
	{
		return instance;
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values)
	{
		defaults.clear();
		for(Map.Entry<String, Object> value : values.entrySet()) defaults.put(value.getKey(), String.valueOf(value.getValue()));
		return new Task<>(null, null);
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings)
	{
		this.settings = settings;
		return new Task<>(null, null);
	}

	/**
	 * The interval argument and the stored settings are ignored here, so every call rereads the
	 * file; Firebase serves cached values until they are older than the interval.
	 */
	public synchronized Task<Void> fetch(long minimumFetchInterval)
	{
		try
		{
			JSONObject server = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("firebase.remote_config", "stubs/firebase/remote_config.json")))));
			Map<String, String> values = new HashMap<>();
			for(Iterator<String> keys = server.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				values.put(key, server.getString(key));
			}
			fetched = values;
			Log.i("yoyo", "Firebase Remote Config: fetched " + values.size() + " parameters");
			return new Task<>(null, null);
		} catch (Exception e)
		{
			return new Task<>(null, e);
		}
	}

	public synchronized Task<Boolean> activate()
	{
		boolean changed = !active.equals(fetched);
		active = fetched;
		return new Task<>(changed, null);
	}

	public synchronized String getString(String key)
	{
		if(active.containsKey(key)) return active.get(key);
		return defaults.containsKey(key) ? defaults.get(key) : "";
	}

	public boolean getBoolean(String key)
	{
		String value = getString(key).toLowerCase();
		// Firebase also counts "t" as true; this stub does not.
		return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y") || value.equals("on");
	}

	public double getDouble(String key)
	{
		try
		{
			return Double.parseDouble(getString(key));
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}
}

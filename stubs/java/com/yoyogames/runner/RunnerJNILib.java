// Stand-in for GameMaker's Android runner library (com.yoyogames.runner.RunnerJNILib): the context, the
// ds_maps and async events that the extensions fire, and the game's extension options. Not the real runner.
package com.yoyogames.runner;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RunnerJNILib
{
	public static Context ms_context;

	private static final List<Map<String, Object>> maps = new ArrayList<>();
	private static final List<String> events = new ArrayList<>();

	// the extensions pass null for the initial keys and values: a new empty map
	public static synchronized int jCreateDsMapTs(Object keys, Object strings, Object numbers)
	{
		maps.add(new LinkedHashMap<>());
		return maps.size() - 1;
	}

	public static synchronized void DsMapAddStringTs(int map, String key, String value)
	{
		maps.get(map).put(key, value);
	}

	public static synchronized void DsMapAddDoubleTs(int map, String key, double value)
	{
		maps.get(map).put(key, value);
	}

	public static synchronized void CreateAsynEventWithDSMapTs(int map, int type)
	{
		// The map is never freed here, unlike GameMaker, which destroys an async event's map once
		// the event has run.
		events.add("async " + type + " " + maps.get(map));
	}

	// the async events fired since the last call, in order
	public static synchronized List<String> takeEvents()
	{
		List<String> fired = new ArrayList<>(events);
		events.clear();
		return fired;
	}

	// the game's extension options, from the properties file named by the property extension.options
	public static String extOptGetString(String extension, String option)
	{
		Properties options = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("extension.options", "stubs/extension_options.properties")))
		{
			options.load(in);
		} catch (Exception e)
		{
			return "";
		}
		return options.getProperty(extension + "." + option, "");
	}
}

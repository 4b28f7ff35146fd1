// The start: does GameMaker's runner's part for the extensions, with Robolectric as the Android device.
// mvn -B -q test -Dtest=GameRunner [-Dscript=FILE]; README.md lists the script's commands.
package com.jaldania.space_building;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class GameRunner
{
	public static final String ANDROID_ID = "5a3f9c0e12d4b7e8";
	/**
	 * One instance per extension name, made on first call. Insertion order is kept, so lifecycle
	 * reaches extensions in the order they were made.
	 */
	private final Map<String, Object> extensions = new LinkedHashMap<>();
	/**
	 * Set by start; pause, resume and the extensions' activity all depend on start having run
	 * before any line.
	 */
	private ActivityController<RunnerActivity> controller;

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		start();
		// A failing line only prints an error, so the rest of the script still runs. Without
		// -Dscript, the session file under example is used.
		for(String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/session.txt")))) line(line);
	}

	// starts the stand-in servers and the game's activity, and gives the device its ANDROID_ID
	public void start() throws Exception
	{
		CdnServer.start();
		// setup takes the activity through create, start and resume. The settings write then goes
		// through RunnerActivity.CurrentActivity, so it must be set by then.
		controller = Robolectric.buildActivity(RunnerActivity.class).setup();
		Settings.Secure.putString(RunnerActivity.CurrentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	// runs one line of a script; prints what it gives, and returns it
	public String line(String line)
	{
		// Splits into at most three words, so the quoted arguments keep their spaces: gme_firebase
		// AnalyticsEvent "level start" gives gme_firebase, AnalyticsEvent and "level start". A
		// one-word command fails on words[1] and is printed as an error.
		String[] words = line.trim().split("\\s+", 3);
		StringBuilder out = new StringBuilder();
		try
		{
			// Blank and # lines return before idling or taking events, so events already queued
			// print with the next line.
			if(words[0].isEmpty() || words[0].startsWith("#")) return "";
			else if(words[0].equals("wait")) wait_ms(Long.parseLong(words[1]));
			else if(words[0].equals("pause")) lifecycle(false);
			else if(words[0].equals("resume")) lifecycle(true);
			else if(words[0].equals("install")) install(words[1]);
			else call(words[0], words[1], words.length > 2 ? words[2] : "", out);
			// Runs what the command posted to the main thread, so events it raises there are
			// collected with this line.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e)
		{
			out.append("error ").append(e).append('\n');
		}
		// Events come after the command's own output: a line shows its call first, then the async
		// events that call caused.
		for(String event : RunnerJNILib.takeEvents()) out.append(event).append('\n');
		System.out.print(out);
		return out.toString();
	}

	/**
	 * Argument types come from the text: a quoted token is a String and anything else a Double, so
	 * extension methods take String or double. A bare token that isn't a number throws before the
	 * call line is written.
	 */
	private void call(String name, String method, String args, StringBuilder out) throws Exception
	{
		List<Object> values = new ArrayList<>();
		List<String> shown = new ArrayList<>();
		Matcher arg = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)").matcher(args);
		while(arg.find())
		{
			// Only \" is unescaped and other backslash pairs stay as written: "{\"score\":1200}"
			// becomes {"score":1200}, and 7 becomes 7.0.
			values.add(arg.group(1) != null ? arg.group(1).replace("\\\"", "\"") : (Object) Double.parseDouble(arg.group(2)));
			shown.add(arg.group());
		}
		out.append("call ").append(name).append('.').append(method).append('(').append(String.join(", ", shown)).append(')');
		try
		{
			Object extension = extension(name);
			// Matches by name and argument count, not by type. With two overloads of the same
			// count, getMethods' order decides, and Java doesn't fix that order.
			for(Method candidate : extension.getClass().getMethods())
			{
				if(!candidate.getName().equals(method) || candidate.getParameterCount() != values.size()) continue;
				Object result = candidate.invoke(extension, values.toArray());
				// A void method prints no arrow; any other prints its result's toString, so a
				// double 1 shows as 1.0.
				out.append(candidate.getReturnType() == void.class ? "" : " -> " + result).append('\n');
				return;
			}
			throw new NoSuchMethodException("no function " + method + " with " + values.size() + " arguments");
		} catch (Exception e)
		{
			// Unwrapping reflection's wrapper makes the error name the extension's own exception,
			// e.g. a NullPointerException. The leading newline ends the call line, which has none
			// yet when invoke fails.
			Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
			out.append("\nerror ").append(new GMLException(name + "." + method, error).getMessage()).append('\n');
		}
	}

	// creates the extension on first use, and starts it as the runner does
	private Object extension(String name) throws Exception
	{
		// An instance lives as long as the runner, so extension state carries from one line to the
		// next.
		if(!extensions.containsKey(name))
		{
			// Needs a public no-argument constructor. An unknown name becomes a
			// ClassNotFoundException, printed by call as an error line.
			Object extension = Class.forName("com.jaldania.space_building." + name).getConstructor().newInstance();
			if(extension instanceof RunnerSocial) ((RunnerSocial) extension).Init();
			extensions.put(name, extension);
		}
		return extensions.get(name);
	}

	/**
	 * Only extensions already made get onPause or onResume; one first used later misses it.
	 */
	private void lifecycle(boolean resume)
	{
		if(resume) controller.resume();
		else controller.pause();
		for(Object extension : extensions.values())
		{
			if(!(extension instanceof RunnerSocial)) continue;
			if(resume) ((RunnerSocial) extension).onResume();
			else ((RunnerSocial) extension).onPause();
		}
	}

	private void wait_ms(long ms) throws InterruptedException
	{
		// Stops by wall clock. Each 10 ms step advances the looper's clock, so delayed posts fire,
		// and sleeps for real, so background threads progress: wait 1500 makes about 150 steps.
		long end = System.currentTimeMillis() + ms;
		while(System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	// installs another game, with a launcher activity
	private void install(String name) throws Exception
	{
		// Registers the package together with a MAIN/LAUNCHER activity named name +
		// ".MainActivity", so lookups of its launch intent find something to start.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		ShadowPackageManager packages = shadowOf(RunnerActivity.CurrentActivity.getPackageManager());
		packages.installPackage(info);
		ComponentName launcher = new ComponentName(name, name + ".MainActivity");
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);
	}
}

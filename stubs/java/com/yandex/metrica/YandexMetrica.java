// Stand-in for Yandex AppMetrica's YandexMetrica: writes each event it is given to the log.
package com.yandex.metrica;

import android.util.Log;

public class YandexMetrica
{
	public static void reportEvent(String eventName)
	{
		Log.i("yoyo", "AppMetrica: event " + eventName);
	}

	public static void reportEvent(String eventName, String json)
	{
		Log.i("yoyo", "AppMetrica: event " + eventName + " " + json);
	}
}

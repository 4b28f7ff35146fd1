/*
 * Forwards named events, with or without a JSON string of parameters, to the YandexMetrica library
 * and logs each one under the "yoyo" tag.
 */
package com.jaldania.space_building;

import android.util.Log;

import com.yandex.metrica.YandexMetrica;

public class gm_yandex_metrica extends RunnerSocial
{
	private static final int EVENT_OTHER_SOCIAL = 70;
	public gm_yandex_metrica()
	{
		
	}
	
	
	
    public void reportEvent_ext(String eventName, String JSON)
    {
		// Only the log line strips braces and quotes and turns colons into arrows; the library
		// gets the original JSON string.
		Log.i("yoyo","$$ "+eventName+"->"+JSON.replace("{", "").replace("}", "").replace("\"", "").replace(":","->"));
		YandexMetrica.reportEvent(eventName, JSON);
    }
	
    public void reportEvent(String eventName)
    {
		Log.i("yoyo","$$ "+eventName);
		YandexMetrica.reportEvent(eventName);
    }
	
	
}

/*
 * Connects the game runner to Firebase Analytics, Crashlytics, Remote Config and Firestore. Each
 * asynchronous result goes back to the game as a runner DS map with an "id" key, raised as a
 * social async event. Init_with_block sets up Remote Config once: it parses the defaults, fetches
 * and activates, and after a failed fetch it reschedules itself on a timer until a fetch succeeds.
 * dataBaseInit sets the user id, the Firestore handle and the preferences that write, clear and
 * read depend on. Read keeps the latest json in lastData and in shared preferences, so
 * get_lastData can return it later.
 */
package com.jaldania.space_building;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.yandex.metrica.YandexMetrica;
import com.yoyogames.runner.RunnerJNILib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class gme_firebase extends RunnerSocial
{
    private static final String TAG = "yoyo";

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final int EVENT_OTHER_SOCIAL = 70;

    private String str_init;
    private HashMap<String, String> map_cdn = new HashMap<String, String>();

    private double test = 0;
    /**
     * Set once a Remote Config fetch succeeds; getRemoteDouble reports values to Yandex Metrica
     * only after that.
     */
    private boolean fetched = false;

    // FireStore DataBase
    public String uID = "";
    public FirebaseFirestore dataBase;
    /**
     * Retry timer for a failed Remote Config fetch. It is null while no retry is pending, and both
     * the retry task and a later successful fetch clear it.
     */
    public Timer time;
    /**
     * Preferences file "Firestore" and its editor, both set in dataBaseInit; read_dataBase
     * persists the last json under "lastData" through them.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    /**
     * Lets Init_with_block start Remote Config at most once per instance; timer retries call
     * initRemoteConfig directly and bypass this flag.
     */
    public boolean initialize = false;
    /**
     * Holds the stored preference after init, the remote json after a successful read, and the
     * stored copy again when the document is missing.
     */
    public String lastData = "";

    /**
     * Only Analytics is set up here; Remote Config and Firestore wait for their own init calls.
     */
    @Override
    public void Init()
    {
        AnalyticsInit();
    }

    @Override
    public void onResume()
    {
        // Raises an "afterResume" event to the game each time the activity resumes, provided a
        // current activity exists.
        if (RunnerActivity.CurrentActivity != null)
        {
            int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
            RunnerJNILib.DsMapAddStringTs(map, "id", "afterResume");
            RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
        }
    }

    @Override
    public void onPause()
    {
    }

    // firebase analytics -------------------------------------------
    public void AnalyticsInit()
    {
        // Every Analytics call below uses this instance, so it must be created first.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(RunnerActivity.CurrentActivity);
        Log.i(TAG, "Init FireBase Analytics");
    }

    /**
     * Parameters come as a comma-separated list of alternating keys and values, e.g.
     * "level,3,mode,hard" gives level=3 and mode=hard, all stored as strings.
     */
    public void AnalyticsEvent(String EventName, String EventData)
    {
        String[] splits = EventData.split(",");

        Bundle bundle = new Bundle();
        int i;
        // The count is rounded down to an even number, so a trailing key without a value is
        // dropped: 5 pieces give pairs 0-1 and 2-3 only.
        for ( i = 0; i < (splits.length/2)*2; i+=2)
        {
            bundle.putString(splits[i], splits[i+1]);
            Log.i(TAG, "Key:"+splits[i]);
            Log.i(TAG, "Value:"+splits[i+1]);
        }

        mFirebaseAnalytics.logEvent(EventName, bundle);
        Log.i(TAG, "Analytics EVENT. NAME:"+EventName+" KEY/VALS:"+EventData);
    }

    public void AnalyticsEvent(String EventName)
    {
        Bundle bundle = new Bundle();
        // Spaces become underscores only in this name-only variant; the keyed variant passes the
        // name unchanged.
        EventName = EventName.replace(' ','_');
        mFirebaseAnalytics.logEvent(EventName, bundle);
        Log.i(TAG, "Analytics EVENT. NAME:"+EventName);
    }

    public void AnalyticsSetUserProperty(String propertyName, String propertyVal)
    {
        mFirebaseAnalytics.setUserProperty(propertyName, propertyVal);
    }

    //Crashlytics -------------------------------------------
    public void CrashReport_showError(double error)
    {
        // Any value above 0.5 turns error text display on, so 1 enables it and 0 disables it.
        GMLException.showErrorText(error > 0.5);
    }
    public void CrashReport_putMessage(String message)
    {
        // The "GML: " prefix marks game-side messages in the Crashlytics log.
        FirebaseCrashlytics.getInstance().log("GML: " + message);
    }

    public void Init_with_block(final String default_b, final double developerMode_b)
    {
        if( initialize) return;
        initialize = true;
        initRemoteConfig(default_b,developerMode_b);
    }

    // Remote Config -------------------------------------------
    public void initRemoteConfig(final String default_b, final double developerMode_b)
    {
        Log.i(TAG, "RC Init...");

        // Twelve hours is 43200 seconds. Any non-zero developer flag sets the interval to 0, so
        // every fetch goes to the server.
        long cacheExpiration = 3600*12; // 12 hours
        if (developerMode_b != 0) {
            cacheExpiration = 0;
            Log.i(TAG, "RC developer mode.");
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Defaults come as key;value pairs, e.g. "a;1;b;2" gives a="1" and b="2". An unpaired
        // trailing key is ignored, and values stay strings.
        String[] splits = default_b.split(";");
        Map<String, Object> default_arr = new HashMap<>();
        int i;
        for ( i = 0; i < (splits.length/2)*2; i+=2)
        {
            default_arr.put(splits[i], splits[i+1]);
        }
        mFirebaseRemoteConfig.setDefaultsAsync(default_arr);

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpiration)
            .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The fetch uses the same interval, and the listener raises one "remote_config" event with
        // fetch set to 1 or 0.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                        RunnerJNILib.DsMapAddStringTs(map, "id", "remote_config");

                        if (task.isSuccessful())
                        {
                            Log.d(TAG, "RC Fetch Succeeded");
                            RunnerJNILib.DsMapAddDoubleTs(map, "fetch", 1.0);
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>()
                            {
                                @Override
                                public void onComplete(Task<Boolean> activated)
                                {
                                    // On success the event waits until activation completes, so
                                    // the game sees fetch=1 only once the new values are readable;
                                    // the activation result itself is not checked.
                                    RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
                                }
                            });
                            // Marks values as fetched and stops any pending retry timer.
                            fetched = true;
                            if(time != null) {
                                time.cancel();
                                time.purge();
                                time = null;         }
                        }
                        else
                        {
                            Log.d(TAG, "RC Fetch failed");
                            RunnerJNILib.DsMapAddDoubleTs(map, "fetch", 0.0);

                            // retry the whole init after 30 seconds
                            time = new Timer();
                            // The timer has a 30-second period, but its task cancels it on the
                            // first run and restarts initRemoteConfig. That call schedules a fresh
                            // timer if the fetch fails again, so retries repeat every 30 seconds
                            // until one succeeds.
                            time.schedule(new TimerTask() {
                                @Override public void run() {
                                    if (time != null) {
                                        time.cancel();
                                        time.purge();
                                        time = null;
                                    }
                                    Log.d(TAG, "Timer fetch retry ");
                                    initRemoteConfig(default_b, developerMode_b);
                                }
                            },30000, 30000);
                            // On failure the event is raised immediately, without waiting for the
                            // retry.
                            RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
                        }
                    }
                });
    }

    public String getRemoteString(String key)
    {
        return mFirebaseRemoteConfig.getString(key);
    }
    public double getRemoteBool(String key)
    {
        // Converts the boolean to 1 or 0 for the numeric caller.
        if( mFirebaseRemoteConfig.getBoolean(key)) return 1;
        return 0;
    }
    public double getRemoteDouble(String key)
    {
        double dbl = mFirebaseRemoteConfig.getDouble(key);
        // The fractional part only decides how the value is reported: 5.0 is sent as "5" and 2.5
        // as "2.5".
        double fraction = dbl - (int)dbl;

        // Values read before a successful fetch, i.e. defaults, are not reported.
        if( fetched  )
        {
            String str = "";
            // The payload is a one-key JSON object with the value as a string, e.g. key "speed"
            // with 5.00001 gives {"speed":"5"}, because a fraction under 0.0001 counts as whole
            // and the int cast truncates.
            if( Math.abs(fraction) < 0.0001) str = "{\""+key+"\":\""+(int)dbl+"\"}";
            else  str = "{\""+key+"\":\""+dbl+"\"}";
            YandexMetrica.reportEvent("Received_remote", str);
            Log.i(TAG, "Received_remote " + key + ": "+ dbl  + "\r\n" + str);
        }
        return dbl;
    }
    //Database -------------------------------------------
    public void dataBaseInit(String user_id)
    {
        // Write, clear and read return early while uID is empty, so an empty user_id leaves them
        // inactive.
        uID = user_id;
        dataBase = FirebaseFirestore.getInstance();

        //SharedPreferences
        pref=RunnerActivity.CurrentActivity.getSharedPreferences("Firestore", 0);
        // read_dataBase keeps using this editor to commit each fetched json. The initial lastData
        // falls back to "{}" when nothing has been stored.
        editor=pref.edit();
        //Get lastData
        lastData=pref.getString("lastData","{}");

        log("init dataBase");
    }
    /**
     * Stores the string as the single "json" field of the user's document in "User_info". Raises a
     * Firestore "write" event with status 1 on success or 0 on failure.
     */
    public void write_dataBase(final String json)
    {
        if(uID.equals("")) {
            log("Can't write because uID is unknown");
            return; }

        Map<String, Object> data = new HashMap<>();
        data.put("json", json);
        log("write map");

        // set without merge replaces the whole document, so any other fields are dropped.
        dataBase.collection("User_info").document(uID).set(data)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void documentReference) {
                    int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                    RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                    RunnerJNILib.DsMapAddStringTs(map, "type", "write");
                    RunnerJNILib.DsMapAddDoubleTs(map, "status",1);
                    RunnerJNILib.CreateAsynEventWithDSMapTs(map, EVENT_OTHER_SOCIAL);
                    log("write successful");
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                    RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                    RunnerJNILib.DsMapAddStringTs(map, "type", "write");
                    RunnerJNILib.DsMapAddDoubleTs(map, "status",0);
                    RunnerJNILib.CreateAsynEventWithDSMapTs(map,  EVENT_OTHER_SOCIAL);
                    log("Error adding document"+e.toString());
                }
            });

    }
    /**
     * Keeps the document but overwrites its "json" field with the marker "clearData", so a later
     * read still finds the document and returns that marker.
     */
    public void clear_dataBase()
    {
        if(uID.equals("")) {
            log("Can't clear because uID is unknown");
            return; }
        Map<String, Object> data = new HashMap<>();
        data.put("json", "clearData");
        log("clear map");

        dataBase.collection("User_info").document(uID).set(data)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void documentReference) {
                    int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                    RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                    RunnerJNILib.DsMapAddStringTs(map, "type", "clear");
                    RunnerJNILib.DsMapAddDoubleTs(map, "status",1);
                    RunnerJNILib.CreateAsynEventWithDSMapTs(map,  EVENT_OTHER_SOCIAL);
                    log("clear successful");
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                    RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                    RunnerJNILib.DsMapAddStringTs(map, "type", "clear");
                    RunnerJNILib.DsMapAddDoubleTs(map, "status",0);
                    RunnerJNILib.CreateAsynEventWithDSMapTs(map,  EVENT_OTHER_SOCIAL);
                    log("Error clear"+e.toString());
                }
            });
    }

    /**
     * Reports type "read" with status 1 and the stored json when the document exists, and status
     * -1 with an empty result when it does not. A failed read gives status 0 with an empty result.
     */
    public void read_dataBase()
    {
        if(uID.equals("")) {
            log("Can't read because uID is unknown");
            return; }
        log("read dataBase");
        dataBase.collection("User_info").document(uID).get()
            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot document) {
                    if (document.exists()) {
                        int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                        RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                        RunnerJNILib.DsMapAddStringTs(map, "type", "read");
                        RunnerJNILib.DsMapAddDoubleTs(map, "status",1);
                        Map<String, Object> data = document.getData();
                        log("Document data: "+data);
                        // Takes the string from the "json" field that write_dataBase or
                        // clear_dataBase set.
                        String json = data.get("json").toString();
                        lastData = json;
                        // commit writes synchronously, so the stored copy matches lastData before
                        // the game receives the event.
                        editor.putString("lastData",lastData);
                        editor.commit();
                        RunnerJNILib.DsMapAddStringTs(map, "result", json);
                        RunnerJNILib.CreateAsynEventWithDSMapTs(map,  EVENT_OTHER_SOCIAL);
                    } else {
                        // With no remote document, lastData reverts to the stored copy, so
                        // get_lastData still returns the last json saved on this device.
                        lastData = pref.getString("lastData","{}");

                        int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                        RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                        RunnerJNILib.DsMapAddStringTs(map, "type", "read");
                        RunnerJNILib.DsMapAddDoubleTs(map, "status",-1);
                        RunnerJNILib.DsMapAddStringTs(map, "result", "");
                        RunnerJNILib.CreateAsynEventWithDSMapTs(map,  EVENT_OTHER_SOCIAL);
                        log("Document does not exist");
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    int map = RunnerJNILib.jCreateDsMapTs(null, null, null);
                    RunnerJNILib.DsMapAddStringTs(map, "id", "Firestore");
                    RunnerJNILib.DsMapAddStringTs(map, "type", "read");
                    RunnerJNILib.DsMapAddDoubleTs(map, "status",0);
                    RunnerJNILib.DsMapAddStringTs(map, "result", "");
                    RunnerJNILib.CreateAsynEventWithDSMapTs(map,  EVENT_OTHER_SOCIAL);
                    log("Error getting document: "+e.toString());
                }
            });
    }

    /**
     * Returns whatever lastData holds now; it does not wait for a pending read.
     */
    public String get_lastData()
    {
        log("return last data : "+lastData);
        return lastData;
    }

    private void log(String message)
    {
        Log.i(TAG, "FireStore: " + message);
    }

    public String mapToString(Map<String, Object> map)
    {
        return new Gson().toJson(map);
    }

    /**
     * Copies only the top-level keys; nested objects and arrays stay as org.json values. Malformed
     * JSON prints the stack trace and yields null.
     */
    public static Map<String, Object> jsonToMap(String json)
    {
        try {
            JSONObject jObject = new JSONObject(json);
            Map<String, Object> outMap = new HashMap<>();

            Iterator<String> keysItr = jObject.keys();  // getting list of keys
            while(keysItr.hasNext())
            {
                String key = keysItr.next();
                Object value = jObject.get(key);
                outMap.put(key, value);
            }
            return outMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}

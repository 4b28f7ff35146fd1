/*
 * Fetches a JSON list of interstitial promotions on a background thread, caches each entry's image
 * in app storage, and serves one entry at a time to the game runner. ipromo_init requests the list
 * named by the dev-mode flag and package name, and downloads images only when the server "token"
 * differs from the saved one. It then posts an async event to the runner and sets initialize,
 * whether or not every image arrived. Exceptions reschedule init after 20 seconds on the shared
 * Timer. ipromo_get stores its pick in cur_game, which get_link and get_img read.
 */
package com.jaldania.space_building;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class gm_InterPromo extends RunnerSocial {
    private static final String TAG = "yoyo";
    JSONObject map;
    /**
     * The "ads" array; entries are mutated in place by ipromo_get when it sets their img field.
     */
    JSONArray arr_obj;          //Object Array from json
    InputStream stream;
    String response;            //Http Response
    double dev_mode = 0;       //DevMode Control
    boolean initialize = false; //Initialization status
    boolean fake_init = false;
    final Timer time = new Timer();
    String request_url = "";    //Http Request url
    /**
     * Starts at 0, so get_link and get_img refer to the first entry until ipromo_get picks
     * another.
     */
    int cur_game = 0;          //Index of the currently shown game in array

    String data_path = "";
    /**
     * Stores the last token whose image batch fully downloaded, under the "InterPromo" preferences
     * file.
     */
    SharedPreferences pref;
    SharedPreferences.Editor edit;

    public gm_InterPromo() {
        // Needs RunnerActivity.CurrentActivity to be set at construction time.
        pref = RunnerActivity.CurrentActivity.getSharedPreferences("InterPromo", Context.MODE_PRIVATE);
        edit = pref.edit();
    }

    private void log(String str) {
        Log.i(TAG, "InterPromo: " + str);
    }

    /**
     * Returns true on the first equal element of DelegateIos.bundles, otherwise false after
     * logging.
     */
    public boolean check_scheme(String str) {
        for (int i = 0; i < DelegateIos.bundles.length; i++)
            if (DelegateIos.bundles[i].equals(str)) {
                log("bundle " + str + " exist in actual delegate");
                return true;
            }
        log("bundle " + str + " not exist in actual delegate");
        return false;
    }

    /**
     * Lets only the first call start init; repeat calls return at once.
     */
    public void fake_init(double devmode) {
        if (fake_init) return;
        this.fake_init = true;
        ipromo_init(devmode);
    }

    /**
     * Returns immediately once initialize is set, which also stops further Timer retries from
     * doing work.
     */
    public void ipromo_init(double devmode) {
        if (this.initialize) return;
        this.dev_mode = devmode;
        this.data_path = RunnerJNILib.ms_context.getFilesDir().getAbsolutePath();
        // A dev_mode of exactly 1 selects the debug list name; any other value selects InterPromo_
        // followed by the package name.
        if (dev_mode == 1)
            request_url = "https://cdn.promo-host.example/ipromo/get_promo.php?name=DebugInterPromo_" + RunnerActivity.CurrentActivity.getPackageName();
        else
            request_url = "https://cdn.promo-host.example/ipromo/get_promo.php?name=InterPromo_" + RunnerActivity.CurrentActivity.getPackageName();
        Log.i(TAG, "InterPromo: url = " + request_url);
        // Networking runs off the main thread, which Android requires.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(request_url);
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    stream = urlConnection.getInputStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) total.append(line);
                    r.close();
                    response = total.toString();
                    Log.i(TAG, "InterPromo: result after request = " + response);
                    map = new JSONObject(response);

                    if (map == null) {
                        time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.i(TAG, "InterPromo: restart request ");
                                ipromo_init(dev_mode);
                            }
                        }, 5000 * 4);
                        Log.i(TAG, "InterPromo: Eror null response ");
                    }
                    // A missing or non-array "ads" key throws JSONException, which is handled by
                    // the catch block's retry.
                    arr_obj = map.getJSONArray("ads");
                    if (arr_obj == null) {
                        Log.i(TAG, "InterPromo: Eror null ads for show ");
                        time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.i(TAG, "InterPromo: restart request ");
                                ipromo_init(dev_mode);
                            }
                        }, 5000 * 4);
                    }
                    for (int i = 0; i < arr_obj.length(); i++) {
                        JSONObject object = arr_obj.getJSONObject(i);
                    }
                    // Remains true when the token matches the stored one, so previously cached
                    // images are used as they are.
                    boolean download_status = true;

                    // A changed token downloads every image to <filesDir>/InterPromo<i>.png, e.g.
                    // entry 1 becomes InterPromo1.png; one failure marks the batch failed while
                    // the other files are still fetched.
                    if (!map.getString("token").equals(pref.getString("token", ""))) {
                        download_status = true;
                        for (int i = 0; i < arr_obj.length(); i++) {
                            JSONObject object = arr_obj.getJSONObject(i);
                            if (syncDownload(object.getString("img"), data_path + "/InterPromo" + i + ".png") == -1)
                                download_status = false;
                        }
                    }

                    // On success the runner is notified with id "InterPromo", and the token is
                    // saved so later runs skip the download.
                    if (download_status) {
                        int dsmap = RunnerJNILib.jCreateDsMapTs(null, null, null);
                        RunnerJNILib.DsMapAddStringTs(dsmap, "id", "InterPromo");
                        RunnerJNILib.CreateAsynEventWithDSMapTs(dsmap, 70);          //trigger new social event
                        initialize = true;
                        edit.putString("token", map.getString("token"));
                        edit.commit();
                    } else {
                        // On a failed batch the runner is still notified and the list marked
                        // ready, but the token is not saved, so images are fetched again the next
                        // time the token check runs.
                        int dsmap = RunnerJNILib.jCreateDsMapTs(null, null, null);
                        RunnerJNILib.DsMapAddStringTs(dsmap, "id", "InterPromo");
                        RunnerJNILib.CreateAsynEventWithDSMapTs(dsmap, 70);          //trigger new social event
                        initialize = true;
                    }
                } catch (Exception e) {
                    // Clears initialize and retries after 5000 * 4 = 20000 ms.
                    initialize = false;
                    Log.i(TAG, "eroree " + e);
                    time.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Log.i(TAG, "InterPromo: restart request ");
                            ipromo_init(dev_mode);
                        }
                    }, 5000 * 4);
                }
            }
        }.start();
    }


    /**
     * Uses the entry at cur_game. If the link holds "bundle" or "utm_campaign", the first "bundle"
     * becomes this app's package name and the first "ipromo" becomes "InterPromo"; otherwise the
     * raw link is returned.
     */
    public String get_link() {
        if (!initialize) return "https://exceptionlink322";
        try {
            if (arr_obj != null) {
                JSONObject temp_obj = arr_obj.getJSONObject(cur_game);
                String link = temp_obj.getString("link");
                if(link.indexOf("bundle") >= 0 || link.indexOf("utm_campaign") >= 0) {
                    link = link.replaceFirst("bundle", RunnerActivity.CurrentActivity.getPackageName());
                    link = link.replaceFirst("ipromo","InterPromo");
                    Log.i(TAG, "InterPromo open url dynamic utm_source = " + link);
                    return link;
                }

                Log.i(TAG, "InterPromo open url = " + temp_obj.getString("link"));
                return temp_obj.getString("link");
            }
            else Log.i(TAG, "InterPromo arr_obj null");
        } catch (Exception e) {
            Log.i(TAG, "InterPromo crash get link");
        }
        return "https://exceptionlink322";
    }

    /**
     * Returns a file name relative to the files directory, built the same way as in the download;
     * the file's existence is not checked.
     */
    public String get_img() {
        if (!initialize) return "";
        try {
            if (arr_obj != null) return "InterPromo" + cur_game + ".png";
        } catch (Exception e) {
        }
        return "";
    }

    public double ipromo_validate_cnt() {
        try {
            if (!initialize) return 0;
            double promo_cnt = 0;
            for (int i = 0; i < arr_obj.length(); i++) {
                JSONObject temp_obj = arr_obj.getJSONObject(i);
                if (check_pack(extract_bundle(temp_obj.getString("link"))) == 0) {
                    if (temp_obj.getString("link").indexOf("https://") != 0) continue;
                } else continue;
                promo_cnt++;
            }
            return promo_cnt;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Looks forward from cur_game first, then wraps to 0, giving a round-robin. With showable
     * entries 1 and 3, calls starting at cur_game 0 return 1, 3, then 1.
     */
    public String ipromo_get() {
        try {
            if (ipromo_validate_cnt() == 0) {
                Log.i(TAG, "InterPromo dont have game to show1");
                return "empty_promo";
            }
            //first try to find from current Cursor
            for (int i = cur_game; i < arr_obj.length(); i++) {
                JSONObject temp_obj = arr_obj.getJSONObject(i);
                // Excludes cur_game in this pass so the same entry is not shown twice in a row
                // while another one qualifies.
                if (check_pack(extract_bundle(temp_obj.getString("link"))) == 0 && cur_game != i) {
                    if (temp_obj.getString("link").indexOf("https://") != 0) continue;
                    temp_obj.put("img", "InterPromo" + i);
                    cur_game = i;
                    return temp_obj.toString();
                } else continue;
            }
            // The wrap-around pass does not skip cur_game, so a lone showable entry is returned
            // again.
            for (int i = 0; i < arr_obj.length(); i++) {
                JSONObject temp_obj = arr_obj.getJSONObject(i);
                if (check_pack(extract_bundle(temp_obj.getString("link"))) == 0) {
                    if (temp_obj.getString("link").indexOf("https://") != 0) continue;
                    // Overwrites the shared entry's img with the local name stem, which is what
                    // the returned JSON carries.
                    temp_obj.put("img", "InterPromo" + i);
                    cur_game = i;
                    return temp_obj.toString();
                } else continue;
            }
            if (cur_game == -1) {
                Log.i(TAG, "InterPromo: dont have valid game to show");
                return "empty_promo";
            }
            // Falls back to re-serving the entry at cur_game with the full .png name.
            JSONObject t_obj = arr_obj.getJSONObject(cur_game);
            t_obj.put("img", "InterPromo" + cur_game + ".png");
            return t_obj.toString();
        } catch (Exception e) {
            Log.i(TAG, "InterPromo: dont have game to show");
            return "empty_promo";
        }
    }

    /**
     * Returns 0 only when the bundle is listed in DelegateIos.bundles and not installed. Unlisted
     * bundles return 1 and are treated like installed ones.
     */
    public double check_pack(String str) {
        if (!check_scheme(str)) {
            log(str + " game exist because not actual DelegateIos");
            return 1;
        }
        PackageManager packageManager = RunnerActivity.CurrentActivity.getPackageManager();
        boolean app_installed = false;
        try {
            // API 33 and later require the PackageInfoFlags overload; older versions take int
            // flags. A missing package ends in NameNotFoundException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                packageManager.getPackageInfo(str, PackageManager.PackageInfoFlags.of(0));
            else packageManager.getPackageInfo(str, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        if (app_installed) {
            Log.i(TAG, "InterPromo game is exist = " + str);
            return 1;
        } else {
            Log.i(TAG, "InterPromo  game is not exist = " + str);
            return 0;
        }
    }

    /**
     * Gives the number of bytes written, or -1 when any step throws or the length differs from
     * Content-Length.
     */
    private int syncDownload(String urlin, String filenamein) {
        File file = new File(filenamein);
        Integer filesize = 0;
        Integer total = 0;
        InputStream in = null;
        FileOutputStream out = null;
        // Deletes an existing file first so no stale image survives a failed download; otherwise
        // creates the parent directories.
        if (file.exists()) {
            file.delete();
        } else {
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        }
        try {
            HttpsURLConnection urlConnection;
            URL url = new URL(urlin);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            // -1 here means the server sent no length, and the size comparison is then skipped.
            filesize = urlConnection.getContentLength();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                total += len;
            }
            in.close();
            out.close();
            // equals compares the two boxed Integers by value; == would compare references for
            // values such as 4096.
            if (filesize != -1 && !total.equals(filesize)) {
                file.delete();
                total = -1;
            }
        } catch (Exception ex) {
            // Closes whichever streams were opened and removes the partial file before reporting
            // -1.
            Log.e(TAG, ex.toString());
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
            file.delete();
            total = -1;
        }
        return total;
    }

    /**
     * Returns a "com.jaldania." link unchanged. Otherwise it takes the text between the first
     * "id=" and the next "&" or the end, e.g. ?id=com.x.y&hl=en gives com.x.y, and returns an
     * empty string if this throws.
     */
    public String extract_bundle(String bundlelink) {
        try {
            if (bundlelink.indexOf("com.jaldania.") == 0) return bundlelink;
            int i0 = bundlelink.indexOf("id=");
            int i1 = bundlelink.indexOf("&", i0);
            if (i1 == -1) i1 = bundlelink.length();
            return bundlelink.substring(i0 + 3, i1);
        } catch (Exception e) {
            Log.i(TAG, "InterPromo cant extract bundle from: " + bundlelink);
            return "";
        }
    }

}

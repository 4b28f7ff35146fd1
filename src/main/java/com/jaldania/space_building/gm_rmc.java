/*
 * Keeps a set of files in the app's files directory in step with a remote manifest read from the
 * bundled rasc_config.json, where each file name maps to a SHA-256 hash "h" and a byte size "s".
 * Init loads that manifest into rconfig and the record of verified local files from
 * rasc_local.json into lconfig. ra_check and ra_download compare the two by name prefix.
 * ra_download then has WORKER_COUNT threads pop entries from one shared list, fetch each over
 * HTTPS from the servers in turn, verify the hash and record it. Progress, completion, cancel and
 * error reach the runner as async social events, and lconfig is saved back periodically and at the
 * end.
 */
package com.jaldania.space_building;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yoyogames.runner.RunnerJNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;


public class gm_rmc extends RunnerSocial
{
	private static final int EVENT_OTHER_SOCIAL = 70;
	private static final String TAG = "yoyo";
	private static final int WORKER_COUNT = 10; // NUMBER OF PARALLEL DOWNLOADS
	
	public gm_rmc()
	{
		
	}

	/**
	 * Parsed bundled manifest; null when Init failed, so methods that read it fall into their
	 * catch branches and return an error, empty or "" result.
	 */
	JSONObject rconfig;
	/**
	 * Local record of files known to match the manifest, keyed by name with "h" and "s"; after
	 * Init it holds at least an empty "files" object and id "".
	 */
	JSONObject lconfig;
	
	String project;
	String date_str;
	String conf_id;
	dl_worker worker;
	/**
	 * Cursor state for ra_find_next; ra_find_start must run first because it creates find_list.
	 */
	List<String> find_list;
	String find_path = "";
	int find_pos = 0;
	boolean initialized = false;
	String servers[] ={"cdn.assets-host.example/adt","cdn.assets-host.example/adt","fdc-cdn.assets-host.example/adt","fdc-cdn.assets-host.example/adt"};
	
	
	@Override
	public void Init() 
	{
		Log.i(TAG,"Init remote assets client.");
		worker = new dl_worker();
		worker.start();	
		try
		{
			String ras_conf = assetLoad("rasc_config.json");
			if(ras_conf.equals(""))
			{
				throw new Exception("Invalid rasc_config.json");
			}else
			{
				rconfig = new JSONObject(ras_conf);
				conf_id = rconfig.getString("id");
				project = rconfig.getString("project");
				// The manifest time is in seconds, so appending three zeros gives milliseconds for
				// Date, e.g. "5" becomes "5000".
				date_str = rconfig.getString("time")+"000";
				initialized = true;
				Log.i(TAG,"Remote assets initialized.");
				Log.i(TAG,"Project: "+project);
				Log.i(TAG,"Config id: "+conf_id);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				Log.i(TAG,"Config date: "+sdf.format(new Date(Long.parseLong(date_str))));
			}
			
			
		}catch(Exception ex)
		{
			// With rconfig null, later calls such as ra_check and ra_download throw inside their
			// try blocks and return {"r":"error"}.
			rconfig = null;
			Log.e(TAG,"Remote assets initialization failed!");
			Log.e(TAG,ex.toString());	
		}
		
		try
		{
			String local_config = fileLoad(RunnerActivity.CurrentActivity.getFilesDir().toString() + "/rasc_local.json");			
		    lconfig = new JSONObject(local_config);
		    // A stored record without "files" is treated as corrupt and replaced by the empty
		    // record below.
		    if(!lconfig.has("files"))throw new Exception();
		}catch(Exception ex)
		{
			lconfig = null;
			Log.i(TAG,"Downloaded list not found or corrupted.");			
		}
		if(lconfig == null)
		{
			try
			{
				lconfig = new JSONObject();
				JSONObject files = new JSONObject();
				lconfig.put("files", files);
				lconfig.put("id", "");
			}catch(Exception ex){};
		}			
	}	
	
	@Override
	public void onResume() 
	{
		if (RunnerActivity.CurrentActivity != null)
		{
			// Workers poll this flag every 500 ms before taking their next file, so pausing stops
			// new files but lets a transfer already running finish.
			paused = false;
		}		
	}
	
	@Override
	
	public void onPause() 
	{
		paused = true;
	}

	/**
	 * Returns "" when rconfig is null or has no id.
	 */
	public String ra_conf_id()
	{
		try
		{
			return rconfig.getString("id");
		}catch(Exception ex)
		{
			return "";
		}		
	}
	
	public String ra_lconf_id()
	{
		try
		{
			return lconfig.getString("id");
		}catch(Exception ex)
		{
			return "";
		}		
	}

	public void ra_set_servers(String serv)
	{
		// Split on commas with no trimming, so a space after a comma becomes part of the host.
		servers = serv.split(",");
		Log.i(TAG,"Remote assets set servers list:");
		for(String s : servers)
		{
			Log.i(TAG,s);
		}
	}
	
	/**
	 * Rebuilds lconfig from disk: only manifest entries whose file exists and whose SHA-256
	 * matches are kept, with the size taken from the manifest. Files outside the manifest are
	 * dropped. The result gets the remote id and is saved. It hashes every matching file, and
	 * calling it during a download replaces the object _evt_downloaded is updating.
	 */
	public void ra_scan()
	{
		try
		{
			final String path = RunnerActivity.CurrentActivity.getFilesDir().toString();
			JSONObject rfiles = rconfig.getJSONObject("files");
			JSONObject lfiles = new JSONObject();
			Iterator<String> names = rfiles.keys();
			while(names.hasNext())
			{	
				String fname = names.next();
				if((new File(path + "/" + fname)).isFile())
				{
					JSONObject rfile = rfiles.getJSONObject(fname);
					String fhash = sha256file(path + "/"+fname);
					if(rfile.getString("h").equals(fhash))
					{
						JSONObject lfile = new JSONObject();
						lfile.put("h", rfile.getString("h"));
						lfile.put("s", rfile.getLong("s"));
						lfiles.put(fname, lfile);
					}
				}
			}
			lconfig = new JSONObject();
			lconfig.put("files", lfiles);
			lconfig.put("id", rconfig.getString("id"));
			fileSave(path+"/rasc_local.json", lconfig.toString());
		}catch(Exception ex){Log.e(TAG,ex.toString());};	
	}
	
	/**
	 * Each comma-separated filter is a plain text prefix, so "gfx" also matches "gfx2/x" and an
	 * empty filter matches everything. Example: manifest gfx/a.png (s 100) and gfx/b.png (s 50),
	 * with only a.png recorded locally under the same hash; ra_check("gfx/") returns not_ready,
	 * size 50, count 1. A name matched by two filters is counted twice.
	 */
	public String ra_check(String flist)
	{
		String[] filters = flist.split(",");
		try
		{
			JSONObject rfiles = rconfig.getJSONObject("files");
			JSONObject lfiles = null;
			if((lconfig != null) && lconfig.has("files"))
			{
				lfiles = lconfig.getJSONObject("files");
			}
			int count = 0;
			long size = 0;
			
			for(int l=0;l<filters.length;l++)
			{
				String fpath = filters[l].replace("\\", "/");
				Iterator<String> names = rfiles.keys();
				boolean found = false;
				while(names.hasNext())
				{
					String fname = names.next();
					if(fname.startsWith(fpath))
					{
						JSONObject rfile = rfiles.getJSONObject(fname);
						Long fsize = rfile.getLong("s");

						boolean same_hash = false;
						
						// Readiness comes from the stored hash in lconfig, not from the disk, so a
						// file deleted since the last save still counts as ready until ra_scan
						// runs.
						if( (lfiles != null) && lfiles.has(fname))
						{
							JSONObject lfile = lfiles.getJSONObject(fname);
							if(lfile.getString("h").equals(rfile.getString("h")))
							{
								same_hash = true;
							}
						}
						if(!same_hash)
						{
							size += fsize;
							count++;
						}
						
						found = true;
					}	
				}
				if(!found)
				{
					// Any filter matching no manifest name makes the whole check fail, even if
					// other filters matched.
					return "{\"r\":\"not_found\"}";
				}
			}
			if(count == 0)
			{
				return "{\"r\":\"ready\"}";
			}else
			{
				JSONObject result = new JSONObject();
				result.put("r", "not_ready");
				result.put("size",size);
				result.put("count", count);
				return result.toString();
			}			
		}catch(Exception ex)
		{
			return "{\"r\":\"error\"}";
		}
	}
	//************* DOWNLOAD CORE ******************
    boolean force_cancel = false;
	boolean busy = false;
	boolean paused = false;
	/**
	 * Ensures only the first failure in a run sends an error event.
	 */
	boolean error = false;
	dlThread[] dl_tasks = new dlThread[WORKER_COUNT];
	int _check_cnt = 0;
	/**
	 * Used by the connection setup in syncDownload and by the periodic save in _evt_downloaded.
	 */
	Object lock = new Object();
	
	/**
	 * Progress counters reset by ra_download and advanced in _evt_downloaded under this object's
	 * monitor.
	 */
	Long bytes_downloaded;
	Long prev_downloaded;
	Long bytes_total;
	int files_downloaded;
	int files_total;
	List<JSONObject> downloads;
	
	synchronized JSONObject get_dl()
	{
		int dcount = downloads.size();
		if(dcount < 1)
		{
			return null;
		}
		JSONObject result = downloads.get(dcount-1);
		downloads.remove(dcount-1);
		return result;
	}
	
	/**
	 * Pops from the end of the list, so files download in reverse of the order they were queued.
	 * Being synchronized on this object, no two workers can take the same entry.
	 */
	synchronized JSONObject cget_dl(List<JSONObject> rdownloads)
	{
		int dcount = rdownloads.size();
		if(dcount < 1)
		{
			return null;
		}
		JSONObject result = rdownloads.get(dcount-1);
		rdownloads.remove(dcount-1);
		return result;
	}
	
	
	/**
	 * Sends a cancel event only while a run is busy and no error was reported, so cancelling after
	 * completion or an error sends nothing.
	 */
	synchronized void _evt_cancel()
	{
		if(!error && busy )
		{
			busy = false;
			int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null,null,null);
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id", "remote_assets");
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "cancel");
			RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_SOCIAL);
		}
		
	}
	
	synchronized void _evt_error()
	{
		if(!error)
		{
			error = true;
			busy = false;
			int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null,null,null);
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id", "remote_assets");
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "error");
			RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_SOCIAL);
		}		
	}	
	
	/**
	 * Records the file in lconfig and marks the record with the remote id from the first finished
	 * file. It saves rasc_local.json each time more than 500000 bytes have come in since the last
	 * save. Example: two files of 300000 bytes save after the second, because 600000 - 0 > 500000,
	 * and prev_downloaded becomes 600000.
	 */
	synchronized void _evt_downloaded(String fname,String hash,Long size)
	{
		try
		{
			JSONObject lfile = new JSONObject();
			lfile.put("h", hash);
			lfile.put("s", size);
			lconfig.getJSONObject("files").put(fname, lfile);
			lconfig.put("id", rconfig.getString("id"));
			files_downloaded++;
			bytes_downloaded += size;	
			boolean saved = false;
			if(bytes_downloaded - prev_downloaded > 500000)
			{
				prev_downloaded = bytes_downloaded;
				saved = true;
				synchronized(lock)
				{
					fileSave(RunnerActivity.CurrentActivity.getFilesDir().toString()+"/rasc_local.json", lconfig.toString());
				}
			}
			int dsMapIndex = RunnerJNILib.jCreateDsMapTs(null,null,null);
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "id", "remote_assets");
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "status", "download");
			RunnerJNILib.DsMapAddStringTs(dsMapIndex, "name", fname);
			RunnerJNILib.DsMapAddDoubleTs(dsMapIndex, "downloaded", files_downloaded);
			RunnerJNILib.DsMapAddDoubleTs(dsMapIndex, "total", files_total);
			RunnerJNILib.DsMapAddDoubleTs(dsMapIndex, "downloaded_size", bytes_downloaded.longValue());
			RunnerJNILib.DsMapAddDoubleTs(dsMapIndex, "total_size", bytes_total.longValue());
			
			RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex, EVENT_OTHER_SOCIAL);	
				
			// The run ends when the count reaches files_total; the record is saved here unless
			// this same call already saved it.
			if(files_downloaded >= files_total)
			{
				busy = false;
				if(!saved)
				{
					fileSave(RunnerActivity.CurrentActivity.getFilesDir().toString()+"/rasc_local.json", lconfig.toString());
				}
				int dsMapIndex2 = RunnerJNILib.jCreateDsMapTs(null,null,null);
				RunnerJNILib.DsMapAddStringTs(dsMapIndex2, "id", "remote_assets");
				RunnerJNILib.DsMapAddStringTs(dsMapIndex2, "status", "complete");
		  		RunnerJNILib.CreateAsynEventWithDSMapTs(dsMapIndex2, EVENT_OTHER_SOCIAL);				
			}							
		}catch(Exception ex)
		{
			// A failure here sends an error event but does not stop the other workers.
			_evt_error();
		}
				
	}	
	
	/**
	 * Counts slots whose thread has not terminated, which includes threads created but not yet
	 * started.
	 */
	int _active_workers()
	{
		int count = 0;
		for(int t = 0;t<WORKER_COUNT;t++)
		{
			if((dl_tasks[t] != null) && (dl_tasks[t].getState() != Thread.State.TERMINATED))
			{
			   count++;	
			}
		}
		return count;
	}
	
	synchronized void _check()
	{
		_check_cnt++;
	}
	
	public String ra_download(String dlist)
	{
		String result = "{\"r\":\"error\"}";
		// Refuses a new run while any thread from an earlier run is still alive, including
		// cancelled ones still unwinding.
		if(_active_workers() != 0) return "{\"r\":\"busy\"}";
		paused = false;
		force_cancel = false;
		error = false;
		busy = true;
		
		String[] filters = dlist.split(",");
		List<JSONObject> rdownloads = new ArrayList<JSONObject>();
		long dsize = 0;
		int dcnt = 0;
		try
		{
			JSONObject rfiles = rconfig.getJSONObject("files");
			JSONObject lfiles = null;
			if((lconfig != null) && lconfig.has("files"))
			{
				lfiles = lconfig.getJSONObject("files");
			}
			
			for(int l=0;l<filters.length;l++)
			{
				String fpath = filters[l].replace("\\", "/");
				Iterator<String> names = rfiles.keys();
				boolean found = false;
				while(names.hasNext())
				{
					String fname = names.next();
					if(fname.startsWith(fpath))
					{
						JSONObject rfile = rfiles.getJSONObject(fname);
						Long fsize = rfile.getLong("s");

						boolean same_hash = false;
						
						if( (lfiles != null) && lfiles.has(fname))
						{
							JSONObject lfile = lfiles.getJSONObject(fname);
							if(lfile.getString("h").equals(rfile.getString("h")))
							{
								same_hash = true;
							}
						}
						if(!same_hash)
						{
							JSONObject dl_info = new JSONObject();
							dl_info.put("h", rfile.getString("h"));
							dl_info.put("s", rfile.getLong("s"));
							dl_info.put("n", fname);
							rdownloads.add(dl_info);
							dsize += fsize;
							dcnt++;
						}
						
						found = true;
					}	
				}
				if(!found)
				{
					// Early exits reset busy and send no event; the caller only gets the returned
					// JSON.
					busy = false;
					return "{\"r\":\"not_found\"}";
				}
			}
			
			
		}catch(Exception ex)
		{
			busy = false;
			return "{\"r\":\"error\"}";
		}
		
		if(dcnt == 0)
		{
			busy = false;
			// Nothing to fetch, so no threads are started.
			return "{\"r\":\"ready\"}"; 
		}
		try
		{
			JSONObject start_info = new JSONObject();
			start_info.put("r", "start");
			start_info.put("size", dsize);
			start_info.put("count", dcnt);
			
			
			// Workers compare this field with their own list, so a thread left over from an
			// earlier run sends no events for the current one.
			downloads = rdownloads;
			bytes_total = dsize;
			files_total = dcnt;
			bytes_downloaded = 0L;
			prev_downloaded = 0L;
			files_downloaded = 0;
			
			// All WORKER_COUNT threads start even for a single file; the spare ones find the list
			// empty and exit.
			for(int t = 0;t<WORKER_COUNT;t++)
			{
				dl_tasks[t] = new dlThread();
				dl_tasks[t].rdownloads = rdownloads;
				dl_tasks[t].start();				
			}
			
			
			result = start_info.toString();
		}catch(Exception ex){};
		return result;	
	}
	
	/**
	 * Flags each live worker, disconnects its connection to break a blocking read, and interrupts
	 * it to cut a pause sleep short. Terminated slots are cleared. It then reports either an error
	 * or a cancel.
	 */
	synchronized void dl_cancel(boolean error)
	{
		Log.i(TAG,"CALL dl_cancel");
		force_cancel = true;
		for(int t = 0;t < WORKER_COUNT;t++)
		{
			if(dl_tasks[t] != null)
			{
				if(dl_tasks[t].getState() != Thread.State.TERMINATED)
				{
					try
					{
						dl_tasks[t].cancel_dl = true;
					}catch(Exception ex){}
					try
					{
						// con is still null before a worker's first connection, so this throws and
						// is only logged.
						dl_tasks[t].con.disconnect();
					}catch(Exception ex){Log.e(TAG,"FAILED TO DISSCONNECT");}	
						
					try
					{						
						dl_tasks[t].interrupt();
					}catch(Exception ex){Log.e(TAG,"FAILED TO STOP THREAD");Log.e(TAG,ex.toString());}
				}else
				{
					dl_tasks[t] = null;
				}
			}
		}
		if(error)
		{
			_evt_error();
		}else
		{
			_evt_cancel();
		}
	    		
	}
	
	public void ra_cancel()
	{
		dl_cancel(false);
	}
	
	/**
	 * Lists the distinct first path segments under a manifest folder, after adding a leading "./".
	 * Example: with find path "gfx" and names gfx/a.png and gfx/ui/b.png, "./gfx/ui/b.png" leaves
	 * "/ui/b.png", then "ui/b.png", then "ui", so the entries are "a.png" and "ui". The prefix is
	 * matched as text.
	 */
	public String ra_find_start(String fpath)
	{
		find_pos = 0;		
		find_path = fpath.replace("\\", "/");
		if(!find_path.startsWith("./"))
		{
			find_path = "./"+find_path;
		}
		find_list = new ArrayList<String>();
		try
		{
			JSONObject rfiles = rconfig.getJSONObject("files");
			Iterator<String> names = rfiles.keys();
			while(names.hasNext())
			{
				String fname = "./"+names.next();
				if(fname.startsWith(find_path))
				{
					String entry = fname.substring(find_path.length());
					if(entry.startsWith("/"))
					{
						entry = entry.replaceFirst("/", "");
					}
									
					int slash = entry.indexOf("/");
					if(slash != -1)
					{
						entry =  entry.substring(0, slash);
						
					}				
					if(!find_list.contains(entry))
					{
						
						find_list.add(entry);
						
					}	
					
				}	
			}			
		}catch(Exception ex)
		{
			// On failure, such as a null rconfig, the list stays empty and the call returns "".
			Log.w(TAG,ex.toString());
		}
	    		
		return ra_find_next();
	}
	
	/**
	 * Returns "" once every entry has been returned.
	 */
	public String ra_find_next()
	{
		if(find_pos < find_list.size())
		{
			return find_list.get(find_pos++);
		}else
		{
			return "";
		}		
	}	
	

	/**
	 * Creates the target's folders, because names may contain subfolders. It copies through file
	 * channels, overwriting any existing target, then deletes the source.
	 */
	private void moveFile(File source, File target) throws IOException {

        target.getParentFile().mkdirs();
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
           outputChannel = (new FileOutputStream(target)).getChannel();
           inputChannel = (new FileInputStream(source)).getChannel();
           inputChannel.transferTo(0L, inputChannel.size(), outputChannel);
           inputChannel.close();
           source.delete();
       } finally {
           if(inputChannel != null) {
              inputChannel.close();
           }

           if(outputChannel != null) {
              outputChannel.close();
           }

       }

    }	
	
	
	/**
	 * Tries servers in order until one returns exactly size bytes and the moved file's SHA-256
	 * equals hash; it gives up early once force_cancel is set. The temp name combines the current
	 * milliseconds and the hash so parallel workers use distinct files. A hash mismatch leaves
	 * that file in place, and the next server's copy overwrites it.
	 */
	private boolean download(String hash,String fname,long size)
	{
		String dpath = RunnerActivity.CurrentActivity.getFilesDir().toString()+"/"+fname;
		for(int s = 0;s<servers.length && !force_cancel;s++)
		{
	        String server = servers[s];
	        String dep = "https://"+server+"/"+project+"/content/"+hash;
		    Long tsLong = System.currentTimeMillis();
		    String temp_file = RunnerActivity.CurrentActivity.getCacheDir().getAbsolutePath()+"/"+tsLong.toString() + hash;
			// syncDownload returns -1 on any failure, which never equals a manifest size read from
			// the JSON.
			if(syncDownload(dep,temp_file) == size)
			 {
				try
				{
					moveFile(new File(temp_file),new File(dpath));
					String fhash = sha256file(dpath);
					if(fhash.equals(hash))
					{
						return true;
					}
				}catch(Exception ex)
				{
					
				}
			}		    
		}
		return false;
	}
	

	/**
	 * Adding 0x100 before formatting and dropping the first digit zero-pads each byte: 0x0a
	 * becomes "10a", then "0a". Returns "" on any read error.
	 */
	private String sha256file(String path)
    {
		try
		{
			File file = new File(path);
			MessageDigest digest = MessageDigest.getInstance("SHA-256");

    		FileInputStream fis = new FileInputStream(file);
    		byte[]              data = new byte[1024 * 4];
			int                 bytesToRead = -1;
    		while ((bytesToRead = fis.read(data)) != -1)
    		{
    			digest.update(data, 0, bytesToRead);
    		}
    		fis.close();
    		byte[] bytes = digest.digest();
	        StringBuilder sb = new StringBuilder();
	        for(int i=0; i< bytes.length ;i++)
	        {
	            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
	        }    		
    		return sb.toString();    		
		}catch(Exception ex)
		{
			return "";
		}
    }     
	    
 
 
	/**
	 * Must run on a dlThread, because it casts the current thread and stores the connection there
	 * so dl_cancel can disconnect it. Connect and read time out after 4000 ms. It returns the byte
	 * count when that equals Content-Length or the length is unknown (-1); otherwise it deletes
	 * the file and returns -1.
	 */
	private int syncDownload(String path_in,String path_out)
	{
		File file = new File(path_out);
		
		Integer bytesin = 0;
		Integer fsize = 0;
		InputStream strin = null;
		FileOutputStream strout = null;
		if(file.exists())
		{
			file.delete();
		}else
		{
			file.getParentFile().mkdirs();
		}
		try
		{
			byte data[] = new byte[8192];
			dlThread thr = (dlThread) Thread.currentThread();
			synchronized(lock)
			{
				// The cast requires an https URL, which download always builds.
				thr.con = (HttpsURLConnection) (new URL(path_in).openConnection());
				thr.con.setRequestMethod("GET");
				thr.con.setDoOutput(false);	
				thr.con.setConnectTimeout(4000);
				thr.con.setReadTimeout(4000);
			}
		
			thr.con.connect();
			strin = thr.con.getInputStream();
			fsize = thr.con.getContentLength();
			strout = new FileOutputStream(file);

			int count;
			while ((count = strin.read(data)) > 0) 
			{
			    strout.write(data, 0, count);
			    bytesin += count;
			    // Cancellation is checked after each 8192-byte chunk, so a cancelled worker may
			    // write one more chunk first.
			    if(force_cancel)
			    {
				   strin.close();
				   strout.close();
				   thr.con.disconnect();	    
				   throw new Exception("Canceled");	
			    }
			}			
			strin.close();
			strout.close();
			thr.con.disconnect();			

		}catch(Exception ex)
		{
			Log.e(TAG,ex.toString());
			try
			{
				if(strin != null) strin.close();
				if(strout != null) strout.close();
			}catch(Exception e){}
			file.delete();
			return -1;
		}
		if(fsize == -1 || bytesin.equals(fsize))
		{
			return bytesin;
		}else
		{
			Log.w(TAG,path_in+" size mismatch "+bytesin.toString()+"  "+fsize.toString());
			file.delete();
			return -1;
		}
	}
	
    /**
     * Issues a GET over http or https and joins the response lines without separators; returns ""
     * on any failure.
     */
    private String syncLoad(String path)
    {
    	try
		{
    		URL urlpath = new URL(path);
    		HttpURLConnection http_con;
    		HttpsURLConnection https_con;
    		InputStream strin = null;
    		boolean secure = false;
    		
    		if(urlpath.getProtocol().equals("https"))
    		{
    			secure = true;
    		}
    		if(secure) {
    	        https_con = (HttpsURLConnection) (urlpath.openConnection());
    	        https_con.setRequestMethod("GET");
    	        https_con.setDoOutput(false);	        
    	        // Starts the query
    	        https_con.connect();
    	        strin = https_con.getInputStream();
    	    }
    	    else
    	    {
    	        http_con = (HttpURLConnection) (urlpath.openConnection());
    	        http_con.setRequestMethod("GET");
    	        http_con.setDoOutput(false);	        
    	        // Starts the query
    	        http_con.connect();
    	        strin = http_con.getInputStream();
    	    }
    	    
    	    
    		BufferedReader in = new BufferedReader(new InputStreamReader(strin));
		    StringBuilder sb = new StringBuilder();
		    String line;
		    while ((line = in.readLine()) != null)
			{
				sb.append(line);
			}
		    return sb.toString();			
		}catch(Exception ex)
		{
			Log.e(TAG,ex.toString());
			return "";
		}
    }

    /**
     * Returns "" for a missing file; lines are joined without newlines, which leaves JSON
     * parseable.
     */
    private String fileLoad(String path)
    {
    	try
    	{
    		File file = new File(path);
    		if(file.exists())
    		{
    			BufferedReader in = new BufferedReader(new FileReader(file));
    		    StringBuilder sb = new StringBuilder();
    		    String line;
    		    while ((line = in.readLine()) != null) 
    			{
    				sb.append(line);
    			}
    		    in.close();
    		    return sb.toString();    			
    		}else
    		{
    			return "";
    		}   		    
    	}catch(Exception ex)
    	{
    		Log.e(TAG,ex.toString());
    	}
		return "";
    }
    
    /**
     * Reads from the APK's assets; returns "" if the asset is missing or unreadable.
     */
    private String assetLoad(String path)
    {
    	try
    	{
    		InputStream in = RunnerActivity.CurrentActivity.getAssets().open(path);
    		BufferedReader bin = new BufferedReader(new InputStreamReader(in));
    	    StringBuilder sb = new StringBuilder();
    	    String line;
    	    while ((line = bin.readLine()) != null) 
    		{
    			sb.append(line);
    		}
    	    bin.close();
    	    return sb.toString();
    	}catch(Exception ex)
    	{
    		Log.e(TAG,ex.toString());
    	}
		return "";
    }
    
    
    /**
     * Synchronized so concurrent saves of rasc_local.json do not interleave; overwrites the file
     * and returns 1 on success, 0 on failure.
     */
    synchronized private int fileSave(String path,String data)
    {
    	File file = new File(path);
    	if(!file.exists())
    	{
    		file.getParentFile().mkdirs();
    	}

    	try 
    	{
    		file.createNewFile();
    		FileOutputStream fOut = new FileOutputStream(file);
    		OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
    		myOutWriter.append(data);
    		myOutWriter.close();
    		fOut.flush();
    		fOut.close();
    		return 1;
    	} catch (Exception e) 
    	{
    		Log.e(TAG,e.toString());
    		return 0;
	    }	

    }
    
	/**
	 * Runs a Looper on its own thread with a Handler that ignores all messages.
	 */
	class dl_worker extends Thread
	{
		public Handler mHandler;
		@Override
		public void run()
		{
		    Looper.prepare();
		    mHandler = new Handler() 
		    {
		        public void handleMessage(Message msg) 
		        {
		        	
		        }
		    };
		    Looper.loop();
		}	
	}

	/**
	 * Download thread: takes entries from the shared list until it is empty, the run is cancelled,
	 * or a file fails.
	 */
	class dlThread extends Thread
	{
		public boolean cancel_dl = false;
		public HttpsURLConnection con;
		List<JSONObject> rdownloads;
		
		@Override
		public void run()
		{		
			try
			{
				Log.d(TAG,"START DL WORKER TASK");
				boolean ready = true;
				while(ready && !cancel_dl)
				{
					// Waits here while paused, before taking the next entry, so no queued file is
					// claimed during a pause.
					while(paused)
					{
						try{
							Thread.sleep(500);						
						}catch(Exception ex){};				
					}	
					JSONObject dlinfo = cget_dl(rdownloads);
					if(dlinfo != null)
					{
						String fname = dlinfo.getString("n");
						String hash = dlinfo.getString("h");
						Long fsize = dlinfo.getLong("s");
						if(download(hash,fname,fsize))
						{
							if(!cancel_dl && (downloads == rdownloads) )
							{
								_evt_downloaded(fname,hash,fsize);
							}											
						}else
						{
							// One failed file cancels the whole current run as an error, then this
							// thread ends.
							if(!cancel_dl && (downloads == rdownloads) )
							{
								dl_cancel(true);
							}	
							return;
						}
						
					}else
					{
						// An empty list ends this thread; the completion event comes from the
						// _evt_downloaded call that finishes the last file.
						ready = false;
						Log.i(TAG,"NO DOWNLOADS!");
					}
					
				}
				Log.d(TAG,"FINISH DL WORKER TASK");
			}catch(Exception ex)
			{
				if(!cancel_dl && (downloads == rdownloads) )
				{
					dl_cancel(true);
				}
			}
			
		}
	}
    
}

/*
 * Tests the two promo extensions and the remote-asset downloader through script lines, with server
 * data written for each test. serve places a file under the temporary folder's cdn root and names
 * that root in cdn.root. promo builds a promo config from links, with one served image per link,
 * and assets copies the shipped asset files or spoiled copies of them. Results are read from the
 * async events, the call results and the files the extensions leave in the activity's files
 * folder.
 */
package com.jaldania.space_building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PromoAssetsTest extends GameTest
{
	/**
	 * Full store links with tracking parameters; get_link is expected to swap utm_source for the
	 * game's own package.
	 */
	private static final String GAME_ONE = "https://play.google.com/store/apps/details?id=com.jaldania.promo_game_one&utm_source=bundle&utm_campaign=ipromo";
	private static final String GAME_TWO = "https://play.google.com/store/apps/details?id=com.jaldania.promo_game_two&utm_source=bundle&utm_campaign=ipromo";
	/**
	 * Folder of the shipped asset files, relative to the server root and to the working
	 * directory's stubs/cdn.
	 */
	private static final String CONTENT = "adt/space_building/content/";

	// the test's own server data: the file at this path of the stand-in server
	private void serve(String path, byte[] content) throws Exception
	{
		// All served files share one root; each call sets cdn.root again to the same path.
		File root = new File(folder.getRoot(), "cdn");
		new File(root, path).getParentFile().mkdirs();
		Files.write(new File(root, path).toPath(), content);
		System.setProperty("cdn.root", root.getPath());
	}

	/**
	 * The config path joins name and package: promo("Ext", ...) writes
	 * ipromo/Ext_com.jaldania.space_building.json. Link i gets the image img/i.png; the token is
	 * "t" plus the link count, e.g. "t2"; pause and sec are strings that the extension reads back
	 * as 45.0 and 7.0.
	 */
	private void promo(String name, String... links) throws Exception
	{
		JSONArray ads = new JSONArray();
		for(int i = 0; i < links.length; i++)
		{
			ads.put(new JSONObject().put("link", links[i]).put("img", "https://cdn.promo-host.example/img/" + i + ".png"));
			serve("img/" + i + ".png", ("blank image " + i).getBytes());
		}
		JSONObject config = new JSONObject().put("token", "t" + links.length).put("pause", "45").put("sec", "7").put("ads", ads);
		serve("ipromo/" + name + "_com.jaldania.space_building.json", config.toString().getBytes());
	}

	// the remote assets of rasc_config.json, as the shipped server data holds them, or spoiled
	private void assets(boolean intact) throws Exception
	{
		// Each shipped file is served under its own name, or as the bytes "spoiled" when intact is
		// false.
		for(File file : new File("stubs/cdn/" + CONTENT).listFiles())
		{
			serve(CONTENT + file.getName(), intact ? Files.readAllBytes(file.toPath()) : "spoiled".getBytes());
		}
	}

	private File files(String name)
	{
		return new File(RunnerActivity.CurrentActivity.getFilesDir(), name);
	}

	@Test
	public void showsTheBannerPromo() throws Exception
	{
		promo("Ext", GAME_ONE, "com.jaldania.promo_game_two");
		// The wait gives the downloads time; async 70 {id=IPromo} means the config and images are
		// ready.
		assertTrue(run("gm_IPromo ipromo_init 0", "wait 1500").contains("async 70 {id=IPromo}"));
		// Images are saved as IPromo plus the index, so IPromo1.png shows the second one arrived
		// too.
		assertTrue(files("IPromo1.png").exists());
		// Each ipromo_get moves on: game one first, then game two. get_img names the current
		// image, and isPlay answers 0.0 for the full store link and 1.0 for the bare package name.
		assertTrue(run("gm_IPromo ipromo_get").contains("promo_game_one"));
		assertTrue(run("gm_IPromo get_link").endsWith("id=com.jaldania.promo_game_one&utm_source=com.jaldania.space_building&utm_campaign=ipromo\n"));
		assertTrue(run("gm_IPromo get_img").endsWith("-> IPromo0.png\n"));
		assertTrue(run("gm_IPromo isPlay").endsWith("-> 0.0\n"));
		assertTrue(run("gm_IPromo get_pause").endsWith("-> 45.0\n"));
		assertTrue(run("gm_IPromo get_second").endsWith("-> 7.0\n"));
		assertTrue(run("gm_IPromo ipromo_get").contains("promo_game_two"));
		assertTrue(run("gm_IPromo isPlay").endsWith("-> 1.0\n"));
	}

	@Test
	public void promoAnswersDefaultsBeforeInit()
	{
		// Before init each getter answers a fixed default: a set link, an empty image, pause -1.0,
		// no valid ads, and empty_promo for the interstitial.
		assertTrue(run("gm_IPromo get_link").endsWith("-> https://exceptionlink322\n"));
		assertTrue(run("gm_IPromo get_img").endsWith("-> \n"));
		assertTrue(run("gm_IPromo get_pause").endsWith("-> -1.0\n"));
		assertTrue(run("gm_IPromo ipromo_validate").endsWith("-> 0.0\n"));
		assertTrue(run("gm_InterPromo ipromo_get").endsWith("-> empty_promo\n"));
	}

	@Test
	public void skipsInstalledAndOtherGames() throws Exception
	{
		// Of three ads, the other maker's game is skipped and game one is installed, so only game
		// two is left; ipromo_get keeps returning it.
		promo("Ext", "https://play.google.com/store/apps/details?id=com.other.game", GAME_ONE, "com.jaldania.promo_game_two");
		run("install com.jaldania.promo_game_one", "gm_IPromo ipromo_init 0", "wait 1500");
		assertTrue(run("gm_IPromo ipromo_get").contains("\"link\":\"com.jaldania.promo_game_two\""));
		assertTrue(run("gm_IPromo ipromo_get").contains("\"link\":\"com.jaldania.promo_game_two\""));
		promo("InterPromo", GAME_ONE, "com.jaldania.promo_game_two", GAME_TWO);
		run("gm_InterPromo ipromo_init 0", "wait 1500");
		// Game one is installed, and the bare and full entries for game two count as one, giving
		// 1.0.
		assertTrue(run("gm_InterPromo ipromo_validate_cnt").endsWith("-> 1.0\n"));
		assertTrue(run("gm_InterPromo ipromo_get").contains("promo_game_two"));
	}

	@Test
	public void anEmptyPromoListHasNothingToShow() throws Exception
	{
		// A config with no ads, under the name that fake_init reads.
		promo("DebugExt");
		assertTrue(run("gm_IPromo fake_init 1", "wait 1500").contains("async 70 {id=IPromo}"));
		assertTrue(run("gm_IPromo ipromo_validate").endsWith("-> 0.0\n"));
		assertTrue(run("gm_IPromo ipromo_get").endsWith("-> empty_promo\n"));
	}

	@Test
	public void aFailedDownloadIsRetried() throws Exception
	{
		// Only an unrelated file is served, so the first init gets no config and raises no event.
		// Once the config exists, a retry within 20 seconds succeeds.
		serve("ipromo/none.json", "{}".getBytes());
		assertFalse(run("gm_IPromo ipromo_init 0", "wait 1500").contains("{id=IPromo}"));
		promo("Ext", GAME_ONE);
		assertTrue(run("wait 20000").contains("async 70 {id=IPromo}"));
	}

	@Test
	public void showsTheInterstitialPromoInTurn() throws Exception
	{
		promo("InterPromo", GAME_ONE, GAME_TWO);
		assertTrue(run("gm_InterPromo ipromo_init 0", "wait 1500").contains("async 70 {id=InterPromo}"));
		// Two valid ads; ipromo_get starts at game two, then game one. The link's campaign is
		// InterPromo, where the banner keeps ipromo.
		assertTrue(run("gm_InterPromo ipromo_validate_cnt").endsWith("-> 2.0\n"));
		assertTrue(run("gm_InterPromo ipromo_get").contains("promo_game_two"));
		assertTrue(run("gm_InterPromo ipromo_get").contains("promo_game_one"));
		assertTrue(run("gm_InterPromo get_link").endsWith("utm_source=com.jaldania.space_building&utm_campaign=InterPromo\n"));
		assertTrue(run("gm_InterPromo get_img").endsWith("-> InterPromo0.png\n"));
	}

	@Test
	public void downloadsRemoteAssets() throws Exception
	{
		assets(true);
		// ra_conf_id gives the shipped config's id, while ra_lconf_id stays empty until a download
		// finishes.
		assertTrue(run("gm_rmc ra_conf_id").endsWith("-> ra_2026_12_10\n"));
		assertTrue(run("gm_rmc ra_lconf_id").endsWith("-> \n"));
		// levels has two files of 69 and 78 bytes, 147 in all. music isn't in the config, so it is
		// not_found.
		assertTrue(run("gm_rmc ra_check \"levels\"").endsWith("-> {\"r\":\"not_ready\",\"size\":147,\"count\":2}\n"));
		assertTrue(run("gm_rmc ra_check \"music\"").endsWith("-> {\"r\":\"not_found\"}\n"));
		assertTrue(run("gm_rmc ra_download \"levels\"").endsWith("-> {\"r\":\"start\",\"size\":147,\"count\":2}\n"));
		// A second download while one runs is refused as busy.
		assertTrue(run("gm_rmc ra_download \"sounds\"").endsWith("-> {\"r\":\"busy\"}\n"));
		String out = run("wait 1500");
		// Pieces minus one counts the status=download events: one per file, two here.
		assertEquals(2, out.split("status=download").length - 1);
		assertTrue(out.endsWith("async 70 {id=remote_assets, status=complete}\n"));
		assertTrue(run("gm_rmc ra_check \"levels\"").endsWith("-> {\"r\":\"ready\"}\n"));
		// After completion the local config id matches the remote one and rasc_local.json is
		// written.
		assertTrue(run("gm_rmc ra_lconf_id").endsWith("-> ra_2026_12_10\n"));
		assertTrue(files("rasc_local.json").exists());
		assertEquals(69, files("levels/level_1.json").length());
	}

	@Test
	public void fetchesEachFileFromTheFirstServerThatHasIt() throws Exception
	{
		assets(true);
		// Servers are tried in list order for each file; the first has nothing, so every file must
		// come from the second.
		run("gm_rmc ra_set_servers \"cdn.assets-host.example/none,fdc-cdn.assets-host.example/adt\"");
		assertTrue(run("gm_rmc ra_download \"sounds\"", "wait 1500").contains("status=complete"));
	}

	@Test
	public void aSpoiledOrMissingFileEndsInError() throws Exception
	{
		// Only an unrelated file exists, so the sounds download can't find its files and ends in
		// error.
		serve("adt/none", new byte[0]);
		String out = run("gm_rmc ra_download \"sounds\"", "wait 1500");
		assertTrue(out.contains("async 70 {id=remote_assets, status=error}"));
		assets(false);
		out = run("gm_rmc ra_download \"levels\"", "wait 1500");
		assertTrue(out.contains("status=error"));
		assertFalse(out.contains("status=complete"));
	}

	@Test
	public void cancelsADownload() throws Exception
	{
		assets(true);
		// Cancelling right after the start gives a cancel event, and no complete one follows.
		String out = run("gm_rmc ra_download \"levels\"", "gm_rmc ra_cancel", "wait 1000");
		assertTrue(out.contains("async 70 {id=remote_assets, status=cancel}"));
		assertFalse(out.contains("status=complete"));
	}

	@Test
	public void aCancelStopsEveryWorkerBeforeANewDownload() throws Exception
	{
		assets(true);
		// a first server whose queue of connections is full: a worker waits on it until its connect timeout
		List<Socket> queued = new ArrayList<>();
		// Backlog 1: sockets connect until one times out, so from then on a connection to this
		// server hangs for the worker's whole connect timeout.
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			try
			{
				while(true)
				{
					queued.add(new Socket());
					// Only SocketTimeoutException ends the loop; any other failure to connect
					// fails the test.
					queued.get(queued.size() - 1).connect(full.getLocalSocketAddress(), 300);
				}
			} catch (SocketTimeoutException e) {}
			run("gm_rmc ra_set_servers \"cdn.assets-host.example:" + full.getLocalPort() + "/adt,cdn.assets-host.example/adt\"");
			// The worker is stuck on the first server when the cancel comes, 500 ms in.
			run("gm_rmc ra_download \"levels\"", "wait 500", "gm_rmc ra_cancel");
			// The stuck worker still counts, so a new download is busy until it stops.
			assertTrue(run("gm_rmc ra_download \"levels\"").endsWith("-> {\"r\":\"busy\"}\n"));
			run("wait 4500");
			// Once freed, the cancelled worker writes no file.
			assertFalse(files("levels/level_1.json").exists());
		} finally
		{
			// Closing the queued sockets lets the later download connect normally.
			for(Socket socket : queued) socket.close();
		}
		assertTrue(run("gm_rmc ra_download \"levels\"", "wait 1500").contains("status=complete"));
	}

	@Test
	public void scansTheFilesPresent() throws Exception
	{
		files("levels").mkdirs();
		// The shipped file copied in as level_1.json is accepted and the spoiled level_2.json
		// isn't, so 147 − 69 = 78 bytes in one file remain.
		Files.copy(Paths.get("stubs/cdn/" + CONTENT + "880822ca26a2d2097c3530e27fad5ba53a36876d8cbcb6e10feccdf12ff1b91c"), files("levels/level_1.json").toPath());
		Files.write(files("levels/level_2.json").toPath(), "spoiled".getBytes());
		run("gm_rmc ra_scan");
		assertTrue(run("gm_rmc ra_check \"levels\"").endsWith("-> {\"r\":\"not_ready\",\"size\":78,\"count\":1}\n"));
		assertTrue(run("gm_rmc ra_lconf_id").endsWith("-> ra_2026_12_10\n"));
	}

	@Test
	public void listsAFolder()
	{
		// ra_find_next answers an empty string after the last entry; an empty folder name lists
		// the top level, which holds sounds.
		assertTrue(run("gm_rmc ra_find_start \"levels\"").endsWith("-> level_1.json\n"));
		assertTrue(run("gm_rmc ra_find_next").endsWith("-> level_2.json\n"));
		assertTrue(run("gm_rmc ra_find_next").endsWith("-> \n"));
		assertTrue(run("gm_rmc ra_find_start \"\"", "gm_rmc ra_find_next").contains("sounds"));
	}
}

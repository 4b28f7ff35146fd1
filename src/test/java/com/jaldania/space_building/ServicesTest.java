/*
 * Tests the ad, analytics, crash, remote-config and cloud-data extensions through script lines.
 * They are judged by the async events printed and by how many matching log lines appear under the
 * yoyo tag. Ad calls need ironsource_init first, which init wraps with a short wait; remote values
 * and fetch failures are steered by the firebase.remote_config setting.
 */
package com.jaldania.space_building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class ServicesTest extends GameTest
{
	/**
	 * Markers that every ad event carries; used to show that no ad event was raised at all.
	 */
	private static final String[] AD_EVENTS = {"type=banner", "type=inter", "type=reward"};

	private String init(int adult)
	{
		// The second argument is 0 for child mode or 1 for adult mode; 300 ms lets the
		// asynchronous start finish.
		return run("gm_iron_source ironsource_init \"space_building_key\" " + adult, "wait 300");
	}

	// the layer over the game's view that holds the banner
	private ViewGroup banner_layer()
	{
		ViewGroup content = RunnerActivity.CurrentActivity.findViewById(android.R.id.content);
		// Takes the content view's last child, so the banner layer must be added after the game's
		// own view.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void startsAdsInChildMode()
	{
		// Child mode starts without a consent form: the reward ad loads, the child flag is logged
		// once, and metrics start once.
		assertTrue(init(0).contains("async 70 {id=iron_source, type=reward, action=load, sta=1.0}"));
		assertEquals(1, logged("meta data is_child_directed=true"));
		assertEquals(1, logged("AppMetrica: activated with key space-building-appmetrica-key"));
	}

	@Test
	public void adultModeAsksForConsentFirst()
	{
		// The stored consent string is read during init: 1101 gives consent false here, and 1111
		// gives true after the reset below.
		PreferenceManager.getDefaultSharedPreferences(RunnerActivity.CurrentActivity).edit().putString("IABTCF_PurposeConsents", "1101").commit();
		assertTrue(init(1).contains("type=reward, action=load, sta=1.0"));
		assertEquals(1, logged("UMP: consent form shown"));
		assertEquals(1, logged("meta data is_child_directed=false"));
		assertEquals(1, logged("ironSource SDK: consent false"));
		PreferenceManager.getDefaultSharedPreferences(RunnerActivity.CurrentActivity).edit().putString("IABTCF_PurposeConsents", "1111").commit();
		// The reset shows the form a second time; 3300 ms covers the delay before the new consent
		// is applied.
		run("gm_iron_source reset_consent", "wait 3300");
		assertEquals(2, logged("UMP: consent form shown"));
		assertEquals(1, logged("reset consent successfuly new consent updated"));
		assertEquals(1, logged("ironSource SDK: consent true"));
		assertEquals(1, logged("ironSource SDK: init"));
	}

	@Test
	public void aBadBoardStartsNothing()
	{
		// This device model counts as a bad board, which is answered as a plain boolean, so it
		// prints true rather than 1.0.
		ShadowBuild.setDevice("TG797");
		assertTrue(run("gm_iron_source is_bad_board").endsWith("-> true\n"));
		// On such a board init and banner calls raise no events, and no banner exists.
		String out = init(0) + run("gm_iron_source add_banner", "gm_iron_source banner_exist");
		assertFalse(out.contains("async"));
		assertTrue(out.endsWith("-> 0.0\n"));
		assertEquals(0, logged("ironSource SDK: init"));
	}

	@Test
	public void noAdCallActsBeforeInit()
	{
		// Every ad call before init does nothing: no ad event and no consent form.
		String out = run("gm_iron_source add_banner", "gm_iron_source set_banner_vis 1", "gm_iron_source load_inter", "gm_iron_source show_inter \"\"", "gm_iron_source reset_consent");
		for(String event : AD_EVENTS) assertFalse(out.contains(event));
		assertTrue(run("gm_iron_source banner_exist").endsWith("-> 0.0\n"));
		assertTrue(run("gm_iron_source banner_onDisplay").endsWith("-> 0.0\n"));
		assertEquals(0, logged("UMP: consent form shown"));
	}

	@Test
	public void showsABanner()
	{
		init(0);
		assertTrue(run("gm_iron_source add_banner").contains("async 70 {id=iron_source, type=banner, action=load, sta=1.0}"));
		assertTrue(run("gm_iron_source banner_exist").endsWith("-> 1.0\n"));
		assertTrue(run("gm_iron_source banner_onDisplay").endsWith("-> 0.0\n"));
		View banner = banner_layer().getChildAt(0);
		// The banner is made hidden and only shows after set_banner_vis 1.
		assertEquals(View.GONE, banner.getVisibility());
		// Position 2 5 gives centre-horizontal and align-bottom rules; -1 is RelativeLayout.TRUE.
		run("gm_iron_source set_banner_pos 2 5", "gm_iron_source set_banner_vis 1");
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(-1, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(-1, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(run("gm_iron_source get_banner_vis").endsWith("-> 1.0\n"));
		assertTrue(run("gm_iron_source banner_onDisplay").endsWith("-> 1.0\n"));
		run("gm_iron_source delete_banner");
		// delete_banner takes the view out of the layer as well as clearing banner_exist.
		assertEquals(0, banner_layer().getChildCount());
		assertTrue(run("gm_iron_source banner_exist").endsWith("-> 0.0\n"));
	}

	@Test
	public void showsAnInterstitialAndReportsItsRevenue()
	{
		init(0);
		// Showing before a load fails with sta 0.0. After load_inter, show and close events follow
		// in that order, and the activity's hide_view is set.
		assertTrue(run("gm_iron_source show_inter \"\"").contains("type=inter, action=show, sta=0.0"));
		assertTrue(run("gm_iron_source load_inter").contains("async 70 {id=iron_source, type=inter, action=load, sta=1.0}"));
		String out = run("gm_iron_source show_inter \"Level_End\"");
		assertTrue(out.contains("type=inter, action=show, sta=1.0}\nasync 70 {id=iron_source, type=inter, action=close, sta=1.0}"));
		assertTrue(RunnerActivity.CurrentActivity.hide_view);
		// the stand-in SDK is one for the whole test run: the extensions of earlier tests listen too
		assertTrue(logged("Firebase Analytics: event ad_impression") > 0);
		assertTrue(logged("AppMetrica: ad revenue 0 USD, network=ironSource") > 0);
	}

	@Test
	public void rewardsARewardedVideo()
	{
		init(0);
		// The rewarded video is already loaded by init, so reward_check answers 1.0 and showing it
		// raises congrat.
		assertTrue(run("gm_iron_source reward_check").endsWith("-> 1.0\n"));
		assertTrue(run("gm_iron_source reward_show \"Home_Screen\"").contains("{id=iron_source, type=reward, action=congrat, sta=1.0}"));
		assertTrue(logged("AppMetrica: ad revenue 0 USD") > 0);
	}

	@Test
	public void reportsAnalyticsEvents()
	{
		run("gme_firebase AnalyticsEvent \"level start\"", "gme_firebase AnalyticsEvent \"level_end\" \"level,7,score,1200\"", "gme_firebase AnalyticsSetUserProperty \"vip\" \"no\"");
		// A space in the event name becomes an underscore, and no parameters log as {}. Parameters
		// are key,value pairs, so score=1200 appears.
		assertEquals(1, logged("Firebase Analytics: event level_start {}"));
		assertEquals(1, logged("score=1200"));
		assertEquals(1, logged("Firebase Analytics: user property vip=no"));
		// Inside quotes \" stays a quote, so the JSON reaches reportEvent_ext intact.
		run("gm_yandex_metrica reportEvent \"level_start\"", "gm_yandex_metrica reportEvent_ext \"level_end\" \"{\\\"score\\\":1200}\"", "gm_iron_source reportEvent_ext \"banner\" \"click\"");
		assertEquals(1, logged("AppMetrica: event level_start"));
		assertEquals(1, logged("AppMetrica: event level_end {\"score\":1200}"));
		assertEquals(1, logged("$$ads banner:click"));
	}

	@Test
	public void reportsCrashesWithOrWithoutTheErrorText()
	{
		run("gme_firebase CrashReport_putMessage \"boss fight\"");
		// The message is logged with a GML: prefix.
		assertEquals(1, logged("Firebase Crashlytics: GML: boss fight"));
		// getRemoteString before remote config is set up throws a NullPointerException. With
		// showError 0 the error line ends at the call's name; the last call turns the static
		// switch back on.
		assertTrue(run("gme_firebase CrashReport_showError 0", "gme_firebase getRemoteString \"coins\"").endsWith("\nerror GML error in gme_firebase.getRemoteString\n"));
		assertTrue(run("gme_firebase CrashReport_showError 1", "gme_firebase getRemoteString \"coins\"").contains("error GML error in gme_firebase.getRemoteString: java.lang.NullPointerException"));
	}

	@Test
	public void remoteValuesOverDefaults() throws Exception
	{
		// Remote values override the defaults: inter_interval 60 becomes 90 and show_promo false
		// becomes true, i.e. 1.0. coins isn't remote, so it stays 5.
		setting("firebase.remote_config", "remote_config.json", "{\"inter_interval\": \"90\", \"show_promo\": \"true\"}");
		assertTrue(run("gme_firebase Init_with_block \"inter_interval;60;show_promo;false;coins;5\" 1", "wait 100").contains("async 70 {id=remote_config, fetch=1.0}"));
		assertTrue(run("gme_firebase getRemoteDouble \"inter_interval\"").endsWith("-> 90.0\n"));
		assertEquals(1, logged("Received_remote inter_interval"));
		assertTrue(run("gme_firebase getRemoteBool \"show_promo\"").endsWith("-> 1.0\n"));
		assertTrue(run("gme_firebase getRemoteString \"coins\"").endsWith("-> 5\n"));
		// A second init raises no remote_config event.
		assertFalse(run("gme_firebase Init_with_block \"coins;6\" 1", "wait 100").contains("remote_config"));
	}

	@Test
	public void aFailedFetchIsReported()
	{
		System.setProperty("firebase.remote_config", "no/such/file.json");
		// A path to a missing file makes the fetch fail, reported as fetch=0.0.
		assertTrue(run("gme_firebase initRemoteConfig \"coins;5\" 0", "wait 100").contains("async 70 {id=remote_config, fetch=0.0}"));
	}

	@Test
	public void savesToTheCloud()
	{
		// With an empty user id no Firestore event is raised at all.
		String out = run("gme_firebase dataBaseInit \"\"", "gme_firebase write_dataBase \"{}\"", "gme_firebase read_dataBase");
		assertFalse(out.contains("Firestore"));
		// Reading before any write gives status -1.0 and an empty result.
		assertTrue(run("gme_firebase dataBaseInit \"player_7\"", "gme_firebase read_dataBase").contains("{id=Firestore, type=read, status=-1.0, result=}"));
		assertTrue(run("gme_firebase write_dataBase \"{\\\"coins\\\":5}\"").contains("{id=Firestore, type=write, status=1.0}"));
		assertTrue(run("gme_firebase read_dataBase").contains("{id=Firestore, type=read, status=1.0, result={\"coins\":5}}"));
		assertTrue(run("gme_firebase get_lastData").endsWith("-> {\"coins\":5}\n"));
		assertTrue(run("gme_firebase clear_dataBase", "gme_firebase read_dataBase").contains("type=clear, status=1.0}"));
		// After clear_dataBase, get_lastData answers clearData.
		assertTrue(run("gme_firebase get_lastData").endsWith("-> clearData\n"));
	}

	@Test
	public void tellsTheGameItResumed()
	{
		// The first line makes the extension, since pause and resume reach only extensions already
		// made.
		assertTrue(run("gme_firebase AnalyticsEvent \"x\"", "pause", "resume").contains("async 70 {id=afterResume}"));
	}
}

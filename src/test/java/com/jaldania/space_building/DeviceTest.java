/*
 * Tests the device-facing extensions: text_render's measuring and styling of text, and tz_class's
 * name, id, locale, time zone, installed-game check, saved data and launching of other games. Some
 * calls go through script lines and some straight to a text_render instance; both reach the same
 * static fields, which the assertions read.
 */
package com.jaldania.space_building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;

import org.junit.Test;

import java.io.File;
import java.util.TimeZone;

public class DeviceTest extends GameTest
{
	/**
	 * Its own instance, apart from the one the runner makes for script lines.
	 */
	private final text_render text = new text_render();

	@Test
	public void rendersTextToATexture()
	{
		String out = run("text_render create \"Space Building\" 32 0 0", "text_render getWidth", "text_render getHeight", "text_render make");
		// The echo keeps the script's raw arguments, and create answers 1.0.
		assertTrue(out.startsWith("call text_render.create(\"Space Building\", 32, 0, 0) -> 1.0\n"));
		assertTrue(text.getWidth() > 100 && text.getHeight() > 30);
		// After make the static paint is left null.
		assertNull(text_render.text_paint);
		text.create("Space Building", 64, 0, 0);
		assertTrue(text.getWidth() > 300);
		// Empty text still goes through: make is void, so the output ends with its call line and
		// no error line.
		assertTrue(run("text_render create \"\" 32 0 0", "text_render make").endsWith("call text_render.make()\n"));
	}

	@Test
	public void capsTheWidthOnlyWhenAboveZero()
	{
		// Fixed id that start writes into the device's secure settings; DeviceTest expects
		// tz_get_id to return exactly this.
		text.create("Space Building", 32, 0, 0);
		double width = text.getWidth(), height = text.getHeight();
		text.create("Space Building", 32, 0, 1000);
		assertEquals(width, text.getWidth(), 0);
		text.create("Space Building", 32, 0, 50);
		assertEquals(50, text.getWidth(), 0);
		assertTrue(text.getHeight() > height);
	}

	@Test
	public void readsAlignmentAndStyleBits()
	{
		// Bits of the third argument: 1 gives opposite alignment, 2 centre, neither of them
		// normal; 4 bold, 8 italic, 16 underline. So 6 is centred bold and 28 is bold italic
		// underlined; with no style bit the typeface stays null.
		text.create("a", 12, 1, 0);
		assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text_render.alignment);
		assertNull(text_render.text_paint.getTypeface());
		text.create("a", 12, 2 + 4, 0);
		assertEquals(Layout.Alignment.ALIGN_CENTER, text_render.alignment);
		assertEquals(Typeface.BOLD, text_render.text_paint.getTypeface().getStyle());
		text.create("a", 12, 8, 0);
		assertEquals(Layout.Alignment.ALIGN_NORMAL, text_render.alignment);
		assertEquals(Typeface.ITALIC, text_render.text_paint.getTypeface().getStyle());
		text.create("a", 12, 4 + 8 + 16, 0);
		assertEquals(Typeface.BOLD_ITALIC, text_render.text_paint.getTypeface().getStyle());
		assertTrue((text_render.text_paint.getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
	}

	@Test
	public void tellsTheDeviceAndLocale()
	{
		assertTrue(run("tz_class get_name").endsWith("-> com.jaldania.space_building\n"));
		assertTrue(run("tz_class tz_get_id").endsWith("-> " + GameRunner.ANDROID_ID + "\n"));
		assertTrue(run("tz_class get_loc").endsWith("-> en\n"));
		// The default zone is restored in finally, so a failing assertion can't leave Tokyo time
		// for later tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try
		{
			// Offset in milliseconds as a double: 9 h × 3,600,000 = 32,400,000, which prints as
			// 3.24E7.
			assertTrue(run("tz_class get_tz").endsWith("-> 3.24E7\n"));
		} finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void checksWhetherAGameIsInstalled()
	{
		assertTrue(run("tz_class check_pack \"com.jaldania.promo_game_one\"").endsWith("-> 0.0\n"));
		// The same check answers 0.0 before the install line registers the package and 1.0 after
		// it.
		assertTrue(run("install com.jaldania.promo_game_one", "tz_class check_pack \"com.jaldania.promo_game_one\"").endsWith("-> 1.0\n"));
	}

	@Test
	public void savesAndLoadsRegistrationData()
	{
		// Empty until save_reg, which writes dataenc.bin under external storage; get_reg then
		// returns the saved text.
		assertTrue(run("tz_class get_reg").endsWith("-> \n"));
		run("tz_class save_reg \"player=42;level=7\"");
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".jaldania/dataenc.bin").isFile());
		assertTrue(run("tz_class get_reg").endsWith("-> player=42;level=7\n"));
	}

	@Test
	public void opensAnotherGameOrItsStorePage()
	{
		run("install com.jaldania.promo_game_one");
		// An installed game is started through its own launch intent (open=game). A missing one
		// gets its store page instead (open=market); both raise an async 70 event.
		assertTrue(run("tz_class startNewActivity \"com.jaldania.promo_game_one\"").contains("async 70 {id=tap_promo_game, name=com.jaldania.promo_game_one, open=game}"));
		Intent game = shadowOf(RunnerActivity.CurrentActivity).getNextStartedActivity();
		assertEquals("com.jaldania.promo_game_one", game.getComponent().getPackageName());
		assertTrue(run("tz_class startNewActivity \"com.jaldania.promo_game_two\"").contains("name=com.jaldania.promo_game_two, open=market}"));
		Intent market = shadowOf(RunnerActivity.CurrentActivity).getNextStartedActivity();
		assertEquals("market://details?id=com.jaldania.promo_game_two", market.getDataString());
	}
}

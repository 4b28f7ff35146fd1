/*
 * Base for the tests. JUnit makes a new instance for each test, so each one gets a fresh
 * GameRunner, started before it, with no extensions made yet. Afterwards the three settings a test
 * may set are cleared, and files it wrote go into a temporary folder that the rule deletes.
 */
package com.jaldania.space_building;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

// Runs script lines through GameRunner, as a player's game would call the extensions.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected final GameRunner game = new GameRunner();

	@Before
	public void startGame() throws Exception
	{
		game.start();
	}

	@After
	public void clearSettings()
	{
		System.clearProperty("play.store");
		System.clearProperty("cdn.root");
		System.clearProperty("firebase.remote_config");
	}

	protected String run(String... lines)
	{
		StringBuilder out = new StringBuilder();
		for(String line : lines) out.append(game.line(line));
		return out.toString();
	}

	protected static int logged(String text)
	{
		int count = 0;
		// Counts entries, not occurrences: a message that holds the text twice counts once.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("yoyo")) if(item.msg.contains(text)) count++;
		return count;
	}

	// writes a file of the test's own, and names it in a setting
	protected void setting(String property, String path, String content) throws Exception
	{
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
		// The setting holds the file's full path inside the temporary folder.
		System.setProperty(property, file.getPath());
	}
}

/*
 * Checks the recommendation against a local HTTP server that serves stubs/recommendation.
 * startServer picks a free port, launches the server as a single-file Java program, waits for its
 * first output line, and points the JVM's HTTP proxy at it, so the loader's requests reach the
 * server and its URL path picks the file. fetch runs a new loader's fetch on the test thread for a
 * given file index and returns the static available flag. resetLoader restores that flag and
 * clears the image before each test.
 */
package com.evrebex.SodaShake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Runs against the stand-in for the recommendation server, started as the README says
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest
{
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		int port;
		// Binding port 0 gets a free port from the system, and the socket is closed before the
		// server takes the port.
		try(ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		server = new ProcessBuilder(java, "stubs/RecommendationServer.java", String.valueOf(port), "stubs/recommendation").redirectErrorStream(true).start();
		// It prints a line once it listens
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@AfterClass
	public static void stopServer()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.destroy();
	}

	@Before
	public void resetLoader()
	{
		RecommendationLoader.available = true;
		RecommendationLoader.image = null;
	}

	private static boolean fetch(int fileIndex)
	{
		RecommendationLoader loader = new RecommendationLoader();
		loader.fileIndex = fileIndex;
		// run() is called instead of start(), so the fetch finishes on this thread before
		// available is read.
		loader.fetchThread.run();
		return RecommendationLoader.available;
	}

	@Test
	public void aGoodRecommendationShowsAfterTheRoundAndOpensItsLink() throws InterruptedException
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		RecommendationLoader loader = activity.recommendationLoader;
		// The launch draws: it either fetches or gives up on a recommendation
		assertTrue(loader.fetchThread.getState() != Thread.State.NEW || !RecommendationLoader.available);
		// Past the draw: fetch file 3 once the launch's own fetch is done
		loader.fetchThread.join();
		// The launch's draw may have set available to false, so resetting lets file 3 be judged on
		// its own.
		resetLoader();
		loader.fileIndex = 3;
		loader.fetchThread.run();
		View panel = activity.findViewById(R.id.recommend);
		assertEquals(View.GONE, panel.getVisibility());

		// No round was played here; finishRound is called only to show the panel that the fetch
		// filled.
		activity.finishRound();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Bubble Pop", ((TextView) activity.findViewById(R.id.r_title)).getText().toString());
		assertEquals("Pop every bubble before they float away.", ((TextView) activity.findViewById(R.id.r_desc)).getText().toString());

		activity.findViewById(R.id.r_download).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.example.bubblepop", opened.getDataString());
		activity.findViewById(R.id.r_cancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aRecommendationOfThisAppIsDropped() { assertFalse(fetch(0)); }

	@Test
	public void aFileWithTooFewFieldsIsDropped() { assertFalse(fetch(1)); }

	@Test
	public void aRecommendationWhoseImageDoesNotLoadIsDropped() { assertFalse(fetch(2)); }

	/**
	 * Index 21 has no file, so the server answers with 404.
	 */
	@Test
	public void aMissingFileIsDropped() { assertFalse(fetch(21)); }
}

/*
 * Runs the Twitter tab's loader against a StubServer that TestApp starts before each test and
 * stops after it, and checks the merged list it returns. loadInBackground is called directly on
 * the test thread, with no LoaderManager, so the result is ready as soon as the call returns. The
 * test flattens each tweet to a line and compares the whole list at once, which checks the content
 * and the merge order together.
 */
package com.ixvaza.pwleagues.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixvaza.pwleagues.TestApp;
import com.ixvaza.pwleagues.service.TwitterAsyncTaskLoader.TwitterResult;


import stubserver.StubServer;

/**
 * The Twitter tab's loader against the stub Twitter API: the tag search and the list's timeline
 * merged newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterAsyncTaskLoaderTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startFeed();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void mergesTagSearchAndListNewestFirst() {
		// The loader gets the hashtag to search for and the number 1. It reaches the stub API
		// through its own configuration, so nothing here passes the server's URL.
		List<TwitterResult> tweets = new TwitterAsyncTaskLoader(RuntimeEnvironment.getApplication(), "#league", 1)
				.loadInBackground();

		List<String> lines = new ArrayList<String>();
		for (TwitterResult tweet : tweets) {
			// Joining user and text as "user: text" lets one list comparison cover both fields of
			// every tweet, in the order the loader produced them.
			lines.add(tweet.user + ": " + tweet.text);
		}
		// Tag hits and list posts alternate in the expected list, so it only holds if the two
		// sources are merged by time rather than appended. The third line carries "#League" with a
		// capital L and is still among the results.
		assertEquals(Arrays.asList(
				"fan_anna: Great goal in the derby! #league",
				"league_news: Full time: the derby ends 2-1.",
				"pitchside: Who wins the title this year? #League",
				"league_news: Kick-off in ten minutes.",
				"fan_anna: Matchday 14 preview is up #league #football",
				"league_clubs: Matchday 14 line-ups are out."), lines);
		// Index 1 is the newest list-timeline tweet. Its display name and its profile image URL
		// must come through, and the image URL must start from the stub server's base URL.
		assertEquals("League News", tweets.get(1).userName);
		assertEquals(server.getBaseUrl() + "img/twitter.png", tweets.get(1).profileUrl);
	}
}

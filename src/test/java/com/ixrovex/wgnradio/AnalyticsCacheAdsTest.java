/*
 * Drives a simulated phone through commands and checks three things: the analytics requests that
 * tracked user actions send, the image cache on the card and in memory, and the ad view with its
 * refresh message. hits filters the phone's recorded web requests down to those for the stats
 * host, so each assertion compares only hits sent since the previous call. Most tests start from
 * PlaybackTest.started, a phone already past its two-second start-up. cached rebuilds the file
 * name the app gives a cached image, so the test can check that file directly.
 */
package com.ixrovex.wgnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

/** Analytics hits, the image cache, the ad view. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCacheAdsTest {
	/**
	 * HIT is the prefix every hit shares; page hits add a page suffix before PROPS, while link
	 * hits for Text and Call put PROPS right after HIT and then add the link fields.
	 */
	static final String HIT = "GET http://122.stats.example/b/ss/YOUR_OAM_ACCOUNT?pageName=Android+%2F+WGN+Radio";
	static final String PROPS = "&channel=WGN+Radio%3Aproduct&prop6=WGN+Radio%3A1.4&prop7=English";

	/**
	 * The assertions rely on takeRequests handing back only requests not taken before, so each
	 * call yields the hits since the last call; image and feed requests are dropped.
	 */
	private static List<String> hits(Phone phone) {
		List<String> hits = new ArrayList<>();
		for (String request : phone.web.takeRequests()) {
			if (request.contains("stats.example")) {
				hits.add(request);
			}
		}
		return hits;
	}

	@Test
	public void eachTrackedActionSendsOneRequestWithItsValues() throws Exception {
		Phone phone = PlaybackTest.started();
		phone.command("tap podcastbutton");
		assertEquals(List.of(HIT + "+-+Podcast+Menu" + PROPS), hits(phone));
		phone.command("tap live");
		assertEquals(List.of(HIT + "+-+Live" + PROPS), hits(phone));
		phone.command("tap text");
		phone.command("key back");
		phone.command("tap call");
		phone.command("key back");
		assertEquals(List.of(HIT + PROPS + "&linkType=o&linkName=Text+WGN-AM", HIT + PROPS + "&linkType=o&linkName=Call+WGN-AM"),
				hits(phone));
		phone.command("tap playpause");
		// The sleep makes the reported live play time 0h0m1s; the second tap stops live, and one
		// hit with the Live page name and the play-time link fields is sent.
		Thread.sleep(1100);
		phone.command("tap playpause");
		assertEquals(List.of(HIT + "+-+Live" + PROPS + "&linkUrl=Live+Playback&linkType=o&linkName=Live+%2F+play+time+0h0m1s"),
				hits(phone));
		phone.command("tap podcastbutton");
		phone.command("pick podcastcategorylist 0");
		// Opening the podcasts sends the Podcast Menu hit, and picking a category sends the
		// Podcast List hit, in that order.
		assertEquals(List.of(HIT + "+-+Podcast+Menu" + PROPS, HIT + "+-+Podcast+List" + PROPS), hits(phone));
		phone.command("pick podcastlist 0");
		phone.command("tap playpause");
		phone.command("tap playpause");
		Thread.sleep(1100);
		// Row 0 is started, paused and resumed, then left to run to its end; the play-time hit is
		// sent there, with the title and date joined by " / " and their spaces turned into
		// underscores.
		phone.command("wait 40");
		assertEquals(List.of(HIT + "+-+Podcast" + PROPS + "&linkUrl=Podcast+Playback&linkType=o"
				+ "&linkName=Podcast+%2F+Harbor_Morning+%2F+Mon_07_Dec_2026+%2F+play_time_0h0m1s"), hits(phone));
	}

	static File cached(String url) throws Exception {
		// BigInteger.toString drops leading zeros, so the loop pads to the 32 hex digits of an MD5
		// digest; a digest whose first byte is 0x0a yields 31 digits and gets one "0".
		String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())).toString(16);
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixrovex.wgnradio/cache/" + md5 + ".wgn");
	}

	@Test
	public void imagesAreDownloadedOnceAndKeptOnTheCardUnderTheirMd5() throws Exception {
		Phone phone = new Phone();
		phone.start();
		phone.pass(2000);
		// The same category is visited twice, so a single GET for its image means the second visit
		// read the image from the card.
		for (int i = 0; i < 2; i++) {
			phone.command("tap podcastbutton");
			phone.command("pick podcastcategorylist 2");
			phone.command("key back");
			phone.command("tap live");
		}
		List<String> requests = phone.web.takeRequests();
		assertTrue(phone.screen().contains("image pgimage: bitmap 120x90\n"));
		assertEquals(1, Collections.frequency(requests, "GET http://media.harbor.example/images/weekend.png"));
		assertTrue(cached("http://media.harbor.example/images/weekend.png").isFile());
		assertTrue(cached("http://media.harbor.example/images/drive.png").isFile());
	}

	@Test
	public void withoutACardImagesAreKeptInMemoryAndStillShown() throws Exception {
		Phone phone = new Phone();
		phone.start();
		// The card is removed before the two seconds pass and the images load, so nothing is
		// written to it, yet both the guide image and the category thumbnails still show.
		phone.command("sdcard removed");
		phone.pass(2000);
		assertTrue(phone.screen().contains("image pgimage: bitmap 120x90\n"));
		phone.command("tap podcastbutton");
		assertTrue(phone.screen().contains("row podcastcategorylist 1: bitmap 120x90 | The Drive Home | 3-7 PM\n"));
		assertFalse(cached("http://media.harbor.example/images/drive.png").exists());
	}

	@Test
	public void cachedFilesOlderThanAWeekAreGoneAfterTheNextStart() throws Exception {
		Phone phone = PlaybackTest.started();
		File old = cached("http://media.harbor.example/images/drive.png");
		File recent = cached("http://media.harbor.example/images/morning.png");
		// One day in milliseconds: 8 days is past the one-week limit and 6 days is within it, so
		// after back closes the app and it is opened again, only the older file is gone.
		long day = 24 * 3600 * 1000L;
		old.setLastModified(System.currentTimeMillis() - 8 * day);
		recent.setLastModified(System.currentTimeMillis() - 6 * day);
		phone.command("key back");
		phone.command("open");
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void theAdShowsOnThePlayerHidesOnTheListsAndIsRefreshedEveryFiveSeconds() throws Exception {
		Phone phone = PlaybackTest.started();
		phone.command("tap podcastbutton");
		assertFalse(phone.screen().contains("text adview: Ad"));
		phone.command("key back");
		assertTrue(phone.screen().contains("text adview: Ad\n"));
		// mHandler is read by reflection; after five seconds a REFRESH_AD message is still queued,
		// so each refresh queues the next one.
		Handler handler = ReflectionHelpers.getField(phone.activity, "mHandler");
		assertTrue(handler.hasMessages(wgnradio.REFRESH_AD));
		phone.pass(5000);
		assertTrue(handler.hasMessages(wgnradio.REFRESH_AD));
	}
}

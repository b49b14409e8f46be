/*
 * Covers playback through the radio service: connecting, failures and 40-second time-outs,
 * switching between live and podcasts, pausing, phone calls, leaving and coming back, and the
 * reported play time. started builds a phone, optionally serving a playlist of the given live URLs
 * in place of the default one, and lets two seconds pass. playPodcast goes to a category and picks
 * a row. assertPlaysLive and assertStopped read the topper, button and notification lines of the
 * screen dump. HOLD points at the server path that never answers, which forces the time-outs.
 */
package com.ixrovex.wgnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;
import phone.WebServer;

/** Live and podcast playback, phone calls, returning to the app. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	static final String LIVE = "http://stream.harbor.example/live/";
	static final String HOLD = "http://stream.harbor.example" + WebServer.HOLD_PATH;

	static Phone started(String... liveUrls) throws Exception {
		Phone phone = new Phone();
		if (liveUrls.length > 0) {
			// Playlist format: a header, then File entries numbered from 1, so two URLs give File1
			// and File2 lines.
			StringBuilder pls = new StringBuilder("[playlist]\n");
			for (int i = 0; i < liveUrls.length; i++) {
				pls.append("File").append(i + 1).append('=').append(liveUrls[i]).append('\n');
			}
			phone.web.serve("/pls/WGNAM.pls", pls.toString());
		}
		phone.start();
		phone.pass(2000);
		phone.screen();
		return phone;
	}

	private static String lastDialogMessage() {
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void assertPlaysLive(String screen, String url) {
		// The HEAD request shows the app probed that URL before playing it.
		assertTrue(screen, screen.contains("web: HEAD " + url + "\n"));
		assertTrue(screen, screen.contains("image topperbottom: wgn_livetop\nimage playpause: wgn_stopbutton_background\n"));
		assertTrue(screen, screen.contains("notification 1: Harbor FM | LIVE\n"));
	}

	private static void assertStopped(String screen) {
		assertTrue(screen, screen.contains("image topperbottom: wgn_blanktop\nimage playpause: wgn_playbutton_background\n"));
		assertFalse(screen, screen.contains("notification"));
	}

	// the drive feed's one podcast gives no answer
	private static void serveUnansweredPodcast(Phone phone) {
		phone.web.serve("/feeds/drive.xml", "<rss><channel><item><title>t</title><description>d</description>"
				+ "<pubDate>Tue, 01 Dec 2026 10:00:00 CST</pubDate><enclosure url=\"http://podcasts.harbor.example"
				+ WebServer.HOLD_PATH + "\" length=\"1\"/></item></channel></rss>");
	}

	private static void playPodcast(Phone phone, int category, int podcast) {
		phone.command("tap podcastbutton");
		phone.command("pick podcastcategorylist " + category);
		phone.command("pick podcastlist " + podcast);
	}

	@Test
	public void livePlaysFromThePlayButtonAndStopsOnTheNextTap() throws Exception {
		Phone phone = started();
		phone.command("tap playpause");
		assertEquals("Connecting...", lastDialogMessage());
		String screen = phone.screen();
		// With the default playlist, stream2 is the one played; the connecting dialog is gone by
		// the time of the dump.
		assertPlaysLive(screen, LIVE + "stream2.mp3");
		assertTrue(screen, screen.contains("text pgtext: ON AIR NOW: "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		phone.command("tap playpause");
		assertStopped(phone.screen());
		// Stopping live also ends the radio service.
		assertNull(phone.service(wgnradioservice.class));
	}

	@Test
	public void aLiveUrlThatFailsIsToldAndTheNextTapPlaysTheNextUrl() throws Exception {
		// With three URLs the first tap tries the second, missing, one: the failure is toasted and
		// playback stays stopped; the next tap moves on to the third.
		Phone phone = started(LIVE + "stream1.mp3", LIVE + "missing.mp3", LIVE + "stream3.mp3");
		phone.command("tap playpause");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.error_connecting) + "\n"));
		assertTrue(screen, screen.contains("web: GET http://provisioning.streamtheworld.com/pls/WGNAM.pls\n"));
		assertStopped(screen);
		phone.command("tap playpause");
		assertPlaysLive(phone.screen(), LIVE + "stream3.mp3");
	}

	@Test
	public void aLiveUrlThatGivesNoAnswerIsLeftAfter40sSilentlyOnTheFirstTryThenWithAToast() throws Exception {
		// The first try waits on the second URL; after 40 s it moves to the third without a toast,
		// and a second time-out toasts and stops; the next tap wraps around to the first URL.
		Phone phone = started(LIVE + "stream1.mp3", HOLD, HOLD + "?2");
		phone.command("tap playpause");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		phone.command("wait 39");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		phone.command("wait 1");
		// the first time out retries the next url by itself, without a toast
		String screen = phone.screen();
		assertFalse(screen, screen.contains("toast"));
		assertTrue(screen, screen.contains("web: HEAD " + HOLD + "?2\n"));
		phone.command("wait 40");
		screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.connecting_live_timeout) + "\n"));
		assertStopped(screen);
		phone.command("tap playpause");
		assertPlaysLive(phone.screen(), LIVE + "stream1.mp3");
	}

	@Test
	public void aStreamLostWhilePlayingIsToldAndStops() throws Exception {
		Phone phone = started();
		phone.command("tap playpause");
		// mMediaPlayer is read by reflection, and firing its error listener with server-died
		// stands for a stream lost during playback.
		MediaPlayer player = ReflectionHelpers.getField(phone.service(wgnradioservice.class), "mMediaPlayer");
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		phone.settle();
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.connection_lost) + "\n"));
		assertStopped(screen);
	}

	@Test
	public void aPodcastPlaysPausesResumesAndStopsAtItsEnd() throws Exception {
		Phone phone = started();
		playPodcast(phone, 0, 1);
		assertEquals("Connecting...", lastDialogMessage());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("web: HEAD http://podcasts.harbor.example/audio/morning-2.mp3\n"));
		String player = "image topperbottom: wgn_podcasttop\nimage playpause: wgn_pausebutton_background\nbar seek: 0 of 100\n"
				+ "image pcimage: bitmap 120x90\ntext pctext: Harbor Morning Fri, 04 Dec 2026 (5-9 AM CT)\n";
		assertTrue(screen, screen.contains(player));
		assertTrue(screen, screen.contains("notification 2: Harbor FM | Podcast: Harbor Morning Fri, 04 Dec 2026 (5-9 AM CT)\n"));

		// A tap while a podcast plays pauses it, which the dump shows the same as stopped; the
		// next tap resumes it with the same player lines.
		phone.command("tap playpause");
		assertStopped(phone.screen());
		phone.command("tap playpause");
		assertTrue(phone.screen().contains(player));
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(phone.service(wgnradioservice.class), "mMediaPlayer");
		phone.command("wait 20"); // 120000 bytes at 48 kbit/s
		assertStopped(phone.screen());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
	}

	@Test
	public void aStopWhileAPodcastIsPausedReportsItsPlayTime() throws Exception {
		Phone phone = started();
		playPodcast(phone, 0, 1);
		phone.command("tap playpause");
		// The stop command goes straight to the service while paused; only the hours and minutes
		// of the play time are checked, since the seconds vary.
		phone.app.startService(new Intent(phone.app, wgnradioservice.class)
				.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_STOP));
		phone.settle();
		String screen = phone.screen();
		assertTrue(screen, screen.contains("linkName=Podcast+%2F+Harbor_Morning+%2F+Fri_04_Dec_2026+%2F+play_time_0h0m"));
	}

	@Test
	public void askingTheStateWhileTheFirstConnectRunsKeepsTheRadioService() throws Exception {
		// Coming back while the first connect waits on HOLD asks the service for its state; the
		// service stays, and after the 40 s time-out it plays the first URL.
		Phone phone = started(LIVE + "stream1.mp3", HOLD);
		phone.command("tap playpause");
		phone.command("tap text");
		phone.command("key back"); // coming back asks the radio service for its state
		assertNotNull(phone.service(wgnradioservice.class));
		phone.command("wait 40");
		assertPlaysLive(phone.screen(), LIVE + "stream1.mp3");
	}

	@Test
	public void aPodcastThatFailsOrGivesNoAnswerIsTold() throws Exception {
		Phone phone = started();
		// With morning-1 removed, row 0 of category 0 fails at once; category 1 is the drive feed,
		// whose only podcast never answers, so after 40 s the podcast time-out is toasted.
		phone.web.remove("/audio/morning-1.mp3");
		serveUnansweredPodcast(phone);
		playPodcast(phone, 0, 0);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.error_connecting) + "\n"));
		phone.command("key back");
		phone.command("key back");
		playPodcast(phone, 1, 0);
		phone.command("wait 40");
		screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.connecting_podcast_timeout) + "\n"));
	}

	@Test
	public void switchingKeepsTheOldContentPlayingUntilTheNewIsReady() throws Exception {
		Phone phone = started();
		serveUnansweredPodcast(phone);
		// Live keeps playing, and its notification stays, while the new podcast connects and times
		// out.
		phone.command("tap playpause");
		playPodcast(phone, 1, 0);
		phone.command("wait 40");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.connecting_podcast_timeout) + "\n"));
		assertTrue(screen, screen.contains("notification 1: Harbor FM | LIVE\n"));
		assertNotNull(phone.service(wgnradioservice.class));

		phone.command("key back");
		phone.command("key back");
		// Once a podcast actually starts, the live notification is gone; the live tab then
		// switches back to the stream.
		playPodcast(phone, 0, 2);
		screen = phone.screen();
		assertTrue(screen, screen.contains("notification 2: Harbor FM | Podcast: Harbor Morning Thu, 03 Dec 2026 (5-9 AM CT)\n"));
		assertFalse(screen, screen.contains("notification 1"));
		phone.command("tap live");
		assertPlaysLive(phone.screen(), LIVE + "stream2.mp3");
	}

	@Test
	public void aCallStopsLiveAndPausesAPodcastAndItsEndPlaysThemAgain() throws Exception {
		Phone phone = started();
		phone.command("tap playpause");
		// Ringing stops live and idle starts it again; further on, going off-hook pauses the
		// podcast, clearing the topper and the notification, and idle resumes the same row.
		phone.command("phone ringing");
		assertStopped(phone.screen());
		phone.command("phone idle");
		assertPlaysLive(phone.screen(), LIVE + "stream2.mp3");

		playPodcast(phone, 0, 0);
		phone.command("wait 20");
		phone.command("tap playpause"); // the same podcast again, from a new radio service
		phone.command("phone offhook");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("image topperbottom: wgn_blanktop\n"));
		assertFalse(screen, screen.contains("notification"));
		phone.command("phone idle");
		screen = phone.screen();
		assertTrue(screen, screen.contains("image topperbottom: wgn_podcasttop\n"));
		assertTrue(screen, screen.contains("text pctext: Harbor Morning Mon, 07 Dec 2026 (5-9 AM CT)\n"));
		assertTrue(screen, screen.contains("notification 2: Harbor FM | Podcast: Harbor Morning Mon, 07 Dec 2026 (5-9 AM CT)\n"));
	}

	@Test
	public void comingBackShowsWhatPlaysAndLeavingWhilePausedStopsTheRadio() throws Exception {
		Phone phone = started();
		playPodcast(phone, 0, 1);
		String playing = phone.screen();
		phone.command("key back");
		phone.command("open");
		phone.pass(2000);
		// Web lines are removed because reopening fetches again; the rest of the dump must be
		// unchanged.
		assertEquals(playing.replaceAll("web: .*\n", ""), phone.screen().replaceAll("web: .*\n", ""));

		// Pausing and then leaving finishes the activity and stops both services.
		phone.command("tap playpause");
		phone.command("key back");
		assertNull(phone.activity);
		assertNull(phone.service(wgnradioservice.class));
		assertNull(phone.service(wgnprogramguideservice.class));
	}

	@Test
	public void afterComingBackToAPodcastItPlaysAgainAndLivePlaysFromTheOnlyUrl() throws Exception {
		Phone phone = started(LIVE + "stream1.mp3");
		playPodcast(phone, 0, 1);
		phone.command("key back");
		phone.command("open");
		phone.command("wait 22"); // the podcast ends
		phone.command("tap playpause");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("notification 2: Harbor FM | Podcast: Harbor Morning Fri, 04 Dec 2026 (5-9 AM CT)\n"));
		phone.command("tap live");
		assertPlaysLive(phone.screen(), LIVE + "stream1.mp3");
	}

	@Test
	public void bothServicesIgnoreARestartWithoutAnIntent() throws Exception {
		Phone phone = started();
		// Each service gets onStart with a null intent; the test passes if neither throws.
		phone.service(wgnprogramguideservice.class).onStart(null, 100);
		Robolectric.buildService(wgnradioservice.class).create().get().onStart(null, 101);
	}

	@Test
	public void theGuideServiceStopsOnlyForTheTaskThatStartedIt() throws Exception {
		Phone phone = started();
		wgnprogramguideservice guide = phone.service(wgnprogramguideservice.class);
		// A task id one off from the activity's is ignored and the same guide service remains;
		// only the matching id stops it.
		Intent stop = new Intent(phone.app, wgnprogramguideservice.class)
				.putExtra(globals.APP_TO_PGS_COMMAND_ID, globals.APP_TO_PGS_COMMAND_VALUE_STOPSELF)
				.putExtra(globals.APP_TO_PGS_ACTIVITYTASKID_ID, phone.activity.getTaskId() + 1);
		phone.app.startService(stop);
		phone.settle();
		assertEquals(guide, phone.service(wgnprogramguideservice.class));
		phone.app.startService(stop.putExtra(globals.APP_TO_PGS_ACTIVITYTASKID_ID, phone.activity.getTaskId()));
		phone.settle();
		assertNull(phone.service(wgnprogramguideservice.class));
	}

	@Test
	public void playTimeSumsThePlayedSegmentsAcrossPauseAndResume() throws Exception {
		Phone phone = started();
		playPodcast(phone, 0, 1);
		Thread.sleep(1000);
		phone.command("tap playpause");
		Thread.sleep(1000);
		phone.command("tap playpause");
		Thread.sleep(1000);
		phone.command("wait 20");
		List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
		Intent playTime = null;
		for (Intent i : sent) {
			if (globals.RADIO_ACTION_PODCAST_PLAYTIME.equals(i.getAction())) {
				playTime = i;
			}
		}
		long ms = playTime.getLongExtra("PLAYTIME", 0);
		// Three one-second sleeps, the middle one paused: two played seconds give at least 2000
		// ms, and the 2900 bound excludes counting the paused one.
		assertTrue("" + ms, ms >= 2000 && ms < 2900);
		// OAMDATA joins the title and the date with " / ", with the spaces inside each turned into
		// underscores.
		assertEquals("Harbor_Morning / Fri_04_Dec_2026", playTime.getStringExtra("OAMDATA"));
	}
}

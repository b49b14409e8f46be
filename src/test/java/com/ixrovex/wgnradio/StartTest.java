/*
 * Checks start-up on a Phone. The loading dialog shows at once, the live-stream playlist is
 * fetched and its URLs are stored in shared preferences, and the player screen appears. The
 * program guide service starts only once a further second has passed. When the playlist is
 * missing, a toast reports it instead.
 */
package com.ixrovex.wgnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void loadsTheLiveListThenShowsThePlayerAndStartsTheGuideOneSecondLater() throws Exception {
		Phone phone = new Phone();
		phone.start();
		// The dialog is looked at before settle(), while the playlist download is still under way.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		phone.settle();

		String screen = phone.screen();
		assertTrue(screen, screen.startsWith("web: GET http://provisioning.streamtheworld.com/pls/WGNAM.pls\n"));
		assertTrue(screen, screen.contains("image live: wgn_listenselected\n"));
		assertTrue(screen, screen.contains("image playpause: wgn_playbutton_background\n"));
		assertTrue(screen, screen.contains("image topperbottom: wgn_blanktop\n"));
		SharedPreferences urls = phone.app.getSharedPreferences("WGN Radio LIVE urls", 0);
		// The stream URLs are stored under numbered keys counted from 0, so with three of them the
		// last is LIVE URL 2.
		assertEquals(3, urls.getInt("LIVE URLS COUNT", 0));
		assertEquals("http://stream.harbor.example/live/stream3.mp3", urls.getString("LIVE URL 2", null));
		// the radio service was asked for its state and, idle, stopped itself
		assertNull(phone.service(wgnradioservice.class));
		assertNull(phone.service(wgnprogramguideservice.class));

		// The guide service is not running until a further 1000 ms of simulated time pass.
		phone.pass(1000);
		assertNotNull(phone.service(wgnprogramguideservice.class));
	}

	@Test
	public void anUnreachableLiveListIsToldInAToast() throws Exception {
		Phone phone = new Phone();
		// With the playlist taken off the web server, its download fails.
		phone.web.remove("/pls/WGNAM.pls");
		phone.start();
		phone.settle();

		assertTrue(phone.screen().contains("toast: " + phone.app.getString(R.string.no_connection_error_downloading_pls_data) + "\n"));
		phone.command("key volume_up"); // no player screen to show it on
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}

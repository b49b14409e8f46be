/*
 * Checks the controls around playback: the long-press menu of a podcast row, the Text and Call
 * buttons and the tab restored on return, the Help and About dialogs, back-key navigation and the
 * volume bar. tabs cuts out of the screen dump just the live and podcast tab images, so one string
 * comparison checks which tab is selected. dialogTexts and collect walk a dialog's view tree so
 * the Help test can reach the span inside the mail-link text.
 */
package com.ixrovex.wgnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;

/** The podcast context menu, Text and Call, Help and About, the back key, the volume. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private static String tabs(Phone phone) {
		String screen = phone.screen();
		// Relies on the dump listing the live image before the text image; the slice holds the
		// live and podcast button lines.
		return screen.substring(screen.indexOf("image live: "), screen.indexOf("image text: "));
	}

	@Test
	public void theContextMenuPlaysTheHeldRowAndMailsIt() throws Exception {
		Phone phone = PlaybackTest.started();
		phone.command("tap podcastbutton");
		phone.command("pick podcastcategorylist 0");
		phone.command("pick podcastlist 0");
		phone.command("tap podcastbutton");
		phone.command("pick podcastcategorylist 0");
		// Row 0 is already playing; holding row 1 and choosing Play switches to that row, and both
		// the player text and notification 2 show its date.
		phone.command("hold podcastlist 1 Play");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("text pctext: Harbor Morning Fri, 04 Dec 2026 (5-9 AM CT)\n"));
		assertTrue(screen, screen.contains("notification 2: Harbor FM | Podcast: Harbor Morning Fri, 04 Dec 2026 (5-9 AM CT)\n"));

		phone.command("tap podcastbutton");
		phone.command("pick podcastcategorylist 0");
		// Email to a friend wraps a plain-text SEND intent in a chooser; its subject, body and
		// play link come from the held row 2.
		phone.command("hold podcastlist 2 Email to a friend");
		screen = phone.screen();
		assertTrue(screen, screen.contains("intent: android.intent.action.CHOOSER android.intent.extra.INTENT="
				+ "{android.intent.action.SEND plain/text android.intent.extra.SUBJECT=WGN Radio Harbor Morning Thu, 03 Dec 2026"
				+ " android.intent.extra.TEXT=Your friend has sent you this podcast from the WGN Radio 720 Android application:\n\n"
				+ "Harbor Morning Thu, 03 Dec 2026\n\nA morning with the harbor master!\n\n"
				+ "Click the following link to play the podcast:\nhttp://podcasts.harbor.example/audio/morning-3.mp3}"));
	}

	@Test
	public void textAndCallOpenTheirAppsAndComingBackSelectsTheTabThatWasSelected() throws Exception {
		Phone phone = PlaybackTest.started();
		phone.command("tap text");
		// getCreatedFromResId gives the drawable the background was built from, showing the Text
		// button drawn as selected while the messaging app is open.
		assertEquals("wgn_textselected", phone.app.getResources().getResourceEntryName(
				org.robolectric.Shadows.shadowOf(phone.view("text").getBackground()).getCreatedFromResId()));
		assertTrue(phone.screen().contains("intent: android.intent.action.VIEW vnd.android-dir/mms-sms address=55555"));
		phone.command("key back");
		// Back from the messaging app restores the tab selected before: live here, and the
		// podcasts tab in the Call case below.
		assertEquals("image live: wgn_listenselected\nimage podcastbutton: wgn_podcastsnative\n", tabs(phone));

		phone.command("tap podcastbutton");
		phone.command("tap call");
		assertEquals("wgn_callselected", phone.app.getResources().getResourceEntryName(
				org.robolectric.Shadows.shadowOf(phone.view("call").getBackground()).getCreatedFromResId()));
		assertTrue(phone.screen().contains("intent: android.intent.action.CALL tel:+15555550100\n"));
		phone.command("key back");
		assertEquals("image live: wgn_listennative\nimage podcastbutton: wgn_podcastselected\n", tabs(phone));
	}

	private static List<TextView> dialogTexts(Dialog dialog) {
		List<TextView> texts = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Depth-first, adding a view before its children, so texts come back in view-tree order.
	 */
	private static void collect(android.view.View v, List<TextView> texts) {
		if (v instanceof TextView) {
			texts.add((TextView) v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void helpShowsTheHelpTextAndAMailLinkAndAboutTheAboutText() throws Exception {
		Phone phone = PlaybackTest.started();
		phone.command("menu Help");
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(phone.screen().contains("dialog: Help | " + phone.app.getString(R.string.help) + " | help@example.com | Ok\n"));
		URLSpan link = null;
		for (TextView text : dialogTexts(help)) {
			if (text.getText().toString().equals("help@example.com")) {
				// The mail-link line must carry a URLSpan and the first one is checked; if no text
				// matched, link stays null and the assertion below throws.
				link = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class)[0];
			}
		}
		assertEquals("mailto:help@example.com", link.getURL());
		phone.command("ok");
		assertFalse(help.isShowing());

		phone.command("menu About");
		assertTrue(phone.screen().contains("dialog: About WGN Radio | " + phone.app.getString(R.string.about) + " | Ok\n"));
	}

	@Test
	public void backWalksFromAPodcastListToTheCategoriesThenToThePlayer() throws Exception {
		Phone phone = PlaybackTest.started();
		phone.command("tap podcastbutton");
		phone.command("pick podcastcategorylist 1");
		phone.command("key back");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("row podcastcategorylist 1: "));
		assertFalse(screen, screen.contains("row podcastlist"));
		// The second back leaves the categories for the player, whose dump shows the ad and the
		// blank topper with no rows; the third back finishes the activity.
		phone.command("key back");
		screen = phone.screen();
		assertTrue(screen, screen.contains("text adview: Ad\nimage topperbottom: wgn_blanktop\n"));
		assertFalse(screen, screen.contains("row podcast"));
		assertEquals("image live: wgn_listenselected\nimage podcastbutton: wgn_podcastsnative\n", tabs(phone));
		phone.command("key back");
		assertNull(phone.activity);
	}

	@Test
	public void onlyTheUsersMovesOfTheBarSetTheVolumeAndTheKeysMoveTheBar() throws Exception {
		Phone phone = new Phone();
		AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		// The bar maps the 0 to 15 music volume onto 0 to 100, rounding down: 7 gives 46 (7 × 100
		// / 15 = 46.7), so the start shows 46 while the volume stays 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		phone.start();
		phone.pass(2000);
		assertTrue(phone.screen().contains("bar seek: 46 of 100\n"));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Sliding sets the volume the other way: 100 gives 15 and 40 gives 6 (40 × 15 / 100).
		phone.command("slide seek 100");
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		phone.command("key volume_up"); // at the top: the volume stays
		phone.command("slide seek 40");
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The key lowers the volume from 6 to 5 and moves the bar to 33 (5 × 100 / 15 = 33.3), and
		// that move of the bar does not change the volume again.
		phone.command("key volume_down");
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(phone.screen().contains("bar seek: 33 of 100\n"));
	}
}

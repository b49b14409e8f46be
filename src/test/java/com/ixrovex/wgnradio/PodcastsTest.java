/*
 * Drives the app through its podcast screens on a Phone and checks the text that screen() prints.
 * The podcast button lists categories taken from the program guide. Picking a category fetches
 * that category's feed from the Phone's web server and shows its items under a header. Failed or
 * malformed fetches end in toasts. The last two tests leave the app out and feed RSS text straight
 * to RssFeedHandler through a namespace-aware SAX reader, to check how it derives each item's
 * description, duration, date and link.
 */
package com.ixrovex.wgnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import phone.Phone;

/** The podcast categories and a category's podcast list. */
@RunWith(RobolectricTestRunner.class)
public class PodcastsTest {
	/**
	 * Starts the launcher activity and settles, so the start-up downloads have finished before a
	 * test taps anything.
	 */
	private static Phone started() throws Exception {
		Phone phone = new Phone();
		phone.start();
		phone.settle();
		return phone;
	}

	@Test
	public void listsEachDistinctFeedOfTheWeekOnceWithASpinnerWhileEmpty() throws Exception {
		Phone phone = started();
		phone.command("tap podcastbutton");
		// This is checked straight after the tap, before any time passes, so the list is still
		// empty and the spinner shows; pass(2000) then lets the list arrive and hides the spinner.
		assertEquals(View.VISIBLE, phone.view("pcspinner").getVisibility());
		phone.pass(2000);
		String screen = phone.screen();
		assertEquals(View.GONE, phone.view("pcspinner").getVisibility());
		assertTrue(screen, screen.contains("row podcastcategorylist 0: bitmap 120x90 | Harbor Morning | 5-9 AM\n"
				+ "row podcastcategorylist 1: bitmap 120x90 | The Drive Home | 3-7 PM\n"
				+ "row podcastcategorylist 2: bitmap 120x90 | Weekend Workshop | 6-10 AM\n"));
		// There is no fourth row, so the three expected rows are the whole list.
		assertFalse(screen, screen.contains("row podcastcategorylist 3"));
	}

	@Test
	public void aCategoryWhoseImageHasNotArrivedShowsTheLogo() throws Exception {
		Phone phone = started();
		// The image is taken away before time passes, so the category's image never arrives and
		// its row is expected to show the wgn_logo drawable where the other rows show a 120x90
		// bitmap.
		phone.web.remove("/images/weekend.png");
		phone.pass(2000);
		phone.command("tap podcastbutton");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("row podcastcategorylist 2: wgn_logo | Weekend Workshop | 6-10 AM\n"));
	}

	@Test
	public void schedulesWithoutPodcastsAreTold() throws Exception {
		Phone phone = new Phone();
		// The guide served here holds only the one show that GuideTest.show builds, and the start
		// alone is expected to end in the podcast-data error toast.
		GuideTest.serveGuide(phone, GuideTest.show("Talk", "00:00", "00:00"));
		phone.start();
		phone.pass(2000);
		assertTrue(phone.screen().contains("toast: " + phone.app.getString(R.string.error_downloading_podcast_data) + "\n"));
	}

	@Test
	public void pickingACategoryListsItsPodcastsUnderItsHeaderAndPickingItAgainReopensIt() throws Exception {
		Phone phone = started();
		phone.pass(2000);
		phone.command("tap podcastbutton");
		// screen() hands over and forgets the web requests and toasts gathered so far, so this
		// call clears them and the next screen() holds only what the pick causes.
		phone.screen();
		phone.command("pick podcastcategorylist 0");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("web: GET http://podcasts.harbor.example/feeds/morning.xml\n"));
		// Each row shows the item's date, its duration and its description cut short, under a
		// header taken from the picked category's row.
		String list = "image podcastlistheadericon: bitmap 120x90\n"
				+ "text podcastlistheadertitle: Harbor Morning\n"
				+ "text podcastlistheaderdescription: 5-9 AM\n"
				+ "row podcastlist 0: Mon, 07 Dec 2026 | 06:00 | The new ferry schedule explained.\n"
				+ "row podcastlist 1: Fri, 04 Dec 2026 | 04:00 | Why the bridge closes at night?\n"
				+ "row podcastlist 2: Thu, 03 Dec 2026 | 12:00 | A morning with the harbor master!\n";
		assertTrue(screen, screen.contains(list));
		phone.command("key back");
		phone.command("pick podcastcategorylist 0");
		screen = phone.screen();
		// There is no GET the second time, so the category's items are expected to be reused from
		// the first fetch.
		assertFalse(screen, screen.contains("web: GET"));
		assertTrue(screen, screen.contains(list));
	}

	@Test
	public void aMissingFeedIsToldAndAskedForAgainAndAMalformedOneIsTold() throws Exception {
		Phone phone = started();
		phone.pass(2000);
		phone.web.remove("/feeds/drive.xml");
		// A feed cut off inside an item, so that parsing it fails.
		phone.web.serve("/feeds/weekend.xml", "<rss><channel><item><title>cut short");
		phone.command("tap podcastbutton");
		// Opening and leaving category 0 first, then draining screen(), leaves only the later
		// picks' requests and toasts to check.
		phone.command("pick podcastcategorylist 0");
		phone.command("key back");
		phone.screen();
		// This runs twice because a failed fetch must leave nothing cached: each pick asks for the
		// missing feed again, gets the no-connection toast and keeps the category list on screen.
		for (int i = 0; i < 2; i++) {
			phone.command("pick podcastcategorylist 1");
			String screen = phone.screen();
			assertTrue(screen, screen.contains("web: GET http://podcasts.harbor.example/feeds/drive.xml\n"));
			assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.no_connection_error_downloading_podcast_list)));
			assertTrue(screen, screen.contains("row podcastcategorylist 1: "));
		}
		phone.command("pick podcastcategorylist 2");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: " + phone.app.getString(R.string.error_downloading_podcast_data)));
		// The malformed feed is asked for again on the next pick, so its failure is not cached
		// either.
		phone.command("pick podcastcategorylist 2");
		assertTrue(phone.screen().contains("web: GET http://podcasts.harbor.example/feeds/weekend.xml\n"));
	}

	/**
	 * Wraps the given item elements in rss and channel tags, parses them with a fresh
	 * RssFeedHandler and returns the items it gathered, in document order.
	 */
	private static List<RssFeedItem> parse(String items) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		RssFeedHandler handler = new RssFeedHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader("<rss><channel>" + items + "</channel></rss>")));
		return handler.getElements();
	}

	/**
	 * Builds an item with title t, a fixed pubDate and an enclosure whose length attribute is the
	 * given text; the description carries its markup entity-escaped, as feeds send it.
	 */
	private static String item(String description, String length) {
		return "<item><title>t</title><description>" + description + "</description>"
				+ "<pubDate>Tue, 01 Dec 2026 10:00:00 CST</pubDate>"
				+ "<enclosure url=\"http://podcasts.harbor.example/a.mp3\" length=\"" + length + "\"/></item>";
	}

	@Test
	public void theDescriptionIsCutAfterItsFirstSentenceEndAndTheDurationTakenAt48kbits() throws Exception {
		// Durations are the byte length at 48 kbit/s, which is 6000 bytes a second, with any
		// fraction dropped: 2160000 gives 360 s, shown as 06:00; 22350000 gives 3725 s, shown as
		// 1:02:05; 59994 gives 9.999 s, shown as 00:09; 6000 gives 00:01. Descriptions end before
		// the first escaped tag or &nbsp;. Runs of whitespace become one space, and leading space
		// is removed.
		List<RssFeedItem> items = parse(item("One. Two.&lt;br/&gt;Three.&lt;p&gt;", "2160000")
				+ item("Why?&amp;nbsp;Because!&lt;br/&gt;", "22350000")
				+ item("Wow!&lt;br/&gt;Yes?&lt;br/&gt;", "59994")
				+ item("  No\n\tmarkup at   all. ", "6000"));
		assertEquals("One. Two.", items.get(0).getDescription());
		assertEquals("Why?", items.get(1).getDescription());
		assertEquals("Wow!", items.get(2).getDescription());
		assertEquals("No markup at all. ", items.get(3).getDescription());
		assertEquals("06:00", items.get(0).getDuration());
		assertEquals("1:02:05", items.get(1).getDuration());
		assertEquals("00:09", items.get(2).getDuration());
		assertEquals("00:01", items.get(3).getDuration());
		// The date keeps the day and date and drops the time and zone.
		assertEquals("Tue, 01 Dec 2026", items.get(0).getPubDate());
		assertEquals("http://podcasts.harbor.example/a.mp3", items.get(0).getLink());
	}

	@Test
	public void anItemWithoutADateOrAUsableLengthIsKeptWithoutThem() throws Exception {
		// The second item has a date but no enclosure, the third has a length that is not a
		// number, and the fourth has an enclosure with no length and no date at all.
		List<RssFeedItem> items = parse(item("A.", "6000") + "<item><title>t</title><pubDate>Today</pubDate></item>"
				+ item("B.", "unknown") + "<item><title>t</title><enclosure url=\"http://podcasts.harbor.example/c.mp3\"/></item>");
		assertEquals(4, items.size());
		assertEquals("Today", items.get(1).getPubDate());
		// A missing date gives an empty string, while a date in another form is kept as it stands.
		assertEquals("", items.get(3).getPubDate());
		assertEquals(null, items.get(1).getDuration());
		assertEquals(null, items.get(2).getDuration());
		assertEquals("http://podcasts.harbor.example/c.mp3", items.get(3).getLink());
	}
}

/*
 * Tests the program guide service: which day's file it fetches, how it finds the show on air and
 * the next show, what it does with a missing or empty schedule, and the alarm that reloads it.
 * show builds one item of schedule markup, and serveGuide serves the same items as every day's
 * file, so the test does not depend on the weekday. onAir sets the service's date by reflection,
 * calls its private sender and reads the title from the last broadcast.
 */
package com.ixrovex.wgnradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

/** The program guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/**
	 * Indexed with Sunday at 0, to match getDayOfWeek().getValue() % 7, where Monday is 1 and
	 * Sunday's 7 becomes 0.
	 */
	static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

	static String show(String title, String start, String end) {
		return "<item><title>" + title + "</title><description>d</description><link>l</link><starttime>" + start
				+ "</starttime><endtime>" + end + "</endtime><image>http://media.harbor.example/images/" + title
				+ ".png</image><timespot></timespot><podcast></podcast></item>";
	}

	static void serveGuide(Phone phone, String shows) {
		for (String day : DAYS) {
			// Text before the rss element means the guide must still be read when the markup does
			// not start the response.
			phone.web.serve("/android/" + day + ".xml", "junk before the markup<rss><channel>" + shows + "</channel></rss>");
		}
	}

	static String hhmm(int minutes) {
		// For example, 605 minutes gives "10:05"; 1440 or more would give an hour of 24, which the
		// wait loop of the first test prevents.
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	static ZonedDateTime chicagoNow() {
		return ZonedDateTime.now(ZoneId.of("America/Chicago"));
	}

	@Test
	public void showsTheShowOnAirThenTheNextAtItsStartAndReloadsAfterMidnight() throws Exception {
		// Waits while the Chicago time is 23:57 or later, so now + 2 is at most 23:58 and the
		// drive show starts before midnight.
		while (chicagoNow().getHour() * 60 + chicagoNow().getMinute() > 1436) {
			Thread.sleep(10000); // the next show must start before midnight
		}
		Phone phone = new Phone();
		int now = chicagoNow().getHour() * 60 + chicagoNow().getMinute();
		// evening runs from midnight until two minutes from now and drive from then until
		// midnight, so passing three minutes crosses drive's start.
		serveGuide(phone, show("evening", "00:00", hhmm(now + 2)) + show("drive", hhmm(now + 2), "00:00"));
		phone.start();
		phone.pass(2000);
		String today = "GET http://schedule.example/android/" + DAYS[chicagoNow().getDayOfWeek().getValue() % 7] + ".xml";
		// The day's file is the second request after start, named for the Chicago weekday.
		assertEquals(today, phone.web.takeRequests().get(1));
		String screen = phone.screen();
		assertTrue(screen, screen.contains("text pgtext: ON AIR NOW: evening 12AM-"));
		assertTrue(screen, screen.contains(" CT    UP NEXT: drive "));
		assertTrue(screen, screen.contains("-12AM CT\n"));
		assertTrue(screen, screen.contains("image pgimage: bitmap 120x90\n"));

		phone.pass(3 * 60 * 1000);
		screen = phone.screen();
		assertTrue(screen, screen.contains("text pgtext: ON AIR NOW: drive "));
		assertTrue(screen, screen.contains("image pgimage: bitmap 120x90\n"));

		// After the switch, the only alarm left is the reload one; firing it makes the service
		// fetch today's file again and nothing else.
		AlarmManager alarms = (AlarmManager) phone.service(wgnprogramguideservice.class).getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, left.size());
		Intent reload = shadowOf(left.get(0).operation).getSavedIntent();
		assertEquals("com.ixrovex.wgnradio.ALARMTOPGSERVICERELOAD", reload.getAction());
		shadowOf(alarms).fireAlarm(left.get(0));
		phone.settle();
		assertEquals(List.of(today), phone.web.takeRequests());
	}

	@Test
	public void anUnreachableScheduleIsToldAndStopsTheGuideService() throws Exception {
		Phone phone = new Phone();
		for (String day : DAYS) {
			phone.web.remove("/android/" + day + ".xml");
		}
		phone.start();
		phone.pass(2000);
		// With no day files reachable, the app shows the no-connection toast and the guide service
		// stops.
		assertTrue(phone.screen().contains("toast: " + phone.app.getString(R.string.no_connection_no_pg_no_pc) + "\n"));
		assertNull(phone.service(wgnprogramguideservice.class));
	}

	@Test
	public void anEmptyScheduleShowsNoShowAndTheWeeksPodcastsStillCome() throws Exception {
		Phone phone = new Phone();
		// Only today's file is served empty; there is then no show on air, yet the podcast
		// categories are still listed.
		phone.web.serve("/android/" + DAYS[chicagoNow().getDayOfWeek().getValue() % 7] + ".xml", "");
		phone.start();
		phone.pass(2000);
		phone.command("tap podcastbutton");
		String screen = phone.screen();
		assertFalse(screen, screen.contains("ON AIR NOW"));
		assertTrue(screen, screen.contains("row podcastcategorylist 0: "));
	}

	// the show on air at a given Chicago time, as the guide service tells the app
	private static String onAir(Phone phone, wgnprogramguideservice guide, int hour, int minute) {
		Date chicago = new Date();
		chicago.setHours(hour);
		chicago.setMinutes(minute);
		ReflectionHelpers.setField(guide, "mDate", chicago);
		ReflectionHelpers.callInstanceMethod(guide, "sendShowInProgressData");
		phone.settle();
		List<Intent> sent = shadowOf(phone.app).getBroadcastIntents();
		// The last broadcast is the one sendShowInProgressData just sent.
		Intent update = sent.get(sent.size() - 1);
		assertEquals("com.ixrovex.wgnradio.PG_ACTION_UPDATE", update.getAction());
		return update.getStringExtra("PGTITLE");
	}

	@Test
	public void theShowOnAirIsFoundAtTheFirstAMiddleAndTheLastShowAndAtAStartMinute() throws Exception {
		Phone phone = new Phone();
		// Late ends after midnight and is followed by Dropped, whose hours overlap it; the
		// assertions show Dropped is never named, not even as up next for Late.
		serveGuide(phone, show("Overnight", "00:00", "06:00") + show("Morning", "06:00", "09:30")
				+ show("Midday", "09:30", "12:00") + show("Afternoon", "12:00", "18:00")
				+ show("Evening", "18:00", "22:00") + show("Late", "22:00", "02:00") + show("Dropped", "01:00", "03:00"));
		phone.start();
		phone.pass(2000);
		wgnprogramguideservice guide = phone.service(wgnprogramguideservice.class);

		assertEquals("ON AIR NOW: Overnight 12AM-6AM CT    UP NEXT: Morning 6AM-9:30AM CT", onAir(phone, guide, 3, 0));
		// At 9:30 Midday is on air, not Morning, which ends then: the start minute belongs to the
		// new show.
		assertEquals("ON AIR NOW: Midday 9:30AM-12PM CT    UP NEXT: Afternoon 12PM-6PM CT", onAir(phone, guide, 9, 30));
		assertEquals("ON AIR NOW: Afternoon 12PM-6PM CT    UP NEXT: Evening 6PM-10PM CT", onAir(phone, guide, 13, 15));
		// the last show runs past midnight, and is on air from its start minute
		assertEquals("ON AIR NOW: Late 10PM-2AM CT", onAir(phone, guide, 22, 0));
		assertEquals("ON AIR NOW: Late 10PM-2AM CT", onAir(phone, guide, 23, 59));
	}

	@Test
	public void theGuideOfTheChicagoDayIsLoaded() throws Exception {
		Phone phone = new Phone();
		phone.start();
		phone.pass(2000);
		// mDate is read by reflection; its hour and weekday must match Chicago now, with
		// Date.getDay counting Sunday as 0.
		Date chicago = ReflectionHelpers.getField(phone.service(wgnprogramguideservice.class), "mDate");
		ZonedDateTime now = chicagoNow();
		assertEquals(now.getHour(), chicago.getHours());
		assertEquals(now.getDayOfWeek().getValue() % 7, chicago.getDay());
	}
}

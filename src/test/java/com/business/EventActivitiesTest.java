/*
 * Checks the event list opened from the third top category, its two filter buttons and an event's
 * details, and that an Arabic-locale device gets the same events.
 */
package com.business;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class EventActivitiesTest extends AppTestBase {

	@Test
	public void eventsFromTodayOnThePremiumOnesAndAnEventsDetails() {
		CategoryActivity top = start(CategoryActivity.class, new Intent());
		// Position 2, Events, opens EventListActivity.
		EventListActivity events = open(top, R.id.glItemList, 2, EventListActivity.class);

		assertEquals(Arrays.asList("Food Festival", "Business Expo"), rows(events, R.id.lvItemList, R.id.tvEventName));
		events.findViewById(R.id.btnIAmFeelingLucky).performClick();
		// Each button reloads the list; idling the looper lets the reload's result reach the list
		// before its rows are read.
		idle();
		assertEquals(Arrays.asList("Food Festival"), rows(events, R.id.lvItemList, R.id.tvEventName));
		events.findViewById(R.id.btnShowAll).performClick();
		idle();
		assertEquals(Arrays.asList("Food Festival", "Business Expo"), rows(events, R.id.lvItemList, R.id.tvEventName));

		EventDetailActivity detail = open(events, R.id.lvItemList, 1, EventDetailActivity.class);
		assertEquals("Business Expo", text(detail, R.id.tvEventName));
		// The event lies far in the future, so it stays in a list that runs from today on.
		assertEquals("06/01/2099 10:00", text(detail, R.id.tvEventDateTime));
		assertEquals("Meet the businesses of the directory.", text(detail, R.id.tvEventDescription));
	}

	@Test
	@Config(qualifiers = "ar")
	public void anArabicDeviceStillSendsTheDateTheServiceReads() {
		// Under the "ar" qualifier the device locale is Arabic, yet the same two events load, so
		// the date sent must not follow the locale's formatting.
		EventListActivity events = start(EventListActivity.class, with("CategoryID", 5));

		assertEquals(Arrays.asList("Food Festival", "Business Expo"), rows(events, R.id.lvItemList, R.id.tvEventName));
	}
}

/*
 * Checks the job list opened from the fourth top category, a job's fields and titles in English
 * and Arabic, the mail chooser for its email, a job the server lacks, and an Arabic-locale device.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.business.util.Utility;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class JobActivitiesTest extends AppTestBase {

	@Test
	public void openJobsAndAJobsDetailsWithAMailtoForItsEmail() {
		CategoryActivity top = start(CategoryActivity.class, new Intent());
		// Position 3, Jobs, opens JobListActivity.
		JobListActivity jobs = open(top, R.id.glItemList, 3, JobListActivity.class);

		assertEquals(Arrays.asList("Chef", "Receptionist"), rows(jobs, R.id.lvItemList, R.id.tvJobTitle));
		JobDetailActivity detail = open(jobs, R.id.lvItemList, 0, JobDetailActivity.class);
		assertEquals("Chef", text(detail, R.id.tvJobTitle));
		assertEquals("Cook for the Harbour Cafe kitchen.", text(detail, R.id.tvJobDescription));
		assertEquals("1 Quay Street", text(detail, R.id.tvAddress));
		assertEquals("jobs@harbourcafe.example", text(detail, R.id.tvEmail));
		assertEquals("+971 4 000 0301", text(detail, R.id.tvContactNo));
		assertEquals("Address", text(detail, R.id.tvAddressTitle));
		assertEquals("Email", text(detail, R.id.tvEmailTitle));
		assertEquals("Contact", text(detail, R.id.tvContactNoTitle));

		// Tapping the email opens a chooser around a mailto intent to that address, with the
		// subject Apply For Job.
		detail.findViewById(R.id.tvEmail).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("jobs@harbourcafe.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Apply For Job", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void arabicTitlesAndNoTapWithoutAnEmail() {
		// Set before the start, so the field titles take the _ar resources; job 302 has no email.
		Utility.languageID = 2;
		JobDetailActivity detail = start(JobDetailActivity.class, with("JobID", 302));

		assertEquals(detail.getString(R.string.address_ar), text(detail, R.id.tvAddressTitle));
		assertEquals(detail.getString(R.string.email_ar), text(detail, R.id.tvEmailTitle));
		assertEquals(detail.getString(R.string.contact_ar), text(detail, R.id.tvContactNoTitle));
		assertEquals("", text(detail, R.id.tvEmail));
		// performClick returns false when no click listener is set, so an empty email gets no
		// listener and starts nothing.
		assertFalse(detail.findViewById(R.id.tvEmail).performClick());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void unknownJobToastsAndCloses() {
		// No job 999 exists, so the screen shows a toast and finishes rather than showing empty
		// fields.
		JobDetailActivity detail = start(JobDetailActivity.class, with("JobID", 999));

		assertEquals("Cannot load Details", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}

	@Test
	@Config(qualifiers = "ar")
	public void anArabicDeviceStillSendsTheDateTheServiceReads() {
		// Under the Arabic locale the same two jobs load, so the date the list sends does not
		// follow the locale.
		JobListActivity jobs = start(JobListActivity.class, with("CategoryID", 6));

		assertEquals(Arrays.asList("Chef", "Receptionist"), rows(jobs, R.id.lvItemList, R.id.tvJobTitle));
	}
}

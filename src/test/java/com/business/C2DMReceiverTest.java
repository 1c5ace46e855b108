/*
 * Sends both C2DM broadcasts through the application to the registered receiver and checks the
 * outcome: a pushed message becomes a notification whose intent opens CategoryActivity showing the
 * message, and a registration answer is logged under the tag c2dm.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class C2DMReceiverTest extends AppTestBase {

	@Test
	public void pushedMessageIsNotifiedAndOpensCategoriesShowingIt() {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Sale today"));
		// Runs the main looper so the broadcast reaches the receiver before the notification is
		// read.
		idle();

		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// getSavedIntent gives the Intent the PendingIntent wraps, so the screen can be started
		// exactly as tapping the notification would.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		CategoryActivity activity = start(CategoryActivity.class, opened);

		assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
		// The first dialog shown; the list's progress dialog follows it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Notification", shadowOf(dialog).getTitle().toString());
		assertEquals("Sale today", shadowOf(dialog).getMessage().toString());
		// The message is shown only in the dialog; the tvMessage view stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tvMessage).getVisibility());
	}

	@Test
	public void registrationAnswerIsReceived() {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-id"));
		idle();

		assertEquals("registration_id: APA91-id", ShadowLog.getLogsForTag("c2dm").get(0).msg);
	}
}

/*
 * Covers the category screen the app launches into: top and sub categories, the analytics hit and
 * push registration made at start, the switch to Arabic, the rotating advert strip, offline
 * behaviour and the shared menu items. Tests change Utility.languageID and Utility.baseURL, which
 * AppTestBase sets again before each test, so one test's language or server never leaks into the
 * next.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.business.util.Utility;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CategoryActivityTest extends AppTestBase {

	@Test
	public void launcherListsTopCategoriesSendsAppstartAndRegistersForPush() throws Exception {
		// The launcher is found through the manifest's MAIN/LAUNCHER filter rather than named, so
		// the test fails if the manifest points at another activity.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.business");
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		Activity activity = start(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main);

		assertEquals(CategoryActivity.class, activity.getClass());
		assertEquals(Arrays.asList("Restaurants", "Hotels", "Events", "Jobs"), rows(activity, R.id.glItemList, R.id.tvCategoryName));
		ImageView image = row(activity.findViewById(R.id.glItemList), 0).findViewById(R.id.imgCategoryImage);
		// Images load on the image loader's own threads; await polls, up to ten seconds, until the
		// first row shows the rounded drawable the loader's display options produce.
		await(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		String hit = ShadowLog.getLogsForTag("GAV3").get(0).msg;
		// The tracker logs each hit under GAV3; the first must carry the tracking id from
		// R.string.ua and the appstart event action.
		assertTrue(hit, hit.contains(activity.getString(R.string.ua)) && hit.contains("&ea=appstart"));
		// Push registration starts a service with the C2DM REGISTER action, carrying app and
		// sender extras.
		Intent register = shadowOf((Application) app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertTrue(register.hasExtra("app") && register.hasExtra("sender"));
	}

	@Test
	public void categoryWithSubcategoriesOpensTheirList() {
		CategoryActivity top = start(CategoryActivity.class, new Intent());

		// Row 0, Restaurants, has subcategories, so the click starts another CategoryActivity with
		// CategoryID 1 instead of a business list.
		click(top, R.id.glItemList, 0);

		Intent intent = started(top, CategoryActivity.class);
		assertEquals(1L, intent.getLongExtra("CategoryID", 0));
		assertEquals(Arrays.asList("Cafes", "Fine dining"), rows(start(CategoryActivity.class, intent), R.id.glItemList, R.id.tvCategoryName));
	}

	@Test
	public void arabicRestartsTheScreenInArabicAndScreensBehindRebuildOnResume() {
		// A second category screen left running behind, built through a controller so it can be
		// paused and resumed later.
		ActivityController<CategoryActivity> behind = Robolectric.buildActivity(CategoryActivity.class, new Intent()).setup();
		CategoryActivity activity = start(CategoryActivity.class, new Intent());

		shadowOf(activity).clickMenuItem(R.id.mnuArabic);

		// The Arabic item sets languageID from 1 to 2, finishes this screen and starts a fresh
		// CategoryActivity.
		assertEquals(2, Utility.languageID);
		assertTrue(activity.isFinishing());
		CategoryActivity arabic = start(CategoryActivity.class, started(activity, CategoryActivity.class));
		// The restarted screen lists the server's Arabic names, and the search dialog and the
		// event list buttons take the _ar string resources.
		assertEquals(Arrays.asList("مطاعم", "فنادق", "فعاليات", "وظائف"), rows(arabic, R.id.glItemList, R.id.tvCategoryName));
		shadowOf(arabic).clickMenuItem(R.id.mnuSearch);
		AlertDialog search = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(arabic.getString(R.string.search_ar), search.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(arabic.getString(R.string.cancel_ar), search.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		EventListActivity events = start(EventListActivity.class, with("CategoryID", 5));
		assertEquals(events.getString(R.string.showall_ar), ((Button) events.findViewById(R.id.btnShowAll)).getText());
		assertEquals(events.getString(R.string.iamfeelinglucky_ar), ((Button) events.findViewById(R.id.btnIAmFeelingLucky)).getText());

		// Resuming the screen built before the switch must finish it and start a new
		// CategoryActivity rather than keep its English rows.
		behind.pause().resume();
		assertTrue(behind.get().isFinishing());
		started(behind.get(), CategoryActivity.class);
	}

	@Test
	public void advertsShowTheFirstAtOnceAndTheNextEveryThreeSeconds() throws Exception {
		CategoryActivity activity = start(CategoryActivity.class, new Intent());
		WebView strip = activity.findViewById(R.id.wvNotifications);
		// The two adverts expected to be active, as the HTML the strip loads; either may come
		// first.
		List<String> active = Arrays.asList("<b>Harbour Cafe</b>: two coffees for one", "<b>Grand Palace Hotel</b>: book now");

		String first = shadowOf(strip).getLastLoadData().data;
		assertTrue(first, active.contains(first));
		// The next advert should replace the first after about three seconds, well inside await's
		// ten-second limit.
		await(() -> !shadowOf(strip).getLastLoadData().data.equals(first));
		assertTrue(active.contains(shadowOf(strip).getLastLoadData().data));
		assertEquals(View.VISIBLE, strip.getVisibility());
	}

	@Test
	public void aDestroyedScreenStopsRotatingItsAdverts() throws Exception {
		ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, new Intent()).setup();
		WebView strip = controller.get().findViewById(R.id.wvNotifications);
		String first = shadowOf(strip).getLastLoadData().data;

		// After destroy, 3.5 seconds with the looper idled spans one three-second period, so an
		// unchanged strip shows the rotation stopped.
		controller.pause().stop().destroy();
		Thread.sleep(3500);
		idle();
		assertEquals(first, shadowOf(strip).getLastLoadData().data);
	}

	@Test
	public void offlineWithNothingCachedListsNothingHidesAdvertsAndRefusesOnlineOptions() {
		goOffline();
		// Offline, with a base URL where requests are expected to fail and nothing cached, the
		// screen has nothing to list and no adverts to show.
		Utility.baseURL = "http://127.0.0.1:9/";
		CategoryActivity activity = start(CategoryActivity.class, new Intent());

		assertEquals(0, ((GridView) activity.findViewById(R.id.glItemList)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.wvNotifications).getVisibility());
		// Arabic is refused offline with a toast: languageID stays 1 and the screen is not
		// finished.
		shadowOf(activity).clickMenuItem(R.id.mnuArabic);
		assertEquals("Option can only be used online.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Utility.languageID);
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(R.id.mnuSearch);
		assertEquals("Search cannot be performed in Offline mode.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutMenuOpensAboutActivity() {
		CategoryActivity activity = start(CategoryActivity.class, new Intent());

		shadowOf(activity).clickMenuItem(R.id.mnuAbout);

		assertFalse(start(AboutActivity.class, started(activity, AboutActivity.class)).isFinishing());
	}

	@Test
	public void homeReturnsToCategoriesAndBackClosesTheScreen() {
		EventDetailActivity activity = start(EventDetailActivity.class, with("EventID", 201));

		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Home starts CategoryActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing one is brought
		// back and the screens above it close, while this screen is not finished itself; mnuBack
		// then finishes it.
		assertTrue((started(activity, CategoryActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.mnuBack);
		assertTrue(activity.isFinishing());
	}
}

/*
 * Drives the business screens under Robolectric against the directory server AppTestBase starts:
 * the list opened from a category, the details screen, the search dialog and the offline cache.
 * Most tests start an activity with a long extra naming a record, then read the views it filled
 * and the intents it started. Rows are read through the adapter's getView, so what is checked is
 * what the adapter builds for each position. The ids 101 to 105, 11, 2 and 999 pick records in, or
 * missing from, that server's data.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.business.util.Utility;

import java.util.Arrays;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BusinessActivitiesTest extends AppTestBase {

	@Test
	public void leafCategoryOpensItsBusinessesWithOddRowsOnTheAlternateBackground() {
		CategoryActivity top = start(CategoryActivity.class, new Intent());

		// Position 1 of the top list, Hotels, has no subcategories, so its click must start
		// BusinessListActivity; open fails on any other activity.
		BusinessListActivity list = open(top, R.id.glItemList, 1, BusinessListActivity.class);

		assertEquals(Arrays.asList("Grand Palace Hotel", "Desert Inn"), rows(list, R.id.glItemList, R.id.tvBusinessTitle));
		GridView grid = list.findViewById(R.id.glItemList);
		// getCreatedFromResId names the resource that built the background, so the row at odd
		// index 1 takes the alternate gradient while row 0 has no background at all.
		assertEquals(R.drawable.gradient_bg_alt, shadowOf(row(grid, 1).getBackground()).getCreatedFromResId());
		assertEquals(null, row(grid, 0).getBackground());
		click(list, R.id.glItemList, 1);
		// The clicked row passes its business's id, 105, as the BusinessID extra the details
		// screen reads.
		assertEquals(105L, started(list, BusinessDetailActivity.class).getLongExtra("BusinessID", 0));
	}

	@Test
	public void detailsShowTheBusinessItsMapWebsiteAndShare() {
		// Business 101 is expected to have a rating, map coordinates and a cover image, but no
		// video.
		BusinessDetailActivity activity = start(BusinessDetailActivity.class, with("BusinessID", 101));

		assertEquals("Harbour Cafe", text(activity, R.id.tvBusinessName));
		assertEquals("1 Quay Street", text(activity, R.id.tvBusinessAddress));
		assertEquals("+971 4 000 0101", text(activity, R.id.tvBusinessContactNo));
		assertEquals("hello@harbourcafe.example", text(activity, R.id.tvBusinessEmail));
		assertEquals("Coffee by the water", text(activity, R.id.tvBusinessDescription));
		assertEquals(4.5f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.01);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgBusinessCover).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llyoutubeVideo).getVisibility());
		MapView map = activity.findViewById(R.id.mapView);
		IGeoPoint centre = map.getMapCenter();
		assertEquals(25.2048, centre.getLatitude(), 0.001);
		assertEquals(55.2708, centre.getLongitude(), 0.001);
		// The first overlay holds the business's marker, so its size is one.
		assertEquals(1, ((ItemizedIconOverlay<?>) map.getOverlays().get(0)).size());

		activity.findViewById(R.id.tvBusinessWebsite).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://harbourcafe.example", web.getDataString());

		activity.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real share intent as EXTRA_INTENT, so the SEND action and its text
		// are read from that inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("<a href='harbourcafe.example'>Harbour Cafe</a>", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void zeroRatingHidesTheBarAndNoPositionPlacesNoMarker() {
		// Business 102 has a zero rating, which hides the bar, and no position, so no overlay is
		// added at all rather than an empty one.
		BusinessDetailActivity activity = start(BusinessDetailActivity.class, with("BusinessID", 102));

		assertEquals("Corner Bakery", text(activity, R.id.tvBusinessName));
		assertEquals(View.GONE, activity.findViewById(R.id.ratingBar).getVisibility());
		assertTrue(((MapView) activity.findViewById(R.id.mapView)).getOverlays().isEmpty());
	}

	@Test
	public void southernAndWesternCoordinatesStillCentreAndMarkTheMap() {
		// Business 103 lies south and west, so both coordinates are negative; the map must keep
		// the signs, -33.9 and -70.6, and still place a marker.
		MapView map = start(BusinessDetailActivity.class, with("BusinessID", 103)).findViewById(R.id.mapView);

		assertEquals(-33.9, map.getMapCenter().getLatitude(), 0.001);
		assertEquals(-70.6, map.getMapCenter().getLongitude(), 0.001);
		assertEquals(1, ((ItemizedIconOverlay<?>) map.getOverlays().get(0)).size());
	}

	@Test
	public void coverVideoShowsThePlayerCueingTheBusinessVideo() {
		BusinessDetailActivity activity = start(BusinessDetailActivity.class, with("BusinessID", 104));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.llyoutubeVideo).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imgBusinessCover).getVisibility());
		Fragment player = activity.getFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
		// The test reads the player fragment's view as a TextView whose text is the video id that
		// was cued.
		assertEquals("Gp4vD2kQx7s", ((TextView) player.getView()).getText().toString());
	}

	@Test
	public void unknownBusinessToastsAndCloses() {
		// No business 999 exists, so the screen shows a toast and finishes instead of showing
		// empty fields.
		BusinessDetailActivity activity = start(BusinessDetailActivity.class, with("BusinessID", 999));

		assertEquals("Cannot load Details", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchDialogListsTheMatchingBusinesses() {
		CategoryActivity activity = start(CategoryActivity.class, new Intent());

		// An empty text matches five businesses; "BAKERY" in capitals still finds Corner Bakery,
		// so the match ignores case.
		assertEquals(5, search(activity, "").size());
		assertEquals(Arrays.asList("Corner Bakery"), search(activity, "BAKERY"));
	}

	private java.util.List<String> search(CategoryActivity activity, String text) {
		shadowOf(activity).clickMenuItem(R.id.mnuSearch);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etSearch)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets whatever the button's click posted to the main looper run before the started intent
		// is read.
		idle();
		Intent intent = started(activity, BusinessSearchActivity.class);
		// The dialog's text reaches the search screen unchanged as the Search extra.
		assertEquals(text, intent.getStringExtra("Search"));
		return rows(start(BusinessSearchActivity.class, intent), R.id.glItemList, R.id.tvBusinessTitle);
	}

	@Test
	public void offlineOrFailingScreensShowTheCopyCachedByTheirLastGoodLoad() {
		// These loads run online; the offline starts below are expected to show the copies they
		// leave in the cache.
		start(BusinessListActivity.class, with("CategoryID", 11));
		start(BusinessDetailActivity.class, with("BusinessID", 101));

		// With no active network the screens take their cached path.
		goOffline();
		assertEquals(Arrays.asList("Harbour Cafe", "Corner Bakery"),
				rows(start(BusinessListActivity.class, with("CategoryID", 11)), R.id.glItemList, R.id.tvBusinessTitle));
		// Category 2 was never loaded online, so offline it lists nothing rather than another
		// category's rows.
		assertEquals(0, rows(start(BusinessListActivity.class, with("CategoryID", 2)), R.id.glItemList, R.id.tvBusinessTitle).size());
		// The network stays off and the base URL now points where no request is expected to
		// succeed, yet business 101 still shows from its cached copy.
		Utility.baseURL = "http://127.0.0.1:9/";
		assertEquals("Harbour Cafe", text(start(BusinessDetailActivity.class, with("BusinessID", 101)), R.id.tvBusinessName));
	}
}

package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.business.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void offline() {
		Utility.baseURL = "http://127.0.0.1:9/";
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void launcherFromManifestStartsOfflineWithNothingCached() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.business");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

		assertEquals(CategoryActivity.class, launcher);
		assertEquals(0, ((GridView) activity.findViewById(R.id.glItemList)).getAdapter().getCount());
	}

	@Test
	public void aboutMenuOpensAboutActivity() {
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.mnuAbout);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(AboutActivity.class, started).setup().get().isFinishing());
	}

	@Test
	public void backMenuClosesTheScreenAndHomeReturnsToCategories() {
		Intent intent = new Intent().putExtra("EventID", 1L);
		EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();

		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.mnuBack);
		assertTrue(activity.isFinishing());
	}
}

package com.business;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.business.util.Utility;

import org.junit.Test;

/**
 * The README's start command: launches the activity the manifest names MAIN/LAUNCHER under
 * Robolectric, against the stub directory server, and prints what it lists. Not one of the tests
 * (Surefire runs it only when named: mvn -q test -Dtest=StartApp).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);

		System.out.println(activity.getTitle() + " (" + launcher.activityInfo.name + ", server " + Utility.baseURL + ") lists:");
		for (String row : rows(activity, R.id.glItemList, R.id.tvCategoryName)) {
			System.out.println("  " + row);
		}
	}
}

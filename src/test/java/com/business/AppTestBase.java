package com.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.business.util.Utility;

import directory.DirectoryServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's activities under Robolectric against the stub directory server, with the
 * background work of each AsyncTask done as it is executed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static DirectoryServer server;

	@Before
	public void pointAtStubServer() throws Exception {
		if (server == null) {
			server = new DirectoryServer(new File("stubs"), 0);
		}
		Utility.baseURL = server.url();
		Utility.languageID = 1;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void goOffline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent with(String key, long value) {
		return new Intent().putExtra(key, value);
	}

	/** The next activity the given one started, which must be of the given type. */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Each row the list shows, as the text of its view textId. */
	protected static List<String> rows(Activity activity, int listId, int textId) {
		AdapterView<?> list = activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void click(Activity activity, int listId, int position) {
		AdapterView<?> list = activity.findViewById(listId);
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the list's row at position and starts the activity of the given type it started. */
	protected static <T extends Activity> T open(Activity from, int listId, int position, Class<T> type) {
		click(from, listId, position);
		return start(type, started(from, type));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met in time");
		}
	}
}

package com.melvitix.hualien;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.hualien.util.AssetsDatabaseManager;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Test support: runs the app's screens as a user would, with the server stand-in answering. */
public final class AppRun {

	private AppRun() {
	}

	/** Starts MainActivity (after the splash) with the server stand-in running, and lets its first screen load. */
	public static MainActivity main() {
		// The stub server starts before the activity is built so that its first requests get
		// answers.
		StubServer.start();
		// setup() runs create, start and resume; visible() attaches the window so views get a size
		// and take clicks.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		settle(300);
		return main;
	}

	/** Starts the activity an intent names, as the system would, and lets it load. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		StubServer.start();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		T activity = controller.setup().visible().get();
		settle(300);
		return activity;
	}

	/** Starts the activity of the next intent that the given activity started; fails if it started none of that type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		return start(type, intent);
	}

	/** Lets the main looper and the background tasks (AsyncTask, the server) run for about ms milliseconds. */
	public static void settle(long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		do {
			// The looper is stepped in 20 ms slices, with 10 ms of real sleep in between so
			// background threads can post their results.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(10);
		} while (SystemClock.uptimeMillis() < end);
		// A final idle runs anything posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the condition holds; fails after 10 s. */
	public static void waitUntil(Callable<Boolean> condition) {
		// 500 rounds × 20 ms of looper time gives the 10 s limit.
		for (int i = 0; i < 500; i++) {
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not yet
			}
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(10);
		}
		throw new AssertionError("condition not reached in 10 s");
	}

	/** Clicks row position of the side menu, as a finger on that row would. */
	public static void clickMenu(MainActivity main, int position) {
		ListView list = main.mFrag.getListView();
		// Scrolling to the row first makes it a child of the list, so getChildAt can find it.
		list.setSelection(position);
		settle(50);
		// Child indexes are relative to the first visible row: position 7 with row 5 first visible
		// gives child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		settle(300);
	}

	/** The app's database, as the screens open it. */
	public static SQLiteDatabase db() {
		// Using the application context keeps the app's own manager, so tests and screens share
		// the same cached handle.
		AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
		return AssetsDatabaseManager.getManager().getDatabase("Hualien.db");
	}

	/** The action bar title. */
	public static CharSequence title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.nav_bar_title)).getText();
	}

	/** Gives the device a location fix from the network and GPS providers. */
	public static void setLocation(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Both providers are enabled and given the fix, so whichever one GetLocationManager picks
		// delivers it.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			// The fix is stamped with the current time.
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
		}
	}

	/** Turns the location providers off. */
	public static void locationOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	/** The dialog shown last, or null. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the alert dialog shown last. */
	public static CharSequence alertMessage() {
		// This throws ClassCastException if the last dialog is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}

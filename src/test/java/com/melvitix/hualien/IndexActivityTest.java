/*
 * Robolectric tests of the launcher splash screen. The first test resolves the package's launch
 * intent, builds IndexActivity from it, and compares the class of the inflated index_view root
 * with the content's first child. It then polls the main looper for the next started activity and
 * checks the elapsed wall-clock time, the target and that the splash is finishing. The second test
 * shows that a stopped splash, or one left with back, starts nothing after the delay, and that the
 * stopped one starts MainActivity once restarted and resumed.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash shows index_view, then opens MainActivity after about 1.5 s and finishes. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Test
	public void splashOpensMainActivityAfterItsDelay() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melvitix.hualien");
		assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
		long start = System.currentTimeMillis();
		IndexActivity splash = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		View splashView = LayoutInflater.from(splash).inflate(R.layout.index_view, null);
		// Only the root view class is compared, not the whole hierarchy.
		assertEquals(splashView.getClass(), content.getChildAt(0).getClass());
		Intent next = null;
		// Up to 40 rounds of 50 ms give about 2 s of real time. The sleep is needed because the
		// check below measures wall-clock time, not looper time.
		for (int i = 0; i < 40 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(next);
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashLeftDuringItsDelayOpensNothingUntilTheUserComesBack() throws Exception {
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity back = Robolectric.buildActivity(IndexActivity.class).setup().get();
		home.pause().stop();
		back.onBackPressed();
		// 1.7 s is past the 1.5 s delay, so the null checks below show that neither activity
		// started anything once the delay ran out.
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		assertNull(shadowOf(back).getNextStartedActivity());

		// Coming back to the stopped splash restarts its wait, polled the same way as in the first
		// test.
		home.restart().resume();
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(home.get()).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}

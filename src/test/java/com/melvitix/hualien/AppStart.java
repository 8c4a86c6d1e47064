/*
 * Starts the app under Robolectric from its launcher intent, as Android would, and reports what
 * appears. It waits for the splash activity to start the next activity, then builds that activity
 * and lets it load for about three seconds. It prints the action bar title and each side-menu row,
 * and saves a PNG screenshot of the window.
 */
package com.melvitix.hualien;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (README): runs the app under Robolectric, its host here, as Android would start it from
 * the launcher, with the server stand-in answering. Not part of the test suite (excluded in the pom).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Finds the launcher activity from the manifest, not from a hard-coded class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launched " + launcher.getSimpleName());
		Intent next = null;
		// Polls every 100 ms, up to 5 s, while the splash starts the next activity.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// visible() attaches the window so views are laid out and get a size for the screenshot.
		Activity main = Robolectric.buildActivity(mainClass, next).setup().visible().get();
		System.out.println(launcher.getSimpleName() + " finished: " + splash.isFinishing() + ", opened " + mainClass.getSimpleName());
		// About 3 s of idling lets the first screen and its background loads finish.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.nav_bar_title)).getText());
		ListAdapter menu = ((MainActivity) main).mFrag.getListAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			// Map rows print their "title" value, and other rows print their toString.
			Object row = menu.getItem(i);
			System.out.println("Menu " + i + ": " + (row instanceof Map ? ((Map<?, ?>) row).get("title") : row));
		}
		View screen = main.getWindow().getDecorView();
		// NATIVE graphics mode makes this drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// A relative path resolves against the working directory.
		File out = new File("target/screenshot-home.png");
		try (FileOutputStream file = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}

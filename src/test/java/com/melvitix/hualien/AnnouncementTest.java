/*
 * Checks under Robolectric, in the zh-TW locale, the two dialogs that MainActivity shows on the
 * home screen: the data-version prompt and the announcement. Each test starts the app through
 * AppRun. It reopens the home screen by clicking menu row 0 and edits the Annomsg and DBVer tables
 * so each case can be provoked again. Dialog counts are cumulative within a test, so shown(n)
 * expects exactly n dialogs so far.
 */
package com.melvitix.hualien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.melvitix.hualien.fragments.UpdateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's announcement and data-version prompt (zh-tw), from the GetAnno answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class AnnouncementTest {

	/** Waits until count dialogs have been shown in all and returns the last. */
	private static AlertDialog shown(final int count) {
		// Waiting for at least count and then asserting equality makes an extra, unexpected dialog
		// fail the test.
		AppRun.waitUntil(() -> ShadowDialog.getShownDialogs().size() >= count);
		assertEquals(count, ShadowDialog.getShownDialogs().size());
		// Dialogs are listed in the order shown, so index count - 1 is the newest.
		return (AlertDialog) ShadowDialog.getShownDialogs().get(count - 1);
	}

	@Test
	public void newAnnouncementAndNewDataVersionAreShown() {
		final MainActivity main = AppRun.main();
		// On first launch the version prompt comes first and the announcement second.
		AlertDialog anno = shown(2);
		assertEquals(main.getString(R.string.annomsg_title), shadowOf(anno).getTitle().toString());
		assertEquals("花蓮國際石雕藝術季開幕囉！", shadowOf(anno).getMessage().toString());
		// The announcement's positive button opens its link in the browser.
		anno.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(50);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals("http://tour-hualien.hl.gov.tw/news/15", browser.getDataString());

		// Index 0 is the version prompt, still usable after the announcement was handled.
		AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(main.getString(R.string.update_have_new_ver), shadowOf(update).getMessage().toString());
		// Accepting switches content_frame to UpdateFragment and sets the settings title.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UpdateFragment);
		assertEquals(main.getString(R.string.left_menu_setting), AppRun.title(main).toString());
		AppRun.waitUntil(() -> main.getString(R.string.update_all_finish)
				.equals(((TextView) main.findViewById(R.id.alertTextView)).getText().toString()));
	}

	@Test
	public void announcementOnceAndVersionPromptUntilCancelled() {
		MainActivity main = AppRun.main();
		shown(2);
		// Showing the announcement stored its id and date in Annomsg.
		Cursor stored = AppRun.db().rawQuery("SELECT id, date FROM Annomsg", null);
		assertTrue(stored.moveToFirst());
		assertEquals("15 2014/06/20", stored.getString(0) + " " + stored.getString(1));
		stored.close();

		// home again: the same announcement is not shown again, the empty DBVer asks again; Cancel stops asking
		AppRun.clickMenu(main, 0);
		// A third dialog but no fourth: the stored announcement is not shown again.
		AlertDialog update = shown(3);
		assertEquals(main.getString(R.string.update_have_new_ver), shadowOf(update).getMessage().toString());
		// Cancel sets noUpdate, which suppresses later prompts.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.settle(50);
		assertTrue(((GlobalVariable) main.getApplication()).noUpdate);

		// an older announcement stored: the new one shows, and no prompt after Cancel
		AppRun.db().execSQL("UPDATE Annomsg SET date = ?", new Object[] { "2014/01/01" });
		AppRun.clickMenu(main, 0);
		// An older stored date makes the announcement new again, and noUpdate keeps the prompt
		// from following.
		assertEquals(main.getString(R.string.annomsg_title), shadowOf(shown(4)).getTitle().toString());

		// asked again: the server's version equal to DBVer does not ask, a different one does
		((GlobalVariable) main.getApplication()).noUpdate = false;
		// Per the test's comment, version "2" equals the server's and does not prompt.
		AppRun.db().execSQL("INSERT INTO DBVer (db_ver) VALUES (?)", new Object[] { "2" });
		AppRun.db().execSQL("UPDATE Annomsg SET date = ?", new Object[] { "2014/01/01" });
		AppRun.clickMenu(main, 0);
		assertEquals(main.getString(R.string.annomsg_title), shadowOf(shown(5)).getTitle().toString());
		// A differing version prompts, and the announcement stored at 766 is not repeated.
		AppRun.db().execSQL("UPDATE DBVer SET db_ver = ?", new Object[] { "1" });
		AppRun.clickMenu(main, 0);
		assertEquals(main.getString(R.string.update_have_new_ver), shadowOf(shown(6)).getMessage().toString());
	}
}

/*
 * Drives the trip screens under Robolectric in zh-TW. Each test first calls openTrips, which sets
 * the location, seeds three Favorites rows and shows MyTravelFragment, then addTrip creates a trip
 * through the add dialog. openTrip opens the first trip's DSLVFragment editor, whose list mixes
 * one header per day, a 尚未安排 header and place rows; drag reorders that list with synthetic touch
 * events, and names reads every row through the adapter. Results are checked on screen, in toasts
 * and dialogs, and straight in the Travel and TravelSchedul tables through count. The fields main
 * and trips are set only by openTrips, so every other helper needs it to run first.
 */
package com.melvitix.hualien.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melvitix.hualien.AppRun;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My trips, the trip editor and the trip map (zh-tw), standing at 七星潭 with three favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class MyTravelTest {

	/**
	 * Set by openTrips; addTrip, openTrip and leave all read it.
	 */
	private MainActivity main;
	private MyTravelFragment trips;

	@Test
	public void addListAndDeleteTrip() {
		openTrips();
		// Spinner position n gives n+1 days: position 2 shows 3天2夜 here, position 1 gives 第1天 and
		// 第2天 in the editor, and position 0 gives only 第1天.
		addTrip("花東三日", 2);
		View row = trips.getListView().getChildAt(0);
		assertEquals("花東三日", text(row, R.id.mytravel_title_view));
		assertEquals("3天2夜", text(row, R.id.mytravel_day_view));
		// Only the yyyy/MM/dd shape of the date is checked, not its value.
		assertTrue(text(row, R.id.mytravel_date_view).matches("\\d{4}/\\d\\d/\\d\\d"));
		// A trip with no visited place shows a rate of 0%.
		assertEquals("0%", text(row, R.id.mytravel_rate_view));
		// The new trip has the largest id in Travel. One schedule row is inserted for it by hand,
		// so the sum checked after deletion shows that schedule rows go as well.
		long id = count("SELECT MAX(id) FROM Travel");
		AppRun.db().execSQL("INSERT INTO TravelSchedul (travel_id, unit_id, sort, day, arrival, unit_type) VALUES (?, 1, 1, 1, '0', '0')",
				new Object[] { id });

		// Delete asks first; settle lets the confirmation dialog appear before its message is
		// read.
		row.findViewById(R.id.mytravel_del_btn).performClick();
		AppRun.settle(50);
		assertEquals(main.getString(R.string.travel_del_msg), AppRun.alertMessage());
		((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(50);
		// The list and both tables are empty: deleting the trip also removed its TravelSchedul
		// row.
		assertEquals(0, trips.getListAdapter().getCount());
		assertEquals(0, count("SELECT COUNT(*) FROM Travel") + count("SELECT COUNT(*) FROM TravelSchedul"));
	}

	@Test
	public void dragSaveAndReopenSchedule() {
		openTrips();
		addTrip("A", 2);
		DSLVFragment editor = openTrip();
		ListView list = editor.getListView();
		// A fresh two-night trip lists the three day headers, then the 尚未安排 header and all three
		// favourites, none of them scheduled yet.
		assertEquals(Arrays.asList("第1天", "第2天", "第3天", "尚未安排", "七星潭", "公正包子店", "鯉魚潭"), names(list));
		// Trace: drag(4,1) puts 七星潭 under 第1天, giving 第1天 七星潭 第2天 第3天 尚未安排 公正包子店 鯉魚潭; drag(5,3)
		// then moves 公正包子店 under 第2天.
		drag(list, 4, 1);
		drag(list, 5, 3);
		assertEquals(Arrays.asList("第1天", "七星潭", "第2天", "公正包子店", "第3天", "尚未安排", "鯉魚潭"), names(list));
		// A location fix after the drags keeps the arrangement.
		AppRun.setLocation(24.0285, 121.6280);
		AppRun.settle(50);
		assertEquals(Arrays.asList("第1天", "七星潭", "第2天", "公正包子店", "第3天", "尚未安排", "鯉魚潭"), names(list));
		editor.findViewById(R.id.mytravel_save_btn).performClick();
		assertEquals(main.getString(R.string.travel_save_msg), ShadowToast.getTextOfLatestToast());
		// 七星潭 is saved as unit 1 of type '0' on day 1 with sort 1, and 公正包子店 as unit 12 of type
		// '1' on day 2 with sort 2, so sort keeps counting across days instead of starting again
		// at 1.
		assertEquals(2, count("SELECT COUNT(*) FROM TravelSchedul WHERE (unit_id = 1 AND day = 1 AND unit_type = '0' AND sort = 1)"
				+ " OR (unit_id = 12 AND day = 2 AND unit_type = '1' AND sort = 2)"));

		leave(editor);
		// The reopened editor loads the saved schedule: it lists the days and the scheduled
		// places, without the 尚未安排 header or 鯉魚潭.
		assertEquals(Arrays.asList("第1天", "七星潭", "第2天", "公正包子店", "第3天"), names(openTrip().getListView()));
	}

	@Test
	public void punchInOnlyWithin500m() {
		openTrips();
		// Position 0 gives a one-day trip: 第1天, 尚未安排, then the three favourites.
		addTrip("A", 0);
		DSLVFragment editor = openTrip();
		ListView list = editor.getListView();
		// Trace: drag(4,1) moves 鯉魚潭 under 第1天; drag(3,2) then moves 七星潭 just below it, leaving
		// 公正包子店 alone under 尚未安排.
		drag(list, 4, 1);
		drag(list, 3, 2);
		assertEquals(Arrays.asList("第1天", "鯉魚潭", "七星潭", "尚未安排", "公正包子店"), names(list));
		editor.findViewById(R.id.mytravel_save_btn).performClick();

		// The location is at 七星潭, so 鯉魚潭 is out of range, 公正包子店 is not scheduled, and only 七星潭 at
		// row 2 can be punched.
		punch(list, 1);
		assertEquals(main.getString(R.string.travel_punch_not_scope), ShadowToast.getTextOfLatestToast());
		punch(list, 4);
		assertEquals(main.getString(R.string.travel_edit_not_yet), ShadowToast.getTextOfLatestToast());
		punch(list, 2);
		// The visit is stored as arrival '1' on 七星潭's row, and the row count stays at 2, so
		// punching updates that row and adds none.
		assertEquals(1, count("SELECT COUNT(*) FROM TravelSchedul WHERE arrival = '1' AND unit_id = 1"));
		assertEquals(2, count("SELECT COUNT(*) FROM TravelSchedul"));
		assertTrue(punched(list, 2));
		// 鯉魚潭 dragged into the row that showed the visited 七星潭 still shows it is not visited.
		drag(list, 1, 2);
		assertEquals("鯉魚潭", names(list).get(2));
		assertTrue(!punched(list, 2));
		// Saving the new order keeps the visit.
		editor.findViewById(R.id.mytravel_save_btn).performClick();

		leave(editor);
		// One of the two scheduled places visited gives 50%.
		assertEquals("50%", text(trips.getListView().getChildAt(0), R.id.mytravel_rate_view));
	}

	@Test
	public void saveWithoutFavoritesOrSchedule() {
		openTrips();
		// With Favorites emptied, the editor has no places to list; saving must still succeed and
		// show the saved toast.
		AppRun.db().delete("Favorites", null, null);
		addTrip("A", 0);
		ListView list = trips.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRun.next(main, DSLVFragment.class).findViewById(R.id.mytravel_save_btn).performClick();
		assertEquals(main.getString(R.string.travel_save_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tripMapShowsScheduledPlaces() {
		openTrips();
		addTrip("A", 1);
		DSLVFragment editor = openTrip();
		ListView list = editor.getListView();
		// Trace from 第1天 第2天 尚未安排 七星潭 公正包子店 鯉魚潭: drag(3,1) puts 七星潭 on day 1, drag(5,3) puts 鯉魚潭
		// first on day 2, drag(5,4) puts 公正包子店 after it, and 尚未安排 ends up last and empty.
		drag(list, 3, 1);
		drag(list, 5, 3);
		drag(list, 5, 4);
		assertEquals(Arrays.asList("第1天", "七星潭", "第2天", "鯉魚潭", "公正包子店", "尚未安排"), names(list));
		editor.findViewById(R.id.mytravel_save_btn).performClick();

		editor.findViewById(R.id.mytravel_map_btn).performClick();
		MyTravelMapFragment map = AppRun.next(editor, MyTravelMapFragment.class);
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> markers = new ArrayList<String>();
		// Each marker becomes title, snippet (the address) and the icon's resource entry name,
		// which carries the day and the kind: att for both scenic places, food for the shop.
		for (Marker marker : googleMap.getMarkers()) {
			markers.add(marker.getTitle() + " " + marker.getSnippet() + " "
					+ map.getResources().getResourceEntryName(marker.getIcon().getResourceId()));
		}
		// Only the three scheduled places have markers, in schedule order.
		assertEquals(Arrays.asList("七星潭 花蓮縣新城鄉中正路38號 icon_map_day01_att",
				"鯉魚潭 花蓮縣壽豐鄉民權路334號 icon_map_day02_att",
				"公正包子店 花蓮縣花蓮市中山路157號 icon_map_day02_food"), markers);
	}

	/** Location at 七星潭, favourites 七星潭 and 鯉魚潭 (scenic) and 公正包子店 (shop, food), the trips screen. */
	private void openTrips() {
		AppRun.setLocation(24.0285, 121.6280);
		main = AppRun.main();
		// Each pair is a unit id and a type: "0" for the two scenic places and "1" for the shop,
		// the same values the saved unit_type column holds.
		String[][] favorites = { { "1", "0" }, { "12", "1" }, { "9", "0" } };
		for (String[] favorite : favorites) {
			ContentValues values = new ContentValues();
			values.put("id", favorite[0]);
			values.put("type", favorite[1]);
			AppRun.db().insert("Favorites", null, values);
		}
		// Menu row 10 puts MyTravelFragment into content_frame.
		AppRun.clickMenu(main, 10);
		trips = (MyTravelFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The add button, a title and the day count at position dayPosition of travel_day, save. */
	private void addTrip(String title, int dayPosition) {
		// The add button sits in the action bar's custom view, not in the fragment's layout.
		main.getSupportActionBar().getCustomView().findViewById(R.id.mytravel_add_btn).performClick();
		AppRun.settle(50);
		Dialog dialog = AppRun.dialog();
		((EditText) dialog.findViewById(R.id.mytravel_title_text)).setText(title);
		((Spinner) dialog.findViewById(R.id.mytravel_spinner)).setSelection(dayPosition);
		// Lets the spinner's selection be handled before save reads it.
		AppRun.settle(50);
		dialog.findViewById(R.id.mytravel_save_btn).performClick();
		AppRun.settle(50);
	}

	/** Clicks the first trip row and waits for the editor's list. */
	private DSLVFragment openTrip() {
		ListView list = trips.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The editor's rows appear after it starts, so the wait blocks until at least one row
		// exists; editor is final so the lambda can read it.
		final DSLVFragment editor = AppRun.next(main, DSLVFragment.class);
		AppRun.waitUntil(() -> editor.getListView().getChildCount() > 0);
		return editor;
	}

	/** Back from the editor to the trips screen, with the editor's result. */
	private void leave(Activity editor) {
		// Up from the editor, then main is handed the result code the editor set, through
		// receiveResult.
		shadowOf(editor).clickMenuItem(android.R.id.home);
		shadowOf(main).receiveResult(new Intent(main, DSLVFragment.class), shadowOf(editor).getResultCode(), null);
		AppRun.settle(50);
	}

	/** Long press on row from's handle, then release over row to. */
	private static void drag(ListView list, int from, int to) {
		// Touches the row's horizontal middle. Example: a row with top 100 and height 60 gives y =
		// 130. toY uses the target's position before the drag starts.
		View row = list.getChildAt(from);
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		View target = list.getChildAt(to);
		float toY = target.getTop() + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The MOVE comes 50 ms after the long-press timeout, so the press counts as long and the
		// list picks the row up; the UP 100 ms later drops it at toY.
		long held = down + ViewConfiguration.getLongPressTimeout() + 50;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, held, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, held + 100, MotionEvent.ACTION_UP, x, toY, 0));
		AppRun.settle(50);
	}

	private static void punch(ListView list, int position) {
		list.getChildAt(position).findViewById(R.id.mytravel_edit_punch_btn).performClick();
	}

	private static boolean punched(ListView list, int position) {
		ImageButton button = (ImageButton) list.getChildAt(position).findViewById(R.id.mytravel_edit_punch_btn);
		// Two getDrawable calls return different objects, so the test compares their constant
		// states, which match when both come from btn_has_punch.
		return button.getDrawable().getConstantState()
				.equals(list.getResources().getDrawable(R.drawable.btn_has_punch).getConstantState());
	}

	/** What each row shows (also below the screen): a header's text or a place's name. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// getView(i, null, list) builds each row fresh from the adapter, so rows below the screen
		// are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row is a header when its day header view is visible; otherwise the place title is
			// read.
			boolean header = row.findViewById(R.id.mytravel_edit_day_header).getVisibility() == View.VISIBLE;
			names.add(text(row, header ? R.id.mytravel_edit_day_header : R.id.mytravel_edit_title_view));
		}
		return names;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private long count(String sql) {
		Cursor cursor = AppRun.db().rawQuery(sql, null);
		// Meant for single-value queries such as COUNT or MAX; only the first column of the first
		// row is read.
		cursor.moveToFirst();
		long value = cursor.getLong(0);
		cursor.close();
		return value;
	}
}

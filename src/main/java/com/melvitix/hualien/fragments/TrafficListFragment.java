/*
 * Lists traffic entries of one type read from the bundled database Hualien.db, each row showing a
 * label and a dial button. onCreate reads the listId and listTitle extras, sets the action bar
 * title, loads the language string, then calls initListResult. That method selects the Traffic
 * rows whose type equals listId, copies three columns of each into a TrafficModel in the shared
 * result list, and installs a TrafficAdapter only if any rows came back. The adapter reads result
 * directly and picks the Chinese or English label from lang.
 */
package com.melvitix.hualien.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrafficListFragment extends SherlockListActivity {

	private TrafficListFragment context = this;
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	/**
	 * Filled by initListResult and read by TrafficAdapter; it is never cleared, so each call to
	 * initListResult appends to what is already there.
	 */
	private ArrayList<TrafficModel> result = new ArrayList<TrafficModel>();
	private TrafficAdapter adapter = null;
	private String listId = null;
	private String listTitle = null;
	/**
	 * Set from a string resource, so it depends on the device's locale resources; getView compares
	 * it with "zh-tw".
	 */
	private String lang = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use to show navigation bar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		ImageView icon = (ImageView)findViewById(android.R.id.home);
		icon.setPadding(40, 0, 0, 0);

		// read the list parameters passed by the caller
		listId = getIntent().getStringExtra("listId");
		listTitle = getIntent().getStringExtra("listTitle");
		// Setup Navigation bar
		TextView txt = ((TextView) findViewById(R.id.nav_bar_title));
		txt.setText(listTitle);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		setContentView(R.layout.list_view);

		// Assigned before initListResult installs the adapter, so getView never sees lang as null.
		lang = getResources().getString(R.string.language);
		initListResult(listId);
	}

	/**
	 * Handles the callback when the user selects an item in the action bar.
	 *
	 * @param item The menu item selected in the action bar.
	 * @return Returns false to allow normal menu processing to proceed, true to
	 *         consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public void initListResult(String id ){

		// The manager is initialised with the application context before getManager is called.
		AssetsDatabaseManager.initManager(getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");

		String sql = "SELECT * FROM Traffic WHERE type = ?";

		// The id is bound to the ? placeholder, so it is never spliced into the SQL text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		final int rows_num = cursor.getCount();

		// With zero rows the loop is skipped and result gets nothing from this call.
		if(rows_num != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				TrafficModel model = new TrafficModel();
				// Columns are read by position from SELECT *, so column 0 is skipped and 1, 2 and
				// 3 must be the title, the phone and the English name in the table's column order.
				model.title = cursor.getString(1);
				model.tel = cursor.getString(2);
				model.eng = cursor.getString(3);
				result.add(model);
				cursor.moveToNext();
			}
		}

		// When result is empty no adapter is set, and the list stays without one.
		if(this.result.size() != 0 ){
			adapter = new TrafficAdapter(context, result);
			setListAdapter(adapter);
		}
		// Every row has already been copied into TrafficModel objects, so the cursor and the
		// database can be closed before any row is drawn.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
	}


	public class TrafficModel implements Serializable{
		public String title;
		public String tel;
		public String eng;
	}

	public class TrafficAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public TrafficAdapter(Context ct, List<TrafficModel> list) {
			mInflater = LayoutInflater.from(ct);
		}

		@Override
		public int getCount() {
			// getCount and getItem read the enclosing activity's result list.
			return result.size();
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;

			// Only when there is no recycled row is a new one inflated; its title and button are
			// kept in a ViewTag so later reuse skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.traffic_list_item, null);
				viewTag = new ViewTag(
						(TextView) convertView.findViewById(R.id.traffic_cell_title),
						(ImageButton) convertView.findViewById(R.id.traffic_cell_btn));
				convertView.setTag(viewTag);
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}

			final TrafficModel appInfo = result.get(position);
			// Any lang value other than exactly "zh-tw" shows the English name.
			if(lang.equals("zh-tw")) {
				viewTag.title.setText(appInfo.title.trim());
			}else {
				viewTag.title.setText(appInfo.eng.trim());
			}

			// The listener is set again on every call because a recycled row may now show a
			// different entry; it captures that entry as appInfo.
			viewTag.telBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v){
					// Dashes are stripped, so "12-34" becomes "1234"; if Utils.isPhoneNumberValid
					// rejects the result, the tap does nothing.
					String phoneNum = appInfo.tel.replace("-","");
					if(Utils.isPhoneNumberValid(phoneNum))
						Utils.CallPhone(v.getContext(), phoneNum);
				}
			});

			return convertView;
		}

		/**
		 * Holds the two child views of one row so they can be reused together with the recycled
		 * row.
		 */
		class ViewTag{
			TextView title;
			ImageButton telBtn;

			public ViewTag(TextView title, ImageButton telBtn){
				this.title = title;
				this.telBtn = telBtn;
			}
		}
	}
}

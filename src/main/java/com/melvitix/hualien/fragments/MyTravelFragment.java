/*
 * Shows the user's saved trips from the "Hualien.db" SQLite database in a list, and lets the user
 * add a trip through a dialog and delete one after a confirmation. onCreate sets up the action bar
 * and the add dialog, then reads the Favorites count and every Travel row into the shared list
 * that the inner adapter renders. For each row, the adapter queries TravelSchedul joined with
 * Scenic and Shop to compute the percentage of schedule entries marked as arrived. Each piece of
 * database work opens the database through AssetsDatabaseManager and closes it afterwards,
 * reassigning the shared dbManager and db fields, so setFavoritesCount and initResult need db to
 * be opened first.
 */
package com.melvitix.hualien.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyTravelFragment extends SherlockListFragment {
	/**
	 * Request code passed to startActivityForResult in onListItemClick and matched in
	 * onActivityResult to refresh the list.
	 */
	private final static int UPDATE = 1;
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	private MyTravelFragment context = this;
	private MyTravelAdapter adapter = null;
	/**
	 * Backing data for the adapter, newest first: initResult appends rows in id-descending order,
	 * and the save button inserts at index 0 to keep the newest trip on top.
	 */
	private List<MyTravelModel> list = new ArrayList<MyTravelModel>();
	/**
	 * Reused buffer returned by getTravelSchedulResult; it is cleared on each call, so a list a
	 * caller holds gets its contents replaced by the next call.
	 */
	private List<MySchedulModel> schedulList = new ArrayList<MySchedulModel>();
	
	private TextView countView;
	/**
	 * Filled by setFavoritesCount in onCreate and shown in onCreateView, which runs after
	 * onCreate.
	 */
	private int favoritesCount;
	/**
	 * Text of the spinner item last selected; it is saved as the trip's day column and later
	 * parsed as an integer by getView.
	 */
	private String selectDay;
	
	public MyTravelFragment() {
		// A retained fragment is not recreated on configuration changes, so onCreate, which
		// appends database rows to list, does not run again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mytravel_list, container, false);
		
		countView = (TextView) v.findViewById(R.id.mytravel_count_view);
		// The count is followed directly by the resource text, e.g. 5 favorites gives "5" plus the
		// favoritesCount string.
		countView.setText(String.format("%s%s", favoritesCount, getResources().getString(R.string.favoritesCount)));
		return v;
	}
	
	// Called when the activity is first created.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//-- 設定標題列自訂義view
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.mytravel_action_bar);
		// 如果要顯示自定義的ActionBar時，就要設為這
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		//-- 設定標題名稱
		TextView txt = (TextView) actionBar.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_trip);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		// The add dialog is built once and reused: the add button resets and shows it, and the
		// save button only hides it.
		final Dialog dialog = new Dialog(getSherlockActivity(), R.style.MyDialog);
		dialog.setContentView(R.layout.mytravel_add_dialog);
		
		final TextView travelTitle = (TextView) dialog.findViewById(R.id.mytravel_title_text);
		
		// 顯示天數下拉式選單
		final Spinner spinner = (Spinner) dialog.findViewById(R.id.mytravel_spinner);	
		SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(getSherlockActivity(), R.array.travel_day, R.layout.my_spinner_item);
		spinner.setAdapter(mSpinnerAdapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectDay = parent.getSelectedItem().toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// 行程儲存按鈕 
		ImageButton saveBtn = (ImageButton) dialog.findViewById(R.id.mytravel_save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save handler reopens the database because the connection from onCreate was
				// closed at the end of onCreate.
				AssetsDatabaseManager.initManager(getActivity().getApplicationContext());
				dbManager = AssetsDatabaseManager.getManager();
				db = dbManager.getDatabase("Hualien.db");
				
				// 取得目前日期
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				String nowDate = formatter.format(new Date());
				ContentValues insertValues = new ContentValues();
				insertValues.put("title", travelTitle.getText().toString());
				insertValues.put("day", selectDay);
				insertValues.put("date", nowDate);
				// New trips get import_id 0 and leave area, season, traffic, budget, activity and
				// note unset.
				insertValues.put("import_id", 0);
				
				// The returned row id, or -1 if SQLiteDatabase fails the insert, becomes the
				// model's id, which the delete button later uses in its WHERE clauses.
				long rowId = db.insert("Travel", null, insertValues);
				dbManager.closeDatabase("Hualien.db");
				
				MyTravelModel mdl = new MyTravelModel();
				mdl.id = rowId;
				mdl.title = travelTitle.getText().toString();
				mdl.day = selectDay;
				mdl.date = nowDate;
				mdl.import_id = 0;
				
				list.add(0, mdl);
				adapter.notifyDataSetChanged();
				
				dialog.hide();
			}
		});

		// 行程新增按鈕
		ImageButton addBtn = (ImageButton) actionBar.getCustomView().findViewById(R.id.mytravel_add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the dialog to the first day option and a default title before each show,
				// so values from the previous add do not carry over.
				spinner.setSelection(0);
				travelTitle.setText(getResources().getString(R.string.add_travel_title));
				dialog.show();
			}
		});
		
		/**
		 * ============================================
		 * === 資料庫顯示在List View
		 * ============================================
		 */
		AssetsDatabaseManager.initManager(getActivity().getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		
		// 取得景點及餐廳收藏數
		setFavoritesCount();
		initResult();
		dbManager.closeDatabase("Hualien.db");
		adapter = new MyTravelAdapter(getActivity());
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// 行程詳細列表顯示畫面
		Intent intent = new Intent(getActivity(), DSLVFragment.class);
		MyTravelModel mdl = (MyTravelModel) lv.getItemAtPosition(position);
		intent.putExtra("model", mdl);
		startActivityForResult(intent, UPDATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	    case UPDATE:
	    	// Only redraws from list as it stands; trip rows are not reloaded, but getView queries
	    	// the schedules again, so the progress percentages pick up changes.
	    	adapter.notifyDataSetChanged();
	        break;
	    }
	}
	
	
	/**
	 * ============================================
	 * === Internal method 
	 * ============================================
	 */
	
	/**
	 * 資料庫 - 取得收藏數 
	 */
	public void setFavoritesCount() {
		// COUNT(*) always yields exactly one row, so moveToFirst then getInt(0) reads the count,
		// which is 0 for an empty table.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Favorites", null);
		cursor.moveToFirst();

		favoritesCount = cursor.getInt(0);
		cursor.close();
	}
	
	/**
	 * 資料庫 - 取得行程 
	 */
	public void initResult() {
		// sort by id DESC 
		Cursor cursor = db.rawQuery("SELECT * FROM Travel ORDER BY id DESC", null);
		int rows_num = cursor.getCount();
		
		if (rows_num != 0) {
			cursor.moveToFirst();
			for (int i=0; i<rows_num; i++) {
				MyTravelModel mdl = new MyTravelModel();
				mdl.id = cursor.getInt(0);
				mdl.title = cursor.getString(1);
            	mdl.day = cursor.getString(2);
            	mdl.area = cursor.getString(3);
            	mdl.season = cursor.getString(4);
            	mdl.traffic = cursor.getString(5);
            	mdl.budget = cursor.getString(6);
            	mdl.activity = cursor.getString(7);
            	mdl.note = cursor.getString(8);
            	mdl.date = cursor.getString(9);
            	mdl.import_id = cursor.getInt(10);
            	
            	list.add(mdl);
				cursor.moveToNext();
			}
		} else {
        	// With no rows, list stays empty and a toast reports it instead.
        	Toast.makeText(getSherlockActivity(), R.string.error_empty_data, Toast.LENGTH_SHORT).show();
		}
		cursor.close();
	}
	
	/**
	 * 資料庫 - 取得各行程行程表內容 
	 */
	public List<MySchedulModel> getTravelSchedulResult(long item_id) {
	
		if (schedulList.size() != 0) schedulList.clear();
		
		// Opens its own connection and closes it before returning; getView calls this method, so
		// it runs once each time a row is bound.
		AssetsDatabaseManager.initManager(getActivity().getApplication());
		dbManager = AssetsDatabaseManager.getManager();
		db = dbManager.getDatabase("Hualien.db");
		Cursor cursor;
		int rows_num;
		
		// ------------------------------------------
		// 景點資料
		String sql1 = "SELECT * FROM TravelSchedul "
					+ "INNER JOIN Scenic ON "
					+ "(TravelSchedul.unit_id = Scenic.s_id) "
					+ "WHERE TravelSchedul.travel_id = ? AND TravelSchedul.unit_type='0'";
		
		// item_id is cast to int before it is turned into the query argument, so an id beyond int
		// range would wrap.
		cursor = db.rawQuery(sql1, new String[] {String.valueOf((int)item_id)});
		rows_num = cursor.getCount();
		
		if (rows_num != 0) {
			cursor.moveToFirst();
			for (int i=0; i<rows_num; i++) {
				MySchedulModel mdl = new MySchedulModel();
				// Indexes span the joined row, with TravelSchedul's columns followed by Scenic's,
				// so a column change in either table shifts every index after it.
				mdl.travel_id = cursor.getInt(0);
				mdl.arrival = cursor.getString(4);
				mdl.s_id = cursor.getInt(6);
    			mdl.s_name = cursor.getString(7);
    			mdl.s_intro = cursor.getString(8);
    			mdl.s_address = cursor.getString(10);
    			mdl.s_latitude = cursor.getString(13);
    			mdl.s_longitude = cursor.getString(14);
    			mdl.s_tn_img = cursor.getString(20);
    			// Scenic entries always get category "0", matching the unit_type '0' filter; Shop
    			// entries get a category from the mapping below.
    			mdl.s_category = "0";
    			mdl.s_distance = "";
    			mdl.s_header_cell = "0";
    			mdl.s_header_unscheduled = "0";
    			schedulList.add(mdl);
    			cursor.moveToNext();
			}
		}
		cursor.close();
		
		// ------------------------------------------
		// Shop
		String language = getResources().getString(R.string.language);
		String sql2 = "SELECT * FROM TravelSchedul "
					+ "INNER JOIN Shop ON "
					+ "(TravelSchedul.unit_id = Shop.s_id) "
					+ "WHERE TravelSchedul.travel_id = ? AND TravelSchedul.unit_type != '0' AND Shop.s_language = ?";

		// Only unit_type values other than '0' join Shop, and only the Shop row for the current
		// language resource matches, so a shop without a row in that language is left out.
		cursor = db.rawQuery(sql2, new String[] {String.valueOf((int)item_id), language});
		rows_num = cursor.getCount();
		
		if (rows_num != 0) {
			cursor.moveToFirst();
			for (int i=0; i<rows_num; i++) {
				MySchedulModel mdl = new MySchedulModel();
				mdl.travel_id = cursor.getInt(0);
				mdl.arrival = cursor.getString(4);
				mdl.s_id = cursor.getInt(6);
    			mdl.s_name = cursor.getString(7);
    	    	
    			// 照 [餐廳] - 1 2 3 4
    			// 照 [百貨商場] - 9 10 11
    			// 照 [飯店住宿] - 12
    			// 照 [其他] 5 6 7 8
    			String[] categoryItem = cursor.getString(8).split(",");
    			int unitType = 12;
    			for (int j=0; j<categoryItem.length; j++) {
    				int category = Integer.parseInt(categoryItem[j]);
    				if (category == 1 || category == 2 || category == 3 || category == 4) {
    					unitType = 1;
    					break;
    				} else if (category == 9 || category == 10 || category == 11) {
    					unitType = 10;
    					break;
    				} else if (category == 12) {
    					unitType = 12;
    					break;
    				} else if (category == 5 || category == 6 || category == 7 || category == 8) {
    					unitType = 99;
    					break;
    				}
    			}
    			mdl.s_category = String.valueOf(unitType);
    			mdl.s_intro = cursor.getString(9);
    			mdl.s_address = cursor.getString(11);
    			// The Shop indexes differ from the Scenic ones above because the Shop table's
    			// columns are laid out differently in the joined row.
    			mdl.s_latitude = cursor.getString(15);
    			mdl.s_longitude = cursor.getString(16);
    			mdl.s_tn_img = cursor.getString(18);
    			mdl.s_distance = "";
    			mdl.s_header_cell = "0";
    			mdl.s_header_unscheduled = "0";
    			schedulList.add(mdl);
    			cursor.moveToNext();
			}
		}
		cursor.close();
		
		dbManager.closeDatabase("Hualien.db");
		return schedulList;
	}
	
	/**
	 * 自訂 model - 行程 
	 */
	public static class MyTravelModel implements Serializable {
		public long id;
		public String title; 
    	public String day;
    	public String area;
    	public String season;
    	public String traffic;
    	public String budget;
    	public String activity;
    	public String note;
    	public String date;
    	public int import_id;
	}
	
	/**
	 * 自訂 model - Scheduler列表 
	 */
	public static class MySchedulModel implements Serializable {
		public long travel_id;
		public String arrival;
		public int s_id;
		public String s_name;
		public String s_category;
		public String s_intro; 
    	public String s_address;
    	public String s_latitude;
    	public String s_longitude;
    	public String s_tn_img;
    	public String s_distance;
    	public String s_header_cell;
    	public String s_header_unscheduled;
    	public String day;
	}
	
	public class MyTravelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private MyTravelAdapter adapter = this;
		
		/**
		 * Uses the fragment's list directly, so anything that changes list must be followed by
		 * notifyDataSetChanged.
		 */
		public MyTravelAdapter(Context ct) {
			mInflater = LayoutInflater.from(ct);
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			
			// Inflates and caches the subviews only for a fresh row; recycled rows reuse the
			// ViewTag stored on the view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mytravel_list_item, null);
				viewTag = new ViewTag(
						(TextView) convertView.findViewById(R.id.mytravel_rate_view),
						(TextView) convertView.findViewById(R.id.mytravel_title_view),
						(TextView) convertView.findViewById(R.id.mytravel_day_view),
						(TextView) convertView.findViewById(R.id.mytravel_date_view),
						(ImageButton) convertView.findViewById(R.id.mytravel_del_btn));
				convertView.setTag(viewTag);
				
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}
			
			final MyTravelModel appInfo = list.get(position);
			viewTag.title.setText(appInfo.title);
			
			// The date is hidden when the language resource is "en-us" and shown otherwise.
			if (convertView.getResources().getString(R.string.language).equals("en-us")) {
				viewTag.date.setVisibility(View.GONE);
			} else {
				viewTag.date.setText(appInfo.date);
			}
			
			// day must be a numeric string. For "3" the label is 3, the travel_day text, 2, then
			// the travel_night text; for "1" the night count is also shown as 1, not 0.
			int day = Integer.parseInt(appInfo.day);
			String dayAndNight = String.format("%s%s%s%s", 
					day, 
					getResources().getString(R.string.travel_day), 
					(day == 1) ? 1 : day - 1, 
					getResources().getString(R.string.travel_night));
			viewTag.day.setText(dayAndNight);
			
			// Scheduler
			List<MySchedulModel> result = getTravelSchedulResult(appInfo.id);
			
			// 設定進度百分比 - 景點都有參觀
			float schedulCount = result.size();
			float schedulArrival = 0;
			
			for (int i=0; i<schedulCount; i++) {
				MySchedulModel row = result.get(i);
				if (row.arrival.equals("1")) {
					schedulArrival++;
				}
			}
			
			// The zero check also covers a trip with no schedule entries, where 0/0 would give
			// NaN. Example: 3 of 4 entries arrived gives 3/4*100 = 75.0, shown as "75%".
			if (schedulArrival == 0) {
				viewTag.rate.setText("0%");
			} else {
				float rate = schedulArrival/schedulCount*100;
				viewTag.rate.setText(String.format("%s%s", (int)rate, "%"));
			}
			
			
			// The position is stored on the button and read back at delete time; because views are
			// recycled, it is rebound on every getView.
			viewTag.delBtn.setTag(position);
			viewTag.delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   
					builder.setTitle(getResources().getString(R.string.delete));   
					builder.setMessage(getResources().getString(R.string.travel_del_msg));  
					builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {       

							AssetsDatabaseManager.initManager(getActivity().getApplicationContext());
							dbManager = AssetsDatabaseManager.getManager();
							db = dbManager.getDatabase("Hualien.db");
							
				        	// Removes the trip and all of its schedule rows, matched by the model
				        	// id written into the where clause.
				        	db.delete("Travel", String.format("id=%s", appInfo.id), null);
				        	db.delete("TravelSchedul", String.format("travel_id=%s", appInfo.id), null);
				        	
				        	dbManager.closeDatabase("Hualien.db");
				        	
				        	// Integer.parseInt returns an int, so List.remove(int) removes by
				        	// index rather than searching for an object.
				        	list.remove(Integer.parseInt(v.getTag().toString()));
		            		adapter.notifyDataSetChanged();
						}
					});
					
					builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.show(); 
	            }
	        });
			
			return convertView;
		}
		
		/**
		 * Holds the row's subviews so that recycled rows skip the findViewById lookups.
		 */
		class ViewTag {

			TextView rate;
			TextView title;
			TextView day;	
			TextView date;
			ImageButton delBtn;
			
			
			public ViewTag(TextView rate, TextView title, TextView day, TextView date, ImageButton delBtn) {
				this.rate = rate;
				this.title = title;
				this.day = day;
				this.date = date;
				this.delBtn = delBtn;
			}

		}
		
	} // Adapter end
	
}

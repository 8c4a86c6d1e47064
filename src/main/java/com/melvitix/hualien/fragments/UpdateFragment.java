/*
 * Checks the server for a newer version of the local Hualien.db data and, if there is one,
 * downloads and rewrites the Scenic, Shop and Traffic tables. StartAsync fetches the server's
 * db_ver and compares it with the one row of the DBVer table. When the versions differ, or no row
 * exists yet, it either starts the update directly or asks the user first, depending on the
 * GlobalVariable noUpdate flag. The update runs as a chain: ScenicDataAsync, then ShopDataAsync,
 * then TrafficDataAsync, each started from the previous task's onPostExecute and sharing this
 * fragment's fields. The new version is recorded only when all three downloads produced data.
 */
package com.melvitix.hualien.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.melvitix.hualien.GlobalVariable;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.JsonDataConnection;
import com.melvitix.hualien.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFragment extends SherlockFragment {

	/**
	 * Reassigned by every task before it touches the database, because each task closes Hualien.db
	 * when it finishes.
	 */
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	
	private ProgressBar scenicProgressBar = null;
	private ProgressBar shopProgressBar = null;
	private ProgressBar trafficProgressBar = null;
	
	private TextView scenicText = null;
	private TextView shopText = null;
	private TextView trafficText = null;
	private TextView alertText = null;
	
	/**
	 * Set by getDBVerFromServer and read by StartAsync.onPostExecute to get the server's db_ver
	 * string.
	 */
	private JSONObject verJsonData = null;
	/**
	 * Each array is filled by its get...FromServer method in a background task and read again on
	 * the UI thread, so that task's onPostExecute can choose its finish or error text.
	 */
	private JSONArray scenicJsonData = null;
	private JSONArray shopJsonData = null;
	private JSONArray trafficJsonData = null;
	
	private String newVer = null;	// the version being downloaded, stored by TrafficDataAsync once its data is written
	private String oldVer = null;	// the version it replaces, null when DBVer has no row
	
	public UpdateFragment() {
		// A retained fragment is not destroyed when its activity is recreated, so these fields and
		// the running task chain keep the same instance across configuration changes.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.update, container, false);
		
		//===========================================================
		// APP bar Setting
		//===========================================================
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.my_custom_title_one_button);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		TextView txt = (TextView) actionBar.getCustomView()
				.findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_setting);
		txt.setTextColor( getResources().getColor(R.color.nav_title_color) );
		//===========================================================
		
		scenicProgressBar = (ProgressBar) view.findViewById(R.id.scenicProgressBar);
		shopProgressBar = (ProgressBar) view.findViewById(R.id.shopProgressBar);
		trafficProgressBar = (ProgressBar) view.findViewById(R.id.trafficProgressBar);
		
		scenicText = (TextView) view.findViewById(R.id.scenicTextView);
		shopText = (TextView) view.findViewById(R.id.shopTextView);
		trafficText = (TextView) view.findViewById(R.id.trafficTextView);
		alertText = (TextView) view.findViewById(R.id.alertTextView);
		
		// Without a connection, only the error dialog is shown and no task starts, so the progress
		// bars and texts keep their layout defaults.
		if( !Utils.checkInternet(getActivity()) ) {
			Utils.ShowErrorDialog(
					getActivity(), 
					getResources().getString(R.string.left_menu_setting), 
					getResources().getString(R.string.update_network_not_wifi));
		}
		else {
			// The String argument is never read by doInBackground; it only satisfies the execute
			// signature.
			new StartAsync().execute(new String[]{""});
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Runs on the StartAsync worker thread. A null reply or any exception leaves verJsonData as it
	 * was, which onPostExecute reads as "no version received".
	 */
	public void getDBVerFromServer()
	{
		try
		{
			//------------------------------------
			// 連結到SERVER的工具設定
			//------------------------------------
			JsonDataConnection jsonDataConnect = new JsonDataConnection(
					"http://data-server.example:8080/Mobile/GetDBVer",
					"Get", 
					null);
			//---------取得Json格式資料------------
			JSONObject json = jsonDataConnect.ActionJsonDataConnection();
			if( json != null )
			{
				verJsonData = json;
			}
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Expects a reply object whose "data" key holds the array of scenic records; a reply without
	 * that key throws and is swallowed here.
	 */
	public void getScenicDataFromServer()
	{
		try
		{
			//------------------------------------
			// 連結到SERVER的工具設定
			//------------------------------------
			JsonDataConnection jsonDataConnect = new JsonDataConnection(
					"http://data-server.example:8080/Mobile/GetUpdateScenicData",
					"Get", 
					null);
			//---------取得Json格式資料------------
			JSONObject json = jsonDataConnect.ActionJsonDataConnection();
			if( json != null )
			{
				scenicJsonData = json.getJSONArray("data");
			}
		}
		catch(Exception e) {
			// scenicJsonData stays null: ScenicDataAsync.onPostExecute shows update_scenic_error
		}
	}
	
	public void getShopDataFromServer()
	{
		try
		{
			//------------------------------------
			// 連結到SERVER的工具設定
			//------------------------------------
			JsonDataConnection jsonDataConnect = new JsonDataConnection(
					"http://data-server.example:8080/Mobile/GetUpdateShopData",
					"Get", 
					null);
			//---------取得Json格式資料------------
			JSONObject json = jsonDataConnect.ActionJsonDataConnection();
			if( json != null )
			{
				shopJsonData = json.getJSONArray("data");
			}
		}
		catch(Exception e) {
			// shopJsonData stays null: ShopDataAsync.onPostExecute shows update_shop_error
		}
	}
	
	public void getTrafficDataFromServer()
	{
		try
		{
			//------------------------------------
			// 連結到SERVER的工具設定
			//------------------------------------
			JsonDataConnection jsonDataConnect = new JsonDataConnection(
					"http://data-server.example:8080/Mobile/GetUpdateTrafficData",
					"Get", 
					null);
			//---------取得Json格式資料------------
			JSONObject json = jsonDataConnect.ActionJsonDataConnection();
			if( json != null )
			{
				trafficJsonData = json.getJSONArray("data");
			}
		}
		catch(Exception e) {
			// trafficJsonData stays null: TrafficDataAsync.onPostExecute shows update_traffic_error
		}
	}
	
	/**
	 * Called when DBVer already holds a different version. Keeping oldDBVer lets TrafficDataAsync
	 * update that row in place instead of adding a second one.
	 */
	public void startUpdateDBVer(String newDBVer, String oldDBVer) {
		
		newVer = newDBVer;
		oldVer = oldDBVer;
        
        alertText.setVisibility(View.VISIBLE);
		
		new ScenicDataAsync().execute(new String[]{""});
	}
	
	/**
	 * Called when DBVer is empty; a null oldVer makes TrafficDataAsync insert the first row.
	 */
	public void startInsertDBVer(String newDBVer) {
		
		newVer = newDBVer;
		oldVer = null;
		
		alertText.setVisibility(View.VISIBLE);
		
		new ScenicDataAsync().execute(new String[]{""});
	}
	
	/**
	 * First step of the update: fetches the version off the UI thread, then decides on the UI
	 * thread whether the table refresh should start.
	 */
	class StartAsync extends AsyncTask<String, String, String>
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			alertText.setText( getResources().getString(R.string.update_ready) );
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			getDBVerFromServer();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{	
			AssetsDatabaseManager.initManager( getSherlockActivity().getApplication() );		//在使用AssetsDatabase前，先Init 
			dbManager = AssetsDatabaseManager.getManager();										//取得DatabaseManager
			db = dbManager.getDatabase("Hualien.db");											//取得具有操作Database能力的db物件
			
			// Creating the table if it is missing means the SELECT below finds zero rows on a
			// first run rather than failing, and that case is handled as an insert.
			String createDBVer = "create table if not exists DBVer (db_ver TEXT);";				//建立DBVer的Table SQL指令
			db.execSQL(createDBVer);
			
			if( verJsonData == null )	// the version could not be fetched
				Utils.ShowErrorDialog(getActivity(), getResources().getString(R.string.timeout), getResources().getString(R.string.error_internet_is_offline));
			
			try {
				// no version received from the server: nothing to compare
				final String newDBVer = verJsonData != null ? verJsonData.getString("db_ver") : "";
				
				// An empty or whitespace-only version, including the "" used when nothing was
				// fetched, skips the whole comparison, so nothing is updated.
				if( newDBVer.trim().length() != 0 ) {
					String sql = "SELECT * FROM DBVer";
					Cursor cursor = db.rawQuery(sql, null);
					
					int rows_num = cursor.getCount();
					if(rows_num != 0) {  // 若資料庫內已有db_ver，則進行比對是否有較新版本的SQLite資料檔
						
						cursor.moveToFirst();
						// Only the first row is read, and column 0 is the table's only column,
						// db_ver.
						final String oldDBVer = cursor.getString(0);
						
						// The versions are compared as plain strings, not ordered. Any difference,
						// for example server "3" against local "2", or "2" against "3", counts as
						// a new version.
						if( !newDBVer.equals(oldDBVer) ) {
							
							AlertDialog.Builder dialog = new AlertDialog.Builder( getActivity() );
							dialog.setTitle( getResources().getString(R.string.left_menu_setting) );
							dialog.setMessage( getResources().getString(R.string.update_have_new_ver) );
							dialog.setPositiveButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
							    	startUpdateDBVer(newDBVer, oldDBVer);
								}
							});
							dialog.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							});
							
							GlobalVariable globalVariable = ((GlobalVariable)getActivity().getApplicationContext());
							
							// When noUpdate is true the user must press OK to start the update;
							// Cancel does nothing. Otherwise the download starts at once.
							if( globalVariable.noUpdate )
								dialog.show();
							else
								startUpdateDBVer(newDBVer, oldDBVer);
							
						}
						else {
							Toast toast = Toast.makeText( getActivity(), R.string.update_is_new_ver, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						
					}
					else {  // 若資料庫內無db_ver資料(進行Update為空白)
						AlertDialog.Builder dialog = new AlertDialog.Builder( getActivity() );
						dialog.setTitle( getResources().getString(R.string.left_menu_setting) );
						dialog.setMessage( getResources().getString(R.string.update_have_new_ver) );
						dialog.setPositiveButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								startInsertDBVer(newDBVer);
							}
						});
						dialog.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						});
						
						GlobalVariable globalVariable = ((GlobalVariable) getActivity().getApplicationContext());
						
						// Same rule as in the branch above, written the other way round: the
						// update starts without asking unless noUpdate is true.
						if(!globalVariable.noUpdate) {
							startInsertDBVer(newDBVer);
						}
						else {
							dialog.show();
						}
					}
					// The cursor is closed before the database is. Any OK press on a dialog comes
					// later, after closeDatabase, which is why each data task opens Hualien.db
					// again.
					cursor.close();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			dbManager.closeDatabase("Hualien.db");
		}
	}
	
	/**
	 * Second step: downloads the scenic records and replaces the Scenic table with them, reporting
	 * progress through scenicProgressBar.
	 */
	class ScenicDataAsync extends AsyncTask<String, String, String>
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			alertText.setText( getResources().getString(R.string.update_now_dont_exit) );
			scenicText.setText( getResources().getString(R.string.update_scenic_now) );
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			// Progress arrives as a decimal string from publishProgress, so it is parsed back to
			// an int here on the UI thread.
			scenicProgressBar.setProgress( Integer.parseInt(values[0]) );
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			getScenicDataFromServer();
			
			AssetsDatabaseManager.initManager( getSherlockActivity().getApplication() );		//在使用AssetsDatabase前，先Init 
			dbManager = AssetsDatabaseManager.getManager();										//取得DatabaseManager
			db = dbManager.getDatabase("Hualien.db");											//取得具有操作Database能力的db物件
			
			if(scenicJsonData != null)
			{
				// A null or empty array leaves the existing Scenic rows untouched instead of
				// emptying the table.
				if(scenicJsonData.length() != 0)
				{
					// All old rows are removed before the inserts, so afterwards the table holds
					// only the server's records.
					db.execSQL("delete from Scenic;");
					for (int j = 0; j < scenicJsonData.length(); j++)
					{
						// Progress is the share of records started, using integer division. With 4
						// records the bar shows 0, 25, 50 and 75; onPostExecute then sets it to
						// 100.
						publishProgress( String.valueOf( ( j*100 ) / scenicJsonData.length() ) );	// 更新進度條
						
						// A JSONException, such as a missing key, skips only that record. The
						// insert comes after all the puts, so a partly read record never becomes a
						// row.
						try
						{
							JSONObject dataObject = scenicJsonData.getJSONObject(j);
							ContentValues insertValues = new ContentValues();
							insertValues.put("s_id", dataObject.getString("id"));
							insertValues.put("s_name", dataObject.getString("name"));
							insertValues.put("s_intro", dataObject.getString("intro"));
							insertValues.put("s_open_time", dataObject.getString("opentime"));
							insertValues.put("s_address", dataObject.getString("address"));
							insertValues.put("s_tel", dataObject.getString("tel"));
							insertValues.put("s_website", dataObject.getString("website"));
							insertValues.put("s_latitude", dataObject.getString("latitude"));
							insertValues.put("s_longitude", dataObject.getString("longitude"));
							insertValues.put("s_traffic", dataObject.getString("traffic"));
							insertValues.put("s_ticket", dataObject.getString("ticket"));
							insertValues.put("s_language", dataObject.getString("language"));
							insertValues.put("s_area_name", dataObject.getString("area_name"));
							insertValues.put("s_tn_img", dataObject.getString("tn_img"));
							insertValues.put("s_image1", dataObject.getString("image1"));
							insertValues.put("s_image2", dataObject.getString("image2"));
							insertValues.put("s_image3", dataObject.getString("image3"));
							insertValues.put("s_recomd", dataObject.getString("recomd"));
							insertValues.put("s_listimg_id", dataObject.getString("listimg_id"));
							insertValues.put("s_town", dataObject.getString("town"));
							db.insert("Scenic", null, insertValues);					//---------更新資料至Scenic資料表---------
						}
						catch (JSONException e)
						{
						}
					}
				}
			}
			
			dbManager.closeDatabase("Hualien.db");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Set to 100 here because the loop's last reported value is always below 100, and also
			// so a skipped or failed download still shows a full bar.
			scenicProgressBar.setProgress(100);
			// The text depends only on whether the array was received, not on how many rows were
			// inserted.
			scenicText.setText( getResources().getString(scenicJsonData != null ? R.string.update_scenic_finish : R.string.update_scenic_error) );
			
			// Starting the next task only from here keeps the three table writes one after
			// another. The chain goes on even when this download failed.
			new ShopDataAsync().execute(new String[]{""});
		}
	}
	
	/**
	 * Third step: same pattern as ScenicDataAsync, for the Shop table and its own set of columns.
	 */
	class ShopDataAsync extends AsyncTask<String, String, String>
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			shopText.setText( getResources().getString(R.string.update_shop_now) );
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			shopProgressBar.setProgress( Integer.parseInt(values[0]) );
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			getShopDataFromServer();
			
			AssetsDatabaseManager.initManager( getSherlockActivity().getApplication() );		//在使用AssetsDatabase前，先Init 
			dbManager = AssetsDatabaseManager.getManager();										//取得DatabaseManager
			db = dbManager.getDatabase("Hualien.db");											//取得具有操作Database能力的db物件
			
			// A null or empty array keeps the old Shop rows.
			if(shopJsonData != null)
			{
				if(shopJsonData.length() != 0)
				{
					// Old rows are deleted first so that only the downloaded records remain.
					db.execSQL("delete from Shop;");
					for (int j = 0; j < shopJsonData.length(); j++)
					{
						// Same integer progress as the scenic step. For example, 3 records give 0,
						// 33 and 66 before onPostExecute sets 100.
						publishProgress( String.valueOf( ( j*100 ) / shopJsonData.length() ) );	// 更新進度條
						
						try
						{
							// A record missing any of these keys throws before the insert and is
							// skipped; the loop goes on with the next one.
							JSONObject dataObject = shopJsonData.getJSONObject(j);
							ContentValues insertValues = new ContentValues();
							insertValues.put("s_id", dataObject.getString("id"));
							insertValues.put("s_name", dataObject.getString("name"));
							insertValues.put("s_category", dataObject.getString("category"));
							insertValues.put("s_intro", dataObject.getString("intro"));
							insertValues.put("s_town", dataObject.getString("town"));
							insertValues.put("s_address", dataObject.getString("address"));
							insertValues.put("s_tel", dataObject.getString("tel"));
							insertValues.put("s_fax", dataObject.getString("fax"));
							insertValues.put("s_open_time", dataObject.getString("opentime"));
							insertValues.put("s_latitude", dataObject.getString("latitude"));
							insertValues.put("s_longitude", dataObject.getString("longitude"));
							insertValues.put("s_language", dataObject.getString("language"));
							insertValues.put("s_tn_img", dataObject.getString("tn_img"));
							insertValues.put("s_image1", dataObject.getString("image1"));
							insertValues.put("s_image2", dataObject.getString("image2"));
							insertValues.put("s_image3", dataObject.getString("image3"));
							insertValues.put("s_zipcode", dataObject.getString("zipcode"));
							db.insert("Shop", null, insertValues);						//---------更新資料至Shop資料表---------
						}
						catch (JSONException e)
						{
						}
					}
				}
			}
			
			dbManager.closeDatabase("Hualien.db");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			shopProgressBar.setProgress(100);
			shopText.setText( getResources().getString(shopJsonData != null ? R.string.update_shop_finish : R.string.update_shop_error) );
			
			// Starts the last step whether or not the shop download succeeded.
			new TrafficDataAsync().execute(new String[]{""});
		}
	}
	
	/**
	 * Last step: refreshes the Traffic table, then records the new version when every download
	 * produced data.
	 */
	class TrafficDataAsync extends AsyncTask<String, String, String>
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			trafficText.setText( getResources().getString(R.string.update_traffic_now) );
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			trafficProgressBar.setProgress( Integer.parseInt(values[0]) );
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			getTrafficDataFromServer();
			
			AssetsDatabaseManager.initManager( getSherlockActivity().getApplication() );		//在使用AssetsDatabase前，先Init 
			dbManager = AssetsDatabaseManager.getManager();										//取得DatabaseManager
			db = dbManager.getDatabase("Hualien.db");											//取得具有操作Database能力的db物件
			
			// A null or empty traffic array leaves the Traffic table as it was.
			if(trafficJsonData != null)
			{
				if(trafficJsonData.length() != 0)
				{
					db.execSQL("delete from Traffic;");
					// Same replace-then-insert pattern as the other tables. Here the progress is
					// computed per record, for example 5 records give 0, 20, 40, 60 and 80.
					for (int j = 0; j < trafficJsonData.length(); j++)
					{
						publishProgress( String.valueOf( ( j*100 ) / trafficJsonData.length() ) );	// 更新進度條
						
						try
						{
							// Unlike the other tables, the Traffic columns use the JSON key names
							// unchanged.
							JSONObject dataObject = trafficJsonData.getJSONObject(j);
							ContentValues insertValues = new ContentValues();
							insertValues.put("type", dataObject.getString("type"));
							insertValues.put("title", dataObject.getString("title"));
							insertValues.put("tel", dataObject.getString("tel"));
							insertValues.put("eng", dataObject.getString("eng"));
							db.insert("Traffic", null, insertValues);					//---------更新資料至Traffic資料表---------
						}
						catch (JSONException e)
						{
						}
					}
				}
			}
			
			if(scenicJsonData != null && shopJsonData != null && trafficJsonData != null)	// 三項資料都已寫入，才記下新的db_ver
			{
				ContentValues values = new ContentValues();
				values.put("db_ver", newVer);
				// oldVer picks the write. A known old value updates that row through the db_ver =
				// ? match; null inserts the first row, so DBVer still has one row either way. A
				// non-null but empty array also passes the check above, so the version can be
				// recorded without that table being rewritten.
				if(oldVer != null)
					db.update("DBVer", values, "db_ver = ?", new String[]{oldVer});
				else
					db.insert("DBVer", null, values);
			}
			
			dbManager.closeDatabase("Hualien.db");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Ends the chain on the UI thread. Whatever the outcome, noUpdate is then cleared, so
			// later runs that find a newer version start updating without the confirmation dialog.
			trafficProgressBar.setProgress(100);
			trafficText.setText( getResources().getString(trafficJsonData != null ? R.string.update_traffic_finish : R.string.update_traffic_error) );
			// The summary message appears only when all three arrays were received, the same
			// condition used for writing the new version.
			if(scenicJsonData != null && shopJsonData != null && trafficJsonData != null) {
				alertText.setTextColor( getResources().getColor(R.color.update_font_color) );
				alertText.setText(getResources().getString(R.string.update_all_finish));
			}
			else
				alertText.setVisibility(View.GONE);	// the rows above say which data failed
			
			((GlobalVariable)getActivity().getApplicationContext()).noUpdate = false;
		}
	}
}

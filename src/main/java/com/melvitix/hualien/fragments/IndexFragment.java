/*
 * Home screen that wires five image buttons to other fragments through MainActivity and, for the
 * "zh-tw" build with a network connection, starts a background task that fetches one announcement
 * JSON object from a server. When the task finishes, it opens Hualien.db through
 * AssetsDatabaseManager. It compares the server's db_ver with the stored DBVer row to offer a
 * database update, then compares the announcement id/date with the stored Annomsg row so each new
 * id/date pair is shown once. State is shared through msg_json_data, written on the worker thread
 * and read on the UI thread, and through the application-wide GlobalVariable.noUpdate flag, which
 * turns the version check off once set.
 */
package com.melvitix.hualien.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.melvitix.hualien.GlobalVariable;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.JsonDataConnection;
import com.melvitix.hualien.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends SherlockFragment{
	/**
	 * Holds this fragment so the anonymous click listeners further down can reach it through
	 * context.getActivity().
	 */
	private IndexFragment context = this;
	private AssetsDatabaseManager dbManager = null;
	private SQLiteDatabase db = null;
	/**
	 * Written by getMessageFromServer only when the server returns a non-null object; if it stays
	 * null, onPostExecute skips all database work and dialogs.
	 */
	private JSONObject msg_json_data = null;
	/**
	 * Stays null unless the zh-tw and network checks pass, which is why onDetach tests it before
	 * cancelling.
	 */
	private StartAsync async;
	
    public IndexFragment() {
        // A retained instance keeps msg_json_data and async across activity re-creation;
        // onCreateView still runs again and may start a second task.
        setRetainInstance(true);
    }
    
    @Override
	public void onDetach() {
    	// Cancelling keeps AsyncTask from calling onPostExecute, so no dialogs are built against
    	// an activity the fragment has left.
    	if(async != null){
    		async.cancel(true);
    	}
		super.onDetach();
	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index, container, false);
		
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		// The custom title view is installed first so the title TextView can be looked up inside
		// it on the next lines.
		actionBar.setCustomView(R.layout.my_custom_title_one_button);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		final TextView txt = (TextView)actionBar.getCustomView().findViewById(R.id.nav_bar_title);
		txt.setText(R.string.main_title);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
		//如果是中文版才去接收訊息或做更新
		if(getActivity().getResources().getString(R.string.language).equals("zh-tw"))
		{
			//只有網路通的時候才要檢查版本及是否有通知
			if(Utils.checkInternet(view.getContext()) == true)
			{
				// The string argument is ignored by doInBackground; the task reads its inputs from
				// fields.
				async = new StartAsync();
				async.execute("");
			}
			
			// The news button gets a listener only in the zh-tw branch; in other builds it has no
			// click handler.
			ImageButton btn02 = (ImageButton)view.findViewById(R.id.index_menu_01_btn);
			btn02.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Fragment newContent = new NewsFragment();;
					int titleId = R.string.left_menu_news;
					loadFragment(newContent, titleId);
				}
			});
		}
		else
		{
			GlobalVariable globalVariable = (GlobalVariable) context.getActivity().getApplicationContext();
    		// Marks the version check as off for the whole application, so onPostExecute skips the
    		// DBVer comparison.
    		globalVariable.noUpdate = true;
		}
		
		ImageButton btn03 = (ImageButton)view.findViewById(R.id.index_menu_02_btn);
		btn03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fragment newContent = new ScenicFragment();
				int titleId = R.string.left_menu_scenic;
				loadFragment(newContent, titleId);
			}
		});
		
		ImageButton btn04 = (ImageButton)view.findViewById(R.id.index_menu_03_btn);
		btn04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fragment newContent = new ShopFragment();
				int titleId = R.string.left_menu_shop;
				loadFragment(newContent, titleId);
			}
		});
		
		ImageButton btn05 = (ImageButton)view.findViewById(R.id.index_menu_04_btn);
		btn05.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fragment newContent = new TrafficMenuFragment();
				int titleId = R.string.left_menu_traffic;
				loadFragment(newContent, titleId);
			}
		});
		
		ImageButton btn06 = (ImageButton)view.findViewById(R.id.index_menu_05_btn);
		btn06.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fragment newContent = new PearlMenuFragment();;
				int titleId = R.string.left_menu_special;
				loadFragment(newContent, titleId);
			}
		});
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
     * Does nothing unless the host is MainActivity; a detached fragment has a null activity, and
     * instanceof on null is false, so nothing happens then either.
     */
    public void loadFragment(Fragment newContent, int titleId){
    	if (getActivity() instanceof MainActivity) {
        	MainActivity main = (MainActivity) getActivity();
        	main.titleId = titleId;
        	main.setTitleLayoutOneButton();
            main.switchContent(newContent);
        }
	}
	
	//取得伺服器公告訊息
	public void getMessageFromServer()
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("lang", getResources().getString(R.string.language)));
		
	    try{
			JsonDataConnection connection = new JsonDataConnection("http://announce.example:8080/Mobile/GetAnno","Get",nameValuePairs);
			JSONObject jsonObject = connection.ActionJsonDataConnection();
			if(jsonObject != null){
				msg_json_data = jsonObject;
			}
	    }catch(Exception e){}
	}
	
	/**
	 * Fetches the announcement off the UI thread, then does all database reads, writes and dialogs
	 * in onPostExecute on the UI thread.
	 */
	class StartAsync extends AsyncTask<String, String, String>
	{
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(String... params) {
			try{
	    		getMessageFromServer();
	    	}catch(Exception e){}
			// The result is unused; onPostExecute reads msg_json_data instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(msg_json_data != null)
			{
				//初始化資料庫
				AssetsDatabaseManager.initManager(getSherlockActivity().getApplication());
				dbManager = AssetsDatabaseManager.getManager();
				db = dbManager.getDatabase("Hualien.db");
				// Creating both tables if missing lets the SELECTs below run on a fresh database
				// and return zero rows instead of failing.
				db.execSQL("create table if not exists Annomsg (id TEXT,date TEXT);");
				db.execSQL("create table if not exists DBVer (db_ver TEXT);");
				
				GlobalVariable globalVariable = (GlobalVariable) getActivity().getApplicationContext();
	    		//如果沒有設定不更新則需要去確認目前版本與伺服器上資料庫是否需要進行更新
	    		if(globalVariable.noUpdate == false)
	    		{
	    			try {
	    				//取出新的資料庫版本
						final String newDBVer = msg_json_data.getString("db_ver");
						// A blank db_ver skips the version check; a missing db_ver key throws
						// JSONException, caught below, which also skips it while the announcement
						// check still runs in its own try block.
						if(newDBVer.trim().length() != 0)
	    				{
	    					//只要取出第一個就好，資料庫裡也只會存一筆
	    					String sql = "SELECT * FROM DBVer";
	    					Cursor cursor = db.rawQuery(sql,null);
	    					// Zero rows means no version is stored, and the else branch shows the
	    					// same update prompt.
	    					int rows_num = cursor.getCount();
	    	    			if(rows_num != 0) {
	    	    			    cursor.moveToFirst();
	    	    			    String oldDBVer = cursor.getString(0);
	    	    			    // Example: stored "3" and server "4" differ, so the dialog is
	    	    			    // shown; stored "4" and server "4" match, so nothing is shown.
	    	    			    if(!newDBVer.equals(oldDBVer)) { // 表示有新的資料庫更新
	    	    			    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    		        			builder.setTitle(getResources().getString(R.string.left_menu_setting));
	    		        			builder.setMessage(getResources().getString(R.string.update_have_new_ver));
	    		    	            // OK opens UpdateFragment with the "index" argument set to
	    		    	            // true through MainActivity, only when the host is
	    		    	            // MainActivity.
	    		    	            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    		    	                @Override
	    		    	                public void onClick(DialogInterface dialog, int whichButton) {
	    		    	                	if (getActivity() instanceof MainActivity) {
	    		    	    	        		MainActivity main = (MainActivity) getActivity();
	    		    	    	        		Fragment newContent = new UpdateFragment();
	    		    	    	        		Bundle args = new Bundle();
	    		    	    	                args.putBoolean("index", true);
	    		    	    	                newContent.setArguments(args);
	    		    	    	            	main.setTitleLayoutOneButton();
	    		    	    	                main.switchContent(newContent);
	    		    	    	        	}
	    		    	                }
	    		    	            });
	    		    	            // Cancel sets noUpdate, so later runs of this task skip the
	    		    	            // version check for as long as the application object lives.
	    		    	            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    		    	                @Override
	    		    	                public void onClick(DialogInterface dialog, int whichButton) {
	    		    	                	GlobalVariable globalVariable = (GlobalVariable) getActivity().getApplicationContext();
	    	    		    	    		globalVariable.noUpdate = true;
	    		    	                }
	    		    	            });
	    		    	            builder.show();
	    	    			    }
	    	    			}
	    	    			else { // 表示資料庫是空的
	    	    				// The same dialog as above, reached when DBVer has no row yet.
	    	    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	        			builder.setTitle(getResources().getString(R.string.left_menu_setting));
	    	        			builder.setMessage(getResources().getString(R.string.update_have_new_ver));
	    	    	            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    	    	                @Override
	    	    	                public void onClick(DialogInterface dialog, int whichButton) {
	    	    	                	if (getActivity() instanceof MainActivity) {
	    	    	    	        		MainActivity main = (MainActivity) getActivity();
	    	    	    	        		Fragment newContent = new UpdateFragment();
	    	    	    	        		Bundle args = new Bundle();
	    	    	    	                args.putBoolean("index", true);
	    	    	    	                newContent.setArguments(args);
	    	    	    	            	main.setTitleLayoutOneButton();
	    	    	    	                main.switchContent(newContent);
	    	    	    	        	}
	    	    	                }
	    	    	            });
	    	    	            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    	    	                @Override
	    	    	                public void onClick(DialogInterface dialog, int whichButton) {
	    	    	                	GlobalVariable globalVariable = (GlobalVariable) context.getActivity().getApplicationContext();
	    	    		    	    	globalVariable.noUpdate = true;
	    	    	                }
	    	    	            });
	    	    	            builder.show();
	    	    			}
	    	    			// The cursor is closed only when db_ver was non-blank, because it is
	    	    			// opened inside that block.
	    	    			cursor.close();
	    				}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}
				
				try {
					// All four keys must exist; if any is missing, getString throws JSONException
					// and the whole announcement step is skipped.
					final String newMsgId = msg_json_data.getString("id");
					final String newMsgDate = msg_json_data.getString("date");
					final String newMsgTitle = msg_json_data.getString("title");
					final String newMsgUrl = msg_json_data.getString("url");
					// A blank title means there is no announcement, so nothing is shown or stored.
					if(newMsgTitle.trim().length() != 0)
					{
						//檢查目前是否有資料存在
						String sql = "SELECT * FROM Annomsg";
        				Cursor cursor = db.rawQuery(sql,null);
        				if(cursor.getCount() != 0)
        				{
        					//只要取出第一個就好，資料庫裡也只會存一筆
        					cursor.moveToFirst();
        					String oldMsgId = cursor.getString(0);
        					String oldMsgDate = cursor.getString(1);
        					
        					//要檢查是否有訊息更新
        					if(!(newMsgId.equals(oldMsgId) && newMsgDate.equals(oldMsgDate)))
        					{
        						//是否有url屬性
        						if(newMsgUrl.trim().length() != 0)
		    				    {
		    					    Utils.ShowWithOpenUrlDialog(getActivity(),
		    							   getResources().getString(R.string.annomsg_title),
		    							   newMsgTitle,
		    							   newMsgUrl);
		    				    }
        						else
        						{
		    				    	Utils.ShowErrorDialog(getActivity(), 
		    				    			getResources().getString(R.string.annomsg_title),
		    				    			newMsgTitle);
        						}
		    				    //更新資料
		    					ContentValues values = new ContentValues();
		    					values.put("id", newMsgId);
		    					values.put("date", newMsgDate);
		    					String where = "id = ? AND date = ?";
		    					// Rewrites the matching old row instead of inserting, so the table
		    					// keeps a single row and the first row read above stays current.
		    					db.update("Annomsg", values, where, new String[]{oldMsgId, oldMsgDate});
        					}
        				}
        				else
        				{
        					//輸入資料
        					ContentValues insertValues = new ContentValues();
        					insertValues.put("id", newMsgId);
        					insertValues.put("date", newMsgDate);
        					// On the first announcement ever, the id/date pair is inserted before
        					// the dialog is shown, so it will not be shown again next time.
        					db.insert("Annomsg", null, insertValues);
        					
        					//是否有url屬性
        					if(newMsgUrl.trim().length() != 0)
	    				    {
	    					    Utils.ShowWithOpenUrlDialog(getActivity(),
	    							   getResources().getString(R.string.annomsg_title),
	    							   newMsgTitle,
	    							   newMsgUrl);
	    				    }
        					else
        					{
	    				    	Utils.ShowErrorDialog(getActivity(), 
	    				    			getResources().getString(R.string.annomsg_title),
	    				    			newMsgTitle);
        					}
        				}
        				cursor.close();
					}
				} catch (JSONException e) {
	    			e.printStackTrace();
	    		}
				
	    		// Reached after both try blocks, since each catches its own JSONException, so the
	    		// database is closed even when the JSON is incomplete.
	    		dbManager.closeDatabase("Hualien.db");
			}
		}
	}
}

/*
 * Lists trails from one of four categories, fetched as JSON from a remote service, with four tab
 * buttons choosing the category. onCreate wires the tabs and builds a cancellable progress dialog.
 * It then starts the first load for category "1", but only if a connectivity check passes. Each
 * load runs in a StartAsync task. Its background step fetches the text with
 * TrailModel.GetDataFromServer and parses it with ConvertToLists into the dataLists field. Its UI
 * step then shows an error or installs a new TrailAdapter. The task and the activity exchange data
 * only through shared fields, not through the task's result.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.melvitix.hualien.util.JsonDataConnection;
import com.melvitix.hualien.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelInfoTrailFragment extends SherlockListActivity {
	/**
	 * Self-reference for anonymous listeners and the inner task, where this would point at those
	 * objects instead.
	 */
	private TravelInfoTrailFragment context = this;
	
   /**
    * Written by the background task from the parsed response and read in onPostExecute, which
    * treats null as a failed load.
    */
   private ArrayList<TrailModel> dataLists = null;
   private TrailAdapter adapter = null;
   /**
    * The most recently started load. The dialog's cancel listener can cancel only this task.
    */
   private StartAsync async = null;
   private ProgressDialog dialog = null;   
   private String jsonStr = null;
   private String language = null;
   /**
    * Category code, "1" to "4", sent as the request's type parameter. It starts at "1" to match
    * the first tab, which is highlighted at startup.
    */
   private String trailType = "1";
   
   private ImageButton t01Tab = null;
   private ImageButton t02Tab = null;
   private ImageButton t03Tab = null;
   private ImageButton t04Tab = null;
   
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        
        // layout setting
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(this.getResources().getDrawable(R.drawable.btn_back));              
        
        final ImageView actionBarBack = (ImageView) findViewById(android.R.id.home);
        actionBarBack.setPadding(40, 0, 0, 0);
        
        final TextView txt = (TextView) findViewById(R.id.nav_bar_title);
        txt.setText(R.string.travel_info_btn_01);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));
       
        setContentView(R.layout.travel_info_trail_list);
        
        // default
        t01Tab = (ImageButton) findViewById(R.id.travel_info_list_tab1);
        // Tapping the tab that is already active does nothing. Otherwise the category changes, all
        // tabs revert to their plain icons, this tab gets its highlighted icon, and a new load
        // starts. The other three tabs repeat this with codes "2", "3" and "4".
        t01Tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!trailType.equals("1")) {
					trailType = "1";
					resetTabHover();
					t01Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn_ov01));
					async = new StartAsync();
					// doInBackground ignores this argument and reads the category from trailType
					// instead.
					async.execute("");
				}				
			}
        });
        t02Tab = (ImageButton) findViewById(R.id.travel_info_list_tab2);
        t02Tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!trailType.equals("2")) {
					trailType = "2";
					resetTabHover();
					t02Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn_ov02));
					async = new StartAsync();
					async.execute("");
				}		
			}
        });
        t03Tab = (ImageButton) findViewById(R.id.travel_info_list_tab3);
        t03Tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!trailType.equals("3")) {
					trailType = "3";
					resetTabHover();
					t03Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn_ov03));	
					async = new StartAsync();
					async.execute("");
				}		
			}
        });
        t04Tab = (ImageButton) findViewById(R.id.travel_info_list_tab4);
        t04Tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!trailType.equals("4")) {
					trailType = "4";
					resetTabHover();
					t04Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn_ov04));
					async = new StartAsync();
					async.execute("");
				}		
			}
        });
        // The first tab is highlighted directly because its listener would skip the work when
        // trailType is already "1".
        t01Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn_ov01));
        
       // getView compares this code with en-us to choose the English or the local trail name.
       language = getResources().getString(R.string.language);
        
		dialog = new ProgressDialog(context);
		dialog.setMessage(getString(R.string.loading));
		// Because the dialog is cancelable, dismissing it with the back key fires the listener
		// below, which cancels the task with interruption allowed.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if (async != null) {
					async.cancel(true);
				}
			}
		});
        
		// Only this first load is gated on the connectivity check. When offline, an error dialog
		// appears and no adapter is set.
		if (Utils.checkInternet(context)) {
			 async = new StartAsync();
			 async.execute("");
		} else {
			Utils.ShowErrorDialog(context, (String) getText(R.string.error_dialog_title), (String) getText(R.string.error_internet_is_offline));
		}
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			finish();
    			return true;
	           default:
	               return super.onOptionsItemSelected(item);
    	}        
 	}
    
    // 重置所有Tab按鈕之圖示為一般狀態
    public void resetTabHover() {	
        // Called just before a tab sets its own highlighted icon, so afterwards exactly one tab
        // looks selected.
        t01Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn01));
        t02Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn02));
        t03Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn03));
        t04Tab.setImageDrawable(getResources().getDrawable(R.drawable.infor_clss_btn04));		
	}
    
    /**
     * The result and progress types go unused: doInBackground returns null and publishes nothing.
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on a worker
     * thread.
     */
    class StartAsync extends AsyncTask<String, String, String> {    	
		@Override
		protected void onCancelled() {
			super.onCancelled();			
			// Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// the progress dialog is closed here.
			dialog.cancel();
		}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
				
		@Override
		protected String doInBackground(String... params) {
			// A null string means the request or its response failed, and parsing is then skipped.
			jsonStr = TrailModel.GetDataFromServer(trailType);
			
			if (jsonStr != null) {
				dataLists = TrailModel.ConvertToLists(jsonStr);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null list produces the timeout error. A non-null but empty list, for example from
			// a response whose Data array is empty, installs an empty adapter instead.
			if (dataLists == null) {
				Utils.ShowErrorDialog(context, 
						getResources().getString(R.string.timeout), 
						getResources().getString(R.string.error_internet_is_offline));				
			} else {
				adapter = new TrailAdapter(context, dataLists);
				// Every successful load builds a new adapter over the list it produced, replacing
				// the rows shown for the previous tab.
				setListAdapter(adapter);
			}			
			dialog.dismiss();
		}
	}
    
    /**
     * Binds TrailModel rows to list items, reusing recycled row views through a ViewTag stored as
     * each view's tag.
     */
    public class TrailAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<TrailModel> dataArray;
        
        public TrailAdapter(Context ct, ArrayList<TrailModel> list) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(ct);
            this.dataArray = list;
    	}
        
        /**
         * The number of items in the list is determined by the number of trails
         * in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return this.dataArray.size();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return dataArray.get(position);
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewTag viewTag;
        	
            // A ViewTag is used to store the status icon, trail name and description text.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.travel_info_trail_list_item, null);
                
                // Creates a ViewTag and binds it to the view. 
                viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.trail_status), (TextView) convertView
                        .findViewById(R.id.trail_name), (TextView) convertView.findViewById(R.id.trail_status_desc));
               
                convertView.setTag(viewTag);
            } else {
            	viewTag = (ViewTag) convertView.getTag();
            }
            
            TrailModel appInfo = dataArray.get(position);
            
            // Only status "0" shows the closed icon and text. Any other value, including an
            // unexpected one, is displayed as open.
            if (appInfo.status.equals("0")) {
            	viewTag.status.setImageResource(R.drawable.infor_close_icon01);
            	viewTag.statusDesc.setText(getResources().getString(R.string.trail_close));
            } else {
            	viewTag.status.setImageResource(R.drawable.infor_open_icon01);
            	viewTag.statusDesc.setText(getResources().getString(R.string.trail_open));
            }
            
            // Only an exact match with en-us shows trailEngName. Every other language code shows
            // trailName.
            if (language.equals("en-us")) {
            	viewTag.name.setText(appInfo.trailEngName);
            } else {
            	viewTag.name.setText(appInfo.trailName);
            }
            
            return convertView;
        }
        
        /**
         * Tag used to hold the view of a single item. 
         */
        class ViewTag {
        	ImageView status;
            TextView name;
            TextView statusDesc;
            
            public ViewTag(ImageView status, TextView name, TextView statusDesc) {
                this.status = status;
                this.name = name;
                this.statusDesc = statusDesc;
            }
        }
    }
    
	/**
	 * Data holder for one trail, with static helpers that fetch and parse the server response. Its
	 * fields are all strings copied from the JSON.
	 */
	public static class TrailModel implements Serializable {
		public String trailName; // 步道名稱
		public String trailEngName; // 步道英文名稱
		public String status; // 狀況(1:open 0:closed)
		public String startDate; // 開放開始日期
		public String endDate; // 開放結束日期
		public String rating; // 星等
		public String description; // 描述
		
		/**
		 * Returns the response re-serialized as a JSON string. Any exception during connection or
		 * reading, including a null response object, yields null, and the failure is only logged
		 * at debug level.
		 */
		public static String GetDataFromServer(String type) {
			String jsonStr = null;
						
			// request parameters
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("type", type)); // type 類別(1.觀光步道2.休閒步道3.自導式步道4.環教步道)
			
			try {
				JsonDataConnection connection = new JsonDataConnection("http://tour-hualien.hl.gov.tw:8080/Mobile/GetTarokoTrail", "Get", nameValuePairs);
			    JSONObject jsonObject = connection.ActionJsonDataConnection();				
				jsonStr = jsonObject.toString();					
			} catch (Exception e) {
				Log.d("CSII", "Get data from server error.");
			}
			
			return jsonStr;
		}
		
		/**
		 * Expects a top-level object holding a Data array of trail objects. A JSONException stops
		 * parsing and keeps the items converted so far. For example, if the second of three
		 * elements lacks Rating, a list containing only the first is returned. A list is returned
		 * rather than null.
		 */
		public static ArrayList<TrailModel> ConvertToLists(String json){
	        ArrayList<TrailModel> lists = new ArrayList<TrailModel>();
	        
	        try {
				JSONObject jsonObject = new JSONObject(json);
		        
		        if (jsonObject != null) {
		        	JSONArray jArray = jsonObject.getJSONArray("Data");

				    for (int i=0; i < jArray.length(); i++) {
				        JSONObject json_data = jArray.getJSONObject(i);
				        lists.add(ConverToObject(json_data));
				    }
		        }				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
	        
			return lists;
		}
		
		/**
		 * Every key is read with getString, so a missing key throws JSONException to
		 * ConvertToLists. Non-string values such as numbers come back in their string form.
		 */
		public static TrailModel ConverToObject(JSONObject object) throws JSONException{
			  TrailModel detail = new TrailModel();

			  detail.trailName = object.getString("TrailName");
			  detail.trailEngName = object.getString("TrailEngName");
			  detail.status = object.getString("Status");
			  detail.startDate = object.getString("StartDate");
			  detail.endDate = object.getString("EndDate");
			  detail.rating = object.getString("Rating");
			  detail.description = object.getString("Description");

			  return detail;
		}
	}
}

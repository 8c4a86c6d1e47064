/*
 * Shows a list of activities fetched from a server as JSON and opens a detail screen for the
 * tapped one. onCreateView sets the action bar title and builds a progress dialog. When Utils
 * reports a connection, it then starts a StartAsync task. The task calls
 * ActModel.GetDataFromServer and ActModel.ConvertToLists on a worker thread and stores the result
 * in the shared actLists field. onPostExecute then shows an error dialog, shows a toast for an
 * empty list, or binds an ActAdapter to the list. A row click passes that row's serialized
 * ActModel in an intent to ActContentFragment.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.JsonDataConnection;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Activity 列表頁
 *
 */
public class ActFragment extends SherlockListFragment {
	
	/**
	 * Written by the background task and read in onPostExecute; null until a fetch succeeds, and
	 * kept across configuration changes because the instance is retained.
	 */
	private ArrayList<ActModel> actLists = null;
	private ActAdapter adapter = null;
	/**
	 * The task started by the latest onCreateView; onDetach and the dialog's cancel listener
	 * cancel it.
	 */
	private StartAsync async = null;
	private ProgressDialog dialog = null;
	/**
	 * Raw JSON text from the last fetch, written on the worker thread; null when the request
	 * failed.
	 */
	private String jsonStr = null;
	private String language = null;
	/**
	 * Shared ImageLoader instance used for row thumbnails; its memory cache is cleared in
	 * onDetach.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
		
	
	/**
	 * Empty constructor, required
	 */
    public ActFragment() {
    	// The retained instance keeps actLists across configuration changes. onDetach stops the
    	// old fetch and closes its dialog; onCreateView runs again and starts a new fetch.
    	setRetainInstance(true);
    }
    
    @Override
	public void onDetach(){
		imageLoader.clearMemoryCache();
		if(async != null) {
			// cancel(true) also interrupts the worker thread; AsyncTask then calls onCancelled
			// instead of onPostExecute.
			async.cancel(true);
		}
		dialog.dismiss();
		super.onDetach();
	}
    
    /**
     * view產生時被呼叫 
     * call async thread to get data from server 
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.act_list_view, container, false);
    	
    	// 設定上方title文字
    	ActionBar actionBar = getSherlockActivity().getSupportActionBar();
    	// The title TextView is looked up inside this custom layout, so the layout must contain
    	// nav_bar_title.
    	actionBar.setCustomView(R.layout.my_custom_title_one_button);		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// get title id
		TextView txt = (TextView)actionBar.getCustomView().findViewById(R.id.nav_bar_title);
		// set title content
		txt.setText(R.string.left_menu_activity);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		
    	// 取得所顯示的語系	
    	language = getResources().getString(R.string.language);
    	
    	// A new dialog is built on every view creation; each task shows and dismisses the dialog of
    	// the view that started it.
    	dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(true);
		
		// Cancelling the dialog cancels the task, and onCancelled then dismisses the dialog.
		// This skips onPostExecute, so no adapter is set.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if(async != null) {
					async.cancel(true);
				}
			}
		});
		
		// 若外網連線OK, 則執行async call to get data from server
		if(Utils.checkInternet(getActivity())) {
			// A new task is created on each call because an AsyncTask can be executed only once;
			// doInBackground ignores the string argument.
			async = new StartAsync();
			async.execute("");	
		} else {
			// show error dialog, 外網連線失敗
			Utils.ShowErrorDialog(getActivity(), 
					  (String)getText(R.string.error_dialog_title), 
					  (String)getText(R.string.error_internet_is_offline));
		}
		
    	// The list is still empty here; it is filled when the task finishes and sets the adapter.
    	return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 當活動列表被點選時, 觸發此function
	 * 開啟活動內容頁
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The ActModel travels in the intent as a Serializable extra under the key "model".
		Intent intent  = new Intent(getActivity().getBaseContext(), ActContentFragment.class);
		// getItemAtPosition returns the adapter's getItem value, which is the ActModel at that
		// index.
		ActModel model = (ActModel) lv.getItemAtPosition(position);
		intent.putExtra("model", model);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Binds ActModel rows to act_list_item views, reusing recycled rows through a ViewTag holder.
	 * It keeps a reference to the list it is given rather than a copy.
	 */
	public class ActAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<ActModel> dataArray;
		
		public ActAdapter(Context ct, ArrayList<ActModel> list) {
			mInflater = LayoutInflater.from(ct);
			dataArray = list;
		}
		
		@Override
		public int getCount() {		
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.act_list_item, null);
				
				viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.act_imageView1), 
				   (TextView)  convertView.findViewById(R.id.act_title),
				   (TextView)  convertView.findViewById(R.id.act_date));
				
			} else {
				// A recycled view already carries the ViewTag stored by setTag at the end of an
				// earlier getView call.
				viewTag   = (ViewTag) convertView.getTag();
			}
			
			ActModel appInfo = dataArray.get(position);
			
			// The placeholder is set first so that a recycled row never shows the previous row's
			// picture while the new one loads, or when this item has none.
			viewTag.icon.setImageResource(R.drawable.none_img);
			// 若伺服器上有圖片, 則下圖片至imageView內
			if(appInfo.n_tn_img != "" && !appInfo.n_tn_img.equals("")) {
				// Without a connection, the row keeps the placeholder image.
				if(Utils.checkInternet(getSherlockActivity())) {					
					imageLoader.displayImage(appInfo.n_tn_img, viewTag.icon, new SimpleImageLoadingListener() {
				        @Override
				        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				            if (loadedImage != null) {
				                ImageView imageView = (ImageView) view;
				                // Fades the loaded bitmap in over 500 ms.
				                FadeInBitmapDisplayer.animate(imageView, 500);
				            }
				        }
				    });
				}
			}
			viewTag.title.setText(appInfo.n_title);
				
			// A time of "00:00" means no time is given. For example, date D with 09:00 and 17:00
			// shows "D  09:00 ~ 17:00", and with an end of 00:00 shows "D  09:00". A begin time of
			// 00:00 shows only D, whatever the end time is.
			if(!appInfo.n_begin_time.equals("00:00")) {
				String dateTime;
				if (appInfo.n_end_time.equals("00:00")) {
					dateTime = String.format("%s  %s", appInfo.n_begin_date, appInfo.n_begin_time);
				} else {
					dateTime = String.format("%s  %s ~ %s", appInfo.n_begin_date, appInfo.n_begin_time, appInfo.n_end_time);
				}				
				viewTag.date.setText(dateTime);
			} else {			
				viewTag.date.setText(appInfo.n_begin_date);
			}
			
			// New views need the tag for later reuse; for a recycled view, setting it again
			// changes nothing.
			convertView.setTag(viewTag);

			return convertView;
		}
		
		class ViewTag{
			ImageView icon;
			TextView title;
			TextView date;
			
			public ViewTag(ImageView icon, TextView title, TextView date){
				this.icon  = icon;
				this.title = title;
				this.date = date;
			}
		}
		
	}
	
	/**
	 * One activity record, with every field kept as the server's string. It is Serializable so it
	 * can travel in an Intent, and its static methods fetch and parse the list.
	 */
	public static class ActModel implements Serializable {
		public String n_id;
		public String n_title;
		public String n_text;
		public String n_begin_date;
		public String n_end_date;
		public String n_begin_time;
		public String n_end_time;
		public String n_url;
		public String n_url_title;
		public String n_activities;
		public String n_organ;
		public String n_location;
		public String n_tel;
		public String n_lat;
		public String n_long;
		public String n_create_date;
		public String n_tn_img;
		public String n_img;

		// 從Server下載資料, 並以string type回傳
		public static String GetDataFromServer(String language) {
			// Returns the whole response as JSON text, or null when any exception is thrown; the
			// error is only logged.
			String jsonStr = null; 	
			// 設定中/英文的語系ID值
			String lang = "0";
			// Only "en-us" maps to language id "2"; any other value sends "0".
			if(language.equals("en-us")) {
				lang = "2";				
			}	

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("lang", lang));

			try {
				// Passes "Get" and the single lang parameter to JsonDataConnection.
				JsonDataConnection con = new JsonDataConnection("http://api.example:8080/Mobile/GetAllActivity", "Get", nameValuePairs);
				JSONObject json_root = con.ActionJsonDataConnection();
				jsonStr = json_root.toString();

			} catch (Exception e) {
				Log.d("CSII", "Get data from server error.");
			}

			return jsonStr;
		}

		// 將string type 資料, 解析且轉換ArrayList object type
		public static ArrayList<ActModel> ConvertToLists(String json) {
			// Starts empty, so a "data" array with no entries yields an empty list rather than
			// null.
			ArrayList<ActModel> lists = new ArrayList<ActModel>();

			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					// getJSONArray throws when "data" is missing or is not an array, which sends
					// control to the catch.
					JSONArray jArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						// If any one record lacks a key, ConverToObject throws and the whole list
						// is discarded, not just that record.
						lists.add(ConverToObject(json_data));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// an answer that cannot be read is a failed fetch, not a shorter list
				lists = null;
			}

			return lists;
		}

		// 將JSONObject轉換成ActModel
		public static ActModel ConverToObject(JSONObject obj)
				throws JSONException {
			// Every key is read with getString, which throws JSONException when the key is absent.
			ActModel detail = new ActModel();

			detail.n_id = obj.getString("n_id");
			detail.n_title = obj.getString("n_title");
			detail.n_text  = obj.getString("n_text");
			detail.n_begin_date = obj.getString("n_begin_date");
			detail.n_end_date   = obj.getString("n_end_date");
			detail.n_begin_time = obj.getString("n_begin_time");
			detail.n_end_time   = obj.getString("n_end_time");
			detail.n_url 		= obj.getString("n_url");
			detail.n_url_title 	= obj.getString("n_url_title");
			detail.n_activities = obj.getString("n_activities");
			detail.n_organ 		= obj.getString("n_organ");
			detail.n_location   = obj.getString("n_location");
			detail.n_tel 	= obj.getString("n_tel");
			detail.n_lat 	= obj.getString("n_lat");
			detail.n_long   = obj.getString("n_long");
			detail.n_create_date = obj.getString("n_create_date");
			detail.n_tn_img = obj.getString("n_tn_img");
			detail.n_img 	= obj.getString("n_img");

			return detail;
		}	

	}
	
	// async task class
	class StartAsync extends AsyncTask<String, String, String> {
	    // the dialog of the view that started this task
	    private ProgressDialog dialog = ActFragment.this.dialog;

	    // on thread cancel
	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        // The task cannot reach onPostExecute after cancellation, so the dialog is closed here
	        // instead.
	        dialog.dismiss();          //關閉dialog
	    }
	    
	    // before doing background operations
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Runs on the main thread before doInBackground starts.
	        dialog.show();
	    }
	    
	    // on thread update
	    protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);		
		}
	    
	    // background process
		@Override
		protected String doInBackground(String... arg0) {
   
			// Runs on the worker thread and writes the fragment's jsonStr and actLists fields
			// directly; the language is read from resources again here.
			jsonStr = ActModel.GetDataFromServer(getResources().getString(R.string.language));
			// A null response skips parsing, so actLists keeps whatever value it had before.
			if(jsonStr != null) {
				actLists = ActModel.ConvertToLists(jsonStr);
			}
		
			// The result is unused; onPostExecute reads actLists instead.
			return null;
		}
	 
	    // on post execute background process
		@Override
		protected void onPostExecute(String result) {
					
			// actLists is null if the first fetch failed or an answer could not be read. After an
			// earlier success, a failed retry keeps the old list and no error is shown.
			if(actLists == null) {
				// show error dialog, 外網連線失敗
				Utils.ShowErrorDialog(getActivity(), 
						  getResources().getString(R.string.timeout), 
						  getResources().getString(R.string.error_internet_is_offline));
			} else if(actLists.size() == 0) {
				// An empty but readable answer only shows a toast, and the list gets no adapter.
				Toast.makeText(getActivity(),R.string.error_empty_data, Toast.LENGTH_SHORT).show();
			} else {					
				// place to fragment's view
				adapter=new ActAdapter(getActivity(), actLists);
				// setListAdapter replaces any earlier adapter, so a repeated fetch rebinds the
				// list to the newly parsed ActModel list.
				setListAdapter(adapter);			
			}
			// Dismisses the dialog captured when this task was created, whichever branch ran.
			dialog.dismiss();
		}
		
	}
}

/*
 * Shows a list of news items with a paged banner of ad images above it. When the view is created
 * and the network is reachable, two background tasks start: one fetches news JSON for the language
 * in the string resources, parses it into NewsModel records and installs a NewsAdapter, while the
 * other collects ad image URLs into adUrlList and fills the ViewPager, falling back to one bundled
 * image when none arrive. A shared ProgressDialog is shown while the news loads, and cancelling it
 * or detaching the fragment cancels both tasks. Tapping a row starts NewsContentFragment as an
 * activity, with the chosen NewsModel as a serializable extra.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.melvitix.hualien.MainActivity;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ADImageViewPagerAdapter;
import com.melvitix.hualien.adapter.ResourceImageViewPagerAdapter;
import com.melvitix.hualien.util.JsonDataConnection;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends SherlockListFragment {

	/**
	 * Lets the inner ad task reach getSherlockActivity through the fragment.
	 */
	private NewsFragment context = this;
	/**
	 * Stays null until a news payload parses, and onPostExecute treats null as a failed download.
	 */
	private ArrayList<NewsModel> newsLists = null;
	/**
	 * Written by getAdFromServer on the background thread and read by StartAdAsync.onPostExecute
	 * on the UI thread after it finishes.
	 */
	private ArrayList<String> adUrlList = new ArrayList<String>();
	private NewsAdapter adapter = null;
	private StartAsync async = null;
	private StartAdAsync ad_async = null;
	private ProgressDialog dialog = null;
	private String jsonStr = null;
	/**
	 * The news task reads the same resource again itself rather than using this field.
	 */
	private String language = null;
	private MainActivity main;
	/**
	 * Process-wide loader singleton whose memory cache is cleared in onDetach.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	// 新增廣告圖片
	private ViewPager imgPager;
	private CirclePageIndicator indicator;

	public NewsFragment() {
		// Retained across configuration changes; onDetach stops the running tasks and closes their
		// dialog, and the recreated view starts new ones.
		setRetainInstance(true);
	}

	/**
	 * Cancels both tasks with interruption and dismisses the dialog built in onCreateView, so no
	 * task result arrives after the fragment leaves its activity.
	 */
	public void onDetach() {

		// Clear image cache data.
		imageLoader.clearMemoryCache();
		if (async != null) {
			async.cancel(true);
		}
		if (ad_async != null) {
			ad_async.cancel(true);
		}
		dialog.dismiss();
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.news_list_view, container, false);
		ActionBar actionBar = this.getSherlockActivity().getSupportActionBar();
		actionBar.setCustomView(R.layout.my_custom_title_one_button);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		TextView txt = (TextView) actionBar.getCustomView().findViewById(
				R.id.nav_bar_title);
		txt.setText(R.string.left_menu_news);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));
		// Kept so OnTouch can toggle the activity's sliding menu.
		main = (MainActivity) getActivity();
		language = getResources().getString(R.string.language);
		imgPager = (ViewPager) view.findViewById(R.id.news_ad_image_pager_view);
		indicator = (CirclePageIndicator) view
				.findViewById(R.id.news_ad_image_indicator_view);

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		// A back press cancels the dialog, and the listener then cancels both tasks, so
		// StartAsync.onCancelled runs instead of onPostExecute.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {
				if (async != null) {
					async.cancel(true);
				}
				if (ad_async != null) {
					ad_async.cancel(true);
				}
			}
		});

		// When offline, no task starts, so the list stays empty and the ad pager gets no adapter.
		if (Utils.checkInternet(this.getActivity())) {
			async = new StartAsync();
			async.execute("");

			ad_async = new StartAdAsync();
			ad_async.execute("");
		} else {
			Utils.ShowErrorDialog(this.getActivity(), (String) this
					.getText(R.string.error_dialog_title), (String) this
					.getText(R.string.error_internet_is_offline));
		}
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
	 * Disables the sliding menu while a finger is down or moving on the ad pager, so horizontal
	 * swipes page the banner instead of opening the menu. ACTION_UP and any other action, such as
	 * a cancel, enable it again. Returning false leaves the event for the pager to handle.
	 */
	class OnTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				main.getSlidingMenu().setSlidingEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
				main.getSlidingMenu().setSlidingEnabled(true);
				break;
			case MotionEvent.ACTION_MOVE:
				main.getSlidingMenu().setSlidingEnabled(false);
				break;
			default:
				main.getSlidingMenu().setSlidingEnabled(true);
				break;
			}
			return false;
		}
	}

	/**
	 * getItemAtPosition goes through NewsAdapter.getItem, which returns the NewsModel for that
	 * row. The model can be put in the Intent only because NewsModel implements Serializable.
	 */
	public void onListItemClick(ListView lv, View v, int position, long id) {

		Intent intent = new Intent(
				getActivity().getBaseContext(), NewsContentFragment.class);
		NewsModel model = (NewsModel) lv.getItemAtPosition(position);

		intent.putExtra("model", model);
		getActivity().startActivity(intent);
	}

	class StartAdAsync extends AsyncTask<String, String, String> {

		protected void onCancelled() {

			super.onCancelled();
		}

		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}

		/**
		 * Any exception is swallowed and the result is unused. onPostExecute reads the shared
		 * adUrlList instead.
		 */
		protected String doInBackground(String... params) {
			try {
				getAdFromServer();
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String result) {

			// 設定廣告圖片
			ArrayList<String> imageRes = new ArrayList<String>();
			// The URLs are copied into a new list so the pager adapter does not hold adUrlList,
			// which the next fetch clears.
			if (adUrlList.size() != 0) {
				for (int i = 0; i < adUrlList.size(); i++) {
					imageRes.add(adUrlList.get(i));
				}

				imgPager.setId(R.id.pager);
				imgPager.setAdapter(new ADImageViewPagerAdapter(
						context.getSherlockActivity(), imageRes));
			}
			
			// 若廣告圖為0 則用預設
			if (imageRes.size() == 0) {
				ArrayList<ImageView> images = new ArrayList<ImageView>();
				ImageView imageView1 = new ImageView(getActivity());
				// A 640 by 240 pixel frame, with FIT_XY stretching the placeholder drawable to
				// fill it.
				imageView1.setLayoutParams(new AbsListView.LayoutParams(
						640, 240));
				imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_news_ad));
				imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
				images.add(imageView1);

				imgPager.setId(R.id.pager);
				imgPager.setAdapter(new ResourceImageViewPagerAdapter(context
						.getSherlockActivity(), images));
			}

			// The indicator is bound after whichever adapter was set. Snap mode moves the dot only
			// once a page settles.
			indicator.setViewPager(imgPager);
			indicator.setSnap(true);
			imgPager.setCurrentItem(0);
			imgPager.setOnTouchListener(new OnTouch());
		}
	}

	/**
	 * Runs on the ad task's background thread and sends a request with no parameters. Each element
	 * of the "data" array adds its "ad_url" in order. A null response leaves the list empty, so
	 * the task shows the fallback image.
	 */
	public void getAdFromServer() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// drop the URLs of an earlier run
		adUrlList.clear();

		try {
			JsonDataConnection connection = new JsonDataConnection(
					"http://news-portal.example:8080/Mobile/GetHomeAd", "Get", nameValuePairs);

			JSONObject jsonObject = connection.ActionJsonDataConnection();

			if (jsonObject != null) {
				JSONArray jArray = jsonObject.getJSONArray("data");

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject ad_json_data = jArray.getJSONObject(i);
					adUrlList.add(ad_json_data.getString("ad_url"));
				}
			}

		} catch (Exception e) {
			// Cancelling from inside the running task makes AsyncTask call onCancelled instead of
			// onPostExecute, so the pager is not updated after a failed fetch.
			ad_async.cancel(true);
		}
	}

	class StartAsync extends AsyncTask<String, String, String> {

		// the dialog of the view that started this task
		private ProgressDialog dialog = NewsFragment.this.dialog;

		protected void onCancelled() {

			super.onCancelled();
			// This dismissal covers both a user cancel and the cancel issued from onDetach.
			dialog.dismiss();
		}

		protected void onPreExecute() {

			super.onPreExecute();
			dialog.show();
		}

		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}

		protected String doInBackground(String... params) {

			// Reads the language resource on the background thread and keeps the raw JSON text in
			// the shared field.
			jsonStr = NewsModel.GetDataFromServer(getResources().getString(R.string.language));

			// When the request fails, newsLists is left as it was, null on a first run, and
			// onPostExecute then shows the timeout dialog.
			if (jsonStr != null) {
				newsLists = NewsModel.ConvertToNewsLists(jsonStr);
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// Null means the download or the parse failed, and the error dialog is titled with the
			// timeout string.
			if (newsLists == null) {
				Utils.ShowErrorDialog(getActivity(), getResources().getString(R.string.timeout),
						getResources().getString(
								R.string.error_internet_is_offline));
			} else {
				// A fresh adapter is built on every successful load, replacing any earlier one.
				adapter = new NewsAdapter(NewsFragment.this.getActivity(),
						newsLists);
				setListAdapter(adapter);
			}
			dialog.dismiss();
		}
	}

	/**
	 * Plain record of string fields. It is Serializable so a whole item can travel as an Intent
	 * extra.
	 */
	public static class NewsModel implements Serializable {

		public String n_id;
		public String n_title;
		public String n_text;
		public String n_create_date;
		public String n_img;
		public String n_url;
		public String n_url_title;

		/**
		 * Maps the language "en-us" to lang "2" and any other value to "0". Returns the response
		 * as JSON text, or null after any exception.
		 */
		public static String GetDataFromServer(String language) {

			String jsonStr = null;
			String lang = "0";
			if (language.equals("en-us")) {
				lang = "2";
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("lang", lang));

			try {
				JsonDataConnection connection = new JsonDataConnection(
						"http://news-portal.example:8080/Mobile/GetAllNews", "Get", nameValuePairs);

				JSONObject jsonObject = connection.ActionJsonDataConnection();

				// If the connection yields null, toString throws a NullPointerException, the catch
				// below handles it, and null is returned.
				jsonStr = jsonObject.toString();
			} catch (Exception e) {
				Log.d("TourApp", "Get data from server error.");
			}

			return jsonStr;
		}

		/**
		 * Re-parses the text into records in server order. An empty "data" array gives an empty
		 * list, which still counts as success. A missing "data" key throws JSONException, which
		 * also yields null.
		 */
		public static ArrayList<NewsModel> ConvertToNewsLists(String json) {

			ArrayList<NewsModel> lists = new ArrayList<NewsModel>();
			try {
				// A malformed payload or a record missing any field aborts the whole parse and
				// returns null, which the caller shows as a failed download.
				JSONObject jsonObject = new JSONObject(json);

				if (jsonObject != null) {
					JSONArray jArray = jsonObject.getJSONArray("data");

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						lists.add(ConverToObject(json_data));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lists = null;
			}

			return lists;
		}

		/**
		 * Every field is read with getString, so a missing key throws JSONException and fails the
		 * whole list.
		 */
		public static NewsModel ConverToObject(JSONObject object)
				throws JSONException {

			NewsModel detail = new NewsModel();

			detail.n_id = object.getString("n_id");
			detail.n_title = object.getString("n_title");
			detail.n_text = object.getString("n_text");
			detail.n_create_date = object.getString("n_create_date");
			detail.n_img = object.getString("n_img");
			detail.n_url = object.getString("n_url");
			detail.n_url_title = object.getString("n_url_title");
			return detail;
		}
	}

	/**
	 * Backs the list with the parsed records. An item's id is simply its position.
	 */
	public class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<NewsModel> dataArray;

		public NewsAdapter(Context ct, ArrayList<NewsModel> list) {
			mInflater = LayoutInflater.from(ct);
			dataArray = list;
		}

		public int getCount() {
			return dataArray.size();
		}

		public Object getItem(int position) {
			return dataArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views. A new row is inflated with a ViewTag holding its icon and title,
		 * while a reused row gets them back from its tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.news_list_item, null);
				viewTag = new ViewTag(
						(ImageView) convertView
								.findViewById(R.id.news_imageView1),
						(TextView) convertView.findViewById(R.id.news_title));
			} else {
				viewTag = (ViewTag) convertView.getTag();
			}

			// set single news data.
			final NewsModel appInfo = dataArray.get(position);
			// The placeholder is set first so a recycled row never shows the previous item's image
			// while the new one loads or when none is loaded.
			viewTag.icon.setImageResource(R.drawable.none_img);

			// A remote image is requested only for a non-empty URL while the network is reachable.
			// Otherwise the placeholder stays.
			if (appInfo.n_img != "" && !appInfo.n_img.equals("")
					&& Utils.checkInternet(
							NewsFragment.this.getSherlockActivity())) {
				imageLoader.displayImage(appInfo.n_img, viewTag.icon,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Fades the view in over 500 ms only when a bitmap was actually
								// produced.
								if (loadedImage != null) {
									FadeInBitmapDisplayer.animate(
											(ImageView) view, 500);
								}
							}
						});
			}

			viewTag.title.setText(appInfo.n_title);
			// Stores the tag on every call. On reuse it is the same object read back above.
			convertView.setTag(viewTag);
			return convertView;
		}

		class ViewTag {
			ImageView icon;
			TextView title;

			public ViewTag(ImageView icon, TextView title) {
				this.icon = icon;
				this.title = title;
			}
		}
	}
}

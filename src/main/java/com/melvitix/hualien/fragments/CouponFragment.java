/*
 * Shows a list of coupons fetched from a server. onCreateView sets the action bar title and builds
 * a progress dialog, then starts StartAsync if the device is online. The task gets JSON through
 * GetDataFromServer and parses it with ConvertToLists into the shared dataLists field.
 * onPostExecute then either shows an error dialog or wraps that list in a CouponAdapter. The
 * adapter draws each row with a thumbnail from the shared ImageLoader and a validity line, and
 * tapping a row passes the chosen CouponModel on as a Serializable extra.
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

public class CouponFragment extends SherlockListFragment {

    /**
     * Parsed coupons. The background task writes this field and onPostExecute reads it; it is null
     * until a load succeeds.
     */
    private ArrayList<CouponModel> dataLists = null;
    private CouponAdapter adapter = null;
    /**
     * The running load, kept so that the dialog's cancel listener and onDetach can stop it.
     */
    private StartAsync async = null;
    private ProgressDialog dialog = null;
    /**
     * Raw JSON text of the last server reply, null when the request failed.
     */
    private String jsonStr = null;
    /**
     * Set in onCreateView from a resource; the task reads the same resource again instead of using
     * this field.
     */
    private String language = null;
    /**
     * Shared singleton loader; onDetach clears its memory cache.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public CouponFragment() {
        // The instance is retained across configuration changes, so fields such as dataLists
        // outlive the recreated view; onDetach stops the old request and closes its dialog.
        setRetainInstance(true);       
    }
    
    @Override
    public void onDetach() {
        imageLoader.clearMemoryCache();
        if (async != null) {
            // If the task is still running, cancelling it means onCancelled runs instead of
            // onPostExecute, so the result is not applied to a detached fragment.
            async.cancel(true);
        }
        dialog.dismiss();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.coupon_list, container, false);
        // Replaces the action bar contents with a custom title layout each time the view is
        // created.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setCustomView(R.layout.my_custom_title_one_button);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        TextView txt = (TextView) actionBar.getCustomView().findViewById(R.id.nav_bar_title);
        txt.setText(R.string.left_menu_coupon);
        txt.setTextColor(getResources().getColor(R.color.nav_title_color));

        language = getResources().getString(R.string.language);

        // A new dialog is made for each view; a task that is already running keeps the old one in
        // its own field.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        // Letting the user back out of the dialog cancels the request through the listener below.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (async != null) {
                    async.cancel(true);
                }
            }
        });

        // Without a connection no task starts, so the list gets no adapter and only the error
        // dialog appears.
        if (Utils.checkInternet(getActivity())) {
            async = new StartAsync();
            async.execute("");
        } else {
            Utils.ShowErrorDialog(getActivity(),
                    (String) getText(R.string.error_dialog_title),
                    (String) getText(R.string.error_internet_is_offline));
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

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // CouponModel is Serializable, so the whole object travels in the intent under the key
        // model.
        Intent intent = new Intent(getActivity().getBaseContext(),
                CouponContentFragment.class);
        CouponModel model = (CouponModel) lv.getItemAtPosition(position);
        intent.putExtra("model", model);
        getActivity().startActivity(intent);
    }

    /**
     * Binds a list of CouponModel to rows; it holds the same ArrayList reference it was given, not
     * a copy.
     */
    public class CouponAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<CouponModel> dataArray;

        /**
         * Holds a row's child views so that recycled rows skip findViewById.
         */
        class ViewTag {
            ImageView icon;
            TextView title;
            TextView text;

            public ViewTag(ImageView icon, TextView title, TextView text) {
                this.icon = icon;
                this.title = title;
                this.text = text;
            }
        }

        public CouponAdapter(Context ct, ArrayList<CouponModel> list) {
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
            // The position doubles as the id, so ids stay stable only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewTag viewTag;

            // New rows are inflated without a parent. Recycled rows carry their ViewTag from the
            // setTag call further down.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.coupon_list_item, null);

                viewTag = new ViewTag(
                        (ImageView) convertView.findViewById(R.id.coupon_image),
                        (TextView) convertView.findViewById(R.id.coupon_title),
                        (TextView) convertView.findViewById(R.id.coupon_text));
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }

            CouponModel appInfo = dataArray.get(position);
            
            // The placeholder is set first so that a recycled row never shows the previous
            // coupon's thumbnail while the new one loads.
            viewTag.icon.setImageResource(R.drawable.none_img);
            // An empty thumbnail path or no connection keeps the placeholder instead of starting a
            // load.
            if (appInfo.tn_img == ""
                    || appInfo.tn_img.equals("")
                    || !Utils.checkInternet(CouponFragment.this.getSherlockActivity())) {
                // keep the placeholder image
            } else {
                imageLoader.displayImage(appInfo.tn_img, viewTag.icon,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        // Only a successfully loaded bitmap gets the 500 ms
                                        // fade-in.
                                        if (loadedImage != null) {
                                            FadeInBitmapDisplayer.animate(
                                                    (ImageView) view, 500);
                                        }
                                    }
                                });
            }

            viewTag.title.setText(appInfo.name);

            String text;
            // Type "0" shows the coupon's own date range; any other type shows a fixed validity
            // text. For example, title Tea with start S and end E gives Tea on the first line and
            // the valid_date label followed by S~E on the second.
            if (appInfo.type.equals("0")) {
                text = String.format("%s\n%s %s~%s", appInfo.title,
                        getResources().getString(R.string.valid_date),
                        appInfo.date_start,
                        appInfo.date_end);
            } else {
                text = String.format("%s\n%s %s",
                        appInfo.title,
                        getResources().getString(R.string.valid_date),
                        getResources().getString(
                                R.string.coupon_valid_date));
            }

            viewTag.text.setText(text);

            convertView.setTag(viewTag);

            return convertView;
        }
    }

    /**
     * One coupon as read from a JSON entry; every field is kept as a raw string, including
     * coordinates and dates.
     */
    public static class CouponModel implements Serializable {
        public String type;
        public String name;
        public String address;
        public String latitude;
        public String longitude;
        public String tel;
        public String website;
        public String title;
        public String text;
        public String restriction;
        public String date_start;
        public String date_end;
        public String tn_img;
        public String img;

        public static String GetDataFromServer(String language) {

            String jsonStr = null;
            JsonDataConnection dataConnection = null;

            // Only the language resource value en-us selects lang 2; every other value sends 0.
            String lang = "0";
            if (language.equals("en-us")) {
                lang = "2";
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("lang", lang));

            // Any failure, including a null reply from the connection (which makes toString
            // throw), is caught here and returned as null.
            try {
                dataConnection = new JsonDataConnection(
                        "http://coupon-server.example:8080/Mobile/GetCoupon",
                        "Get", nameValuePairs);

                JSONObject obj = dataConnection.ActionJsonDataConnection();
                jsonStr = obj.toString();

            } catch (Exception e) {
                Log.d("TourApp", "Get data from server error.");
            }

            return jsonStr;
        }

        /**
         * Returns null for malformed JSON or when one entry lacks a field.
         */
        public static ArrayList<CouponModel> ConvertToLists(String json) {
            ArrayList<CouponModel> lists = new ArrayList<CouponModel>();

            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject != null) {
                    // A reply without a data array also throws and yields null, while an empty
                    // array yields an empty list.
                    JSONArray jArray = jObject.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        lists.add(CouponModel.ConverToObject(json_data));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An answer that cannot be read is a failed request, not a shorter list.
                lists = null;
            }

            return lists;
        }

        /**
         * Each of the fourteen keys is required, and getString converts non-string JSON values to
         * their string form.
         */
        public static CouponModel ConverToObject(JSONObject json)
                throws JSONException {
            CouponModel detail = new CouponModel();
            detail.type = json.getString("type");
            detail.name = json.getString("name");
            detail.address = json.getString("address");
            detail.latitude = json.getString("latitude");
            detail.longitude = json.getString("longitude");
            detail.tel = json.getString("tel");
            detail.website = json.getString("website");
            detail.title = json.getString("title");
            detail.text = json.getString("text");
            detail.restriction = json.getString("restriction");
            detail.date_start = json.getString("date_start");
            detail.date_end = json.getString("date_end");
            detail.tn_img = json.getString("tn_img");
            detail.img = json.getString("img");
            return detail;
        }
    }

    /**
     * Runs the load off the main thread. The dialog is shown first, fetching and parsing happen in
     * the background, and the result is applied back on the main thread.
     */
    class StartAsync extends AsyncTask<String, String, String> {

        // The dialog of the view that started this task.
        private ProgressDialog dialog = CouponFragment.this.dialog;

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Cancelling the task skips onPostExecute, so the dialog must be closed here. When
            // cancellation comes from the dialog itself or from onDetach, it is already closed.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground starts.
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {

            String language = getResources().getString(R.string.language);
            
            // jsonStr is a field of the fragment, so the last reply stays available after the task
            // ends.
            jsonStr = CouponModel.GetDataFromServer(language);

            // dataLists stays null when the request or its reading failed, and onPostExecute uses that to show
            // the error dialog. With setRetainInstance, a list from an earlier load survives and
            // would be shown instead.
            if (jsonStr != null) {
                dataLists = CouponModel.ConvertToLists(jsonStr);
            }

            // The result string is unused; the outcome is handed over through dataLists.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null means the server call or its reading failed. An empty list still installs an adapter and shows
            // an empty list rather than an error.
            if (dataLists == null) {
                Utils.ShowErrorDialog(getActivity(),
                        getResources().getString(R.string.timeout),
                        getResources().getString(R.string.error_internet_is_offline));
            } else {
                // Each successful load installs a new adapter over the shared list.
                adapter = new CouponAdapter(getActivity(), dataLists);
                setListAdapter(adapter);
                
            }

            // Closes the dialog this task showed, whichever branch ran.
            dialog.dismiss();
        }
    }

}

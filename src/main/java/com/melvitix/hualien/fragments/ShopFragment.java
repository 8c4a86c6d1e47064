/*
 * Lists shops from a bundled SQLite database, filtered by language, town and category, and orders
 * them by distance from the device when a location is known. A town spinner in the action bar and
 * four category image buttons both call initListResult, which fills shopLists on the UI thread.
 * Each then starts a StartAsync that copies that list, builds sortedData through SortDistance in
 * the background and installs a fresh ShopAdapter. The location listener reruns the same task on
 * its first fix. The fragment is retained, so enableTab, enabledTown and the loaded lists outlive
 * a recreated view.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopFragment extends SherlockListFragment {
    /**
     * Set only when the location service check in onCreate passes; otherwise it stays null, and
     * the null checks in onPause and onListItemClick skip removeUpdates.
     */
    private LocationManager location_manager = null;
    private MyLocationListener listener = null;
    /**
     * Last known or first reported location; while it is null SortDistance gives every shop a
     * distance of 0 and does no sorting.
     */
    private Location mylocation = null;
    
    private AssetsDatabaseManager dbManager = null;
    private SQLiteDatabase db = null;
    /**
     * Rows from the latest query, cleared and refilled in place by initListResult, which is why
     * StartAsync copies it before sorting.
     */
    private List<ShopModel> shopLists = new ArrayList<ShopModel>();
    /**
     * Rows handed to the current adapter, each a map with the ShopModel under "Shop" and its
     * distance under "ItemDistance"; stays null until a first non-empty load finishes.
     */
    private List<Map<String, Object>> sortedData = null;
    private ShopAdapter adapter = null;
    /**
     * Only the most recent task is kept, so the dialog's cancel stops that one alone.
     */
    private StartAsync async = null;
    private ProgressDialog dialog = null;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    private ImageButton allTab = null;
    private ImageButton stayTab = null;
    private ImageButton foodTab = null;
    private ImageButton giftTab = null;
    /**
     * Spinner position: 0 lists every town, 1 to 13 select one town name in initListResult.
     */
    private int enabledTown = 0;
    
    /**
     * Active category: 0 all, 1 food, 2 stay, 3 gift, compared against the numbers in each shop's
     * category column.
     */
    public int enableTab = 0;

    /** Android Default Methods Start **/
    public ShopFragment(){
        // Retaining the instance keeps the fields across configuration changes; onCreateView then
        // repaints the highlighted tab from enableTab.
        setRetainInstance(true);
    }
    
    @Override
    public void onDetach() {
        // Frees decoded thumbnails held by the shared image loader when the fragment leaves its
        // activity.
        imageLoader.clearMemoryCache();
        
        super.onDetach();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_list, container, false);
        
        allTab = (ImageButton) view.findViewById(R.id.shop_list_all_tab);
        // Each tab handler acts only when the tab changes: it clears all highlights, highlights
        // itself, reloads shopLists synchronously for the current town, then sorts and shows them
        // in a new background task.
        allTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(enableTab != 0){
                    enableTab = 0;
                    
                    resetTabHover();
                    allTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_08_ov));
                    initListResult(enabledTown, enableTab);
                    
                    //execute background task
                    async = new StartAsync();
                    async.execute("");
                }
            }
        });
        
        stayTab = (ImageButton) view.findViewById(R.id.shop_list_stay_tab);
        stayTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stay tab selects category 2.
                if(enableTab != 2){
                    enableTab = 2;
                    
                    resetTabHover();
                    stayTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_07_ov));
                    initListResult(enabledTown, enableTab);
                    
                    //execute background task
                    async = new StartAsync();
                    async.execute("");
                }
            }
        });
        
        foodTab = (ImageButton) view.findViewById(R.id.shop_list_food_tab);
        foodTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The food tab selects category 1.
                if(enableTab != 1){
                    enableTab = 1;
                    
                    resetTabHover();
                    foodTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_05_ov));
                    initListResult(enabledTown, enableTab);
                    
                    //execute background task
                    async = new StartAsync();
                    async.execute("");
                }
            }
        });
        
        giftTab = (ImageButton) view.findViewById(R.id.shop_list_gift_tab);
        giftTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The gift tab selects category 3.
                if(enableTab != 3){
                    enableTab = 3;
                    
                    resetTabHover();
                    giftTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_06_ov));
                    initListResult(enabledTown, enableTab);
                    
                    //execute background task
                    async = new StartAsync();
                    async.execute("");
                }
            }
        });
        
        // Restores the highlight for the retained enableTab when the view is rebuilt; any value
        // other than 1 to 3 highlights the all tab.
        switch(enableTab){
        case 1:
            foodTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_05_ov));
            break;
            
        case 2:
            stayTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_07_ov));
            break;
            
        case 3:
            giftTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_06_ov));
            break;
            
        default:
            allTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_08_ov));
            break;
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
        
        // List navigation makes the action bar show the town spinner registered at the end of this
        // method.
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setCustomView(R.layout.my_custom_title_one_button);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        
        //init background task dialog
        dialog = new ProgressDialog(getSherlockActivity());
        dialog.setMessage(getString(R.string.loading));
        // Cancelable so a back press while sorting reaches the cancel listener below.
        dialog.setCancelable(true);
        
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                // A cancelled task runs onCancelled instead of onPostExecute, so the list keeps
                // its previous adapter.
                if(async != null){
                    async.cancel(true); 
                }
            }
        });
        
        if(Utils.CheckLocationService(getSherlockActivity())){
            listener = new MyLocationListener();
            location_manager = Utils.GetLocationManager(getSherlockActivity(), listener);
            
            // Network is preferred over GPS for the starting fix; either may return null, leaving
            // distances at 0 until the listener reports a location.
            if(location_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                mylocation = location_manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }else if(location_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                mylocation = location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        
        // Positions 1 to 13 of this array map to shopArea_01 to shopArea_13 in initListResult, so
        // the two must stay in the same order.
        SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(getSherlockActivity(), R.array.shopArea, R.layout.my_spinner_item);
        ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
          @Override
          public boolean onNavigationItemSelected(int itemPosition, long itemId) {
              // Stored before the reload because initListResult picks the town from enabledTown
              // rather than from its town argument.
              enabledTown = itemPosition;
              initListResult(itemPosition, enableTab);
              
              //execute background task
              async = new StartAsync();
              async.execute("");
              
              return true;
          }
        };
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
    }
    
    public void onPause() {
        super.onPause();
        // Stops location updates whenever the fragment is paused.
        if(location_manager != null){
            location_manager.removeUpdates(listener);
        }
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item to the activity.
        return false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Stops updates before leaving so a late fix cannot start a sort while the detail screen
        // is open.
        if(location_manager != null){
            location_manager.removeUpdates(listener);
        }
        
        Intent intent = new Intent(getSherlockActivity(), ShopContentFragment.class);
        @SuppressWarnings("unchecked")
        ShopModel model = (ShopModel) ((Map<String, Object>) lv.getItemAtPosition(position)).get("Shop");
        intent.putExtra("model", model);
        startActivity(intent);
    }
    /** Android Default Methods End **/
    
    /** Customize Methods Start **/
    public void resetTabHover(){
        allTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_08));
        stayTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_07));
        foodTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_05));
        giftTab.setImageDrawable(getResources().getDrawable(R.drawable.class_icon_06));
    }
    
    /**
     * Opens the assets database on each call and closes it before returning. Rows are filtered by
     * the language string resource and, for towns 1 to 13, by town name; with a category tab set,
     * only rows whose comma-separated category list contains that number are kept.
     */
    public void initListResult(int town, int tab){
        AssetsDatabaseManager.initManager(getSherlockActivity().getApplication());
        dbManager = AssetsDatabaseManager.getManager();
        db = dbManager.getDatabase("Hualien.db");
        
        // Cleared in place; any StartAsync built earlier already holds its own copy, so a running
        // sort is unaffected.
        if(shopLists.size() != 0){
            shopLists.clear();
        }
        
        String language = getResources().getString(R.string.language);
        String sql = String.format("SELECT * FROM Shop WHERE s_language = '%s'", language);
        String townName = null;
        switch(enabledTown){
        case 1:
            townName = getResources().getString(R.string.shopArea_01);
            break;

        case 2:
            townName = getResources().getString(R.string.shopArea_02);
            break;

        case 3:
            townName = getResources().getString(R.string.shopArea_03);
            break;

        case 4:
            townName = getResources().getString(R.string.shopArea_04);
            break;

        case 5:
            townName = getResources().getString(R.string.shopArea_05);
            break;

        case 6:
            townName = getResources().getString(R.string.shopArea_06);
            break;

        case 7:
            townName = getResources().getString(R.string.shopArea_07);
            break;

        case 8:
            townName = getResources().getString(R.string.shopArea_08);
            break;

        case 9:
            townName = getResources().getString(R.string.shopArea_09);
            break;

        case 10:
            townName = getResources().getString(R.string.shopArea_10);
            break;

        case 11:
            townName = getResources().getString(R.string.shopArea_11);
            break;

        case 12:
            townName = getResources().getString(R.string.shopArea_12);
            break;

        case 13:
            townName = getResources().getString(R.string.shopArea_13);
            break;

        default:
            break;
        }
        
        // Position 0, or any position above 13, leaves townName null, so shops from every town are
        // listed.
        if(townName != null){
            sql = String.format("%s AND s_town = '%s'", sql, townName);  
        }
        
        Cursor cursor = db.rawQuery(sql, null);
        final int rows_num = cursor.getCount();
        if (rows_num != 0) {
            cursor.moveToFirst();
            
            for (int i = 0; i < rows_num; i++) {
                ShopModel shop = new ShopModel();
                
                String[] categoryItem = cursor.getString(2).split(",");//First data is fixed
                boolean isData = false;
                // The filter reads enableTab, which every caller also passes as tab. Example with
                // a category column of "2,1": tab 1 keeps the row as category 1, tab 3 skips it,
                // and the all tab keeps it as category 2.
                if(enableTab != 0){
                    for(int j = 0;j<categoryItem.length;j++){
                        int category = Integer.parseInt(categoryItem[j]);
                        
                        if(tab == category){
                            isData = true;
                            break;
                        }
                    }
                    
                    if(!isData){
                        // The cursor must advance before continue, or the next pass would read
                        // this row again.
                        cursor.moveToNext();
                        continue;
                    }
                }else{
                    // With the all tab the parameter is overwritten for each row and only feeds
                    // that row's s_category, since no filtering happens in this branch.
                    tab = Integer.parseInt(categoryItem[0]);
                }
                
                // Columns are read by position under SELECT *, so this mapping depends on the Shop
                // table's column order.
                shop.s_id = cursor.getInt(0);
                shop.s_name = cursor.getString(1);
                shop.s_category = String.valueOf(tab);
                shop.s_intro = cursor.getString(3);
                shop.s_town = cursor.getString(4);
                shop.s_address = cursor.getString(5);
                shop.s_tel = cursor.getString(6);
                shop.s_fax = cursor.getString(7);
                shop.s_open_time = cursor.getString(8);
                shop.s_latitude = cursor.getString(9);
                shop.s_longitude = cursor.getString(10);
                shop.s_language = cursor.getString(11);
                shop.s_tn_img = cursor.getString(12);
                shop.s_image1 = cursor.getString(13);
                shop.s_image2 = cursor.getString(14);
                shop.s_image3 = cursor.getString(15);
                
                shopLists.add(shop);
                
                cursor.moveToNext();
            }
    }
    
        // Reached for empty results too, so the cursor and database are always closed.
        cursor.close();
        dbManager.closeDatabase("Hualien.db");
    }
    
    /**
     * Wraps each shop in a map with its distance. Without a location every distance is the Double
     * 0 and query order is kept. With one, each distance is formatted to at most one decimal, e.g.
     * 1234.56 becomes "1234.6", and the list is sorted on that key by Utils.dataSorting.
     */
    public List<Map<String, Object>> SortDistance(List<ShopModel> list, Location myLocation){
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    
        double totalkm = 0;
        
        if(myLocation == null){
            for(int i = 0;i<list.size();i++){
                Map<String, Object> map = new HashMap<String, Object>();
                ShopModel shop = list.get(i);
                
                //no location known, distance stays 0
                totalkm = 0;
                
                //set to item key&value
                map.put("Shop", shop);
                map.put("ItemDistance", totalkm);
                items.add(map);
            }
        }else{
            for(int i = 0;i<list.size();i++){
                Map<String, Object> map = new HashMap<String, Object>();
                ShopModel shop = list.get(i);
                
                //calculate the distance
                totalkm = 0;
                try{
                    // Missing or unparsable coordinates throw here, and that shop keeps a distance
                    // of 0.
                    double lat = Double.parseDouble(shop.s_latitude.trim());
                    double lng = Double.parseDouble(shop.s_longitude.trim());
                    totalkm = Utils.getDistance(myLocation.getLatitude(), myLocation.getLongitude(), lat, lng);
                }catch(Exception e){}
                
                //translate the format, with a dot in any locale: the sort and the adapter parse it back
                NumberFormat mFormatter = new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
                
                //set to item key&value
                map.put("Shop", shop);
                map.put("ItemDistance", mFormatter.format(totalkm));
                items.add(map);
            }
            
            Utils.dataSorting(items, "ItemDistance");
        }
        
        return items;
    }
    /** Customize Methods End **/
    
    /** inner class area **/
    class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed on the first fix, so only that fix triggers a re-sort of the
            // current shopLists.
            location_manager.removeUpdates(listener);
            mylocation = location;
            
            //execute background task
            async = new StartAsync();
            async.execute("");
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
    
    /**
     * One Shop row, passed to the detail screen through an Intent. s_category holds the single
     * category chosen during the load, not the row's full list.
     */
    public static class ShopModel implements Serializable {
        public int s_id;
        public String s_name, s_category, s_intro, s_town, s_address, s_tel, s_fax, s_open_time;
        public String s_latitude, s_longitude;
        public String s_language;
        public String s_tn_img, s_image1, s_image2, s_image3;
    }
    
    /**
     * Keeps the list reference it is given, so a new adapter is made for each finished sort rather
     * than notifying this one.
     */
    public class ShopAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> dataArray;
        
        public ShopAdapter(Context ct, List<Map<String, Object>> list)
        {   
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
            // Positions serve as ids; onListItemClick looks items up by position anyway.
            return position;
        } 

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) { 
            ViewTag viewTag;
            
            // Rows are recycled; the holder keeps the four child views so findViewById runs once
            // per inflated row.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.shop_list_item, null);
                
                //set multi tag
                viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.scenic_list_img_view), 
                        (TextView) convertView.findViewById(R.id.scenic_list_title_view), 
                        (TextView) convertView.findViewById(R.id.scenic_list_distance_view),
                        (TextView) convertView.findViewById(R.id.scenic_list_address_view));
                
                convertView.setTag(viewTag);
            }else{
                viewTag = (ViewTag) convertView.getTag();
            }
            
            ShopModel appInfo = (ShopModel) dataArray.get(position).get("Shop");
            
            //ImageView
            viewTag.icon.setImageResource(R.drawable.none_img);
            // The placeholder set above stays when the thumbnail string is empty or there is no
            // internet, so a recycled row never keeps another shop's image; otherwise the loader
            // replaces it and fades a loaded bitmap in over 500 ms.
            if(appInfo.s_tn_img != "" && !appInfo.s_tn_img.equals("")){
                if(Utils.checkInternet(getSherlockActivity())){
                    imageLoader.displayImage(appInfo.s_tn_img, viewTag.icon, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage != null){
                                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                            }
                        }
                    });
                }
            }
            
            //TextView
            viewTag.title.setText(appInfo.s_name);

            // Reads back either the Double 0 or the dot-formatted string from SortDistance. Values
            // over 1000 are divided by 1000 and shown in km, e.g. 1534.6 gives "1.5 km", while 850
            // gives "850 m" and no location gives "0 m"; this formatter uses the device locale.
            double totalkm = Float.parseFloat(String.valueOf(dataArray.get(position).get("ItemDistance")));
            String distance;
            NumberFormat mFormatter = new DecimalFormat("###.#");
            if(totalkm > 1000){
                totalkm = totalkm/1000;
                distance = String.format("%s km", mFormatter.format(totalkm));
            }else{
                distance = String.format("%s m", mFormatter.format(totalkm));
            }
            
            viewTag.distance.setText(distance);
            
            //TextView
            viewTag.address.setText(appInfo.s_address);
            
            return convertView;
        }
            
        /**
         * Holder stored as each row view's tag.
         */
        class ViewTag{ 
            ImageView icon; 
            TextView title;
            TextView distance;
            TextView address;
            
            public ViewTag(ImageView icon, TextView title, TextView distance, TextView address){ 
                this.icon = icon;
                this.title = title;
                this.distance = distance;
                this.address = address;
            } 
        } 
    }
    
    class StartAsync extends AsyncTask<String, String, String> {
        // The shops as they are when the task is made; a tab or town tap may reload shopLists
        // while the sort runs.
        private List<ShopModel> rows = new ArrayList<ShopModel>(shopLists);

        @Override
        protected void onCancelled() {
            super.onCancelled();
            
            // Runs in place of onPostExecute after a cancel, so the dialog is closed here.
            dialog.cancel();
        }

        @Override 
        protected void onPreExecute() { 
            super.onPreExecute();
           
            // Shown on the UI thread before the sort and closed by onPostExecute or onCancelled.
            dialog.show();
        } 
        
        @Override 
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
        }

        @Override 
        protected String doInBackground(String... params) {
            // An empty result replaces the previous sortedData with an empty list, so the new
            // adapter shows no stale rows and the shown adapter's list is left as it is.
            if(rows.size() != 0){
                // Runs off the UI thread and writes the shared sortedData field that onPostExecute
                // reads.
                sortedData = SortDistance(rows, mylocation);
            }else{
                if(sortedData != null){
                    sortedData = new ArrayList<Map<String, Object>>();
                }
            }
            
            return null;
        }

        @Override 
        protected void onPostExecute(String unused) { 
            super.onPostExecute(unused);
           
            // Null means no non-empty load has finished yet, so no adapter is set.
            if(sortedData != null){
                adapter = new ShopAdapter(getSherlockActivity(), sortedData);
                setListAdapter(adapter);
            }
            
            // Checks the live shopLists rather than the copy, so the toast reflects the latest
            // query.
            if(shopLists.size() == 0){
                Toast.makeText(getSherlockActivity(), R.string.error_empty_data, Toast.LENGTH_SHORT).show();
            }
            
            dialog.dismiss();
        }
    }
    /** inner class end **/
}

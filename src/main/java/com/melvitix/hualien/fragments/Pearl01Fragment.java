/*
 * Shows a screen with a three-image swiping pager and a set of buttons that open a scenic-spot or
 * shop detail screen, or a web page. onCreate builds the pager and attaches a click listener to
 * each button, with five of the buttons wired only when the language resource equals "zh-tw". A
 * click maps the button's view id to a hard-coded record id, choosing between two ids by language
 * for some buttons. It then calls startScenicActivity or startShopActivity, which open Hualien.db
 * through AssetsDatabaseManager, read a row into a model, close the database and launch the
 * content activity with that model. A touch listener on the pager sets the scroll view's intercept
 * flag while a finger is down and clears it afterwards.
 */
package com.melvitix.hualien.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.adapter.ResourceImageViewPagerAdapter;
import com.melvitix.hualien.util.AssetsDatabaseManager;
import com.melvitix.hualien.util.MyScrollView;
import com.melvitix.hualien.util.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Pearl01Fragment extends SherlockFragmentActivity{
	
	private ViewPager imgPager; //輪播圖
	private CirclePageIndicator indicator;
	private List<ImageView> imageRes; //預設顯示圖片
	private String language;
	
	/**
	 * Holds the activity itself so the inner listener classes and the pager adapter can use it as
	 * their Context.
	 */
	private Pearl01Fragment context = this;
	private MyScrollView myScrollView = null; //可攔截touch事件的Scrollview
	
	//資料庫
	private AssetsDatabaseManager dbManager = null;
	/**
	 * Both database fields are reassigned on every lookup and hold only the handle from the most
	 * recent query.
	 */
	private SQLiteDatabase db = null;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setHomeButtonEnabled(true); //顯示返回按鈕
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView) findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);
		TextView txt = (TextView)findViewById(R.id.nav_bar_title);
		txt.setText(R.string.left_menu_special);  //設定標題
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		//顯示layout
        setContentView(R.layout.pearl01);
        // These lookups search the pearl01 layout, so they must come after setContentView or they
        // would return null.
        myScrollView = (MyScrollView)findViewById(R.id.pearl_content_scroll_layout);
		imgPager = (ViewPager)findViewById(R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator)findViewById(R.id.pearl_image_indicator_view);
		
		// Read from resources, so the value follows the device's resource qualifiers; every locale
		// branch below compares it with "zh-tw" exactly.
		language = getResources().getString(R.string.language);
		
		imageRes = new ArrayList<ImageView>();
		
		// Each page is a 640 by 426 pixel ImageView with one drawable as its background, and the
		// pages show in the order they are added.
		ImageView imageView1 = new ImageView(this);
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content01_pic01));
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView1);
		
		ImageView imageView2 = new ImageView(this);
		imageView2.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content01_pic02));
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView2);
		
		ImageView imageView3 = new ImageView(this);
		imageView3.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView3.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content01_pic03));
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView3);
		
		// Fallback for an empty list: one placeholder page is shown and the dot indicator is
		// hidden.
		if (imageRes.size() == 0)
		{
			ImageView imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.none_img03));
			imageRes.add(imgView);
			indicator.setVisibility(View.GONE);
		}

		imgPager.setId(R.id.pager);
		// The adapter must be set before indicator.setViewPager, which requires the pager to
		// already have an adapter.
		imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));
	    indicator.setViewPager(imgPager);
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        imgPager.setOnTouchListener(new OnTouch());
        


        // These five buttons get a listener in every locale; each gets its own onButtonClick, but
        // all share the same dispatch by view id.
        ImageButton btn01 = (ImageButton)findViewById(R.id.pearl_content_btn01);
        btn01.setOnClickListener(new onButtonClick());
        ImageButton btn02 = (ImageButton)findViewById(R.id.pearl_content_btn02);
        btn02.setOnClickListener(new onButtonClick());
        ImageButton btn03 = (ImageButton)findViewById(R.id.pearl_content_btn03);
        btn03.setOnClickListener(new onButtonClick());
        ImageButton btn07 = (ImageButton)findViewById(R.id.pearl_content_btn07);
        btn07.setOnClickListener(new onButtonClick());
        ImageButton btn09 = (ImageButton)findViewById(R.id.pearl_content_btn09);
        btn09.setOnClickListener(new onButtonClick());

        // Buttons 04, 05, 06, 08 and 10 are looked up and wired only for "zh-tw"; in other locales
        // tapping them does nothing.
        if(language.equals("zh-tw")){
            ImageButton btn04 = (ImageButton)findViewById(R.id.pearl_content_btn04);
            btn04.setOnClickListener(new onButtonClick());
            ImageButton btn05 = (ImageButton)findViewById(R.id.pearl_content_btn05);
            btn05.setOnClickListener(new onButtonClick());
            ImageButton btn06 = (ImageButton)findViewById(R.id.pearl_content_btn06);
            btn06.setOnClickListener(new onButtonClick());
            ImageButton btn08 = (ImageButton)findViewById(R.id.pearl_content_btn08);
            btn08.setOnClickListener(new onButtonClick());
            ImageButton btn10 = (ImageButton)findViewById(R.id.pearl_content_btn10);
            btn10.setOnClickListener(new onButtonClick());
        }
    }
	    
	//menu item點選
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) 
  	{
  		boolean ret = false;
  		
  		switch (item.getItemId()) 
  		{
  		// Returning true marks the home tap as handled, so it is not passed on after finish().
  		case android.R.id.home: //按下返回鍵，結束activity回到上一頁
  			this.finish();
  			ret = true;
  			break;
  		default:
  			ret = super.onOptionsItemSelected(item);
  			break;
  		}
  		
  		return ret;
  	}

  	//跳至景點內容
    public void startScenicActivity(String id)
    {
        // The model is created before the query, so when no row matches the content activity is
        // still launched with a model whose fields keep their default values.
        ScenicFragment.ScenicModel scenic = new ScenicFragment.ScenicModel();  //景點資料模型

        // The manager is initialised with the application context on every call, before
        // getManager() is used.
        AssetsDatabaseManager.initManager(context.getApplication());
        dbManager = AssetsDatabaseManager.getManager();
  		db = dbManager.getDatabase("Hualien.db");

        // The id is bound as a query argument rather than joined into the SQL text.
        String sql = "SELECT * FROM Scenic WHERE s_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});

        int rows_num = cursor.getCount();//取出資料表有幾筆資料
        if (rows_num != 0) {
            cursor.moveToFirst(); //將指標移至第一筆資料
            
            // SELECT * means each index follows the Scenic table's column order: column 0 is read
            // as the int id and columns 1 to 18 as strings. Reordering the table's columns would
            // shift every field.
            scenic.s_id = cursor.getInt(0);
            scenic.s_name = cursor.getString(1);
            // The category is fixed to "0" and is not read from a column.
            scenic.s_category = "0";
            scenic.s_intro = cursor.getString(2);
            scenic.s_open_time = cursor.getString(3);
            scenic.s_address = cursor.getString(4);
            scenic.s_tel = cursor.getString(5);
            scenic.s_website = cursor.getString(6);
            scenic.s_latitude = cursor.getString(7);
            scenic.s_longitude = cursor.getString(8);
            // Column 9 passes through Utils.ToDBC before it is stored.
            scenic.s_traffic = Utils.ToDBC(cursor.getString(9));
            scenic.s_ticket = cursor.getString(10);
            scenic.s_language = cursor.getString(11);
            scenic.s_area_name = cursor.getString(12);
            scenic.s_recomd = cursor.getString(13);
            scenic.s_tn_img = cursor.getString(14);
            scenic.s_image1 = cursor.getString(15);
            scenic.s_image2 = cursor.getString(16);
            scenic.s_image3 = cursor.getString(17);
            scenic.s_listimg_id = cursor.getString(18);
        }
		
		// The cursor and the database are closed before the next activity starts.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
		
        Intent intent = new Intent(context, ScenicContentFragment.class);  //切換fragment
        // The next screen receives the model under "model" and the string "true", not a boolean,
        // under "favorites".
        intent.putExtra("model", scenic);  //傳遞至下一個class
        intent.putExtra("favorites", "true");  //傳遞至下一個class
        startActivity(intent);
    }
    
  	//跳至店家內容
    public void startShopActivity(String id, String type)
    {
  		ShopFragment.ShopModel shop = new ShopFragment.ShopModel();  //店家資料模型
        
        AssetsDatabaseManager.initManager(context.getApplication());
        dbManager = AssetsDatabaseManager.getManager();
  		db = dbManager.getDatabase("Hualien.db");

        String sql = "SELECT * FROM Shop WHERE s_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});

        int rows_num = cursor.getCount();//取出資料表有幾筆資料
        if (rows_num != 0) {
            cursor.moveToFirst(); //將指標移至第一筆資料

    		boolean isData;
            // Rows are walked with moveToNext, and the first row whose comma-separated category
            // list contains type exactly is used. For example, column 2 "1,2,5" with type "2"
            // splits into ["1","2","5"] and matches at j = 1, while "1, 2" would not match because
            // " 2" keeps its space.
            for(int i=0 ; i<rows_num ; i++)
            {
            	// The flag is reset for each row so a match on an earlier row cannot carry over.
            	isData = false;
                String categoryStr = cursor.getString(2);
                String[] categoryItem = categoryStr.split(",");
                for(int j=0 ; j<categoryItem.length ; j++)
                {
                    if(type.equals(categoryItem[j]))
                    {
                    	isData = true;
                        break;
                    }
                    else
                    {
                    	isData = false;
                    }
                }
                if(isData)
                {
                	shop.s_id = cursor.getInt(0);
                	shop.s_name = cursor.getString(1);
                	// The model stores the requested type, not the row's full category list.
                	shop.s_category = type;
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

                    // The activity starts inside the loop and break stops the search, so at most
                    // one screen opens; if no row matches, nothing is launched.
                    Intent intent = new Intent(context, ShopContentFragment.class);  //切換fragment
                    intent.putExtra("model", shop);  //傳遞至下一個class
                    intent.putExtra("favorites", "true");  //傳遞至下一個class
                    startActivity(intent);
                    break;
                }
                cursor.moveToNext();
            }
        }
        
        // The database is closed after the loop whether or not an activity was started, because
        // startActivity returns without waiting for the next screen.
        cursor.close();
        dbManager.closeDatabase("Hualien.db");
    }
    
	//ViewPager 觸發touch事件處理
	class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer-index bits, so a second finger's ACTION_POINTER_DOWN
			// reaches the default branch and clears the flag.
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:  //單點下壓
	        	// Down and move both set the flag, so it stays true for the whole drag.
	        	myScrollView.SetIsIntercept(true);
	            break;
	        case MotionEvent.ACTION_UP:  //離開螢幕
	        	myScrollView.SetIsIntercept(false);
	            break;
	        case MotionEvent.ACTION_MOVE:  //觸碰狀態下滑動
	        	myScrollView.SetIsIntercept(true);
	        	break;
	        // Any other action, including ACTION_CANCEL, clears the flag just as lifting the
	        // finger does.
	        default:
	        	myScrollView.SetIsIntercept(false);
	        	break;
	        }
			// Returning false leaves the event unconsumed, so the ViewPager still handles the
			// swipe itself.
			return false;
		}
	}
	
	//click事件
	class onButtonClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.pearl_content_btn01){
        		// Button 01 opens a web page through Utils.OpenInternetBrowser instead of querying
        		// the database.
        		Utils.OpenInternetBrowser(context, "http://www.h-balloon.com.tw/?ptype=info");
        	}else if(v.getId() == R.id.pearl_content_btn02){
                // For zh-tw the first id is used and for any other language the second; the same
                // pattern repeats for buttons 03, 07 and 09.
                String sid;
                // Same button, different record per locale.
                if(language.equals("zh-tw")) {
                    sid = "51";
                }else{
                    sid = "152";
                }
                startScenicActivity(sid);
        	}else if(v.getId() == R.id.pearl_content_btn03){
                String sid;
                if(language.equals("zh-tw")) {
                    sid = "52";
                }else{
                    sid = "153";
                }
                startScenicActivity(sid);
            }else if(v.getId() == R.id.pearl_content_btn04){
                // Buttons 04, 05, 06, 08 and 10 use one fixed id each, because onCreate wires them
                // only for "zh-tw".
                startScenicActivity("50");
            }else if(v.getId() == R.id.pearl_content_btn05){
                // Shop record 337 opens only if its category list contains "2"; otherwise the
                // click launches nothing.
                startShopActivity("337", "2");
        	}else if(v.getId() == R.id.pearl_content_btn06){
        		startScenicActivity("101");
        	}else if(v.getId() == R.id.pearl_content_btn07){
                String sid;
                if(language.equals("zh-tw")) {
                    sid = "100";
                }else{
                    sid = "201";
                }
                startScenicActivity(sid);
        	}else if(v.getId() == R.id.pearl_content_btn08){
        		startScenicActivity("94");
        	}else if(v.getId() == R.id.pearl_content_btn09){
                String sid;
                if(language.equals("zh-tw")) {
                    sid = "92";
                }else{
                    sid = "193";
                }
                startScenicActivity(sid);
        	}else if(v.getId() == R.id.pearl_content_btn10){
                startScenicActivity("89");
            }
		}
	}
}

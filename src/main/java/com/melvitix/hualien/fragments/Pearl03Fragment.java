/*
 * Shows a screen with a three-image swiping pager and nine buttons, each opening a scenic-spot
 * detail screen for a hard-coded record id. onCreate builds the pager from three drawables and
 * attaches the button listeners only when the language resource equals "zh-tw". A click sends its
 * id to startScenicActivity, which opens Hualien.db through AssetsDatabaseManager, copies the
 * first matching Scenic row into a model, closes the database and launches ScenicContentFragment.
 * startShopActivity does the same against the Shop table, but filters the rows by a category
 * value. A touch listener on the pager sets the scroll view's intercept flag for the length of
 * each gesture.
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

public class Pearl03Fragment extends SherlockFragmentActivity{
	
	private ViewPager imgPager; //輪播圖
	private CirclePageIndicator indicator;
	private List<ImageView> imageRes; //預設顯示圖片
	private String language;
	
	/**
	 * Refers to the activity itself so the inner listener classes and the adapter can use it as
	 * their Context.
	 */
	private Pearl03Fragment context = this;
	private MyScrollView myScrollView = null; //可攔截touch事件的Scrollview
	
	//資料庫
	private AssetsDatabaseManager dbManager = null;
	/**
	 * The database fields are overwritten on each lookup and keep only the last handle opened.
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
        setContentView(R.layout.pearl03);
        // These views belong to the pearl03 layout and can only be found after setContentView has
        // run.
        myScrollView = (MyScrollView)findViewById(R.id.pearl_content_scroll_layout);
		imgPager = (ViewPager)findViewById(R.id.pearl_image_pager_view);
		indicator = (CirclePageIndicator)findViewById(R.id.pearl_image_indicator_view);
		
		// Compared with "zh-tw" exactly; it decides whether any button is wired at all.
		language = getResources().getString(R.string.language);
		
		imageRes = new ArrayList<ImageView>();
		
		// Pages are fixed 640 by 426 pixel ImageViews with a drawable background, shown in the
		// order they are added.
		ImageView imageView1 = new ImageView(this);
		imageView1.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content03_pic01));
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView1);
		
		ImageView imageView2 = new ImageView(this);
		imageView2.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content03_pic02));
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView2);
		
		ImageView imageView3 = new ImageView(this);
		imageView3.setLayoutParams(new AbsListView.LayoutParams(640, 426));
		imageView3.setBackgroundDrawable(getResources().getDrawable(R.drawable.pearl_content03_pic03));
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageRes.add(imageView3);
		
		// With an empty list, a single placeholder page replaces the images and the indicator is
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
		// The adapter is set first because indicator.setViewPager needs a pager that already has
		// one.
		imgPager.setAdapter(new ResourceImageViewPagerAdapter(context, imageRes));
	    indicator.setViewPager(imgPager);
        indicator.setSnap(true);
        imgPager.setCurrentItem(0);
        imgPager.setOnTouchListener(new OnTouch());
        
        // All nine buttons are wired only for "zh-tw"; in any other locale they have no click
        // listener.
        if(language.equals("zh-tw")){
            ImageButton btn01 = (ImageButton)findViewById(R.id.pearl_content_btn01);
            btn01.setOnClickListener(new onButtonClick());
            ImageButton btn02 = (ImageButton)findViewById(R.id.pearl_content_btn02);
            btn02.setOnClickListener(new onButtonClick());
            ImageButton btn03 = (ImageButton)findViewById(R.id.pearl_content_btn03);
            btn03.setOnClickListener(new onButtonClick());
            ImageButton btn04 = (ImageButton)findViewById(R.id.pearl_content_btn04);
            btn04.setOnClickListener(new onButtonClick());
            ImageButton btn05 = (ImageButton)findViewById(R.id.pearl_content_btn05);
            btn05.setOnClickListener(new onButtonClick());
            ImageButton btn06 = (ImageButton)findViewById(R.id.pearl_content_btn06);
            btn06.setOnClickListener(new onButtonClick());
            ImageButton btn07 = (ImageButton)findViewById(R.id.pearl_content_btn07);
            btn07.setOnClickListener(new onButtonClick());
            ImageButton btn08 = (ImageButton)findViewById(R.id.pearl_content_btn08);
            btn08.setOnClickListener(new onButtonClick());
            ImageButton btn09 = (ImageButton)findViewById(R.id.pearl_content_btn09);
            btn09.setOnClickListener(new onButtonClick());
        }
    }
	    
	//menu item點選
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) 
  	{
  		boolean ret = false;
  		
  		switch (item.getItemId()) 
  		{
  		// Finishing returns to the previous screen, and true marks the home tap as handled.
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
        // The model is created up front, so when no row matches ScenicContentFragment still opens
        // with a model whose fields keep their default values.
        ScenicFragment.ScenicModel scenic = new ScenicFragment.ScenicModel();  //景點資料模型

        // initManager is called with the application before every getManager() call.
        AssetsDatabaseManager.initManager(context.getApplication());
        dbManager = AssetsDatabaseManager.getManager();
  		db = dbManager.getDatabase("Hualien.db");

        String sql = "SELECT * FROM Scenic WHERE s_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});

        // Only the first row is read; any further rows with the same id are ignored.
        int rows_num = cursor.getCount();//取出資料表有幾筆資料
        if (rows_num != 0) {
            cursor.moveToFirst(); //將指標移至第一筆資料
            
            // Indices follow the Scenic table's column order because of SELECT *: index 0 is the
            // int id, 1 to 18 are strings, and category is fixed to "0".
            scenic.s_id = cursor.getInt(0);
            scenic.s_name = cursor.getString(1);
            scenic.s_category = "0";
            scenic.s_intro = cursor.getString(2);
            scenic.s_open_time = cursor.getString(3);
            scenic.s_address = cursor.getString(4);
            scenic.s_tel = cursor.getString(5);
            scenic.s_website = cursor.getString(6);
            scenic.s_latitude = cursor.getString(7);
            scenic.s_longitude = cursor.getString(8);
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
		
		// Cursor and database are released before startActivity, so the detail screen holds
		// neither.
		cursor.close();
		dbManager.closeDatabase("Hualien.db");
		
        Intent intent = new Intent(context, ScenicContentFragment.class);  //切換fragment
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
            // The first row whose column 2, split on commas, contains type exactly is the one
            // used. For example, "3,2" with type "2" matches at j = 1, but "3, 2" does not.
            for(int i=0 ; i<rows_num ; i++)
            {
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
                    	// Each non-matching entry resets the flag, and break stops the scan on the
                    	// first match.
                    	isData = false;
                    }
                }
                if(isData)
                {
                	shop.s_id = cursor.getInt(0);
                	shop.s_name = cursor.getString(1);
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

                    // Launching inside the loop and then breaking means at most one screen opens;
                    // if no row matches, nothing is launched.
                    Intent intent = new Intent(context, ShopContentFragment.class);  //切換fragment
                    intent.putExtra("model", shop);  //傳遞至下一個class
                    intent.putExtra("favorites", "true");  //傳遞至下一個class
                    startActivity(intent);
                    break;
                }
                cursor.moveToNext();
            }
        }
        
        // Runs on both paths, after a launch or when nothing matched.
        cursor.close();
        dbManager.closeDatabase("Hualien.db");
    }
    
	//ViewPager 觸發touch事件處理
	class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index, so multi-finger actions such as
			// ACTION_POINTER_UP fall to the default branch.
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:  //單點下壓
	        	// The flag stays true from the first touch through every move event.
	        	myScrollView.SetIsIntercept(true);
	            break;
	        case MotionEvent.ACTION_UP:  //離開螢幕
	        	myScrollView.SetIsIntercept(false);
	            break;
	        case MotionEvent.ACTION_MOVE:  //觸碰狀態下滑動
	        	myScrollView.SetIsIntercept(true);
	        	break;
	        default:
	        	// Cancel and any other action clear the flag, as lifting the finger does.
	        	myScrollView.SetIsIntercept(false);
	        	break;
	        }
			// The event is never consumed here, so the ViewPager still receives it and can swipe.
			return false;
		}
	}
	
	//click事件
	class onButtonClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Each button maps to a single scenic id, except button 08.
			if(v.getId() == R.id.pearl_content_btn01){
        		startScenicActivity("26");
        	}else if(v.getId() == R.id.pearl_content_btn02){
        		startScenicActivity("35");
        	}else if(v.getId() == R.id.pearl_content_btn03){
        		startScenicActivity("90");
        	}else if(v.getId() == R.id.pearl_content_btn04){
        		startScenicActivity("94");
            }else if(v.getId() == R.id.pearl_content_btn05){
                startScenicActivity("97");
        	}else if(v.getId() == R.id.pearl_content_btn06){
        		startScenicActivity("101");
        	}else if(v.getId() == R.id.pearl_content_btn07){
        		startScenicActivity("23");
        	}else if(v.getId() == R.id.pearl_content_btn08){
                // zh-tw takes the first id and any other language the second, the same pattern the
                // other Pearl screens use.
                String sid;
                if(language.equals("zh-tw")) {
                    sid = "36";
                }else{
                    sid = "137";
                }
                startScenicActivity(sid);
        	}else if(v.getId() == R.id.pearl_content_btn09){
                startScenicActivity("46");
        	}
		}
	}
}

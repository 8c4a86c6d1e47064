/*
 * Side-menu list fragment that builds its rows from a fixed catalogue and swaps the main content
 * when a row is tapped. onActivityCreated fills list with up to fourteen rows in a fixed order,
 * drops rows 1 and 3 unless the language string resource equals "zh-tw", and hands the result to
 * LeftSliderMenuAdapter. onListItemClick maps the tapped position back to a fragment and a title
 * string, with one switch per language because the two row sets differ in length. switchFragment
 * then pushes both into the hosting MainActivity. Tapping the last row in either language only
 * records its position.
 */
package com.melvitix.hualien;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvitix.hualien.adapter.LeftSliderMenuAdapter;
import com.melvitix.hualien.fragments.ActFragment;
import com.melvitix.hualien.fragments.CouponFragment;
import com.melvitix.hualien.fragments.FavoritesFragment;
import com.melvitix.hualien.fragments.IndexFragment;
import com.melvitix.hualien.fragments.MyTravelFragment;
import com.melvitix.hualien.fragments.NewsFragment;
import com.melvitix.hualien.fragments.PearlMenuFragment;
import com.melvitix.hualien.fragments.ScenicFragment;
import com.melvitix.hualien.fragments.SearchFragment;
import com.melvitix.hualien.fragments.ShopFragment;
import com.melvitix.hualien.fragments.TrafficMenuFragment;
import com.melvitix.hualien.fragments.TravelInfoMenuFragment;
import com.melvitix.hualien.fragments.UpdateFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftSliderMenu extends ListFragment {
	
	/**
	 * Row data: each map holds "pic" (a drawable id, or an empty String for the last row), "title"
	 * (the resolved text) and "cell_color" (a color resource id).
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	private LeftSliderMenuAdapter adapter;
	/**
	 * Static, so every instance of this menu shares the highlighted row and its position;
	 * clickedCell is reset to the unselected color before a new row is highlighted.
	 */
	public static RelativeLayout clickedCell = null;
	public static int clickCellPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; ListFragment uses the returned view, so left_slider_menu must
		// contain a ListView with the id android.R.id.list.
		View view = inflater.inflate(R.layout.left_slider_menu, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Builds items for indices 0 to 13 inclusive; each index is the row's slot in the full
	    // zh-tw menu.
	    for(int i = 0; i <= 13; i++){
	    	HashMap<String, Object> item = new HashMap<String, Object>();
	    	switch(i){
	    	case 0: //關於珠閣灣
	    		item.put("pic", R.drawable.icon_menu_00);
	    		item.put("title",getResources().getString(R.string.left_menu_home));
	    		item.put("cell_color", R.color.left_menu_color2);
	    		break;
	    		
		    case 1: //最新消息
		    	item.put("pic", R.drawable.icon_menu_01);
		    	item.put("title", getResources().getString(R.string.left_menu_news));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 2: //活動慶典
		    	item.put("pic", R.drawable.icon_menu_02);
		    	item.put("title", getResources().getString(R.string.left_menu_activity));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 3: //購物、住宿、優惠券
		    	item.put("pic", R.drawable.icon_menu_03);
		    	item.put("title", getResources().getString(R.string.left_menu_coupon));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 4: //美麗珠閣灣美景
		    	item.put("pic", R.drawable.icon_menu_04);
		    	item.put("title", getResources().getString(R.string.left_menu_scenic));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 5: //購買美食
		    	item.put("pic", R.drawable.icon_menu_05);
		    	item.put("title", getResources().getString(R.string.left_menu_shop));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 6: //珠閣灣特色
		    	item.put("pic", R.drawable.icon_menu_07);
		    	item.put("title", getResources().getString(R.string.left_menu_special));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 7: //旅遊資訊
		    	item.put("pic", R.drawable.icon_menu_06);
		    	item.put("title", getResources().getString(R.string.left_menu_travel_info));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 8: //交通資訊
		    	item.put("pic", R.drawable.icon_menu_08);
		    	item.put("title", getResources().getString(R.string.left_menu_traffic));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 9: //我的最愛
		    	item.put("pic", R.drawable.icon_menu_09);
		    	item.put("title", getResources().getString(R.string.left_menu_love));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 10: //我的旅遊
		    	item.put("pic", R.drawable.icon_menu_10);
		    	item.put("title", getResources().getString(R.string.left_menu_trip));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 11: //搜尋
		    	item.put("pic", R.drawable.icon_menu_11);
		    	item.put("title", getResources().getString(R.string.left_menu_search));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 12: //設定
		    	item.put("pic", R.drawable.icon_menu_14);
		    	item.put("title", getResources().getString(R.string.left_menu_setting));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
		    case 13: //版權宣告
		    	// An empty String stands in place of a drawable id, so this row's pic value has a
		    	// different type from all the others.
		    	item.put("pic", ""); //這裡由於沒有圖，就不指定R.drawable
		    	item.put("title", getResources().getString(R.string.left_menu_copyright));
		    	item.put("cell_color", R.color.left_menu_color2);
		    	break;
		    	
	    	}
	    	// Rows 1 (news) and 3 (coupon) exist only when the language resource is "zh-tw".
	    	// Otherwise the list has 12 rows and every later row moves up, so index 4 (scenic)
	    	// becomes position 2.
	    	if(i==1 || i==3){
		    	if(getResources().getString(R.string.language).equals("zh-tw")){
		    		list.add(item);
		    	}
	    	}else{
	    		list.add(item);
	    	}
	    }
		
		// The adapter is created after the loop so that it gets the final, language-filtered list.
		adapter = new LeftSliderMenuAdapter(this.getActivity(),list);
		setListAdapter(adapter);
		
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = null;
		int titleId = 0;
		// No branch below changes this from 0, so this menu always uses the one-button header.
		int isNavBarTowButton = 0; //0:OneButton, 1:TwoButton
		
		// Display the selected menu highlightly
		clickCellPosition = position;
		if(getResources().getString(R.string.language).equals("zh-tw")){
			if(position < 13){
				if(clickedCell != null){
					// Restores the previously highlighted row before the new one is marked.
					clickedCell.setBackgroundColor(getResources().getColor(R.color.left_menu_color2));
				}
				// The highlight goes on the row's background_layer child, not on the row view
				// itself.
				clickedCell = (RelativeLayout) v.findViewById(R.id.background_layer);
				clickedCell.setBackgroundColor(getResources().getColor(R.color.left_menu_cell_click));
			}
	    	switch(position){
    		case 0: //關於珠閣灣
    			newContent = new IndexFragment();
    			titleId = R.string.main_title;
	    		break;
    		case 1: //最新消息
    			newContent = new NewsFragment();
    			titleId = R.string.left_menu_news;
	    		break;
    		case 2: //活動慶典
    			newContent = new ActFragment();
    			titleId = R.string.left_menu_activity;
	    		break;
    		case 3: //購物、住宿、優惠券
    			newContent = new CouponFragment();
    			titleId = R.string.left_menu_coupon;
	    		break;
    		case 4: //美麗珠閣灣美景
    			newContent = new ScenicFragment();
    			titleId = R.string.left_menu_scenic;
	    		break;
    		case 5: //購買美食
    			newContent = new ShopFragment();
    			titleId = R.string.left_menu_shop;
	    		break;
    		case 6: //珠閣灣特色
    			newContent = new PearlMenuFragment();
    			titleId = R.string.left_menu_special;
	    		break;
    		case 7: //旅遊資訊
    			newContent = new TravelInfoMenuFragment();
    			titleId = R.string.left_menu_travel_info;
	    		break;
    		case 8: //交通資訊
    			newContent = new TrafficMenuFragment();
    			titleId = R.string.left_menu_traffic;
	    		break;
    		case 9: //我的最愛
    			newContent = new FavoritesFragment();
    			titleId = R.string.left_menu_love;
	    		break;
    		case 10: //我的旅遊
    			newContent = new MyTravelFragment();
    			titleId = R.string.left_menu_trip;
	    		break;
    		case 11: //搜尋
    			newContent = new SearchFragment();
    			titleId = R.string.left_menu_search;
	    		break;
    		case 12: //設定
    			newContent = new UpdateFragment();
    			titleId = R.string.left_menu_setting;
	    		break;
	    	}
		}else{
			if(position < 11){
				if(clickedCell != null){
					clickedCell.setBackgroundColor(getResources().getColor(R.color.left_menu_color2));
				}
				clickedCell = (RelativeLayout) v.findViewById(R.id.background_layer);
				clickedCell.setBackgroundColor(getResources().getColor(R.color.left_menu_cell_click));
			}
	    	// These positions are the zh-tw positions with news and coupon removed: tapping
	    	// position 3 opens ShopFragment, which is position 5 in zh-tw.
	    	switch(position){
    		case 0: //關於珠閣灣
    			newContent = new IndexFragment();
    			titleId = R.string.main_title;
	    		break;
    		case 1: //活動慶典
    			newContent = new ActFragment();
    			titleId = R.string.left_menu_activity;
	    		break;
    		case 2: //美麗珠閣灣美景
    			newContent = new ScenicFragment();
    			titleId = R.string.left_menu_scenic;
	    		break;
    		case 3: //購買美食
    			newContent = new ShopFragment();
    			titleId = R.string.left_menu_shop;
	    		break;
    		case 4: //珠閣灣特色
    			newContent = new PearlMenuFragment();
    			titleId = R.string.left_menu_special;
	    		break;
    		case 5: //旅遊資訊
    			newContent = new TravelInfoMenuFragment();
    			titleId = R.string.left_menu_travel_info;
	    		break;
    		case 6: //交通資訊
    			newContent = new TrafficMenuFragment();
    			titleId = R.string.left_menu_traffic;
	    		break;
    		case 7: //我的最愛
    			newContent = new FavoritesFragment();
    			titleId = R.string.left_menu_love;
	    		break;
    		case 8: //我的旅遊
    			newContent = new MyTravelFragment();
    			titleId = R.string.left_menu_trip;
	    		break;
    		case 9: //搜尋
    			newContent = new SearchFragment();
    			titleId = R.string.left_menu_search;
	    		break;
    		case 10: //設定
    			newContent = new UpdateFragment();
    			titleId = R.string.left_menu_setting;
	    		break;
	    	}
		}
		if (newContent != null)
			switchFragment(newContent, titleId, isNavBarTowButton);
	}

	/**
	 * 切換Fragment
	 * @param fragment: 切換的Fragment
	 * @param titleId: 標題名稱
	 * @param isNavBarTowButton: 0:一個按鈕, 其他:兩個按鈕
	 */
	private void switchFragment(Fragment fragment, int titleId, int isNavBarTowButton) {
		// The call is dropped without notice when the fragment is detached or hosted by anything
		// other than MainActivity, because titleId, the header methods and switchContent are
		// reached through MainActivity.
		if (getActivity() == null || !(getActivity() instanceof MainActivity))
			return;

		MainActivity main = (MainActivity) getActivity();

		// titleId must be set first, because both header methods read it when they rebuild the
		// title.
		main.titleId = titleId;
		if(isNavBarTowButton==0){
			//設置一個按鈕的Header
			main.setTitleLayoutOneButton();
		}else{
			//設置兩個按鈕的Header
			main.setTitleLayoutTwoButton();
		}
		// The content swap happens after the header update; MainActivity.switchContent decides how
		// the fragment is shown.
		main.switchContent(fragment);
	}
}

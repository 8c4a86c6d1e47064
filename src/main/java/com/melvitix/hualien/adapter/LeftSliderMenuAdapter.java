package com.melvitix.hualien.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitix.hualien.LeftSliderMenu;
import com.melvitix.hualien.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftSliderMenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * For each ordinary row the map needs an Integer under "pic" (a missing value fails when
	 * unboxed) and a CharSequence under "title".
	 */
	private ArrayList<HashMap<String, Object>> dataArray;
	private Context context;

	public LeftSliderMenuAdapter(Context ct,ArrayList<HashMap<String, Object>> list){
		mInflater = LayoutInflater.from(ct);
		context = ct;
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
		// The row id is simply its position.
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated each call rather than reusing convertView, so each branch below
		// sets every property from the layout's defaults.
		convertView = mInflater.inflate(R.layout.left_slider_menu_item, null);
		ViewTag viewTag = new ViewTag((ImageView)convertView.findViewById(R.id.imageView1),(TextView)convertView.findViewById(R.id.textView1),(ImageView)convertView.findViewById(R.id.imageView3),
		                              (RelativeLayout)convertView.findViewById(R.id.background_layer));
		HashMap<String, Object> appInfo = dataArray.get(position);
		int textColor;
		// Example: with "zh-tw", position 13 becomes the special row and position 11 stays an
		// ordinary icon row; in any other language position 11 is special.
		if (convertView.getResources().getString(R.string.language).equals("zh-tw")) {
			if (position == 13) {
				// The height is written straight into the existing layout params, in raw pixels
				// rather than dp.
				viewTag.cell_line.getLayoutParams().height = 40;
				viewTag.cell_line.setBackgroundResource(android.R.color.transparent);
				viewTag.icon.setVisibility(View.GONE);
				// setTextSize with a bare number uses sp units: 18 here, 21 for ordinary rows.
				viewTag.title.setTextSize(18);
				viewTag.title.setPadding(20, 0, 0, 0);
				textColor = convertView.getResources().getColor(R.color.left_menu_copyright);
				viewTag.title.setTextColor(textColor);
			}
			else {
				viewTag.cell_line.getLayoutParams().height = 4;
				textColor = convertView.getResources().getColor(android.R.color.black);
				viewTag.title.setTextColor(textColor);
				viewTag.cell_line.setBackgroundResource(R.color.left_menu_color1);
				viewTag.icon.setVisibility(View.VISIBLE);
				viewTag.title.setTextSize(21);
				viewTag.title.setPadding(0, 0, 0, 0);
				// Unboxes the "pic" value to a drawable resource id.
				viewTag.icon.setImageResource((Integer)appInfo.get("pic"));
			}
		}
		else {
			if (position == 11) {
				viewTag.cell_line.getLayoutParams().height = 40;
				viewTag.cell_line.setBackgroundResource(android.R.color.transparent);
				viewTag.icon.setVisibility(View.GONE);
				viewTag.title.setTextSize(18);
				viewTag.title.setPadding(20, 0, 0, 0);
				textColor = convertView.getResources().getColor(R.color.left_menu_copyright);
				viewTag.title.setTextColor(textColor);
			}
			else {
				viewTag.cell_line.getLayoutParams().height = 4;
				textColor = convertView.getResources().getColor(android.R.color.black);
				viewTag.title.setTextColor(textColor);
				viewTag.cell_line.setBackgroundResource(R.color.left_menu_color1);
				viewTag.icon.setVisibility(View.VISIBLE);
				viewTag.title.setTextSize(21);
				viewTag.title.setPadding(0, 0, 0, 0);
				viewTag.icon.setImageResource((Integer)appInfo.get("pic"));
			}
		}
	    // Every row, special or not, takes its text from "title".
	    viewTag.title.setText((CharSequence)appInfo.get("title"));
	    
	    // Only the row matching the static clickCellPosition is touched: it becomes
	    // LeftSliderMenu.clickedCell and gets the click colour. Other rows keep the layout's
	    // background.
	    if (LeftSliderMenu.clickCellPosition == position) {
	    	LeftSliderMenu.clickedCell = viewTag.layout;
	    	viewTag.layout.setBackgroundColor(context.getResources().getColor(R.color.left_menu_cell_click));
	    }
		// The holder is attached as the tag, though getView itself never reads it back.
		convertView.setTag(viewTag);
        return convertView;
        }
	
	/**
	 * Holds the four child views of one row: icon, label, divider line and the background layer
	 * used for highlighting.
	 */
	class ViewTag{
		ImageView icon;
		ImageView cell_line;
		TextView title;
		RelativeLayout layout;	
		
		public ViewTag(ImageView im, TextView tv, ImageView cl, RelativeLayout lt){
			icon = im;
			title = tv;
			cell_line = cl;
			layout = lt;
		}
	}
	
}

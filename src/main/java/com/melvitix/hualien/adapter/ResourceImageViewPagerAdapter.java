package com.melvitix.hualien.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * ViewPager adapter that pages ready-made ImageViews (local drawables), one view per page.
 */
public class ResourceImageViewPagerAdapter extends PagerAdapter {

    private List<ImageView> mViews;

    public ResourceImageViewPagerAdapter(Context cx, List<ImageView> views) {
        // The list is kept by reference, not copied.
        mViews = views;
    }

    @Override
    public int getCount() {
        // The page count follows the shared list; after the list changes, notifyDataSetChanged
        // must be called before the pager sees it.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView itself.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The same ImageView object comes back each time its page is built. destroyItem must have
        // removed it first, because addView throws for a view that still has a parent.
        ImageView imageView = mViews.get(position);
        ((ViewPager) container).addView(imageView, 0);
        // The returned view is the object later passed to isViewFromObject and destroyItem.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}

/*
 * Shows one page per string in the supplied list, each page an inflated frame holding an image
 * view and a progress bar. instantiateItem passes the page's string to the shared ImageLoader
 * singleton. Its listener shows the spinner while loading, hides it on failure or completion, and
 * fades a loaded bitmap in over a black background. destroyItem removes the same frame that
 * instantiateItem returned, so that frame is also the page key checked by isViewFromObject.
 */
package com.melvitix.hualien.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvitix.hualien.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ADImageViewPagerAdapter extends PagerAdapter {

    /**
     * Held by reference; page count and lookups follow the list's current contents, so a changed
     * list needs notifyDataSetChanged before the pager sees it.
     */
    private List<String> mPaths;
    private ImageLoader imageLoader;

    public ADImageViewPagerAdapter(Context cx, List<String> data) {
        // Uses the process-wide loader instance; the library expects it to be configured before
        // any page calls displayImage.
        imageLoader = ImageLoader.getInstance();
        mPaths = data;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root frame, so the key returned by instantiateItem is compared
        // with the view by identity.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with no parent and cast to FrameLayout, so ad_image_view must have a
        // FrameLayout root; it is attached to the pager below.
        FrameLayout imageLayout = (FrameLayout) ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_image_view, null);

        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.ad_img_view);
        final ProgressBar pross = (ProgressBar) imageLayout.findViewById(R.id.ad_img_progress);

        // The anonymous listener captures this page's own progress bar, so each page toggles only
        // its own spinner.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imgUri, View view) {
                pross.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
                pross.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imgUri, View view, Bitmap loadedImg) {
                pross.setVisibility(View.GONE);
                // The spinner is hidden even when no bitmap arrived; only a non-null bitmap gets
                // the black backdrop and the 500 ms fade.
                if (loadedImg != null) {
                    ImageView imageView = (ImageView) view;
                    imageView.setBackgroundColor(view.getResources().getColor(android.R.color.black));
                    FadeInBitmapDisplayer.animate(imageView, 500);
                }
            }
        };
        // The position indexes the list directly, so it must lie in 0..getCount()-1.
        imageLoader.displayImage(mPaths.get(position), imageView, listener);
        ((ViewPager) container).addView(imageLayout, 0);
        // The returned frame is the key later passed to isViewFromObject and destroyItem.
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the frame added in instantiateItem, using the key as the view.
        container.removeView((View) object);
    }

}

/*
 * Fills a ViewPager with one page per string in the list, loading each through the shared
 * ImageLoader into a frame inflated from image_view. It works like the ad pager adapter, but once
 * a bitmap arrives it also switches the image to FIT_CENTER scaling before the fade-in. While
 * loading, a spinner shows; it is hidden on failure or completion. Each page's frame serves as the
 * view and as its key for isViewFromObject and destroyItem.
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

public class ImageViewPagerAdapter extends PagerAdapter {

    /**
     * The list is kept by reference, so its size at any moment sets the page count.
     */
    private List<String> mPaths;
    private ImageLoader imageLoader;


	public ImageViewPagerAdapter(Context cx, List<String> data) {
        // The context parameter is not kept; inflation uses the container's context.
        imageLoader = ImageLoader.getInstance();
		mPaths = data;
	}
	
	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
	
	@Override
    public Object instantiateItem(final ViewGroup container, final int position) {
		// The root of image_view must be a FrameLayout or this cast throws.
		FrameLayout imageLayout = (FrameLayout)((LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_view, null);

		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_view);
		final ProgressBar pross = (ProgressBar) imageLayout.findViewById(R.id.img_progress);

        // Closes over this page's spinner so concurrent loads on different pages don't affect each
        // other.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override public void onLoadingStarted(String imgUri, View view) {
                pross.setVisibility(View.VISIBLE);
            }
            @Override public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
                pross.setVisibility(View.GONE);
            }
            @Override public void onLoadingComplete(String imgUri, View view, Bitmap loadedImg) {
                pross.setVisibility(View.GONE);
                // A null bitmap leaves the view unstyled; only the spinner is hidden.
                if (loadedImg != null) {
                    ImageView imageView = (ImageView) view;
                    imageView.setBackgroundColor(view.getResources().getColor(android.R.color.black));
                    // FIT_CENTER keeps the aspect ratio and letterboxes against the black
                    // background set just above.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FadeInBitmapDisplayer.animate(imageView, 500);
                }
            }
        };
        // position must be a valid list index, as getCount reports the list size.
        imageLoader.displayImage(mPaths.get(position), imageView, listener);
		((ViewPager) container).addView(imageLayout, 0);	
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the frame returned by instantiateItem, so it is removed directly as a view.
		container.removeView((View) object);
	}

}

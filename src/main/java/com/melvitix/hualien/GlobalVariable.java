package com.melvitix.hualien;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GlobalVariable extends Application {
	/**
	 * Process-wide flag that starts false in every new process.
	 */
	public boolean noUpdate = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Universal Image Loader 初始化, once per process (displayImage throws without it)
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

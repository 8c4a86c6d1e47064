/*
 * Shows one news item that arrives in the intent as a serialized NewsModel under the key "model":
 * its title, its text, an optional image and an optional web link. onCreate sets up the action
 * bar, loads the layout, then fills each view from the model. The image loads through the shared
 * ImageLoader only when Utils reports internet, fading in on a black background once a bitmap
 * arrives. The loader's memory cache is cleared on every pause, and the home button closes the
 * screen.
 */
package com.melvitix.hualien.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;
import com.melvitix.hualien.fragments.NewsFragment.NewsModel;
import com.melvitix.hualien.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class NewsContentFragment extends SherlockActivity {

	private NewsContentFragment context = this;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onPause() {

		// The cache is cleared before super.onPause, so decoded news images do not stay in memory
		// while the screen is in the background.
		imageLoader.clearMemoryCache();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the Up button in the action bar.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.btn_back));
		ImageView backView = (ImageView) findViewById(android.R.id.home);
		backView.setPadding(40, 0, 0, 0);

		TextView txt = (TextView) findViewById(R.id.nav_bar_title);

		txt.setText(R.string.news_content_title);
		txt.setTextColor(getResources().getColor(R.color.nav_title_color));

		final NewsModel model = (NewsModel) getIntent().getSerializableExtra(
				"model");

		setContentView(R.layout.news_content);

		ImageView newsImageView = (ImageView) findViewById(R.id.news_imageView1);
		TextView titleView = (TextView) findViewById(R.id.news_title);
		TextView textView = (TextView) findViewById(R.id.news_text);
		TextView urlview = (TextView) findViewById(R.id.news_url);
		RelativeLayout urlLayout = (RelativeLayout) findViewById(R.id.news_weblink_layout);
		
		// A blank link after trimming hides the whole link row; the label text and the button
		// listener are still set on the hidden views.
		if(model.n_url.trim().length() == 0) {		
			urlLayout.setVisibility(View.GONE);
		}
		
		urlview.setText(model.n_url_title.trim());
		
		ImageButton urlBtn = (ImageButton) findViewById(R.id.news_weblink_btn);
		urlBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Utils.OpenInternetBrowser(context, model.n_url);
			}
		});

		// An empty image string hides the image view. Without a connection the view stays visible,
		// but nothing is loaded into it.
		if (model.n_img == "" || model.n_img.equals("")) {

			newsImageView.setVisibility(View.GONE);

		} else {
			if (Utils.checkInternet(context)) {
				imageLoader.displayImage(model.n_img, newsImageView,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								// Only a successful load switches the view to centred fitting on
								// black and fades it in over 500 ms.
								if (loadedImage != null) {
									ImageView imageView = (ImageView) view;
									imageView.setScaleType(ScaleType.FIT_CENTER);
									imageView
											.setBackgroundColor(getResources()
													.getColor(
															android.R.color.black));
									FadeInBitmapDisplayer.animate(imageView, 500);
								}
							}
						});
			}
		}

		titleView.setText(model.n_title);

		// The text is trimmed first, so leading and trailing whitespace from the feed is dropped
		// before the entity is stripped.
		String content = model.n_text.trim();
		// The news text can contain the literal "&nbsp;" entity, which is removed rather than
		// turned into a space.
		content = content.replace("&nbsp;", "");
		textView.setText(content);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

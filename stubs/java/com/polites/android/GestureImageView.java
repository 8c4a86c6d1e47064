/*
 * Stand-in for gesture-imageview's GestureImageView (com.polites.android), which no package
 * registry serves. A plain ImageView: the app only inflates it and sets a drawable resource.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.melvitix.hualien;

import android.app.Application;

public class GlobalVariable extends Application {
	/**
	 * Process-wide flag that starts false in every new process.
	 */
	public boolean noUpdate = false;
}

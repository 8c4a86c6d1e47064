/*
 * Shows one of two bundled HTML pages in a WebView, chosen from a drop-down list in the action
 * bar. Each list selection sets camNum to the position plus one and calls loadRealtimeHtml, which
 * maps camNum to an asset URL, shows the loading dialog and starts the load. The WebViewClient
 * hides the dialog when the page finishes, and onPause dismisses it. dialog and webView are set up
 * in onCreate and shared by loadRealtimeHtml and onPause.
 */
package com.melvitix.hualien.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melvitix.hualien.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TravelInfoRealtimeFragment extends SherlockFragmentActivity{

	private TravelInfoRealtimeFragment context = this;
	private ProgressDialog dialog = null;
	private WebView webView = null;
	/**
	 * One-based page number, so list position 0 becomes 1.
	 */
	private int camNum = 1;

	@Override
	protected void onPause() {
		dialog.dismiss();
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_info_realtime);
		
		final ActionBar ab = getSupportActionBar();
		ab.setCustomView(R.layout.my_custom_title_one_button);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ab.setHomeButtonEnabled(true);
		ab.setIcon(getResources().getDrawable(R.drawable.btn_back));
		((ImageView)findViewById(android.R.id.home)).setPadding(40, 0, 0, 0);

		// The drop-down entries come from the travel_realtime string array, and their order must
		// match the camNum cases in loadRealtimeHtml.
		SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(context, R.array.travel_realtime, R.layout.my_spinner_item);
		ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
		      @Override
		      public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		    	  camNum = itemPosition+1;
		    	  loadRealtimeHtml();
		    	  return	true;
		      }
		};
		ab.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
		
		dialog = new ProgressDialog(context);
		dialog.setMessage(getString(R.string.loading));
		// Because the dialog is cancelable and the cancel listener is empty, the back key closes
		// the dialog but does not stop the page load.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		webView = (WebView) findViewById(R.id.travel_realtime_view);
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		
		// Densities other than the three listed keep MEDIUM. For example, a 240 dpi screen
		// (DENSITY_HIGH) gets FAR, while a 320 dpi screen matches no case and stays MEDIUM.
		switch (screenDensity) {       
			case DisplayMetrics.DENSITY_LOW:
				zoomDensity = WebSettings.ZoomDensity.CLOSE; 
				break;       
			case DisplayMetrics.DENSITY_MEDIUM: 
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;  
				break;       
			case DisplayMetrics.DENSITY_HIGH: 
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}
		webView.setInitialScale(100);
		webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
            	dialog.hide(); 
            }
        });
		// Clearing the cache and loading with LOAD_NO_CACHE makes each selection fetch the page
		// contents anew instead of showing a stored copy.
		webView.clearCache(true);
		WebSettings    wvsetting = webView.getSettings();
		wvsetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A wide viewport with overview mode lays the page out at its own width and then zooms out
		// so it fits the screen.
		wvsetting.setUseWideViewPort(true);
		wvsetting.setLoadWithOverviewMode(true);
		wvsetting.setSupportZoom(true);
		wvsetting.setBuiltInZoomControls(true);
		wvsetting.setDefaultZoom(zoomDensity);
		
		// setAllowUniversalAccessFromFileURLs is looked up by reflection and only called on API 16+,
		// to keep scripts of the file pages from reading other origins and local files
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Class<?> clazz = webView.getSettings().getClass();
		    Method method = null;
			try {
				// If the lookup throws, the trace is printed and method stays null, so the invoke
				// below is skipped and the setting keeps its default.
				method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		    if (method != null) {
		    	try {
					method.invoke(webView.getSettings(), false);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
		    }
		}
		wvsetting.setPluginsEnabled(true);
		wvsetting.setJavaScriptEnabled(true);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}		

	public void loadRealtimeHtml() {
		String viewHtml = null;
		// Example: choosing the second entry gives camNum 2, which loads cam02.html from the app's
		// assets.
		switch (camNum) {
			case 1:
				viewHtml = "file:///android_asset/cam01.html";
				break;
			case 2:
				viewHtml = "file:///android_asset/cam02.html";
				break;
		}
		dialog.show();
		webView.loadUrl(viewHtml);
		
	}
	
}

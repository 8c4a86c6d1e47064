/*
 * A background thread times the splash: it sleeps 1500 ms and then posts an empty message to a
 * Handler. The handler runs on the main thread, where it launches MainActivity and finishes this
 * activity. onStop sets the stopped flag and onRestart clears it, so a message that arrives while
 * the screen is hidden does nothing, and onRestart starts a fresh timer.
 */
package com.melvitix.hualien;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Splash screen that shows index_view for about 1.5 seconds, then opens MainActivity; left before
 * then, it opens nothing, and waits again when the user comes back.
 */
public class IndexActivity extends Activity {
	
	private boolean stopped = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_view);
        
        loadingThread();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		stopped = false;
		loadingThread();
	}
	
	private void loadingThread(){
		new Thread() {
			public void run() {
				loadingTimer();
				// sendMsg
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void loadingTimer() {
		try {
			// If the sleep is interrupted, the stack trace is printed and the message is still
			// sent at once.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created during construction on the main thread, so its messages are delivered on the main
	 * looper.
	 */
	private Handler handler	= new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// isFinishing also stops MainActivity from starting after the splash has already
			// closed.
			if (stopped || isFinishing())
				return;
			// 切換Activity
			Intent intent = new Intent(getContext(), MainActivity.class);
			getContext().startActivity(intent);
			// 關閉Activity
			close();
		}
	};
	
	public Context getContext() {
		return this;
	}
	
	public void close() {
		this.finish();
	}
	
	public Activity getActivity() {
		return this;
	}
}

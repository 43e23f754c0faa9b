package com.pb.my9;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

public class Intro extends Activity {
	private ImageView splash;

	// Splash screen timer
	private static final int STOPSPLASH = 0;
	/**
	 * Milliseconds, as sendMessageDelayed expects: 2000.
	 */
	private static final long SPLASHTIME = 2 * 1000;

	public static boolean firstOpen = true;

	@Override
	protected void onResume() {
		super.onResume();
		   // Set the content page
		setContentView(R.layout.intro);
		
		// Locate the spash screen
		splash = (ImageView) findViewById(R.id.splashscreen);
		// Schedule the end of the splash screen
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// Fires once after SPLASHTIME unless onPause drops it; the handler then opens MainActivity
		// and finishes this activity, so Back skips the splash.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A splash left before its end, by Back or another app, drops its timer; onResume sets a new one.
		splashHandler.removeMessages(STOPSPLASH);
	}

	/**
	 * Handler that ends the splash screen once the delay has passed
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only STOPSPLASH is acted on; other codes go straight to the base handler.
			switch (msg.what) {
			case STOPSPLASH:
				Intent i = new Intent(Intro.this, MainActivity.class);
				startActivity(i);
				// Hide Splash spash screen
				splash.setVisibility(View.GONE);
				// Finish SplashScreen Activity
				finish();
		    }
			super.handleMessage(msg);
		}
	};
}

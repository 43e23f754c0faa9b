/*
 * Test helpers that start MainActivity, wait on it, seed the image store, and send taps and flings
 * as touch events. Real sleeps let background threads run, while idle advances the paused main
 * looper's clock so that posted and delayed work fires. The touch events of one gesture share a
 * down time kept in a static field, so every gesture must begin with ACTION_DOWN.
 */
package com.pb.my9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a person would, on Robolectric's default 320x470 screen. */
final class Driver {
	/**
	 * The centres of three equal columns on a 320 px wide screen: 53, 160 and 266.
	 */
	private static final int[] COLUMN_X = { 53, 160, 266 };
	private static final int[] ROW_Y = { 120, 260, 400 };

	private Driver() {
	}

	/** Starts MainActivity and waits until LoadViewTask has shown the grid. */
	static ActivityController<MainActivity> launch() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForGrid(controller.get());
		return controller;
	}

	/**
	 * The flipper is looked up by id until it exists; the extra 100 ms lets work posted after it
	 * appears run.
	 */
	static void waitForGrid(Activity activity) throws InterruptedException {
		await(() -> activity.findViewById(R.id.ViewFlipper) != null);
		idle(100);
	}

	/** Lets background threads and the main looper run until done holds, for 5 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms each; a condition still false at the end is not reported here,
		// so the caller's asserts are what fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Saves a one-colour image under a square's key, as the app does, before or after a start. */
	static void saveSquare(String id, int color) throws Exception {
		// Constructing sets the database file that the static calls below use.
		new DataBaseHelper(RuntimeEnvironment.getApplication());
		DataBaseHelper.createDataBase();
		DataBaseHelper.openDataBase();
		DataBaseHelper.saveImage(solid(color), id);
	}

	/** The bitmap that the square with this page-wide id shows. */
	static Bitmap shown(Activity activity, int squareId) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(squareId)).getDrawable()).getBitmap();
	}

	static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** A single tap in the screen region of square 1..9, confirmed after the double-tap timeout. */
	static void tapSquare(Activity activity, int square) {
		// Square 5, for example, gives column 4 % 3 = 1 and row 4 / 3 = 1, so it is tapped at
		// (160, 260).
		float x = COLUMN_X[(square - 1) % 3];
		float y = ROW_Y[(square - 1) / 3];
		touch(activity, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(activity, MotionEvent.ACTION_UP, x, y, 50);
		idle(400);
	}

	/** A horizontal fling across the middle row, by dx pixels within 40 ms. */
	static void fling(Activity activity, float dx) {
		// Starting a leftward fling at 250 keeps its end, 250 - 200 = 50, on the screen; rightward
		// flings start at 50.
		float x = dx < 0 ? 250 : 50;
		touch(activity, MotionEvent.ACTION_DOWN, x, 260, 0);
		touch(activity, MotionEvent.ACTION_MOVE, x + dx / 2, 260, 20);
		touch(activity, MotionEvent.ACTION_UP, x + dx, 260, 40);
		idle(1000);
	}

	/**
	 * Set on each ACTION_DOWN and reused by the later events of the same gesture, as MotionEvent
	 * expects.
	 */
	private static long downTime;

	private static void touch(Activity activity, int action, float x, float y, long after) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// Dispatch is synchronous, so the event can go back to the pool right after it.
		event.recycle();
	}
}

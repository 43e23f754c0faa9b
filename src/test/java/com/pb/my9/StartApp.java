/*
 * Runs the real launch path under Robolectric and saves a picture of MainActivity's screen. Intro
 * is built with the launcher intent, and the looper is advanced two seconds so its delayed start
 * fires. The intent Intro started is then used to build MainActivity, so both activities get the
 * intents a device would give them.
 */
package com.pb.my9;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (surefire's default includes leave it out): launches Intro as the launcher
 * does, lets the splash hand over to MainActivity and its grid load, then writes a picture of the
 * main screen to target/my9-main.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pb.my9");
		Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
		// Two seconds is the splash's delay, after which the next started activity is
		// MainActivity.
		Driver.idle(2000);
		Intent next = shadowOf(intro).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Driver.waitForGrid(main);

		View screen = main.getWindow().getDecorView();
		// The decor view already has its laid-out size, so the picture matches the screen.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path is resolved against the working directory.
		File file = new File("target/my9-main.png").getAbsoluteFile();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The main screen is drawn in " + file);
	}
}

/*
 * Checks how a square gets its image. Tapping an empty square starts a gallery pick and the camera
 * button starts a capture; each answer is turned, cropped, saved under the square's key and shown
 * with a border. The Media provider plays the host's media store: tests register it under the
 * authority that the answer's URI names, and its static path tells the app which file to read.
 * Photos are JPEGs, so colours are compared within a margin rather than exactly. Tapping a filled
 * square zooms it instead, and delete then empties it.
 */
package com.pb.my9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Filling squares from the gallery and the camera, zooming a square and deleting its image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/**
	 * The host's media store, holding one image: a query answers with its path, and a scan (as
	 * Android does for a camera's file URI) takes the path and gives back a content URI.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the registered provider and the tests that set or read it share it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Every query gets one row with the DATA column, whatever its URI, selection or
			// columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Recording the scanned path lets a test find the file the camera was asked to write.
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A 200x100 JPEG, red on its left half and blue on its right. */
	private static File photo(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Red covers x 0 to 99 of the 200, and blue the rest.
		new Canvas(bitmap).drawRect(0, 0, 100, 100, red);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private static boolean near(int expected, int actual) {
		// Only the red and blue channels are compared, each within 40, a margin the JPEG loss
		// stays inside.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	private static Intent pickFromGallery(MainActivity activity, int square) {
		Driver.tapSquare(activity, square);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		return pick;
	}

	@Test
	public void galleryAnswerIsTurnedByItsExifCroppedSavedAndShown() throws Exception {
		File file = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg"));
		ExifInterface exif = new ExifInterface(file.getPath());
		// A 90-degree EXIF turn makes the 200x100 photo stand 100x200, with its red half on top.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Media.path = file.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity activity = Driver.launch().get();

		Intent pick = pickFromGallery(activity, 2);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		Bitmap saved = DataBaseHelper.getImage("p1_g2_p1");
		// The turned image is scaled to 320 px wide: (160, 40) is in its red top half and (160,
		// 280) in its blue bottom half.
		assertEquals(320, saved.getWidth());
		assertTrue(near(Color.RED, saved.getPixel(160, 40)));
		assertTrue(near(Color.BLUE, saved.getPixel(160, 280)));
		Bitmap shown = Driver.shown(activity, 100002);
		// The shown square adds a 16 px border on each side, 320 + 32 = 352, so the red pixel
		// (160, 40) moves to (176, 56).
		assertEquals(352, shown.getWidth());
		assertTrue(near(Color.RED, shown.getPixel(176, 56)));
	}

	@Test
	public void squareGalleryAnswerIsSavedAndOneThatCannotBeDecodedIsSkipped() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
		try (OutputStream out = new FileOutputStream(file)) {
			Driver.solid(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.path = file.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity activity = Driver.launch().get();
		Uri answer = Uri.parse("content://media/external/images/media/7");

		shadowOf(activity).receiveResult(pickFromGallery(activity, 3), Activity.RESULT_OK, new Intent().setData(answer));
		assertEquals(Color.RED, DataBaseHelper.getImage("p1_g3_p1").getPixel(100, 100));

		// Overwriting the file leaves bytes that no decoder accepts, so the second answer saves
		// nothing.
		Files.write(file.toPath(), "not an image".getBytes());
		shadowOf(activity).receiveResult(pickFromGallery(activity, 6), Activity.RESULT_OK, new Intent().setData(answer));
		assertNull(DataBaseHelper.getImage("p1_g6_p1"));
	}

	@Test
	public void picasaAnswerIsRefused() throws Exception {
		// The provider is registered only so that the URI resolves; the app must refuse the answer
		// by its authority.
		Robolectric.setupContentProvider(Media.class, "com.android.gallery3d.provider");
		MainActivity activity = Driver.launch().get();

		Intent pick = pickFromGallery(activity, 4);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.gallery3d.provider/picasa/item/1")));

		assertEquals("Picasa images are not supported. Please choose image from your gallery.",
				ShadowToast.getTextOfLatestToast());
		assertNull(DataBaseHelper.getImage("p1_g4_p1"));
	}

	@Test
	public void answerWithoutACursorIsReadFromItsStream() throws Exception {
		File file = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.jpg"));
		MainActivity activity = Driver.launch().get();

		List<Throwable> crashes = new ArrayList<>();
		// The answer is handled off the main thread, where an exception would be lost; collecting
		// exceptions here lets the test fail on any of them.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));

		Intent pick = pickFromGallery(activity, 9);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Driver.await(() -> DataBaseHelper.getImage("p1_g9_p1") != null);
		// The extra time lets background work that follows the save finish before the handler is
		// removed.
		Thread.sleep(100);
		Driver.idle(0);
		Thread.setDefaultUncaughtExceptionHandler(null);

		assertEquals(List.of(), crashes);

		// Unturned, the photo keeps red on its left: a centre crop keeps x 50 to 149, scaled to
		// 320 px, so x 40 is red and everything past 160 is blue.
		assertTrue(near(Color.RED, DataBaseHelper.getImage("p1_g9_p1").getPixel(40, 160)));
		assertTrue(near(Color.BLUE, Driver.shown(activity, 100009).getPixel(300, 176)));
	}

	@Test
	public void cameraPhotoFillsTheFirstEmptySquareFromTheCurrentPageOn() throws Exception {
		// Page 1 is full and page 2's first square is taken, so the photo belongs in page 2,
		// square 2, which is id 100011.
		for (int square = 1; square <= 9; square++) {
			Driver.saveSquare("p1_g" + square + "_p1", Color.GREEN);
		}
		Driver.saveSquare("p2_g1_p1", Color.GREEN);
		Robolectric.setupContentProvider(Media.class, "media");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		MainActivity activity = Driver.launch().get();

		activity.findViewById(R.id.CameraButton).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertTrue(capture.hasExtra(MediaStore.EXTRA_OUTPUT));
		// Media.path now holds the path the app passed to the provider's call, which is the
		// capture's output file.
		File file = new File(Media.path);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "my9"), file.getParentFile());
		photo(file);
		// The camera answers with no data, so the app reads the file it named in EXTRA_OUTPUT.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

		// As at 779, the crop puts blue past x 160, so x 200 in the saved image and x 300 in the
		// bordered one are blue.
		assertTrue(near(Color.BLUE, DataBaseHelper.getImage("p2_g2_p1").getPixel(200, 160)));
		assertTrue(near(Color.BLUE, Driver.shown(activity, 100011).getPixel(300, 176)));
		assertEquals("Swipe to the next page to see your image", ShadowToast.getTextOfLatestToast());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		// The app asks the media scanner to add the new file, giving its file URI.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());

		// Without the album folder no file can be made for the camera, so it is not started.
		file.delete();
		file.getParentFile().delete();
		activity.findViewById(R.id.CameraButton).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapZoomsASquareInAndOutAndDeleteWhileZoomedEmptiesIt() throws Exception {
		Driver.saveSquare("p1_g5_p1", Color.RED);
		MainActivity activity = Driver.launch().get();
		// The overlay shows the zoomed square above the grid.
		ImageView overlay = activity.findViewById(R.id.square);
		ImageView square = activity.findViewById(100005);
		ImageView corner = activity.findViewById(100001);

		Driver.tapSquare(activity, 5);
		Driver.idle(1000);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.INVISIBLE, square.getVisibility());
		// While zoomed, the square itself is hidden behind the overlay, and the corner square's
		// image alpha drops to 100 of 255.
		assertEquals(100, corner.getImageAlpha());
		assertEquals(255, ((ImageView) activity.findViewById(100004)).getImageAlpha());

		// A second tap on the same square zooms out and restores the alpha.
		Driver.tapSquare(activity, 5);
		Driver.idle(1000);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.VISIBLE, square.getVisibility());
		assertEquals(255, corner.getImageAlpha());

		Driver.tapSquare(activity, 5);
		Driver.idle(1000);
		// Delete while zoomed acts on the zoomed square, not on the page.
		activity.findViewById(R.id.deleteButton).performClick();
		assertEquals("Image has been deleted from this grid", ShadowToast.getTextOfLatestToast());
		assertNull(DataBaseHelper.getImage("p1_g5_p1"));
		Driver.idle(1000);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(View.VISIBLE, square.getVisibility());
		// The emptied square fades back to the stamp through a TransitionDrawable.
		assertTrue(square.getDrawable() instanceof TransitionDrawable);
	}
}

/*
 * Checks MainActivity's pages in a ViewFlipper: three grids of nine squares plus a last page that
 * adds a grid, how they swipe, how grids are added and deleted, the menu and the camera button.
 * Each square has a page-wide view id of 100000 + 9 × (page - 1) + square, so 100014 is page 2,
 * square 5, and 100027 is page 3, square 9. NUMBER_OF_PAGES in the app's preferences counts every
 * page including the add page, so it reads 4 after a fresh start. Images are seeded in the
 * database before launch, under the same keys the app reads.
 */
package com.pb.my9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The pages: loading, swiping, adding and deleting them, and the options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {

	private static int pageCount() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE).getInt("NUMBER_OF_PAGES", -1);
	}

	/**
	 * An empty square shows the stamp drawable; a saved image replaces it.
	 */
	private static boolean isStamp(ImageView square) {
		return shadowOf(square.getDrawable()).getCreatedFromResId() == R.drawable.empty_square_stamp;
	}

	@Test
	public void startShowsThreeGridsOfSavedAndEmptySquaresThenTheAddPage() throws Exception {
		Driver.saveSquare("p2_g5_p1", Color.RED);
		MainActivity activity = Driver.launch().get();

		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper);
		assertEquals(4, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		for (int id = 100001; id <= 100027; id++) {
			ImageView square = activity.findViewById(id);
			assertNotNull("square " + id, square);
			// Only 100014, the square seeded red, shows anything other than the stamp.
			assertEquals(id != 100014, isStamp(square));
		}
		Bitmap saved = Driver.shown(activity, 100014);
		// A saved square is drawn with a white border around its image, so (2, 2) is white while
		// the centre is red.
		assertEquals(Color.WHITE, saved.getPixel(2, 2));
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		// The add page holds no grid, so it has no first square.
		assertNull(flipper.getChildAt(3).findViewById(R.id.sq1));
	}

	@Test
	public void optionsMenuInflates() throws Exception {
		MainActivity activity = Driver.launch().get();
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.ViewFlipper)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		// The menu inflates with no items.
		assertEquals(0, menu.size());
	}

	@Test
	public void swipeTurnsPagesWithinBoundsAndHidesDeleteOnTheAddPage() throws Exception {
		MainActivity activity = Driver.launch().get();
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper);
		View delete = activity.findViewById(R.id.deleteButton);

		// A 40 px fling is too short to turn the page, and a rightward fling on the first page has
		// nowhere to go.
		Driver.fling(activity, -40);
		assertEquals(0, flipper.getDisplayedChild());
		Driver.fling(activity, 200);
		assertEquals(0, flipper.getDisplayedChild());

		Driver.fling(activity, -200);
		assertEquals(1, flipper.getDisplayedChild());
		// The flipper's in-animation shows which way the last turn went; forward turns use the
		// forward one.
		assertSame(activity.animFlipInForeward, flipper.getInAnimation());
		assertEquals(View.VISIBLE, delete.getVisibility());
		Driver.fling(activity, -200);
		Driver.fling(activity, -200);
		Driver.fling(activity, -200);
		assertEquals(3, flipper.getDisplayedChild());
		// The add page hides the delete button, and turning back from it shows the button again.
		assertEquals(View.GONE, delete.getVisibility());

		Driver.fling(activity, 200);
		assertEquals(2, flipper.getDisplayedChild());
		assertSame(activity.animFlipInBackward, flipper.getInAnimation());
		assertEquals(View.VISIBLE, delete.getVisibility());
	}

	@Test
	public void deleteStaysHiddenWhenOnlyOneGridIsLeft() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.filename, Context.MODE_PRIVATE).edit()
				.putInt("NUMBER_OF_PAGES", 2).commit();
		MainActivity activity = Driver.launch().get();
		Driver.fling(activity, -200);
		// Back on the only grid, delete stays hidden, because a single grid cannot be deleted.
		Driver.fling(activity, 200);
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.ViewFlipper)).getDisplayedChild());
		assertEquals(View.GONE, activity.findViewById(R.id.deleteButton).getVisibility());
	}

	@Test
	public void tapOnTheAddPageAddsAnEmptyGridThatSurvivesARestart() throws Exception {
		MainActivity activity = Driver.launch().get();
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper);
		for (int i = 0; i < 3; i++) {
			Driver.fling(activity, -200);
		}
		// On the add page, tapping square 5's region adds nothing; only square 1's region adds a
		// grid.
		Driver.tapSquare(activity, 5);
		assertEquals(4, flipper.getChildCount());

		Driver.tapSquare(activity, 1);
		assertEquals(5, flipper.getChildCount());
		assertEquals("New grid has been added", ShadowToast.getTextOfLatestToast());
		assertEquals(5, pageCount());
		for (int id = 100028; id <= 100036; id++) {
			// The new grid goes in at index 3, before the add page, with ids 100028 to 100036,
			// those of page 4.
			assertTrue(isStamp((ImageView) flipper.getChildAt(3).findViewById(id)));
		}
		assertNull(flipper.getChildAt(4).findViewById(R.id.sq1));

		// A second launch reads the saved count and builds five pages.
		MainActivity restarted = Driver.launch().get();
		assertEquals(5, ((ViewFlipper) restarted.findViewById(R.id.ViewFlipper)).getChildCount());
	}

	@Test
	public void deletePageAsksThenMovesLaterPagesDown() throws Exception {
		Driver.saveSquare("p1_g1_p1", Color.RED);
		Driver.saveSquare("p2_g3_p1", Color.BLUE);
		MainActivity activity = Driver.launch().get();
		ViewFlipper flipper = activity.findViewById(R.id.ViewFlipper);
		// 100012 is page 2, square 3; once page 1 is gone, the same view must be renumbered to
		// 100003.
		View movedSquare = activity.findViewById(100012);

		activity.findViewById(R.id.deleteButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling leaves the pages and images as they were.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Driver.idle(0);
		assertEquals(4, flipper.getChildCount());
		assertNotNull(DataBaseHelper.getImage("p1_g1_p1"));

		activity.findViewById(R.id.deleteButton).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Driver.idle(0);
		assertEquals(3, flipper.getChildCount());
		assertEquals(3, pageCount());
		assertEquals("Page has been deleted", ShadowToast.getTextOfLatestToast());
		assertSame(movedSquare, activity.findViewById(100003));
		// The square's third ancestor is its page, which is now the page shown.
		assertSame(movedSquare.getParent().getParent().getParent(), flipper.getCurrentView());
		assertNull(DataBaseHelper.getImage("p2_g3_p1"));
		// Page 2's key has moved down to page 1 with its image, and the old key is gone.
		assertEquals(Color.BLUE, DataBaseHelper.getImage("p1_g3_p1").getPixel(0, 0));
	}

	@Test
	public void cameraButtonWithoutACameraSendsItsEventAndStartsNothing() throws Exception {
		MainActivity activity = Driver.launch().get();
		activity.findViewById(R.id.CameraButton).performClick();
		// With no camera activity registered, nothing is started, but the tracker event is still
		// logged.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
				.anyMatch(log -> log.msg.endsWith("user_action/button_press/camera_button/0")));
	}
}

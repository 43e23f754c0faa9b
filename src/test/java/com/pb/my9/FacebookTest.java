/*
 * Checks the sign-in button, the post button and the upload flow against com.facebook.Session,
 * answering the host's sign-in through Robolectric's started-activity results. Each test starts
 * with no active session. The answer helper takes the last sign-in request and feeds it back with
 * a result code, which drives both sign-in and publish-permission requests. A post needs a
 * session, then publish permission, then the confirm dialog; only the dialog's yes button writes a
 * file to the app's "facebook" directory, which uploads lists.
 */
package com.pb.my9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.facebook.Session;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in and out, and posting a grid or a zoomed square to Facebook through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {
	private static final int TEMPLATE = Color.rgb(0x3b, 0x59, 0x98);

	/**
	 * Clearing the shared active session keeps one test's sign-in from carrying over into the
	 * next.
	 */
	@Before
	public void signedOut() {
		Session.setActiveSession(null);
	}

	/** The host's sign-in dialog answers the request the app started last. */
	private static Intent answer(Activity activity, int resultCode) {
		Intent request = shadowOf(activity).getNextStartedActivity();
		// Sign-in and permission requests both use this action, so the same helper answers either.
		assertEquals(Session.ACTION_SIGN_IN, request.getAction());
		shadowOf(activity).receiveResult(request, resultCode, null);
		Driver.idle(0);
		return request;
	}

	/**
	 * Robolectric records which drawable resource a drawable was made from, so the art is compared
	 * by resource id.
	 */
	private static int art(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static Bitmap dialogImage() {
		ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.dialogimage);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static File[] uploads() {
		return RuntimeEnvironment.getApplication().getDir("facebook", Context.MODE_PRIVATE).listFiles();
	}

	private static MainActivity signIn(MainActivity activity) {
		activity.findViewById(R.id.login_button).performClick();
		answer(activity, Activity.RESULT_OK);
		return activity;
	}

	@Test
	public void loginButtonSignsInAndOutAndTheArtFollows() throws Exception {
		MainActivity activity = Driver.launch().get();
		ImageView post = activity.findViewById(R.id.fbPost);
		// Before sign-in, the post button shows its faded art.
		assertEquals(R.drawable.fbpostalpha, art(post.getDrawable()));

		signIn(activity);
		assertEquals(R.drawable.fblogout, art(activity.findViewById(R.id.login_button).getBackground()));
		assertEquals(R.drawable.fbpost, art(post.getDrawable()));

		activity.findViewById(R.id.login_button).performClick();
		// Lets the session's closing reach the views before they are checked.
		Driver.idle(0);
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(R.drawable.fblogin, art(activity.findViewById(R.id.login_button).getBackground()));
		assertEquals(R.drawable.fbpostalpha, art(post.getDrawable()));
	}

	@Test
	public void postWhileSignedOutAsksToSignIn() throws Exception {
		MainActivity activity = Driver.launch().get();
		activity.findViewById(R.id.fbPost).performClick();
		assertEquals("You need to be logged in to upload images.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void postWaitsForPublishPermissionThenUploadsTheGridOnTheTemplate() throws Exception {
		MainActivity activity = signIn(Driver.launch().get());
		activity.findViewById(R.id.fbPost).performClick();
		// No dialog yet: the post waits until publish permission is granted.
		assertNull(ShadowDialog.getLatestDialog());
		Intent request = answer(activity, Activity.RESULT_OK);
		assertEquals(List.of("publish_actions"), request.getStringArrayListExtra(Session.EXTRA_PERMISSIONS));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Bitmap image = dialogImage();
		// The grid is 318 px wide here, and the posted image adds an eighth of that: 318 + 39 =
		// 357.
		assertEquals(318 + 318 / 8, image.getWidth());
		assertEquals(TEMPLATE, image.getPixel(2, 2));
		dialog.findViewById(R.id.yesbutton).performClick();
		assertFalse(dialog.isShowing());
		// The upload runs off the main thread, so the test waits for the toast instead of checking
		// at once.
		Driver.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your image has been successfully uploaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, uploads().length);
	}

	@Test
	public void zoomedSquareIsOfferedWithItsBorderAndNoCloses() throws Exception {
		Driver.saveSquare("p1_g5_p1", Color.RED);
		MainActivity activity = signIn(Driver.launch().get());
		activity.findViewById(R.id.fbPost).performClick();
		answer(activity, Activity.RESULT_OK);
		// No closes the grid's dialog without posting, so no upload file is written.
		ShadowDialog.getLatestDialog().findViewById(R.id.nobutton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Driver.tapSquare(activity, 5);
		activity.findViewById(R.id.fbPost).performClick();
		Bitmap image = dialogImage();
		// A zoomed 60 px square gets a 16 px border on each side, 60 + 32 = 92; pixel (2, 2) lies
		// in the white border and (46, 46), the middle, in the red image.
		assertEquals(60 + 2 * 16, image.getWidth());
		assertEquals(Color.WHITE, image.getPixel(2, 2));
		assertEquals(Color.RED, image.getPixel(46, 46));
		ShadowDialog.getLatestDialog().findViewById(R.id.nobutton).performClick();
		Driver.idle(1000);
		assertEquals(0, uploads().length);
	}

	@Test
	public void cancelledOrRefusedPermissionDropsThePendingPost() throws Exception {
		MainActivity activity = signIn(Driver.launch().get());
		// RESULT_FIRST_USER is used as a code other than OK or cancelled; each refusal must clear
		// the post that was waiting on it.
		for (int refusal : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER }) {
			activity.findViewById(R.id.fbPost).performClick();
			answer(activity, refusal);
		}
		// A permission granted later, for a request the post button did not make, must show no
		// dialog.
		Session.getActiveSession().requestNewPublishPermissions(
				new Session.NewPermissionsRequest(activity, List.of("publish_actions")));
		answer(activity, Activity.RESULT_OK);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pendingPostSurvivesTheActivityBeingRecreated() throws Exception {
		ActivityController<MainActivity> controller = Driver.launch();
		signIn(controller.get()).findViewById(R.id.fbPost).performClick();
		assertTrue(shadowOf(controller.get()).getNextStartedActivity().hasExtra(Session.EXTRA_PERMISSIONS));

		// Recreating builds a new MainActivity, and both the session and the waiting post must
		// carry over to it.
		controller.recreate();
		Driver.waitForGrid(controller.get());
		assertEquals(R.drawable.fblogout, art(controller.get().findViewById(R.id.login_button).getBackground()));
		// The permission result reaches only the new activity, with the Session's request code.
		shadowOf(controller.get()).callOnActivityResult(Session.REQUEST_CODE, Activity.RESULT_OK, null);
		Driver.idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

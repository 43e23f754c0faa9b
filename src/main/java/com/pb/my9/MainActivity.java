/*
 * Runs a photo app that keeps pictures in pages of nine-square grids, swiped through a ViewFlipper
 * whose last child is an extra page for adding a grid. Each square's image lives in the database
 * under a key such as p2_g5_p1, and each square view is renamed to the numeric id 100000 + square
 * + page * 9 - 9 so later code can find it from page and square. Taps pick a square by screen
 * position: an empty one opens the gallery, a filled one zooms in, and activity results crop,
 * store and show the picked or shot photo. A Facebook upload becomes a pending action that runs
 * once publish permission arrives.
 */
package com.pb.my9;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Page, square, zoom and animation state sit in fields shared by the gesture listener, button
 * listeners, dialogs, animation callbacks and activity results, all of which run on the UI thread.
 */
public class MainActivity extends Activity {

	private interface GraphObjectWithId extends GraphObject {
		String getId();
	}

	/**
	 * POST_PHOTO survives both a permission request and activity recreation, through
	 * handlePendingAction and the saved-state bundle.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO
	}

	/**
	 * onSaveInstanceState always writes this key, so onCreate reads it back whenever a saved
	 * bundle exists.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
	/**
	 * Set first thing in onCreate; the load task, listeners and dialogs use it as the activity and
	 * as their Context.
	 */
	private static MainActivity app;
	private static int BITMAP_SIZE = 300; // value overided by window width
	/**
	 * Replaced by the display height in onCreate when the display width is non-zero.
	 */
	private static int SCREEN_HEIGHT = 460;
	private static final String NUMBER_OF_PAGES = "NUMBER_OF_PAGES";
	/**
	 * Becomes width / 20 in onCreate, e.g. 36 px on a 720 px wide screen; addWhiteBorder adds it
	 * on every side.
	 */
	private static int BORDER_SIZE = 20;
	/**
	 * Request codes that onActivityResult switches on to tell a camera shot from a gallery pick.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int SELECT_PHOTO = 100;
	/**
	 * Name of the private SharedPreferences file that stores NUMBER_OF_PAGES between runs.
	 */
	public static String filename = "my9sharedpreferences";
	
	// dataHelper
	public DataBaseHelper myDbHelper;
	
	// facebook
	private ImageButton fbPost;
	/**
	 * The only permission requested; hasPublishPermission checks the active session for it.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private LoginButton loginButton;
	private PendingAction pendingAction = PendingAction.NONE;
	private UiLifecycleHelper uiHelper;
	/**
	 * Filled by the login button's user-info callback; together with an open session it enables
	 * uploads and the logout image.
	 */
	private GraphUser user;
	

	/**
	 * Deletes the zoomed image when a square is zoomed, otherwise asks to delete the whole current
	 * page.
	 */
	ImageButton deleteButton;
	/**
	 * Filled by LoadViewTask in the background, read and then cleared in onPostExecute; a null
	 * entry marks an empty square.
	 */
	private ArrayList<Bitmap> mSquares;
	private ViewFlipper mViewFlipper;
	/**
	 * Square number 1 to 9 counted row by row; set before the gallery opens so the result knows
	 * which square to fill.
	 */
	private Integer mCurrentSquare = 1;
	/**
	 * One-based page index; it equals numberOfPages while the add-page view is shown.
	 */
	private Integer mCurrentPage = 1;
	/**
	 * True between the start of a zoom-in and the start of the matching zoom-out; taps and flings
	 * branch on it.
	 */
	private boolean mZoomed = false;
	/**
	 * Set by the delete button so that zoomOutSquare's end callback fades the square to the empty
	 * stamp.
	 */
	private boolean mDeleteItem = false;

	Animation animFlipInForeward;
	Animation animFlipOutForeward;
	Animation animFlipInBackward;
	Animation animFlipOutBackward;

	/**
	 * animatingSquare is the overlay view that zooms; hiddenSquare is the grid square it covers,
	 * made invisible until zoom-out ends.
	 */
	ImageView animatingSquare;
	ImageView hiddenSquare;
	SharedPreferences data;
	/**
	 * Set on zoom-in and reused by zoomOutSquare to run the same scale in reverse.
	 */
	private float mScaleFactor = 1.0f;
	/**
	 * Counts grid pages plus the trailing add page, so the default 4 means three grids of nine
	 * squares.
	 */
	private int numberOfPages = 4;
	/**
	 * Path of the file handed to the camera; read back in the CAMERA_REQUEST branch and by
	 * galleryAddPic.
	 */
	private String mCurrentPhotoPath;
	AnimationSet animationSet;
	/**
	 * Offsets chosen on zoom-in; zoomOutSquare translates from them back to zero.
	 */
	private float moveX = 0;
	private float moveY = 0;
	/**
	 * False until onPostExecute has found the login and post buttons; updateUI does nothing before
	 * then.
	 */
	private boolean canUpdateUI = false;

	// google analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the load task starts, since the task builds its database helper from
		// this reference.
		app = this;

		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");

		data = getSharedPreferences(filename, MODE_PRIVATE);
		// Example: a 720 x 1280 display gives BITMAP_SIZE 720, BORDER_SIZE 36 and grid cells of
		// 240 px.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();		
		if (width != 0) {
			BITMAP_SIZE = width;
			BORDER_SIZE = width / 20;
			SCREEN_HEIGHT = height;
		}
		// Falls back to 4 (three grids plus the add page) on first run, before anything is stored.
		numberOfPages = data.getInt(NUMBER_OF_PAGES, 4);
		Log.v("onCreate", "start");

		canUpdateUI = false;
		createDirIfNotExists("my9");
		super.onCreate(savedInstanceState);
		// The intro layout stays on screen until LoadViewTask swaps in activity_main.
		setContentView(R.layout.intro);

		
		// The helper tracks the Facebook session and routes its changes to callback; the lifecycle
		// and result methods below forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);
		animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
		animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
		animFlipOutBackward = AnimationUtils.loadAnimation(this, R.anim.flipout_reverse);

		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			// valueOf restores the enum from the name written by onSaveInstanceState.
			pendingAction = PendingAction.valueOf(name);
		}
	
		mSquares = new ArrayList<Bitmap>();
		// Loading runs off the UI thread; views are built only when it finishes.
		new LoadViewTask().execute();
		
		
	}

	/**
	 * Remainder that is never negative for a positive y, e.g. mod(-1, 9) = 8 where -1 % 9 gives
	 * -1.
	 */
	public int mod(int x, int y) {
		int result = x % y;
		return result < 0 ? result + y : result;
	}

	/**
	 * Reads every saved square in the background, then on the UI thread builds one grid view per
	 * page and appends the add page.
	 */
	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
		// Before running code in separate thread
		@Override
		protected void onPreExecute() {
		}

		// Opens the database and loads the saved squares in a background thread.
		@Override
		protected Void doInBackground(Void... params) {
			// Locks on the task object itself; each call to onCreate runs a new task.
			synchronized (this){
                myDbHelper = new DataBaseHelper(app);
     	        try {
     	        	// A failure to create the database throws an Error and stops the app, because
     	        	// nothing can load without it.
     	        	DataBaseHelper.createDataBase();
     	 		} catch (IOException ioe) {
     	 			throw new Error("Unable to create database");
     	 		}
     	 		try {
     	 			DataBaseHelper.openDataBase();
     	 		}catch(SQLException sqle){
     	 			throw sqle;
     	 		}
     	        // Pages 1 to numberOfPages - 1 are grids; the last page holds no squares, so it is
     	        // not read. Entry (i - 1) * 9 + (j - 1) of mSquares is square j of page i.
     	        for (int i = 1; i <= numberOfPages-1; i++) {
     				for (int j = 1; j <= 9; j++) {
     					String sqId = "p" + i + "_g" + j + "_p1";
     					Bitmap bitmapforsq = DataBaseHelper.getImage (sqId);
     					if (bitmapforsq != null) {
     						// Stored images are scaled to the full display width; onPostExecute
     						// then sizes the views to a third of that.
     						bitmapforsq = Bitmap.createScaledBitmap (bitmapforsq,
     								BITMAP_SIZE, BITMAP_SIZE, false);
     					}
     					mSquares.add(bitmapforsq);
     				}
     			}
			}
			// Return the value to be passed to onPostExecute
			return null;
		}

		// Update the progress
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(Void result) {
			// The views found below exist only after this layout is set, which is why canUpdateUI
			// turns true here.
			setContentView(R.layout.activity_main);
			canUpdateUI = true;
			 // set login button
	        loginButton = (LoginButton) findViewById(R.id.login_button);
	        // Fires once the login button knows the user; it refreshes the buttons and then runs
	        // any upload that waited for login.
	        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
	            @Override
	            public void onUserInfoFetched(GraphUser user) {
	    			mGaTracker.sendEvent("user_action", "button_press", "facebook_login", (long) 0);	            	MainActivity.this.user = user;
	            	Log.v ("onUserInfoFetched user", "" + user);
	                updateUI();
	                // It's possible that we were waiting for this.user to be populated in order to post a
	                // status update.
	                handlePendingAction();
	            }
	        });
	        loginButton.setBackgroundResource(R.drawable.fblogin); // default until the session state is known
			fbPost = (ImageButton) findViewById (R.id.fbPost);
			fbPost.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
	    			mGaTracker.sendEvent("user_action", "button_press", "facebook_upload", (long) 0);

					Session session = Session.getActiveSession();
					// Upload needs both an open session and a fetched user; otherwise a toast asks
					// the user to log in.
					boolean enableButtons = (session != null && session.isOpened());
					if (enableButtons && user != null) {
						Log.v("fbPost", "fbPost!");
						app.onClickPostPhoto();
						mGaTracker.sendEvent("facebook", "action", "post_image", (long) 0);

					} else {
						Toast.makeText(getApplicationContext(),
								"You need to be logged in to upload images.",
								Toast.LENGTH_LONG).show();
						mGaTracker.sendEvent("my9", "msg", "need_to_be_logged_in", (long) 0);

					}
				}
			});
			
	        // The faded post image stays until updateUI sees a logged-in user.
	        fbPost.setImageResource(R.drawable.fbpostalpha);

			final ImageButton ib = (ImageButton) findViewById(R.id.CameraButton);
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.v("ImageButton", "Clicked!");
	    			mGaTracker.sendEvent("user_action", "button_press", "camera_button", (long) 0);
					// The camera is only started if some activity handles the image-capture
					// intent.
					boolean CameraAvailable = isIntentAvailable (app,
							MediaStore.ACTION_IMAGE_CAPTURE);
					if (CameraAvailable) {
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File photoFile = createImageFile();
						// Without a file (album folder missing, storage not writable) the camera isn't started.
						if (photoFile != null) {
							cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT,
									 Uri.fromFile(photoFile));
							startActivityForResult(cameraIntent, CAMERA_REQUEST);
						}
					}

				}

			});
			deleteButton = (ImageButton) findViewById(R.id.deleteButton);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When zoomed, only the current square's row is deleted, and the zoom-out end
					// callback swaps its picture for the empty stamp.
					if (mZoomed) {
						mGaTracker.sendEvent("user_action", "button_press", "delete_image", (long) 0);

						Toast.makeText(getApplicationContext(),
								"Image has been deleted from this grid",
								Toast.LENGTH_LONG).show();
						String itemId = "p" + String.valueOf(mCurrentPage)
								+ "_g" + String.valueOf(mCurrentSquare) + "_p1";
						DataBaseHelper.deleteItem (itemId);
						mDeleteItem = true;
						app.zoomOutSquare();
					} else {
						mGaTracker.sendEvent("user_action", "button_press", "delete_page_alert", (long) 0);

						// Yes deletes the current page and shifts every later grid down one page;
						// No only logs the choice.
						DialogInterface.OnClickListener deleteDialogClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									mGaTracker.sendEvent("user_action", "button_press", "delete_page", (long) 0);

									// delete items in database
									int i;
									// Removes all nine database rows of the page being deleted.
									for (i = 1; i <= 9; i++) {
										String itemId = "p"
												+ String.valueOf(mCurrentPage)
												+ "_g" + i + "_p1";
										DataBaseHelper.deleteItem (itemId);
									}

									// move items to previous grid
									for (i = mCurrentPage + 1; i < numberOfPages; i++) {
										for (int j = 1; j <= 9; j++) {
											int squareOldId = 100000 + j + i
													* 9 - 9;
											int resOneID = getResources()
													.getIdentifier(
															Integer.toString(squareOldId),
															"id",
															"com.pb.my9");
											ImageView tempIV = (ImageView) findViewById(resOneID);
											int idValue = 100000 + j + i * 9
													- 9 - 9;
											tempIV.setId(idValue);
											Log.v("idValue old", ""
													+ squareOldId);
											Log.v("idValue new", "" + idValue);

											String oldId = "p" + i + "_g" + j
													+ "_p1";
											String newId = "p" + (i - 1)
													+ "_g" + j + "_p1";

											Log.v("oldId", "" + oldId);
											Log.v("newId", "" + newId);
											DataBaseHelper.updateId (oldId, newId);
										}
									}
									// If the shown page is now the add page, there is nothing left
									// to delete there, so the button hides.
									numberOfPages--;
									if (numberOfPages == mCurrentPage) {
										deleteButton
												.setVisibility(View.GONE);
									}
									// Only the view is removed here; the new page count is then
									// stored so the next start reads the same layout.
									mViewFlipper.removeView(mViewFlipper
											.getCurrentView());

									SharedPreferences.Editor editor = data
											.edit();
									editor.putInt(NUMBER_OF_PAGES,
											numberOfPages);
									editor.commit();
									Toast.makeText(getApplicationContext(),
											"Page has been deleted",
											Toast.LENGTH_LONG).show();
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									mGaTracker.sendEvent("user_action", "button_press", "delete_page_cancelled", (long) 0);

									break;
								}
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(
								app);
						builder.setMessage(
								"Are you sure you want to delete this page?")
								.setPositiveButton("Yes",
										deleteDialogClickListener)
								.setNegativeButton("No",
										deleteDialogClickListener).show();
					}
				}
			});

			mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);

			// determine padding required to center grid on screen
			// by measuring screen height vs density independent pixels (dp)
			DisplayMetrics metrics = getBaseContext().getResources()
					.getDisplayMetrics();
			View contentView = app.findViewById(android.R.id.content);
			int contentViewTop = contentView.getTop();
			int paddingForGrid = (int) (((SCREEN_HEIGHT - BITMAP_SIZE - (160f * (metrics.densityDpi / 160f))) / 2f) - contentViewTop);
			Log.v("SCREEN_HEIGHT", "" + SCREEN_HEIGHT);
			Log.v("BITMAP_SIZE", "" + BITMAP_SIZE);
			Log.v("paddingForGrid", paddingForGrid + "");
			Log.v("contentViewTop", contentViewTop + "");

			// Example: i = 10 gives page 2 and square 2, so the view gets id 100000 + 2 + 18 - 9 =
			// 100011.
			for (int i = 0; i < mSquares.size(); i++) {
				View rowView;
				int pageNumber = (i / 9) + 1;
				int squareNumber = (i + 1) - (pageNumber * 9 - 9);

				// A fresh grid layout is inflated at every ninth entry and put at the flipper
				// index of its page.
				if ((i == 0) || (mod(i, 9) == 0)) {
					rowView = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.grid, null);
					mViewFlipper.addView(rowView, pageNumber - 1);
				}
				// Finds the view named sqN in the newest grid; earlier grids no longer match
				// because their squares were already renamed to numeric ids below.
				int resID = getResources().getIdentifier(
						"sq" + squareNumber, "id", "com.pb.my9");
				final ImageView square = (ImageView) findViewById(resID);
				// Each cell is one third of the display width.
				square.getLayoutParams().height = BITMAP_SIZE / 3;
				square.getLayoutParams().width = BITMAP_SIZE / 3;
				int idValue = 100000 + squareNumber + pageNumber * 9 - 9;
				square.setId(idValue);
				square.setPadding(5, 5, 5, 5);
				final Bitmap bitmapforsq = mSquares.get(i);
				if (bitmapforsq == null) {
					// Empty squares show the empty stamp; filled ones show the stored image with a
					// white border.
					square.setImageResource(R.drawable.empty_square_stamp);
				} else {
					Bitmap withBorder = addWhiteBorder (bitmapforsq,
							BORDER_SIZE);
					square.setImageBitmap(withBorder);
				}

			}
			// The bitmaps now live in the views, so the list is emptied.
			mSquares.clear();
			// add final page
			View rowView = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.last_page, null);
			// The add page goes last, at index numberOfPages - 1, after all grids.
			mViewFlipper.addView(rowView, numberOfPages - 1);
		}
	}

	/**
	 * Shows the logout and active post images only with an open session and a fetched user;
	 * skipped until onPostExecute has found the buttons.
	 */
	private void updateUI() {
		if (canUpdateUI){
	        Session session = Session.getActiveSession();
	        boolean enableButtons = (session != null && session.isOpened());
	        
	        if (enableButtons && user != null) {
	        	Log.v ("user","logged in");
				loginButton.setBackgroundResource(R.drawable.fblogout);	 
				fbPost.setImageResource(R.drawable.fbpost);

	        } else {
	        	Log.v ("user","logged out");

				loginButton.setBackgroundResource(R.drawable.fblogin);	        
				fbPost.setImageResource(R.drawable.fbpostalpha);
	        }
		}
    }

	/**
	 * Every Facebook session state change ends up in onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Refreshes the buttons for whatever session state the helper restored.
		updateUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		// Stores the pending action by name so a recreated activity can finish a waiting upload.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * A cancelled or refused login or permission request drops the pending upload; a token update,
	 * such as newly granted permission, runs it.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException ||
					exception instanceof FacebookAuthorizationException)) {
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
		updateUI();
	}

	/**
	 * Clears pendingAction before acting, so postPhoto can set it again if permission is still
	 * missing.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but we assume they
		// will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_PHOTO:
			postPhoto();
			break;
		case NONE:
			break;
		}
	}

	private void onClickPostPhoto() {
		performPublish(PendingAction.POST_PHOTO);
	}
	
	/**
	 * The view's layout params must hold positive pixel sizes; the bitmap, layout and draw all use
	 * them.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width,
				v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}
		
	/**
	 * Not zoomed: the shown grid drawn onto a scaled background image. Zoomed: the current
	 * square's stored image with a white border.
	 */
	private Bitmap getImageForFacebook(){
		Bitmap imagebgscale;

		if (!mZoomed) {			
			View gridView = mViewFlipper.getCurrentView();
			ViewGroup sqGrd = (ViewGroup) gridView;
			// The first child of the current flipper page is taken to be the square grid that is
			// captured.
			View squareGrid = sqGrd.getChildAt(0);
			int gridHeight = squareGrid.getHeight();
			int gridWidth = squareGrid.getWidth();
			Log.v("gridHeight", "" + gridHeight);
			Log.v("gridWidth", "" + gridWidth);
			Bitmap image = Bitmap.createBitmap(gridWidth, gridHeight,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(image);
			squareGrid.draw(c);
			Bitmap imagebg = BitmapFactory.decodeResource(getResources(),
					R.drawable.emailtemplate);
			// Example: a 720 x 720 grid gives a background of 810 x 810 with the grid drawn at 45,
			// 45, a margin of width / 16 on the left and top.
			imagebgscale = Bitmap.createScaledBitmap(imagebg, image.getWidth()
					+ (image.getWidth() / 8), image.getHeight()
					+ (image.getWidth() / 8), true);
			Canvas canvas = new Canvas();
			canvas.setBitmap(imagebgscale);
			canvas.drawBitmap(image, image.getWidth() / 16, image.getWidth() / 16, null);
		} else {
			String sqId = "p" + mCurrentPage + "_g" + mCurrentSquare
					+ "_p1";
			Bitmap yourSelectedImage = DataBaseHelper.getImage (sqId);

			imagebgscale = addWhiteBorder (yourSelectedImage, BORDER_SIZE);
		}
		
		return imagebgscale;
	}
	
	/**
	 * With publish permission it shows a preview dialog and uploads only on Yes; without it, it
	 * marks the upload as pending.
	 */
	private void postPhoto() {
		if (hasPublishPermission()) {		
			// The image is built once, before the dialog, so the preview and the upload are the
			// same bitmap.
			final Bitmap imagebgscale = getImageForFacebook();
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle("Post to facebook");
			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setText("Would you like to post \nthis image to your facebook?");

			ImageView dialogimage = (ImageView) dialog
					.findViewById(R.id.dialogimage);
			dialogimage.setImageBitmap(imagebgscale);
			Button nobutton = (Button) dialog.findViewById(R.id.nobutton);
			nobutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button yesbutton = (Button) dialog.findViewById(R.id.yesbutton);
			yesbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.v("postPhoto", "hasPublishPermission");
					// The upload runs asynchronously on the active session; the callback shows the
					// success toast for any completed response.
					Request request = Request.newUploadPhotoRequest(
							Session.getActiveSession(), imagebgscale,
							new Request.Callback() {
								@Override
								public void onCompleted(Response response) {
					    			mGaTracker.sendEvent("facebook", "posting", "photo_posted", (long) 0);	
									Toast.makeText(
											getApplicationContext(),
											"Your image has been successfully uploaded.",
											Toast.LENGTH_LONG).show();
									Log.v("onCompleted", "Photo Post");
								}
							});
					request.executeAsync();
					dialog.dismiss();
				}
			});
			dialog.show();
			
		} else {
			Log.v("postPhoto", "pendingAction");
			// The permission callback later calls handlePendingAction, which comes back here.
			pendingAction = PendingAction.POST_PHOTO;
		}
	}

	private void showAlert(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}

	/**
	 * False when there is no active session.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * Without an active session nothing happens; otherwise the action is remembered and either run
	 * now or run after the permission request's callback.
	 */
	private void performPublish(PendingAction action) {
		Session session = Session.getActiveSession();
		if (session != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
			} else {
				// We need to get new permissions, then complete the action when we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSIONS));
			}
		}
	}

	/**
	 * The result arrives in onActivityResult with SELECT_PHOTO; callers set mCurrentSquare first.
	 */
	public void selectImageFromGallery() {
		Log.v("ImageButton", "Clicked!");
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Any running zoom animation is cleared before the page changes.
	 */
	private void SwipeRight() {

		if (animatingSquare != null) {
			animatingSquare.clearAnimation();
			Log.v ("", "clearAnimation");
		}
		mGaTracker.sendEvent("user_action", "swipe", "right", (long) 0);

		// The caller has already updated mCurrentPage, so this tests the page being shown; the
		// button hides on the add page or when only one grid exists.
		if ((numberOfPages == mCurrentPage)
				|| (numberOfPages == 2)) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}

		// Backward animations for going to the previous page.
		mViewFlipper.setInAnimation(animFlipInBackward);
		mViewFlipper.setOutAnimation(animFlipOutBackward);
		mViewFlipper.showPrevious();
	}

	private void SwipeLeft() {
		if (animatingSquare != null) {
			animatingSquare.clearAnimation();
			Log.v ("", "clearAnimation");
		}
		mGaTracker.sendEvent("user_action", "swipe", "left", (long) 0);

		if ((numberOfPages == mCurrentPage)
				|| (numberOfPages == 2)) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}

		// Forward animations for going to the next page.
		mViewFlipper.setInAnimation(animFlipInForeward);
		mViewFlipper.setOutAnimation(animFlipOutForeward);
		mViewFlipper.showNext();
	}

	/**
	 * Wraps the bitmap in a drawable using the view's resources and hands it to the fade below.
	 */
	public static void setImageBitmapWithFade(ImageView imageView, Bitmap bitmap) {
		Resources resources = imageView.getResources();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
		setImageDrawableWithFade(imageView, bitmapDrawable);

	}

	/**
	 * Cross-fades from the current drawable to the new one over 700 ms; a view with no drawable
	 * gets the new one at once.
	 */
	public static void setImageDrawableWithFade(ImageView imageView,
			Drawable drawable) {
		Drawable currentDrawable = imageView.getDrawable();

		if (currentDrawable != null) {
			Drawable[] arrayDrawable = new Drawable[2];
			arrayDrawable[0] = currentDrawable;
			arrayDrawable[1] = drawable;
			TransitionDrawable transitionDrawable = new TransitionDrawable(
					arrayDrawable);
			transitionDrawable.setCrossFadeEnabled(true);
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(700);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Restores the delete button, the dimmed squares' opacity and the zoomed overlay's place and
	 * size.
	 */
	public void zoomOutSquare() {
		if ((numberOfPages == mCurrentPage)
				|| (numberOfPages == 2)) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}

		// Example: on page 2 the first square's id is 100001 + 18 - 9 = 100010; getIdentifier
		// turns the all-digit name into that number.
		int squareOneId = 100001 + mCurrentPage * 9 - 9;
		int resOneID = getResources().getIdentifier(
				Integer.toString(squareOneId), "id", "com.pb.my9");
		ImageView ivOne = (ImageView) findViewById(resOneID);
		ivOne.setAlpha(255);

		int squareTwoId = 100002 + mCurrentPage * 9 - 9;
		int resTwoID = getResources().getIdentifier(
				Integer.toString(squareTwoId), "id", "com.pb.my9");
		ImageView ivTwo = (ImageView) findViewById(resTwoID);
		ivTwo.setAlpha(255);

		int squareThreeId = 100003 + mCurrentPage * 9 - 9;
		int resThreeID = getResources().getIdentifier(
				Integer.toString(squareThreeId), "id", "com.pb.my9");
		ImageView ivThree = (ImageView) findViewById(resThreeID);
		ivThree.setAlpha(255);

		// the middle row (squares 4 to 6) is skipped

		int squareSevenId = 100007 + mCurrentPage * 9 - 9;
		int resSevenID = getResources().getIdentifier(
				Integer.toString(squareSevenId), "id", "com.pb.my9");
		ImageView ivSeven = (ImageView) findViewById(resSevenID);
		ivSeven.setAlpha(255);

		int squareEightId = 100008 + mCurrentPage * 9 - 9;
		int resEightID = getResources().getIdentifier(
				Integer.toString(squareEightId), "id", "com.pb.my9");
		ImageView ivEight = (ImageView) findViewById(resEightID);
		ivEight.setAlpha(255);

		int squareNineId = 100009 + mCurrentPage * 9 - 9;
		int resNineID = getResources().getIdentifier(
				Integer.toString(squareNineId), "id", "com.pb.my9");
		ImageView ivNine = (ImageView) findViewById(resNineID);
		ivNine.setAlpha(255);

		// The same scale and move as the zoom-in, run backwards from mScaleFactor and moveX, moveY
		// to their normal values.
		AnimationSet as = new AnimationSet(true);
		// Scales about the square's centre.
		ScaleAnimation zoom = new ScaleAnimation(1 * mScaleFactor, 1f,
				1 * mScaleFactor, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		TranslateAnimation move = new TranslateAnimation(moveX, 0, moveY, 0);
		move.setDuration(700);
		move.setRepeatCount(0);
		move.setFillAfter(true);
		move.setFillEnabled(true);

		as.setRepeatCount(0);
		as.setDuration(700);
		as.setFillAfter(true);

		// Cleared as the zoom-out starts, so a tap during the animation is handled as not zoomed.
		mZoomed = false;
		as.addAnimation(zoom);
		as.addAnimation(move);
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Hides the overlay and shows the real square again.
				animatingSquare.clearAnimation();
				animatingSquare.setVisibility(View.GONE);
				hiddenSquare.setVisibility(View.VISIBLE);

				// After a delete, the real square cross-fades from the overlay's last image to the
				// empty stamp, and the flag is cleared.
				if (mDeleteItem) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.empty_square_stamp);
					Resources resources = animatingSquare.getResources();
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							resources, bm);
					Drawable currentDrawable = animatingSquare.getDrawable();
					if (currentDrawable != null) {
						Drawable[] arrayDrawable = new Drawable[2];
						arrayDrawable[0] = currentDrawable;
						arrayDrawable[1] = bitmapDrawable;
						TransitionDrawable transitionDrawable = new TransitionDrawable(
								arrayDrawable);
						transitionDrawable.setCrossFadeEnabled(true);
						hiddenSquare.setImageDrawable(transitionDrawable);
						transitionDrawable.startTransition(700);
					}
					mDeleteItem = false;
				}
			}
		});
		animatingSquare.startAnimation(as);

	}

	/**
	 * Must be declared before gestureDetector, because field initializers run in order and the
	 * detector is built from this listener.
	 */
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Raw screen coordinates are matched against thirds of the display.
			float x = e.getRawX();
			float y = e.getRawY();

			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();

			int currentSquare = 1;
			// Example for 720 x 1280: x below 240 is column 1, 240 to 480 column 2, above 480
			// column 3; y below 476 is row 1, 476 to 852 row 2, above 852 row 3.
			if (y < (50 + (height / 3))) {
				if (x < (width / 3))
					currentSquare = 1;
				else if (x >= (width / 3) && x <= (width / 3) * 2)
					currentSquare = 2;
				else if (x > (width / 3) * 2)
					currentSquare = 3;

			} else if (y >= (50 + (height / 3)) && y <= (height / 3) * 2) {
				if (x < (width / 3))
					currentSquare = 4;
				else if (x >= (width / 3) && x <= (width / 3) * 2)
					currentSquare = 5;
				else if (x > (width / 3) * 2)
					currentSquare = 6;

			} else if (y > (height / 3) * 2) {
				if (x < (width / 3))
					currentSquare = 7;
				else if (x >= (width / 3) && x <= (width / 3) * 2)
					currentSquare = 8;
				else if (x > (width / 3) * 2)
					currentSquare = 9;
			}

			Log.v("Tapped square", "number: " + currentSquare);
			String sqId = "p" + mCurrentPage + "_g" + currentSquare + "_p1";
			// Null means the tapped square is empty; this decides between the gallery and zoom-in
			// below.
			final Bitmap bitmapforsq = DataBaseHelper.getImage (sqId);
			mGaTracker.sendEvent("user_action", "square_pressed", sqId, (long) currentSquare);

			// On the add page only the first-square region acts, turning this page into a new grid
			// and appending a new add page.
			if (numberOfPages == mCurrentPage) {
				if (currentSquare == 1) {
					mGaTracker.sendEvent("user_action", "square_pressed", "add_page", (long) 0);
					View lastPage = LayoutInflater.from(getBaseContext())
							.inflate(R.layout.last_page, null);
					// The add page is removed, a grid is put in its place and a fresh add page
					// goes after it.
					mViewFlipper.removeView(mViewFlipper.getCurrentView());

					// convert last page to grid
					View rowView = LayoutInflater.from(getBaseContext())
							.inflate(R.layout.grid, null);
					mViewFlipper.addView(rowView, numberOfPages - 1);
					mViewFlipper.addView(lastPage, numberOfPages);
					mCurrentPage--;

					// The new grid's squares are the only views still named sqN, since earlier
					// grids were renamed; they get ids for page numberOfPages before the count
					// grows.
					for (int i = 1; i <= 9; i++) {
						int resID = getResources().getIdentifier("sq" + i, "id",
								"com.pb.my9");
						ImageView square = (ImageView) findViewById(resID);
						int idValue = 100000 + i + numberOfPages * 9 - 9;
						square.getLayoutParams().height = BITMAP_SIZE / 3;
						square.getLayoutParams().width = BITMAP_SIZE / 3;
						square.setPadding(5, 5, 5, 5);
						square.setId(idValue);
						square.setImageResource(R.drawable.empty_square_stamp);
					}

					// The new count is stored so the added grid is rebuilt on the next start.
					numberOfPages++;
					SharedPreferences.Editor editor = data.edit();
					editor.putInt(NUMBER_OF_PAGES, numberOfPages);
					editor.commit();
					Toast.makeText(getApplicationContext(),
							"New grid has been added", Toast.LENGTH_LONG).show();
					return true;
				}

			} else if (mZoomed) {
				app.zoomOutSquare();
				mGaTracker.sendEvent("user_action", "zoom_out", sqId, (long) 0);

			} else {// not zoomed

				if (bitmapforsq == null) {
					mGaTracker.sendEvent("user_action", "select_image_from_gallery", sqId, (long) 0);

					// Remembered for onActivityResult, which fills this square with the picked
					// image.
					mCurrentSquare = currentSquare;
					app.selectImageFromGallery();
				} else {

					mGaTracker.sendEvent("user_action", "zoom_in", sqId, (long) 0);

					// Magnify the square that is clicked
					LinearLayout ln = (LinearLayout) findViewById(R.id.navigationbar);
					int navigationBarHeight = ln.getHeight();
					
					mCurrentSquare = currentSquare;
					// Numeric id of the tapped square's view, built as in onPostExecute.
					int squareId = 100000 + mCurrentSquare + mCurrentPage * 9 - 9;
					int resID = getResources().getIdentifier(
							Integer.toString(squareId), "id", "com.pb.my9");
					hiddenSquare = (ImageView) findViewById(resID);
					int[] loc = new int[2];
					hiddenSquare.getLocationOnScreen(loc);

					// The square's top edge is used as a vertical correction (twice its value)
					// and, below, to shift the overlay's left margin.
					float originalY = hiddenSquare.getTop();
					Log.v("navigationBarHeight", "" + navigationBarHeight);
					float adjustMove = originalY * 2;

					// One cell's height serves as the step for moving the overlay to the screen
					// centre.
					int movement = hiddenSquare.getHeight();

					hiddenSquare.setVisibility(View.INVISIBLE);
					// A separate overlay view does the zoom so the grid layout is not disturbed.
					animatingSquare = (ImageView) findViewById(R.id.square);
					animatingSquare.setVisibility(View.VISIBLE);

					Log.v("sqId", "" + sqId);
					Bitmap bitmapForAnimation = DataBaseHelper.getImage (sqId);

					// The overlay gets a full-width, bordered copy of the stored image.
					if (bitmapforsq != null) {
						bitmapForAnimation = Bitmap.createScaledBitmap(
								bitmapForAnimation, BITMAP_SIZE, BITMAP_SIZE, false);
						animatingSquare.setImageBitmap(addWhiteBorder(bitmapForAnimation,
								BORDER_SIZE));
					}
					int id = animatingSquare.getId();
					Log.v("id", id + "");

					Display display = getWindowManager().getDefaultDisplay();
					DisplayMetrics outMetrics = new DisplayMetrics();
					display.getMetrics(outMetrics);

					float screenWidth = outMetrics.widthPixels;
					float density = getResources().getDisplayMetrics().density;
					float dpWidth = screenWidth / density;

					animatingSquare.setPadding(5, 5, 5, 5);
					RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
							(int) screenWidth / 3, (int) screenWidth / 3);
					// Example: a 360 dp wide screen gives 360 / ((360 - 30) / 3) = 360 / 110,
					// about 3.27.
					mScaleFactor = dpWidth / ((dpWidth - 30f) / 3f);

					animationSet = new AnimationSet(true);
					ScaleAnimation zoom = new ScaleAnimation(1, 1
							* mScaleFactor, 1, 1 * mScaleFactor, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					switch (dm.densityDpi) {
					case DisplayMetrics.DENSITY_LOW:
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						break;
					case DisplayMetrics.DENSITY_HIGH:
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						break;
					case DisplayMetrics.DENSITY_XXHIGH:
						break;
					default:
						Log.i("display", "Unknown density");
					}

					View view = app.findViewById(android.R.id.content);
					// Top offset of the content view, subtracted below so the overlay lines up
					// with the square's screen position.
					int titleBarHeight = (view.getTop() + view.getPaddingTop());

					// Moves the overlay toward the centre square. With a 720 px screen and 240 px
					// cells, column 1 moves +240 and column 3 moves -240; row 1 moves down by a
					// cell plus the correction, row 3 up by the same.
					switch (mCurrentSquare) {
					case 1:
						moveX = movement
								+ ((screenWidth - (3 *movement)) / 3);
						moveY = movement + adjustMove;
						break;
					case 2:
						moveX = 0;
						moveY = movement + adjustMove;
						break;
					case 3:
						moveX = -(movement + ((screenWidth - (3 * movement)) / 3));
						moveY = movement + adjustMove;
						break;
					case 4:
						moveX = movement
								+ ((screenWidth - (3 * movement)) / 3);
						moveY = 0;
						break;
					case 5:
						moveX = 0;
						moveY = 0;
						break;
					case 6:
						moveX = -(movement + ((screenWidth - (3 * movement)) / 3));
						moveY = 0;
						break;
					case 7:
						moveX = movement
								+ ((screenWidth - (3 * movement)) / 3);
						moveY = -(adjustMove + movement);
						break;
					case 8:
						moveX = 0;
						moveY = -(adjustMove + movement);
						break;
					case 9:
						moveX = -(movement + ((screenWidth - (3 * movement)) / 3));
						moveY = -(adjustMove + movement);
						break;
					default:
						moveX = 0;
						moveY = 0;
					}

					// Places the overlay over the tapped square before the animation starts.
					relParams.leftMargin = (int) (loc[0] - originalY);
					relParams.topMargin = loc[1] - titleBarHeight;

					animatingSquare.setLayoutParams(relParams);

					zoom.setDuration(700);
					zoom.setRepeatCount(0);
					zoom.setFillAfter(true);
					zoom.setFillEnabled(true);
					TranslateAnimation move = new TranslateAnimation(0, moveX,
							0, moveY);
					move.setDuration(700);
					move.setRepeatCount(0);
					move.setFillAfter(true);
					move.setFillEnabled(true);
					Animation fadeIn = new AlphaAnimation(0, 1);

					animationSet.setDuration(700);
					animationSet.setRepeatCount(0);
					animationSet.setFillAfter(true);
					animationSet.setFillEnabled(true);
					animationSet.addAnimation(zoom);
					animationSet.addAnimation(move);
					// Set before the animation runs, so a tap during zoom-in is handled as a
					// zoom-out.
					mZoomed = true;
					deleteButton.setVisibility(View.VISIBLE);
					animationSet.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// When zoom-in ends, the top and bottom rows dim to alpha 100 of 255
							// and the overlay stays fully opaque.
							int squareOneId = 100001 + mCurrentPage * 9 - 9;
							int resOneID = getResources().getIdentifier(
									Integer.toString(squareOneId), "id",
									"com.pb.my9");
							ImageView ivOne = (ImageView) findViewById(resOneID);
							ivOne.setAlpha(100);

							int squareTwoId = 100002 + mCurrentPage * 9 - 9;
							int resTwoID = getResources().getIdentifier(
									Integer.toString(squareTwoId), "id",
									"com.pb.my9");
							ImageView ivTwo = (ImageView) findViewById(resTwoID);
							ivTwo.setAlpha(100);

							int squareThreeId = 100003 + mCurrentPage * 9 - 9;
							int resThreeID = getResources().getIdentifier(
									Integer.toString(squareThreeId), "id",
									"com.pb.my9");
							ImageView ivThree = (ImageView) findViewById(resThreeID);
							ivThree.setAlpha(100);

							// the middle row (squares 4 to 6) is skipped

							int squareSevenId = 100007 + mCurrentPage * 9 - 9;
							int resSevenID = getResources().getIdentifier(
									Integer.toString(squareSevenId), "id",
									"com.pb.my9");
							ImageView ivSeven = (ImageView) findViewById(resSevenID);
							ivSeven.setAlpha(100);

							int squareEightId = 100008 + mCurrentPage * 9 - 9;
							int resEightID = getResources().getIdentifier(
									Integer.toString(squareEightId), "id",
									"com.pb.my9");
							ImageView ivEight = (ImageView) findViewById(resEightID);
							ivEight.setAlpha(100);

							int squareNineId = 100009 + mCurrentPage * 9 - 9;
							int resNineID = getResources().getIdentifier(
									Integer.toString(squareNineId), "id",
									"com.pb.my9");
							ImageView ivNine = (ImageView) findViewById(resNineID);
							ivNine.setAlpha(100);

							animatingSquare.setAlpha(255);

						}
					});

					animatingSquare.startAnimation(animationSet);
				}
			}
			return true;
		}

		// Only works when not zoomed; a horizontal move of more than 50 px changes page, within 1
		// to numberOfPages.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			if (!mZoomed) {
				float sensitvity = 50;
				// Finger moving left goes to the next page; the page number is changed before
				// SwipeLeft so its button check sees the new page.
				if ((e1.getX() - e2.getX()) > sensitvity) { 
					if (mCurrentPage < numberOfPages) {
						mCurrentPage++;
						SwipeLeft();
					}
				}
				else if ((e2.getX() - e1.getX()) > sensitvity){
					if (mCurrentPage > 1) {
						mCurrentPage--;
						SwipeRight();
					}
				} 
				Log.v("swipe to page", ":" + mCurrentPage);
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches on the activity go through the detector to the listener above.
		return gestureDetector.onTouchEvent(event);
	}

	GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Lets the Facebook helper handle results of its login and permission screens.
		uiHelper.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		Log.v("onActivityResult", "");
		Log.v("requestCode", "" + requestCode);
		mGaTracker.sendEvent("camera_gallery_action", "return_to_the_app", "", (long) 0);

		switch (requestCode) {
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// The MediaStore file-path column is asked for; for some URIs the query gives no
				// cursor, and the download path below is used instead.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				int columnIndex = 0;

				if (cursor != null) {
					cursor.moveToFirst();
				}
				// Several gallery authorities are rewritten to one name, so a single prefix test
				// below can reject those images and getBitmap can recognise them.
				if (selectedImage.toString().startsWith(
						"content://com.android.gallery3d.provider")) {
					selectedImage = Uri.parse(selectedImage.toString()
							.replace("com.android.gallery3d",
									"com.google.android.gallery3d"));
				}

				if (selectedImage.toString().startsWith(
						"content://com.android.sec.gallery3d")) {
					selectedImage = Uri.parse(selectedImage.toString()
							.replace("com.android.sec.gallery3d",
									"com.google.android.gallery3d"));
				}
				if (selectedImage.toString().startsWith(
						"content://com.sec.android.gallery3d")) {
					selectedImage = Uri.parse(selectedImage.toString()
							.replace("com.sec.android.gallery3d",
									"com.google.android.gallery3d"));
				}

				// Key and view id are fixed now and captured as final, so the background download
				// below still fills the square that was tapped.
				final String imageId = "p" + mCurrentPage + "_g"
						+ mCurrentSquare + "_p1";
				final int squareId = 100000 + mCurrentSquare + mCurrentPage * 9
						- 9;

				if (cursor != null) {
					cursor.moveToFirst();
					columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// Images under the rewritten gallery authority are refused with a toast and
					// the cursor is closed.
					if (selectedImage.toString().startsWith(
							"content://com.google.android.gallery3d")) {
						Toast.makeText(
								getApplicationContext(),
								"Picasa images are not supported. Please choose image from your gallery.",
								Toast.LENGTH_LONG).show();
						cursor.close();
						break;
					} else {
						String filePath = cursor.getString(columnIndex);
						// The EXIF rotation is read from the file path so the bitmap can be turned
						// upright before saving.
						int rotateImage = getCameraPhotoOrientation(this,
								selectedImage, filePath);
						cursor.close();

						Bitmap the_image = decodeFile(filePath);
						// A file that cannot be decoded leaves the square unchanged.
						if (the_image == null) {
							break;
						}
						Matrix matrix = new Matrix();
						matrix.postRotate(rotateImage);
						the_image = Bitmap.createBitmap(the_image, 0, 0,
								the_image.getWidth(), the_image.getHeight(),
								matrix, true);
						saveImage(the_image, "", squareId, imageId);
					}
				} else {
					final Uri uriurl = selectedImage;
					if (uriurl != null && (uriurl.toString().length() > 0)) {
						// getBitmap may open a network stream, so it runs on a new thread;
						// saveImage then runs on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								final Bitmap the_image = getBitmap(
										"image_file_name.jpg", uriurl);
								// saveImage shows the image, which only the UI thread may do.
								runOnUiThread(new Runnable() {
									public void run() {
										saveImage(the_image, "", squareId, imageId);
									}
								});
							}
						}).start();
					}
				}
			}

			break;
		case CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {
				Log.v("mCurrentPhotoPath", mCurrentPhotoPath + "");

				boolean foundSquare = false;

				// find the first empty square from the current page on
				for (int i = mCurrentPage; i <= (numberOfPages - 1); i++) {
					for (int j = 1; j <= 9; j++) {
						String sqId = "p" + i + "_g" + j + "_p1";
						Bitmap bitmapforsq = DataBaseHelper.getImage (sqId);
						if (bitmapforsq == null) {
							BitmapFactory.Options bmOptions = new BitmapFactory.Options();
							bmOptions.inJustDecodeBounds = true;
							// Reads only the photo's size so the full decode can be scaled.
							BitmapFactory.decodeFile(mCurrentPhotoPath,
									bmOptions);
							int photoW = bmOptions.outWidth;
							int photoH = bmOptions.outHeight;

							// Determine how much to scale down the image
							int scaleFactor = Math
									.min(photoW / BITMAP_SIZE, photoH
											/ BITMAP_SIZE);

							// Decode the image file into a Bitmap sized to fill
							// the view
							bmOptions.inJustDecodeBounds = false;
							bmOptions.inSampleSize = scaleFactor;
							bmOptions.inPurgeable = true;

							Bitmap srcBmp = BitmapFactory.decodeFile(
									mCurrentPhotoPath, bmOptions);
							foundSquare = true;
							// Tells the media scanner about the saved camera file so it shows up
							// in the device gallery.
							galleryAddPic();

							int squareId = 100000 + j + i * 9 - 9;
							// If the square is on a later page, a toast tells the user to swipe
							// there.
							if (i > mCurrentPage) {
								String nextPageMsg = "Swipe to the next page to see your image";
								saveImage(srcBmp, nextPageMsg, squareId, sqId);
							} else {
								String nextPageMsg = "";
								saveImage(srcBmp, nextPageMsg, squareId, sqId);
							}
							// Stops after the first empty square is filled.
							return;
						}

					}
				}
			}
		}
	}

	/**
	 * Crops the bitmap to its centre square, scales it to BITMAP_SIZE, stores it under imageId,
	 * and shows it with a border in the view with numeric id squareId; a null bitmap does nothing.
	 */
	private void saveImage(Bitmap srcBmp, String nextPageMsg, int squareId,
			String imageId) {

		if (srcBmp != null) {
			// crop image to square
			Bitmap yourSelectedImage;
			if (srcBmp.getWidth() >= srcBmp.getHeight()) {
				// Example: 1000 x 600 gives a 600 x 600 crop starting at x = 500 - 300 = 200.
				yourSelectedImage = Bitmap.createBitmap(
						srcBmp,
						srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2,
						0,
						srcBmp.getHeight(),
						srcBmp.getHeight()
						);

			} else {
				yourSelectedImage = Bitmap
						.createBitmap(
								srcBmp,
								0,
								srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2,
								srcBmp.getWidth(),
								srcBmp.getWidth()
								);
			}
			// For a square immutable bitmap createBitmap hands back srcBmp itself, which is still needed.
			if (yourSelectedImage != srcBmp) {
				srcBmp.recycle();
			}
			yourSelectedImage = Bitmap.createScaledBitmap(yourSelectedImage,
					BITMAP_SIZE, BITMAP_SIZE, false);
			
			// The database keeps the unbordered image; borders are added only for display.
			DataBaseHelper.saveImage(yourSelectedImage, imageId);

			yourSelectedImage = addWhiteBorder(yourSelectedImage, BORDER_SIZE);
			int resID = getResources().getIdentifier(
					Integer.toString(squareId), "id", "com.pb.my9");
			Log.v("squareId", "" + squareId);
			Log.v("imageId", "" + imageId);
			ImageView iv = (ImageView) findViewById(resID);
			iv.setImageBitmap(yourSelectedImage);
			// The view keeps its numeric id, so later lookups by page and square still find it.
			iv.setId(squareId);
			
			// Callers pass the literal "" when no toast is wanted.
			if (nextPageMsg != ""){			
				Toast.makeText(getApplicationContext(), nextPageMsg,
					Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns a new RGB_565 bitmap larger by twice the border, e.g. 720 + 2 * 36 = 792 px, filled
	 * white with the source drawn centred.
	 */
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
		Log.v("bmp.getWidth()", "" + bmp.getWidth());
		Log.v("bmp.getHeight()", "" + bmp.getHeight());

		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize
				* 2, bmp.getHeight() + borderSize * 2, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, borderSize, borderSize, null);

		return bmpWithBorder;

	}

	/**
	 * Copies the image stream into a cache file named by urlMd5, then decodes it scaled with
	 * decodeFile. Any exception is printed and null is returned.
	 */
	private Bitmap getBitmap(String urlMd5, Uri url) {
		File cacheDir;
		Bitmap bitmap = null;

		// find the dir to save cached images
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), ".OCFL311");
		else
			cacheDir = getCacheDir();
		// Uses external storage when mounted, otherwise the app's cache folder, creating the
		// folder when needed.
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		// The one caller always passes the same name, so each download replaces the previous file.
		File f = new File(cacheDir, urlMd5);

		// copy the image into the cache file
		try {
			InputStream is = null;
			// Rewritten gallery URIs are read through the content resolver; any other URI is
			// opened as a URL stream.
			if (url.toString().startsWith(
					"content://com.google.android.gallery3d")) {
				is = getContentResolver().openInputStream(url);
			} else {
				is = new URL(url.toString()).openStream();
			}

			OutputStream os = new FileOutputStream(f);
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();

			// decode the file and pass that bitmap back
			bitmap = decodeFile(f.getAbsolutePath());
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Reads the size first, then decodes with a power-of-two sample size. Example with BITMAP_SIZE
	 * 720: height 2000 gives sample 2, then one loop pass makes it 4 and height 500, so the result
	 * is about a quarter of each side.
	 */
	public Bitmap decodeFile(String filePath) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		int imageHeight = o.outHeight;
		int imageWidth = o.outWidth;
		Log.v("imageHeight", ":" + imageHeight);
		Log.v("imageWidth", ":" + imageWidth);

		int sampleValue = 1;
		if (imageHeight > BITMAP_SIZE && imageHeight > BITMAP_SIZE) {
			sampleValue = 2;
			while (imageHeight > BITMAP_SIZE && imageHeight > BITMAP_SIZE) {
				sampleValue *= 2;
				imageHeight = (imageHeight / 2) / 2;
			}
		}

		Log.v("sampleValue", ":" + sampleValue);

		// Decode with inSampleSize
		o.inJustDecodeBounds = false;
		o.inSampleSize = sampleValue; // a power of two

		return BitmapFactory.decodeFile(filePath, o);
	}

	/**
	 * Returns 0, 90, 180 or 270 from the EXIF orientation tag; other tag values and any exception
	 * give 0.
	 */
	public int getCameraPhotoOrientation(Context context, Uri imageUri,
			String imagePath) {
		int rotate = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

			Log.i("RotateImage", "Exif orientation: " + orientation);
			Log.i("RotateImage", "Rotate value: " + rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * The same my9 folder on external storage that onCreate creates.
	 */
	private File getAlbumDir() {
		File storageDir = new File (Environment
				.getExternalStorageDirectory()
				+ "/my9");
		
		return storageDir;
	}

	/**
	 * The file name has the prefix my9_, a date-time stamp and the .jpg suffix; createTempFile
	 * adds a unique part. Returns null if the file cannot be made.
	 */
	private File createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "my9_" + timeStamp + "_";
		File image = null;
		try {
			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					getAlbumDir() /* directory */
					);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// remember the path for the camera result
		mCurrentPhotoPath = image.getAbsolutePath();

		return image;

	}

	/**
	 * Returns true when the folder already exists or was created, false when mkdirs fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.v("Problem creating my9 folder", "");
				ret = false;
			}
		}
		return ret;
	}

	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * True when at least one activity can handle the action as a default intent.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

}

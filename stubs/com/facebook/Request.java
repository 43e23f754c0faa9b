/*
 * Stand-in for the Facebook SDK's Request, written for this project (see README.md): no server is
 * reached. An upload writes the photo as a PNG into the app's folder "facebook", then calls back on
 * the main thread.
 */
package com.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final Bitmap image;
	private final Callback callback;

	private Request(Session session, Bitmap image, Callback callback) {
		this.session = session;
		this.image = image;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback);
	}

	/**
	 * Returns nothing, unlike the SDK's executeAsync, which returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				File dir = session.context.getDir("facebook", Context.MODE_PRIVATE);
				try (OutputStream out = new FileOutputStream(File.createTempFile("photo", ".png", dir))) {
					image.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				return new Response();
			}

			@Override
			protected void onPostExecute(Response response) {
				callback.onCompleted(response);
			}
		}.execute();
	}
}

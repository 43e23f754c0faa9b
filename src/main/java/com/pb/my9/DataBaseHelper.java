/*
 * Stores square images as PNG blobs in one SQLite table keyed by text id, using static methods
 * that share a static file and connection. The constructor must run first, because it alone sets
 * the file that createDataBase and openDataBase use. openDataBase must then run before any get,
 * save, delete or update, since they all go through the one shared connection. All instances share
 * this state, so a later constructor or open replaces it for every caller.
 */
package com.pb.my9;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The squares' images, one PNG a key ("p<page>_g<square>_p1"), in an SQLite database of the app.
 */
public class DataBaseHelper {
	private static final String DB_NAME = "my9.db";
	private static final String TABLE = "images";

	/**
	 * Null until a constructor runs; until then createDataBase fails with a NullPointerException
	 * on the exists check.
	 */
	private static File dbFile;
	private static SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		dbFile = context.getDatabasePath(DB_NAME);
	}

	/**
	 * Makes the database with its table when it is absent.
	 */
	public static void createDataBase() throws IOException {
		// An existing file is taken to hold the table already, so its schema is never checked.
		if (dbFile.exists()) {
			return;
		}
		File dir = dbFile.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, image BLOB NOT NULL)");
		db.close();
	}

	/**
	 * Opens the database for the app's calls, closing the connection that an earlier start opened.
	 */
	public static void openDataBase() throws SQLException {
		// Closing first keeps a second open, such as a test opening again after a start, from
		// leaking the earlier connection.
		if (myDataBase != null) {
			myDataBase.close();
		}
		myDataBase = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Returns the image saved under id, or null where there is none.
	 */
	public static Bitmap getImage(String id) {
		Cursor cursor = myDataBase.query(TABLE, new String[] { "image" }, "id = ?",
				new String[] { id }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			byte[] bytes = cursor.getBlob(0);
			// decodeByteArray yields null for bytes it cannot decode, so callers get null in that
			// case as well as for a missing row.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps one image a key: what was saved under id before is replaced.
	 */
	public static void saveImage(Bitmap image, String id) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect and colours come back
		// exact.
		image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("image", bytes.toByteArray());
		// SQLite's REPLACE deletes any row with the same id before inserting, so the primary key
		// keeps one image per key.
		myDataBase.replaceOrThrow(TABLE, null, values);
	}

	public static void deleteItem(String id) {
		myDataBase.delete(TABLE, "id = ?", new String[] { id });
	}

	public static void updateId(String oldId, String newId) {
		ContentValues values = new ContentValues();
		values.put("id", newId);
		// If no row has an id equal to oldId, the table is left unchanged.
		myDataBase.update(TABLE, values, "id = ?", new String[] { oldId });
	}
}

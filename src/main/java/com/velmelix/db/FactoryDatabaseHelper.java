/*
 * Opens a separate SQLite database named "factory" through a lazily created singleton and reads
 * zip code rows from it. The helper creates no tables itself. copyDatabase streams a bundled asset
 * onto disk, and extractDatabase calls it for the "vector" asset. getLastZipCodeDate finds the
 * newest lastUpdate value, and getZipCodes returns the rows updated after a given date.
 */
package com.velmelix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmelix.utils.L;
import com.velmelix.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FactoryDatabaseHelper extends VectorSQLiteOpenHelper {

	private static final String DB_NAME = "factory";
	private static FactoryDatabaseHelper instance;

	private FactoryDatabaseHelper(Context context) {
		// Shares its version number with DatabaseHelper. Because onUpgrade is empty, a version
		// increase leaves this database's contents as they are.
		super(context, DB_NAME, null, DatabaseHelper.getDbVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copies in 1 KB chunks until read returns no more bytes. The nested finally blocks close the
	 * output and then the input, even if a write throws. mkdir creates only the immediate parent
	 * folder.
	 */
	public static void copyDatabase(Context context, String dbName, String path) throws IOException {
		InputStream is = null;

		is = context.getAssets().open(dbName);
		try {
			File db = context.getDatabasePath(path);
			db.getParentFile().mkdir();

			OutputStream os = new FileOutputStream(db.getAbsolutePath());
			try {
				byte[] buf = new byte[1024];
				int read;
				while ((read = is.read(buf)) > 0) {
					os.write(buf, 0, read);
				}
				os.flush();
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		L.e("FactoryDatabaseHelper", "Database was copied");
	}

	//Extracts the bundled "vector" asset database under the given name
	public static void extractDatabase(Context context, String dbName) {
		File f = context.getDatabasePath(DatabaseHelper.getDbName());
		if (!f.exists()) {
			f.delete();
		}
		try {
			FactoryDatabaseHelper.copyDatabase(context, "vector", dbName);
		} catch (IOException e) {
			L.e("FactoryDatabaseHelper", "Failed to copy database: " + e.toString());
		}
	}

	public static FactoryDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FactoryDatabaseHelper(context);
		}
		return instance;
	}

	public Date getLastZipCodeDate() {
		Date date = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorting newest first with limit 1 reads only the latest lastUpdate. An empty table
		// leaves date null.
		String sql = "SELECT lastUpdate FROM " + Table.ZIP_CODE + " ORDER BY lastUpdate DESC limit 1";

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				date = UIUtils.getDateFromString24hFormat(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}

		return date;
	}

	public Cursor getZipCodes(Date lastUpdate) {
		String lastUpdateText = UIUtils.getFormattedDateIn24hFormat(lastUpdate);

		// A null or empty formatted date returns null instead of a cursor, so callers must check
		// for it. Otherwise the caller owns the cursor and must close it. The comparison is
		// strict, so a row whose lastUpdate equals the given text is left out.
		if (lastUpdateText != null && !lastUpdateText.equals("")) {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "SELECT * FROM " + Table.ZIP_CODE + " WHERE lastUpdate > ? ORDER BY lastUpdate ASC ";

			return db.rawQuery(sql, new String[]{lastUpdateText});
		}

		return null;
	}
}

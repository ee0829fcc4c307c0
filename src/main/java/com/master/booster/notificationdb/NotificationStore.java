/*
 * Stores posted notifications in an SQLite table through one shared instance built on
 * NotificationDbHelper, and reads them back as JSON objects. saveNotification inserts one row,
 * queryAll returns every row, and clearAll deletes them all. Each method first loads the writable
 * database into the shared database field.
 */
package com.master.booster.notificationdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.master.booster.config.DebugConfig.DEBUG;

public class NotificationStore {

	private NotificationDbHelper dbHelper;
	private SQLiteDatabase database;

	private static final String TAG = "NotificationStore";


	private Context context;
	
	
	private static NotificationStore instance;
	private NotificationStore(Context context) {
		dbHelper = NotificationDbHelper.getInstance(context);
		this.context = context;
	}

	public synchronized static NotificationStore getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationStore(context);
		}
		return instance;
	}
	/**
	 * Each row becomes a JSON object with packageName, title, message and postTime, all read as
	 * strings. Gives null if no database is returned, and an empty list for an empty table. On a
	 * JSONException it gives the rows gathered so far. The database is closed after reading,
	 * unlike in the other two methods.
	 */
	public List<JSONObject> queryAll() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {

			database = dbHelper.getWritableDatabase();
			if (database != null) {
				Cursor cursor = database.rawQuery("SELECT * FROM " + NotificationDbHelper.TABLE_NAME, null);
				JSONObject jsonObject;
				while (cursor.moveToNext()) {
					jsonObject = new JSONObject();
					jsonObject.put("packageName", cursor.getString(cursor.getColumnIndex("packageName")));
					jsonObject.put("title", cursor.getString(cursor.getColumnIndex("title")));
					jsonObject.put("message", cursor.getString(cursor.getColumnIndex("message")));
					jsonObject.put("postTime", cursor.getString(cursor.getColumnIndex("postTime")));
					if (DEBUG) {
						Log.d(TAG, "jsonObject:" + jsonObject.toString());
					}
					list.add(jsonObject);
				}

				cursor.close();
				database.close();
			} else {
				return null;
			}

		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			if (DEBUG) {
				Log.d(TAG, "exception jsonException:" + jsonException.getMessage());
			}
		}

		return list;
	}

	public void saveNotification(String packageName, String title,String message, long postTime) {
		if (DEBUG) {
			Log.d(TAG, "packageName:" + packageName + ",title:" + title + ",postTime:" + postTime);
		}
		if (dbHelper != null) {
			database = dbHelper.getWritableDatabase();
			if (database != null) {
				// postTime is stored as decimal text; the four values are bound to the ?
				// placeholders rather than joined into the SQL string.
				String[] params = { packageName, title,message, "" + postTime };
				database.execSQL("INSERT INTO " + NotificationDbHelper.TABLE_NAME + " ( packageName,title,message,postTime )"
						+ "VALUES (?,?,?,?)", params);
			}
		}

	}
	
	public void clearAll(){
        if (dbHelper != null) {
            database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.execSQL("delete from " + NotificationDbHelper.TABLE_NAME);
            }
        }
	}
	
}

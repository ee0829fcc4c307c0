/*
 * Opens notifications.db at schema version 1, creating its one table the first time. It hands out
 * a single instance for the whole process, built on the application context.
 */
package com.master.booster.notificationdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the notifications that the cleaner took away.
 */
public class NotificationDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "notifications";
    private static NotificationDbHelper instance;

    private NotificationDbHelper(Context context) {
        super(context, "notifications.db", null, 1);
    }

    /**
     * synchronized, so two threads calling at the same time cannot each build a helper.
     */
    public static synchronized NotificationDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id numbers rows on its own; postTime is stored as TEXT.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "packageName TEXT, title TEXT, message TEXT, postTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

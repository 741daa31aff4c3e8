/*
 * SQLite helper for api_base.db at schema version 1, creating one "stamp" table whose column names
 * come from StampColumns and whose table name comes from Table. getInstance hands out a single
 * shared helper per process. onCreate builds the table the first time the database is opened.
 */
package com.dornelix.sdk.api.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

@SuppressWarnings("unused")
public class ApiDataBaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "api_base.db";

    private static ApiDataBaseHelper sInstance;

    /**
     * synchronized so two threads making the first call cannot each create a helper; the
     * application context keeps the static field from holding on to an Activity.
     */
    public static synchronized ApiDataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiDataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The constructor is public, so code can still create helpers outside the shared instance.
     */
    public ApiDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is an autoincrementing key; ids, dates, signature and raw string are TEXT, while
        // reading time, the two flags and the error code are INTEGER.
        final String SQL_CREATE_TABLE =
                "CREATE TABLE " + Table.STAMP + " (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                        StampColumns.SHOP_ID + " TEXT," +
                        StampColumns.TRANSACTION_ID + " TEXT," +
                        StampColumns.NAME + " TEXT," +
                        StampColumns.VALID_FROM + " TEXT," +
                        StampColumns.VALID_TO + " TEXT," +
                        StampColumns.SIGNATURE + " TEXT," +

                        StampColumns.READING_TIME + " INTEGER," +
                        StampColumns.IS_SENT_TO_SERVER + " INTEGER," +
                        StampColumns.IS_VALID + " INTEGER," +
                        StampColumns.SERVER_ERROR_CODE + " INTEGER," +

                        StampColumns.ORIGINAL_STRING + " TEXT" +

                        ");";

        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

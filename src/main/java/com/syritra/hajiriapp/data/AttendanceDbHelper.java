/*
 * Opens the local SQLite file that caches attendance data and creates, on first use, a single
 * table of auto-numbered rows, each holding a JSON text and a date text. Callers open it through
 * getReadableDatabase or getWritableDatabase and close the helper when they are done.
 */
package com.syritra.hajiriapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syritra.hajiriapp.data.UserContract.AttendanceEntry;

public class AttendanceDbHelper extends SQLiteOpenHelper {

    public static final String Attendance_db = "attendance.db";
    private static final int Attendance_db_version = 1;

    public AttendanceDbHelper(Context context) {
        super(context, Attendance_db, null, Attendance_db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The Date column is plain text, so lookups compare the exact string that callers format
        // with the dd-MMM-yyyy pattern.
        String SQL_CREATE_TABLE = "CREATE TABLE " + AttendanceEntry.TABLE_NAME + " (" +
                AttendanceEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                AttendanceEntry.COLUMN_JSON_STRING + " TEXT, " +
                AttendanceEntry.COLUMN_DATE + " TEXT " + ");";
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Upgrades do nothing, so raising the version number would leave the existing table and its
     * rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int j ) {

    }
}

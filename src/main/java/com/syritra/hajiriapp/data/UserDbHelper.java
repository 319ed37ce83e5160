/*
 * Opens the user.db SQLite file at schema version 1, creating it if needed; its one table keeps
 * user name and password text rows under an autoincrement id. onCreate builds that table only when
 * the file is first made.
 */
package com.syritra.hajiriapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syritra.hajiriapp.data.UserContract.UserEntry;

public class UserDbHelper extends SQLiteOpenHelper {

    public static final String User_db = "user.db";
    private static final int User_db_version = 1;

    public UserDbHelper(Context context) {
        super(context, User_db, null, User_db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No unique or not-null constraint, so inserting the same user again adds another row.
        String SQL_CREATE_TABLE = "CREATE TABLE " + UserEntry.TABLE_NAME + " (" +
                UserEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                UserEntry.COLUMN_USER_NAME + " TEXT, " +
                UserEntry.COLUMN_USER_PASSWORD + " TEXT " + ");";
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int j) {

    }
}

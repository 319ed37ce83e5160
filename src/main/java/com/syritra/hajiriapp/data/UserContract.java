/*
 * Holds the table and column names shared by the table-creation SQL and the queries, with one
 * nested class per table so both sides spell the names the same way. The private constructor keeps
 * it from being instantiated.
 */
package com.syritra.hajiriapp.data;

import android.provider.BaseColumns;

public class UserContract {

    private UserContract(){
    }

    public static final class UserEntry implements BaseColumns{

        public final static String TABLE_NAME = "user";

        public final static String _ID = BaseColumns._ID;

        public final static String COLUMN_USER_NAME ="username";
        public final static String COLUMN_USER_PASSWORD = "Password";

    }
    public static final class AttendanceEntry implements BaseColumns{

        public final static String TABLE_NAME = "attendance";

        public final static String _ID = BaseColumns._ID;

        public final static String COLUMN_JSON_STRING ="jsonString";
        /**
         * The column name is "Date", the same literal the fragment's raw SQL uses in its where
         * clauses.
         */
        public final static String COLUMN_DATE = "Date";

    }
}

/*
 * Opens the app's SQLite database and, when it is first created, makes three tables that share the
 * same date columns and differ only in their value columns: weight, adh/adl/puls, and smile.
 * localDay turns a stored date_unixtime in seconds into a day number in the device's time zone,
 * which ADPMonitor uses to count days between readings.
 */
package ru.alberel.myhealth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.TimeZone;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * Database name "weightcontrol", schema version 1.
     */
    DBHelper(Context context) {
        super(context, "weightcontrol", null, 1);
    }

    /** The local calendar day of a date_unixtime value, counted from 1970-01-01. */
    static long localDay(long unixtime) {
        // getOffset takes milliseconds and includes daylight saving time for that instant.
        long millis = unixtime * 1000;
        // Example: unixtime 86000 in a zone at UTC+3 gives 86,000,000 + 10,800,000 = 96,800,000
        // ms, and dividing by 86,400,000 gives day 1, although the UTC day would be 0.
        return (millis + TimeZone.getDefault().getOffset(millis)) / 86400000L;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction, so a failure leaves none of them.
        db.beginTransaction();
        //создание таблиц
        try {
            // date_unixtime is declared text and date_week has no declared type.
            db.execSQL("create table weightcontroldb ("
                    + "_id integer primary key autoincrement, "
                    + "date_year text, "
                    + "date_month text, "
                    + "date_day text, "
                    + "date_day_of_year text, "
                    + "date_unixtime text, "
                    + "date_week, "
                    + "weight integer);"
            );
            db.execSQL("create table adpcontroldb ("
                    + "_id integer primary key autoincrement, "
                    + "date_year text, "
                    + "date_month text, "
                    + "date_day text, "
                    + "date_day_of_year text, "
                    + "date_unixtime text, "
                    + "date_week, "
                    + "adh integer, "
                    + "adl integer, "
                    + "puls integer);"
            );
            db.execSQL("create table smilecontroldb ("
                    + "_id integer primary key autoincrement, "
                    + "date_year text, "
                    + "date_month text, "
                    + "date_day text, "
                    + "date_day_of_year text, "
                    + "date_unixtime text, "
                    + "date_week, "
                    + "smile integer);"
            );
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Nothing runs on upgrade, so raising the version number leaves the tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

package ru.alberel.myhealth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database file holds the weight, blood pressure and smile tables.
 */
public class DBHelper extends SQLiteOpenHelper {


    DBHelper(Context context) {
        // onCreate runs only when the file does not exist yet. onUpgrade is called only when this
        // version number rises.
        super(context, "weightcontrol", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction, so a failure leaves none of them.
        db.beginTransaction();
        //создание таблиц
        try {
            // Every table shares the same date columns. date_unixtime is declared text, and
            // date_week has no declared type.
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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

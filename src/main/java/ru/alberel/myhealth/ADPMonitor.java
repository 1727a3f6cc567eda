/*
 * Lets the user enter a reading of three values (adh, adl, puls), stores it in the adpcontroldb
 * table with date fields taken from the current time, and lists the seven newest rows. After each
 * save it reads back the two newest rows and, when they lie more than one local day apart, inserts
 * a row for each skipped day. Long pressing a list item offers delete or edit of that row; both
 * find the row through readDBID and readDB_ADP, which lastDataLoading fills in list order, so it
 * must run after every change to keep positions matching. Each save, delete and edit runs in a
 * transaction and, in its finally block, reloads the list and closes the helper.
 */
package ru.alberel.myhealth;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sanojpunchihewa.glowbutton.GlowButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ADPMonitor extends AppCompatActivity {
    /**
     * One helper serves every query; each operation reopens it with getWritableDatabase and closes
     * it when finished.
     */
    final DBHelper dbHelper = new DBHelper(this);
    /**
     * Shared cursor field, reassigned by the save handler and by lastDataLoading before each use.
     */
    Cursor c;
    TextView adh, adl, puls;
    GlowButton btn_save, btn_view_graph;
    /**
     * Row 0 holds the newest reading and row 1 the previous one; column 0 is never set, and
     * columns 1 to 3 hold adh, adl and puls.
     */
    Float[][] InterpolateData;
    ListView lw_last;
    /**
     * The _id of each list row, indexed by list position.
     */
    Integer[] readDBID;
    /**
     * The adh, adl and puls values as ints per list position, used to prefill the edit dialog
     * without another query.
     */
    Integer[][] readDB_ADP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adp_monitor);
        btn_save = findViewById(R.id.btn_save);
        btn_view_graph = findViewById(R.id.btn_view_graph);
        adh = findViewById(R.id.adh);
        adl = findViewById(R.id.adl);
        puls = findViewById(R.id.puls);
        lw_last = findViewById(R.id.lw_last);
        // Single choice lets setItemChecked mark the long-pressed row while its dialog is open.
        lw_last.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lastDataLoading();

        btn_save.setOnClickListener(v -> {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ADPMonitor.this);
                builder.setTitle(R.string.new_data);
                // The dialog has no view of its own; it confirms the values already typed into the
                // three fields of the activity.
                builder.setPositiveButton(R.string.save_button_text, (dialog, which) -> {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        // The new row and any filled rows commit together; if anything throws
                        // before setTransactionSuccessful, endTransaction rolls all of them back.
                        db.beginTransaction();
                        // Only emptiness is checked; when a field is empty nothing is written and
                        // the transaction ends without being marked successful.
                        if (adh.length() != 0 && adl.length() != 0 && puls.length() != 0) {
                            Date currentTime = new Date();
                            SimpleDateFormat formatYear = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                            SimpleDateFormat formatMonth = new SimpleDateFormat("MM", Locale.ENGLISH);
                            SimpleDateFormat formatDay = new SimpleDateFormat("dd", Locale.ENGLISH);
                            // date_day_of_year gets the year followed by the three-digit day of
                            // year, so day 45 ends in "045" and the value differs for the same day
                            // in different years.
                            SimpleDateFormat formatDayOfYear = new SimpleDateFormat("DDD", Locale.ENGLISH);
                            // date_week holds only the week number, so the same number recurs
                            // every year.
                            SimpleDateFormat formatWeek = new SimpleDateFormat("ww", Locale.ENGLISH);
                            long unixtime = System.currentTimeMillis() / 1000L;

                            String sql = "insert into adpcontroldb ('date_year', 'date_month', 'date_day', 'date_day_of_year', 'date_unixtime' , 'date_week', 'adh', 'adl', 'puls') values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                            db.execSQL(sql, new Object[]{
                                    formatYear.format(currentTime), formatMonth.format(currentTime), formatDay.format(currentTime),
                                    formatYear.format(currentTime) + formatDayOfYear.format(currentTime), String.valueOf(unixtime),
                                    formatWeek.format(currentTime), adh.getText().toString(), adl.getText().toString(), puls.getText().toString()});

                            // The query runs inside the open transaction, so it sees the row just
                            // inserted; newest first means row 0 is that new reading.
                            sql = "select date_unixtime, adh, adl, puls from adpcontroldb order by date_unixtime desc limit 2";
                            c = db.rawQuery(sql, null);

                            // With fewer than two rows, as after the very first reading, there is
                            // nothing to compare and no filling happens.
                            if (c.getCount() == 2) {
                                InterpolateData = new Float[2][4];
                                long[] unixTimes = new long[2];
                                if (c.moveToFirst()) {
                                    int iTime = c.getColumnIndex("date_unixtime");
                                    int ih = c.getColumnIndex("adh");
                                    int il = c.getColumnIndex("adl");
                                    int ip = c.getColumnIndex("puls");
                                    int loop = 0;
                                    do {
                                        unixTimes[loop] = c.getLong(iTime);
                                        InterpolateData[loop][1] = c.getFloat(ih);
                                        InterpolateData[loop][2] = c.getFloat(il);
                                        InterpolateData[loop][3] = c.getFloat(ip);
                                        loop++;
                                    } while (c.moveToNext());
                                }
                                // Calendar days, in local time, between the new reading and the
                                // previous one. Example: three days apart gives 3, so the loop
                                // below inserts rows for days 1 and 2.
                                int DaysBetweenTwoDate = (int) (DBHelper.localDay(unixTimes[0]) - DBHelper.localDay(unixTimes[1]));
                                // Readings on the same or on neighbouring days leave no empty day
                                // between them, so nothing is filled.
                                if (DaysBetweenTwoDate > 1) {
                                    // Пропущенные дни заполняются значениями предыдущего замера
                                    for (int i = 1; i < DaysBetweenTwoDate; i++) {
                                        // Each filled row is the older reading's time plus i whole
                                        // days, so it keeps that reading's time of day; an older
                                        // reading at 20:00 on day 10 gives 20:00 on day 11 for i =
                                        // 1.
                                        long secondsForInsert = unixTimes[1] + (86400 * i);
                                        Date fillDate = new Date(secondsForInsert * 1000);
                                        // Row 1 is the older reading because the query sorts
                                        // newest first.
                                        float adhPlusOneDay = InterpolateData[1][1];
                                        float adlPlusOneDay = InterpolateData[1][2];
                                        float pulsPlusOneDay = InterpolateData[1][3];

                                        // Each date field is formatted from fillDate the same way
                                        // the new row's fields are formatted from the current
                                        // time; the float values become text such as "120.0".
                                        sql = "insert into adpcontroldb ('date_year', 'date_month', 'date_day', 'date_day_of_year', 'date_unixtime' , 'date_week', 'adh', 'adl', 'puls') values ('"
                                                + formatYear.format(fillDate) + "', '" + formatMonth.format(fillDate) + "', '" + formatDay.format(fillDate) + "', '"
                                                + formatYear.format(fillDate) + formatDayOfYear.format(fillDate) + "', '" + (int) secondsForInsert + "', '" + formatWeek.format(fillDate) + "', '"
                                                + adhPlusOneDay + "', '" + adlPlusOneDay + "', '" + pulsPlusOneDay + "')";
                                        db.execSQL(sql);
                                    }
                                }
                            }
                            // The cursor is closed before the commit, whether or not any days were
                            // filled.
                            c.close();
                            Toast.makeText(ADPMonitor.this, R.string.dobavlen_ves, Toast.LENGTH_SHORT).show();

                            db.setTransactionSuccessful();
                            // The input fields are cleared only after a successful save, so an
                            // empty-field rejection keeps what was typed.
                            adh.setText("");
                            adl.setText("");
                            puls.setText("");
                        } else {
                            Toast.makeText(ADPMonitor.this, R.string.null_lenght_adp, Toast.LENGTH_SHORT).show();
                        }
                    } finally {
                        // Commits when marked successful and rolls back otherwise; the list is
                        // reloaded in both cases.
                        db.endTransaction();
                        lastDataLoading();
                        dbHelper.close();
                    }
                });
                builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> Toast.makeText(ADPMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btn_view_graph.setOnClickListener(v -> {
            Intent intent = new Intent(ADPMonitor.this, ADPGraphView.class);
            startActivity(intent);
        });

        // position indexes readDBID and readDB_ADP, which match the list because lastDataLoading
        // fills the items and both arrays in the same loop.
        lw_last.setOnItemLongClickListener((parent, view, position, id) -> {
            lw_last.setItemChecked(position, true);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ADPMonitor.this);
                builder.setTitle(R.string.read_or_delete_title);
                // Deleting asks for a second confirmation before touching the database.
                builder.setPositiveButton(R.string.delete_button_text, (dialog, which) -> {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ADPMonitor.this);
                    builder1.setTitle(R.string.del_confirm_title);
                    builder1.setPositiveButton(R.string.delete_button_text, (dialog1, which1) -> {
                        Toast.makeText(ADPMonitor.this, R.string.delete_button_text, Toast.LENGTH_SHORT).show();
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            db.beginTransaction();
                            // The id is read from readDBID, an Integer, so the statement contains
                            // only a number.
                            String sql = "delete from adpcontroldb where _id = " + readDBID[position];
                            db.execSQL(sql);
                            Toast.makeText(ADPMonitor.this, R.string.znachenie_udaleno, Toast.LENGTH_SHORT).show();
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            lastDataLoading();
                            dbHelper.close();
                        }
                    });
                    builder1.setNegativeButton(R.string.cancel_button_text, (dialog1, which1) -> Toast.makeText(ADPMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                    builder1.show();
                });
                builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> Toast.makeText(ADPMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                builder.setNeutralButton(R.string.edit_button_text, (dialog, which) -> {
                    LayoutInflater li = LayoutInflater.from(ADPMonitor.this);
                    // The parent is passed only for layout parameters; attachToRoot is false, so
                    // the dialog owns the view.
                    View promptsView = li.inflate(R.layout.adp_edit_dialog, parent, false);

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(ADPMonitor.this);
                    builder2.setView(promptsView);
                    builder2.setTitle(R.string.adp_edit_dlg_text);
                    final EditText uedit_adh = promptsView.findViewById(R.id.edit_adh);
                    final EditText uedit_adl = promptsView.findViewById(R.id.edit_adl);
                    final EditText uedit_puls = promptsView.findViewById(R.id.edit_puls);

                    // The edit dialog starts from the cached ints of the pressed row.
                    uedit_adh.setText(String.valueOf(readDB_ADP[position][0]));
                    uedit_adl.setText(String.valueOf(readDB_ADP[position][1]));
                    uedit_puls.setText(String.valueOf(readDB_ADP[position][2]));

                    builder2.setPositiveButton(R.string.ok_button_text, (dialog1, which1) -> {
                        // The same emptiness rule as when saving applies; on failure nothing is
                        // written.
                        if (uedit_adh.length() != 0 && uedit_adl.length() != 0 && uedit_puls.length() != 0) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            try {
                                db.beginTransaction();
                                // Only the three values change; the date columns and the row's
                                // place in time stay as they were.
                                String sql = "update adpcontroldb set adh = ?, adl = ?, puls = ? where _id = ?";
                                db.execSQL(sql, new Object[]{uedit_adh.getText().toString(), uedit_adl.getText().toString(),
                                        uedit_puls.getText().toString(), String.valueOf(readDBID[position])});
                                Toast.makeText(ADPMonitor.this, R.string.edit_dlg_result, Toast.LENGTH_SHORT).show();
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                                lastDataLoading();
                                dbHelper.close();
                            }
                        } else {
                            Toast.makeText(ADPMonitor.this, R.string.null_lenght_adp, Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder2.setNegativeButton(R.string.cancel_button_text, (dialog1, which1) -> Toast.makeText(ADPMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                    builder2.show();
                });
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false reports the long press as not consumed.
            return false;
        });
    }

    /**
     * Reads the seven newest rows by date_unixtime and rebuilds the list text together with
     * readDBID and readDB_ADP. All three arrays are sized from the cursor count, so index i in
     * each refers to the same row; with no rows they are empty and the list is cleared. The
     * adapter is built over the text array before the loop fills it, and the filled entries are
     * what the list shows.
     */
    public void lastDataLoading() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from adpcontroldb order by date_unixtime desc limit 7";
            c = db.rawQuery(sql, null);
            String[] listItemTextTv = new String[c.getCount()];

            readDBID = new Integer[c.getCount()];
            readDB_ADP = new Integer[c.getCount()][3];

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ADPMonitor.this, R.layout.list_view_custom, listItemTextTv);

            if (c.moveToFirst()) {
                int iid = c.getColumnIndex("_id");
                int iYear = c.getColumnIndex("date_year");
                int iMonth = c.getColumnIndex("date_month");
                int iDay = c.getColumnIndex("date_day");
                int iADH = c.getColumnIndex("adh");
                int iADL = c.getColumnIndex("adl");
                int iPULS = c.getColumnIndex("puls");
                int loop = 0;
                do {
                    // Each label joins the stored year, month and day text with dots, followed by
                    // the values read as ints.
                    listItemTextTv[loop] = (c.getString(iYear) + "." + c.getString(iMonth) + "." + c.getString(iDay)
                            + " - АД: " + c.getInt(iADH) + "/" + c.getInt(iADL)
                            + " ЧСС: " + c.getInt(iPULS));
                    readDB_ADP[loop][0] = c.getInt(iADH);
                    readDB_ADP[loop][1] = c.getInt(iADL);
                    readDB_ADP[loop][2] = c.getInt(iPULS);
                    readDBID[loop] = c.getInt(iid);
                    loop++;
                } while (c.moveToNext());
            }
            lw_last.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor and the helper are closed whether the query succeeded or threw.
            c.close();
            dbHelper.close();
        }
    }
}

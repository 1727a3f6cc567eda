/*
 * Shared helpers for the diary tests. They make dated inserts and read-back queries on the app's
 * SQLite tables through DBHelper, click dialog buttons and list rows under Robolectric's paused
 * main looper, and read list text and chart points. Times are Unix seconds throughout, and format
 * converts them to milliseconds for SimpleDateFormat. insert and query each open and close their
 * own database connection.
 */
package ru.alberel.myhealth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/** What the diary tests share: rows dated in the past, dialog buttons, list rows, queries, chart points. */
final class Diaries {
    /**
     * Seconds in a day, added to and subtracted from now() values, which are also in seconds.
     */
    static final long DAY = 86400;

    private Diaries() {
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The start of today, local time. */
    static long midnight() {
        // Uses the system zone, the same default zone SimpleDateFormat uses in format, so days
        // computed from it line up with the date_day values the inserts write.
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Inserts a row at the given time, with its date columns written as the diaries write them. */
    static void insert(Context context, String table, long unixtime, String columns, Object... values) {
        Date date = new Date(unixtime * 1000);
        String year = format("yyyy", date);
        // new char[n] holds n NUL characters and each becomes ", ?", so three values give ", ?, ?,
        // ?" after the six date placeholders.
        String placeholders = new String(new char[values.length]).replace("\0", ", ?");
        // date_day_of_year is the year followed by the day of year padded to three digits, so day
        // 5 appends "005"; unixtime goes in as text.
        List<Object> args = new ArrayList<>(List.of(year, format("MM", date), format("dd", date),
                year + format("DDD", date), String.valueOf(unixtime), format("ww", date)));
        args.addAll(List.of(values));
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.execSQL("insert into " + table + " (date_year, date_month, date_day, date_day_of_year, "
                + "date_unixtime, date_week, " + columns + ") values (?, ?, ?, ?, ?, ?"
                + placeholders + ")", args.toArray());
        db.close();
    }

    static String format(String pattern, long unixtime) {
        return format(pattern, new Date(unixtime * 1000));
    }

    private static String format(String pattern, Date date) {
        // The English locale fixes the digits and field forms whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** Each row of the query as its columns joined by '|'. */
    static List<String> query(Context context, String sql) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor before the database is closed below.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString returns every column as text, so numbers appear as SQLite renders
                    // them.
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        db.close();
        return rows;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog on top, as a person would. */
    static void press(int which) {
        // performClick only posts the dismissal and any follow-up work to the paused main looper;
        // idling runs that work, so the next dialog or the refreshed list exists when the test
        // looks.
        latestDialog().getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row of the list, as the list does for a long touch. */
    static void longPress(ListView list, int position) {
        // Calls the list's long-click listener directly with the row's view and id, then idles for
        // the same reason press does.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    static List<String> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Uses String.valueOf on each adapter item, so the list text is whatever each item's
            // toString returns.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Each point of the chart's line as "label=y". */
    static List<String> points(LineChartView chart, int line) {
        LineChartData data = chart.getLineChartData();
        List<PointValue> values = data.getLines().get(line).getValues();
        List<AxisValue> labels = data.getAxisXBottom().getValues();
        List<String> points = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Pairs each point with the bottom-axis label at the same index, so the axis must
            // carry at least as many labels as the line has points.
            points.add(new String(labels.get(i).getLabelAsChars()) + "=" + values.get(i).getY());
        }
        return points;
    }

    static String yBounds(LineChartView chart) {
        // Reads the maximum viewport, which covers the full data range rather than the part
        // currently on screen.
        Viewport viewport = chart.getMaximumViewport();
        return viewport.bottom + ".." + viewport.top;
    }
}

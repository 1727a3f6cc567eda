/*
 * Drives the blood-pressure diary through Robolectric. Each test seeds adpcontroldb rows with
 * Diaries.insert, starts ADPMonitor or ADPGraphView, acts on its widgets and dialogs, then checks
 * the list text, the stored rows or the chart. The helpers keep one field order: fill, saveFields
 * and editFields all take upper pressure, lower pressure and pulse in that order. Dialog steps go
 * through Diaries.press and Diaries.longPress, which run the main looper afterwards, so each
 * assertion sees the work the click posted.
 */
package ru.alberel.myhealth;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static ru.alberel.myhealth.Diaries.DAY;
import static ru.alberel.myhealth.Diaries.format;
import static ru.alberel.myhealth.Diaries.now;
import static ru.alberel.myhealth.Diaries.points;
import static ru.alberel.myhealth.Diaries.yBounds;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 7 to 10: record, edit, delete and chart blood pressure with pulse. */
@RunWith(RobolectricTestRunner.class)
public class ADPMonitorTest {

    private static void insert(long unixtime, int adh, int adl, int puls) {
        Diaries.insert(RuntimeEnvironment.getApplication(), "adpcontroldb", unixtime, "adh, adl, puls",
                adh, adl, puls);
    }

    /**
     * Rows come back as "day|adh|adl|puls" ordered by time, so a row from today holding 120/80/60
     * reads as its two-digit day followed by "|120|80|60".
     */
    private static List<String> rows() {
        return Diaries.query(RuntimeEnvironment.getApplication(),
                "select date_day, adh, adl, puls from adpcontroldb order by date_unixtime");
    }

    /**
     * Sets each field from the value at the same index; values needs at least as many entries as
     * fields, and any extra values are ignored.
     */
    private static void fill(TextView[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
    }

    private static TextView[] saveFields(ADPMonitor activity) {
        return new TextView[]{activity.adh, activity.adl, activity.puls};
    }

    private static TextView[] editFields() {
        return new TextView[]{Diaries.latestDialog().findViewById(R.id.edit_adh),
                Diaries.latestDialog().findViewById(R.id.edit_adl),
                Diaries.latestDialog().findViewById(R.id.edit_puls)};
    }

    /**
     * Long-pressing the first list row, the newest reading, opens a choice dialog; its neutral
     * button leads to the edit dialog, whose edit_adh, edit_adl and edit_puls fields editFields
     * then finds.
     */
    private static void openEdit(ADPMonitor activity) {
        Diaries.longPress(activity.lw_last, 0);
        Diaries.press(BUTTON_NEUTRAL);
    }

    @Test
    public void recordListsReadingsNewestFirst() {
        insert(now() - DAY, 120, 80, 60);
        ADPMonitor activity = Robolectric.setupActivity(ADPMonitor.class);
        fill(saveFields(activity), "131", "85", "72");
        activity.btn_save.performClick();
        // The save button only asks for confirmation; the row is written once the positive button
        // is pressed.
        Diaries.press(BUTTON_POSITIVE);

        // Newest first: today's saved reading heads the list and yesterday's seeded one follows.
        assertEquals(List.of(format("yyyy.MM.dd", now()) + " - АД: 131/85 ЧСС: 72",
                format("yyyy.MM.dd", now() - DAY) + " - АД: 120/80 ЧСС: 60"), Diaries.items(activity.lw_last));
        // Saving clears the entry field, so the next reading starts empty.
        assertEquals("", activity.adh.getText().toString());
    }

    @Test
    public void editChangesAllThreeValues() {
        insert(now(), 120, 80, 60);
        ADPMonitor activity = Robolectric.setupActivity(ADPMonitor.class);
        openEdit(activity);
        TextView[] fields = editFields();
        // The edit dialog opens prefilled with the stored reading.
        assertEquals("120/80/60", fields[0].getText() + "/" + fields[1].getText() + "/" + fields[2].getText());
        fill(fields, "118", "76", "64");
        Diaries.press(BUTTON_POSITIVE);

        assertEquals(List.of(format("dd", now()) + "|118|76|64"), rows());
        assertEquals(format("yyyy.MM.dd", now()) + " - АД: 118/76 ЧСС: 64", Diaries.items(activity.lw_last).get(0));
    }

    @Test
    public void deleteRemovesTheRow() {
        insert(now() - DAY, 120, 80, 60);
        insert(now(), 125, 82, 66);
        ADPMonitor activity = Robolectric.setupActivity(ADPMonitor.class);
        // Position 1 is yesterday's row, since the list is newest first; the first positive press
        // picks delete and the second confirms it, leaving only today's row.
        Diaries.longPress(activity.lw_last, 1);
        Diaries.press(BUTTON_POSITIVE);
        Diaries.press(BUTTON_POSITIVE);

        assertEquals(List.of(format("dd", now()) + "|125|82|66"), rows());
        assertEquals(1, Diaries.items(activity.lw_last).size());
    }

    @Test
    public void anyEmptyFieldIsRefusedOnSaveAndEdit() {
        insert(now(), 120, 80, 60);
        ADPMonitor activity = Robolectric.setupActivity(ADPMonitor.class);
        String refused = activity.getString(R.string.null_lenght_adp);
        // Each pass empties a different field, 0, 1 and then 2, and checks that both the save path
        // and the edit path refuse it with the same toast.
        for (int empty = 0; empty < 3; empty++) {
            TextView[] fields = saveFields(activity);
            fill(fields, "130", "85", "70");
            fields[empty].setText("");
            activity.btn_save.performClick();
            Diaries.press(BUTTON_POSITIVE);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            // Resetting the toast record makes the next assertion see only a toast shown after
            // this point.
            ShadowToast.reset();

            openEdit(activity);
            fields = editFields();
            fields[empty].setText("");
            Diaries.press(BUTTON_POSITIVE);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // No refused save or edit reached the table: the seeded row is still the only one, and it
        // is unchanged.
        assertEquals(List.of(format("dd", now()) + "|120|80|60"), rows());
    }

    @Test
    public void skippedDaysAreFilledWithThePreviousValues() {
        // Late in the evening three days ago: the two days between are filled, at the same time of day.
        long previous = Diaries.midnight() - 2 * DAY - 1;
        insert(previous, 120, 80, 60);
        ADPMonitor activity = Robolectric.setupActivity(ADPMonitor.class);
        fill(saveFields(activity), "130", "85", "70");
        activity.btn_save.performClick();
        Diaries.press(BUTTON_POSITIVE);

        // The filled rows copy 120/80/60, not the new 130/85/70, so only today's row carries the
        // saved values.
        assertEquals(List.of(format("dd", previous) + "|120|80|60", format("dd", previous + DAY) + "|120|80|60",
                format("dd", previous + 2 * DAY) + "|120|80|60", format("dd", now()) + "|130|85|70"), rows());
    }

    @Test
    public void chartDrawsThreeLinesOverTheSamePeriods() {
        insert(now() - 400 * DAY, 150, 95, 90);
        insert(now() - 21 * DAY, 140, 90, 50);
        insert(now() - 1, 120, 80, 60);
        insert(now(), 130, 84, 70);
        // Of the four readings, those 400 and 21 days old fall outside the opening view; the two
        // from today average to 125, 82 and 65: (120+130)/2, (80+84)/2 and (60+70)/2.
        ADPGraphView activity = Robolectric.setupActivity(ADPGraphView.class);

        String today = format("dd", now());
        assertEquals(List.of(today + "=125.0"), points(activity.lineChartView, 0));
        assertEquals(List.of(today + "=82.0"), points(activity.lineChartView, 1));
        assertEquals(List.of(today + "=65.0"), points(activity.lineChartView, 2));
        assertEquals(activity.getString(R.string.adp_legenda),
                activity.lineChartView.getLineChartData().getAxisXBottom().getName());
        // The bounds sit one below the lowest point and one above the highest across all three
        // lines: 65 - 1 = 64 and 125 + 1 = 126.
        assertEquals("64.0..126.0", yBounds(activity.lineChartView));

        // The 90-day view labels weekly points dd.MM and now takes in the reading from 21 days
        // ago; its pulse of 50 and upper pressure of 140 give bounds 49..141.
        activity.btn_90.performClick();
        assertEquals(List.of(format("dd.MM", now() - 21 * DAY) + "=50.0", format("dd.MM", now()) + "=65.0"),
                points(activity.lineChartView, 2));
        assertEquals("49.0..141.0", yBounds(activity.lineChartView));

        // The yearly view starts with the month of the reading that is 400 days old, so it is not
        // cut at 365 days. Its last label is the current month, whose value is not checked. Pulse
        // 50 and upper 150 give bounds 49..151.
        activity.btn_365.performClick();
        List<String> upper = points(activity.lineChartView, 0);
        assertEquals(format("MM.yy", now() - 400 * DAY) + "=150.0", upper.get(0));
        assertEquals(format("MM.yy", now()), upper.get(upper.size() - 1).split("=")[0]);
        assertEquals("49.0..151.0", yBounds(activity.lineChartView));
    }
}

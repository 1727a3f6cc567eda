/*
 * Tests the mood diary. Each test seeds smilecontroldb rows, starts SmileMonitor or
 * SmileGraphView, taps one of the smile images and answers the dialog, then checks the list text,
 * the stored rows and the chart points. tap joins the image click and the dialog answer into one
 * step. The stored rating is the tapped image's index plus one, as images 2, 6 and 8 show.
 */
package ru.alberel.myhealth;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static ru.alberel.myhealth.Diaries.DAY;
import static ru.alberel.myhealth.Diaries.format;
import static ru.alberel.myhealth.Diaries.now;
import static ru.alberel.myhealth.Diaries.points;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 11 to 13: record a mood by tapping a smile, delete it, chart it. */
@RunWith(RobolectricTestRunner.class)
public class SmileMonitorTest {

    private static void insert(long unixtime, int smile) {
        Diaries.insert(RuntimeEnvironment.getApplication(), "smilecontroldb", unixtime, "smile", smile);
    }

    private static List<String> rows() {
        // _id breaks ties, since two taps in the same second share date_unixtime and would
        // otherwise come back in any order.
        return Diaries.query(RuntimeEnvironment.getApplication(),
                "select date_day, smile from smilecontroldb order by date_unixtime, _id");
    }

    private static void tap(SmileMonitor activity, int image, int button) {
        // The children of smile_liner are the smile images, indexed from 0.
        LinearLayout smiles = activity.findViewById(R.id.smile_liner);
        smiles.getChildAt(image).performClick();
        Diaries.press(button);
    }

    @Test
    public void tappedSmilesAreStoredAndListed() {
        insert(now() - DAY, 5);
        SmileMonitor activity = Robolectric.setupActivity(SmileMonitor.class);
        // Image 2 stores rating 3, listed as "3.0" above yesterday's 5.
        tap(activity, 2, BUTTON_POSITIVE);
        assertEquals(List.of(format("yyyy.MM.dd", now()) + " - Настроение: 3.0",
                format("yyyy.MM.dd", now() - DAY) + " - Настроение: 5.0"), Diaries.items(activity.lw_last));

        tap(activity, 6, BUTTON_POSITIVE);
        LinearLayout smiles = activity.findViewById(R.id.smile_liner);
        assertEquals(9, smiles.getChildCount());
        for (int i = 0; i < 9; i++) {
            // Only the last tapped image, 6, is dimmed to half alpha; the other eight stay fully
            // opaque.
            assertEquals(i == 6 ? 0.5f : 1f, smiles.getChildAt(i).getAlpha(), 0f);
        }
        // The two ratings from today are kept as separate rows in tap order, not merged.
        assertEquals(List.of(format("dd", now() - DAY) + "|5", format("dd", now()) + "|3",
                format("dd", now()) + "|7"), rows());
        assertEquals(3, Diaries.items(activity.lw_last).size());
    }

    @Test
    public void deleteRemovesTheRowOnlyWhenConfirmed() {
        insert(now(), 5);
        SmileMonitor activity = Robolectric.setupActivity(SmileMonitor.class);
        Diaries.longPress(activity.lw_last, 0);
        // The first positive press picks delete; the negative press then cancels the confirmation,
        // so the row survives.
        Diaries.press(BUTTON_POSITIVE);
        Diaries.press(BUTTON_NEGATIVE);
        assertEquals(1, rows().size());

        Diaries.longPress(activity.lw_last, 0);
        Diaries.press(BUTTON_POSITIVE);
        Diaries.press(BUTTON_POSITIVE);
        assertEquals(0, rows().size());
        assertEquals(0, Diaries.items(activity.lw_last).size());
    }

    @Test
    public void cancelInsertsNothing() {
        SmileMonitor activity = Robolectric.setupActivity(SmileMonitor.class);
        tap(activity, 4, BUTTON_NEGATIVE);
        // A cancelled tap shows the otmeneno toast and writes no row.
        assertEquals(activity.getString(R.string.otmeneno), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    @Test
    public void skippedDaysAreFilledWithThePreviousRating() {
        // Late in the evening three days ago: the two days between are filled, at the same time of day.
        long previous = Diaries.midnight() - 2 * DAY - 1;
        insert(previous, 2);
        SmileMonitor activity = Robolectric.setupActivity(SmileMonitor.class);
        tap(activity, 8, BUTTON_POSITIVE);

        // Image 8 stores 9, while the two filled days repeat the earlier rating of 2.
        assertEquals(List.of(format("dd", previous) + "|2", format("dd", previous + DAY) + "|2",
                format("dd", previous + 2 * DAY) + "|2", format("dd", now()) + "|9"), rows());
    }

    @Test
    public void chartAveragesByDayWeekAndMonth() {
        insert(now() - 400 * DAY, 8);
        insert(now() - 21 * DAY, 2);
        insert(now() - 8 * DAY, 9);
        insert(now() - 1, 4);
        insert(now(), 7);
        // Today's 4 and 7 average to 5.5; the opening view leaves out the readings that are 8, 21
        // and 400 days old.
        SmileGraphView activity = Robolectric.setupActivity(SmileGraphView.class);
        assertEquals(List.of(format("dd", now()) + "=5.5"), points(activity.lineChartView, 0));

        // The 31-day view keeps one point per day and now includes the readings from 21 and 8 days
        // ago.
        activity.btn_31.performClick();
        assertEquals(List.of(format("dd", now() - 21 * DAY) + "=2.0", format("dd", now() - 8 * DAY) + "=9.0",
                format("dd", now()) + "=5.5"), points(activity.lineChartView, 0));

        activity.btn_90.performClick();
        List<String> weeks = points(activity.lineChartView, 0);
        // Only the first two weekly points are checked: the weeks holding the readings from 21 and
        // 8 days ago.
        assertEquals(List.of(format("dd.MM", now() - 21 * DAY) + "=2.0", format("dd.MM", now() - 8 * DAY) + "=9.0"),
                weeks.subList(0, 2));

        activity.btn_365.performClick();
        // The yearly view's first month is the one holding the 400-day-old reading.
        assertEquals(format("MM.yy", now() - 400 * DAY) + "=8.0", points(activity.lineChartView, 0).get(0));
    }
}

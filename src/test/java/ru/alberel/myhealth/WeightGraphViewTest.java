/*
 * Checks how the weight chart groups readings and sets its bounds. Readings are seeded through
 * WeightMonitorTest.insert. The period buttons then switch between daily points over seven and 31
 * days, weekly points over 90 days and monthly points in the yearly view.
 */
package ru.alberel.myhealth;

import static org.junit.Assert.assertEquals;
import static ru.alberel.myhealth.Diaries.DAY;
import static ru.alberel.myhealth.Diaries.format;
import static ru.alberel.myhealth.Diaries.now;
import static ru.alberel.myhealth.Diaries.points;
import static ru.alberel.myhealth.Diaries.yBounds;
import static ru.alberel.myhealth.WeightMonitorTest.insert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 6: the weight chart averages readings per day, week or month. */
@RunWith(RobolectricTestRunner.class)
public class WeightGraphViewTest {

    @Test
    public void chartOpensOnSevenDaysWithDailyAverages() {
        insert(now() - 8 * DAY, 90.0);
        insert(now() - 2 * DAY, 68.4);
        insert(now() - 1, 70.0);
        insert(now(), 73.0);
        // The opening view drops the reading from 8 days ago; today's 70.0 and 73.0 average to
        // 71.5.
        WeightGraphView activity = Robolectric.setupActivity(WeightGraphView.class);

        assertEquals(List.of(format("dd", now() - 2 * DAY) + "=68.4", format("dd", now()) + "=71.5"),
                points(activity.lineChartView, 0));
        // The bounds match the lowest and highest points cut to whole numbers and widened by one:
        // 68.4 gives 67 and 71.5 gives 72.
        assertEquals("67.0..72.0", yBounds(activity.lineChartView));

        activity.btn_31.performClick();
        assertEquals(List.of(format("dd", now() - 8 * DAY) + "=90.0", format("dd", now() - 2 * DAY) + "=68.4",
                format("dd", now()) + "=71.5"), points(activity.lineChartView, 0));
        // With 90.0 in view the top becomes 91, while the bottom stays 67.
        assertEquals("67.0..91.0", yBounds(activity.lineChartView));
    }

    @Test
    public void ninetyGroupsByWeekAndYearByMonthOverAllRows() {
        insert(now() - 400 * DAY, 80.0);
        insert(now() - 100 * DAY, 50.0);
        insert(now() - 21 * DAY, 60.0);
        insert(now() - 1, 70.0);
        insert(now(), 72.0);
        WeightGraphView activity = Robolectric.setupActivity(WeightGraphView.class);

        activity.btn_90.performClick();
        // The reading from 100 days ago is outside the weekly view; today's 70 and 72 average to
        // 71.
        assertEquals(List.of(format("dd.MM", now() - 21 * DAY) + "=60.0", format("dd.MM", now()) + "=71.0"),
                points(activity.lineChartView, 0));

        activity.btn_365.performClick();
        List<String> points = points(activity.lineChartView, 0);
        assertEquals(format("MM.yy", now() - 400 * DAY) + "=80.0", points.get(0));
        assertEquals(format("MM.yy", now() - 100 * DAY) + "=50.0", points.get(1));
        assertEquals(format("MM.yy", now()), points.get(points.size() - 1).split("=")[0]);
        // The yearly bounds come from 50 - 1 and 80 + 1.
        assertEquals("49.0..81.0", yBounds(activity.lineChartView));
    }
}

package ru.alberel.myhealth;

import static org.junit.Assert.assertEquals;
import static ru.alberel.myhealth.Diaries.DAY;
import static ru.alberel.myhealth.Diaries.format;
import static ru.alberel.myhealth.Diaries.now;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/** Job 6: the weight chart averages readings per day, week or month. */
@RunWith(RobolectricTestRunner.class)
public class WeightGraphViewTest {

    private static void insert(long unixtime, double weight) {
        Diaries.insert(RuntimeEnvironment.getApplication(), "weightcontroldb", unixtime, "weight", weight);
    }

    /** Each point of the chart's line as "label=y". */
    static List<String> points(LineChartView chart, int line) {
        LineChartData data = chart.getLineChartData();
        List<PointValue> values = data.getLines().get(line).getValues();
        List<AxisValue> labels = data.getAxisXBottom().getValues();
        List<String> points = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            points.add(new String(labels.get(i).getLabelAsChars()) + "=" + values.get(i).getY());
        }
        return points;
    }

    static String yBounds(LineChartView chart) {
        Viewport viewport = chart.getMaximumViewport();
        return viewport.bottom + ".." + viewport.top;
    }

    @Test
    public void chartOpensOnSevenDaysWithDailyAverages() {
        insert(now() - 8 * DAY, 90.0);
        insert(now() - 2 * DAY, 68.4);
        insert(now() - 1, 70.0);
        insert(now(), 73.0);
        WeightGraphView activity = Robolectric.setupActivity(WeightGraphView.class);

        assertEquals(List.of(format("dd", now() - 2 * DAY) + "=68.4", format("dd", now()) + "=71.5"),
                points(activity.lineChartView, 0));
        assertEquals("67.0..72.0", yBounds(activity.lineChartView));

        activity.btn_31.performClick();
        assertEquals(List.of(format("dd", now() - 8 * DAY) + "=90.0", format("dd", now() - 2 * DAY) + "=68.4",
                format("dd", now()) + "=71.5"), points(activity.lineChartView, 0));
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
        assertEquals(List.of(format("dd.MM", now() - 21 * DAY) + "=60.0", format("dd.MM", now()) + "=71.0"),
                points(activity.lineChartView, 0));

        activity.btn_365.performClick();
        List<String> points = points(activity.lineChartView, 0);
        assertEquals(format("MM.yy", now() - 400 * DAY) + "=80.0", points.get(0));
        assertEquals(format("MM.yy", now() - 100 * DAY) + "=50.0", points.get(1));
        assertEquals(format("MM.yy", now()), points.get(points.size() - 1).split("=")[0]);
        assertEquals("49.0..81.0", yBounds(activity.lineChartView));
    }
}

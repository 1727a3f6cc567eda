/*
 * Plots average smile values from smilecontroldb as a line chart over a period chosen with four
 * buttons. Each button calls dataLoading, which refills the shared label and point lists and the y
 * bounds, and then chartDraw, which only reads them, so the two must run in that order. Periods 7
 * and 31 give one point per day, 90 one per week, and 365 one per year and month over all rows.
 * onCreate presses the 7-day button so a chart shows at start.
 */
package ru.alberel.myhealth;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sanojpunchihewa.glowbutton.GlowButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class SmileGraphView extends AppCompatActivity {
    final DBHelper dbHelper = new DBHelper(this);
    /**
     * Points and labels share an index: point i sits at x = i and is labelled by xAxisValues entry
     * i.
     */
    final ArrayList<PointValue> yAxisValues = new ArrayList<PointValue>();
    final ArrayList<AxisValue> xAxisValues = new ArrayList<AxisValue>();
    Cursor c;
    GlowButton btn_7, btn_31, btn_90, btn_365;
    /**
     * Upper and lower y bounds for the viewport, set by dataLoading.
     */
    int maxYAxisValue = 0;
    int minYAxisValue = 0;
    LineChartView lineChartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_view);
        btn_7 = findViewById(R.id.btn_7);
        btn_31 = findViewById(R.id.btn_31);
        btn_90 = findViewById(R.id.btn_90);
        btn_365 = findViewById(R.id.btn_365);
        lineChartView = findViewById(R.id.chart);

        btn_7.setOnClickListener(v -> {
            dataLoading(7);
            chartDraw();
        });
        btn_31.setOnClickListener(v -> {
            dataLoading(31);
            chartDraw();
        });
        btn_90.setOnClickListener(v -> {
            dataLoading(90);
            chartDraw();
        });
        btn_365.setOnClickListener(v -> {
            dataLoading(365);
            chartDraw();
        });
        // performClick runs the 7-day listener once, loading data and drawing the first chart.
        btn_7.performClick();
    }

    /**
     * Resets the lists and bounds first, so a period with no rows draws nothing with both bounds
     * at 0. Only 7, 31, 90 and 365 reach one of the three queries below.
     */
    public void dataLoading(int period) {
        try {
            xAxisValues.clear();
            yAxisValues.clear();
            maxYAxisValue = 0;
            minYAxisValue = 0;
            ArrayList<Float> listArrayTmp = new ArrayList<Float>();

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "";
            long unixtime = System.currentTimeMillis() / 1000;

            // Covers both the 7-day and the 31-day button.
            if (period < 32) {
                sql = "select avg(smile) as smile, date_day as date_day "
                        + "from (select * from smilecontroldb where date_unixtime > "
                        + ((int) unixtime - (period * 86400))
                        + ") Group by date_day_of_year order by date_unixtime";

                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    int iDay = c.getColumnIndex("date_day");
                    int iSmile = c.getColumnIndex("smile");
                    int loop = 0;
                    do {
                        // x is the running index, not the date, so days without data leave no gap
                        // and points stay evenly spaced.
                        xAxisValues.add(loop, new AxisValue(loop).setLabel(c.getString(iDay)));
                        yAxisValues.add(new PointValue(loop, c.getFloat(iSmile)));
                        listArrayTmp.add(c.getFloat(iSmile));
                        loop++;
                    } while (c.moveToNext());
                    // intValue truncates before padding by one; values 2.5 and 4.0 give a top of 5
                    // and a bottom of 1.
                    maxYAxisValue = Collections.max(listArrayTmp).intValue() + 1;
                    minYAxisValue = Collections.min(listArrayTmp).intValue() - 1;
                }
            }

            if (period == 90) {
                sql = "select avg(smile) as smile, date_day as date_day, date_month as date_month "
                        + "from (select * from smilecontroldb where date_unixtime > "
                        + ((int) unixtime - (period * 86400))
                        + ") Group by date_week order by date_unixtime";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    int iDay = c.getColumnIndex("date_day");
                    int iMonth = c.getColumnIndex("date_month");
                    int iSmile = c.getColumnIndex("smile");

                    int loop = 0;
                    do {
                        xAxisValues.add(loop, new AxisValue(loop).setLabel(c.getString(iDay) + "." + c.getString(iMonth)));
                        yAxisValues.add(new PointValue(loop, c.getFloat(iSmile)));
                        listArrayTmp.add(c.getFloat(iSmile));
                        loop++;
                    } while (c.moveToNext());
                    maxYAxisValue = Collections.max(listArrayTmp).intValue() + 1;
                    minYAxisValue = Collections.min(listArrayTmp).intValue() - 1;
                }
            }
            if (period == 365) {
                // No time filter here: every row counts, grouped by year and month joined as text.
                sql = "select avg(smile) as smile, date_month as date_month, date_year as date_year, date_year||date_month as date_ym_grp"
                        + " from smilecontroldb Group by date_ym_grp order by date_unixtime";
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    int iYear = c.getColumnIndex("date_year");
                    int iMonth = c.getColumnIndex("date_month");
                    int iSmile = c.getColumnIndex("smile");
                    int loop = 0;
                    do {
                        xAxisValues.add(loop, new AxisValue(loop)
                                .setLabel(c.getString(iMonth) + "."
                                        + c.getString(iYear)
                                        .substring(c.getString(iYear).length() - 2)));
                        yAxisValues.add(new PointValue(loop, c.getFloat(iSmile)));
                        listArrayTmp.add(c.getFloat(iSmile));
                        loop++;
                    } while (c.moveToNext());
                    maxYAxisValue = Collections.max(listArrayTmp).intValue() + 1;
                    minYAxisValue = Collections.min(listArrayTmp).intValue() - 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            dbHelper.close();
        }
    }

    /**
     * Draws one cubic, filled line from yAxisValues with x labels from xAxisValues, then fixes the
     * visible y range to the bounds from dataLoading.
     */
    public void chartDraw() {
        //В объект Line, который представляет линию на графике, нужно передать набор точек
        Line line = new Line(yAxisValues).setColor(Color.parseColor("#00574B"))
                .setPointColor(Color.parseColor("#D81B60"))
                .setCubic(true)
                .setHasPoints(true)
                .setPointRadius(3)
                .setHasLabelsOnlyForSelected(true)
                .setFilled(true);

        List<Line> lines = new ArrayList<>();
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);

        Axis axis = new Axis(); // Ось X
        axis.setValues(xAxisValues);  // Добавляем к оси X значения подписей
        data.setAxisXBottom(axis);  // Подписи будут снизу

        axis.setTextSize(12); // Подписи на оси X
        axis.setTextColor(Color.parseColor("#008577"));

        Axis axisY = new Axis();  // Y axis
        data.setAxisYLeft(axisY); // Line chart's Y values will be on the left
        axisY.setTextColor(Color.parseColor("#008577"));
        axisY.setTextSize(12);
        axisY.setName(" "); // Пустая подпись для оси


        lineChartView.setLineChartData(data);

        // Copied after setLineChartData so that the left and right edges already span the new
        // points; only top and bottom are replaced.
        Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.top = maxYAxisValue;
        v.bottom = minYAxisValue;
        lineChartView.setMaximumViewport(v);
        lineChartView.setCurrentViewport(v);
    }
}

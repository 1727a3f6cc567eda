/*
 * Shows three averaged series (adh, adl, puls) from the adpcontroldb table as a line chart over a
 * chosen period. Each period button first calls dataLoading, which clears and refills the shared
 * point lists, axis labels and Y bounds from a grouped SQL query. It then calls chartDraw, which
 * builds the lines and fits the viewport from those same fields. The order matters because
 * chartDraw only reads what the last load left behind. Periods under 32 days are grouped by day,
 * 90 by week and 365 by year and month. A simulated click on the 7-day button draws the first
 * chart when the activity is created.
 */
package ru.alberel.myhealth;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.os.Bundle;
import android.view.View;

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

public class ADPGraphView extends AppCompatActivity {

    /**
     * The helper is created with this activity as context; it is closed after every load and
     * reopened by getWritableDatabase on the next one.
     */
    final DBHelper dbHelper = new DBHelper(this);
    /**
     * The lists share X indices: the n-th row of a query becomes x = n in each of the three point
     * lists and in xAxisValues, so labels line up with points.
     */
    final ArrayList<PointValue> yAxisValuesADH = new ArrayList<>();
    final ArrayList<PointValue> yAxisValuesADL = new ArrayList<>();
    final ArrayList<PointValue> yAxisValuesPuls = new ArrayList<>();
    final ArrayList<AxisValue> xAxisValues = new ArrayList<>();
    LineChartView lineChartView;
    /**
     * The cursor is kept as a field so the finally block can close whichever query ran last.
     */
    Cursor c;
    GlowButton btn_7, btn_31, btn_90, btn_365;
    /**
     * Y bounds for the viewport. They stay 0 when a query returns no rows, which gives a
     * zero-height range.
     */
    int maxYAxisValue = 0, minYAxisValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_view);

        btn_7 = findViewById(R.id.btn_7);
        btn_31 = findViewById(R.id.btn_31);
        btn_90 = findViewById(R.id.btn_90);
        btn_365 = findViewById(R.id.btn_365);

        lineChartView = findViewById(R.id.chart);

        //Кнопки по выбору периода
        btn_7.setOnClickListener((View view) -> {
            dataLoading(7);
            chartDraw();
        });

        btn_31.setOnClickListener((View view) -> {
            dataLoading(31);
            chartDraw();
        });

        btn_90.setOnClickListener((View view) -> {
            dataLoading(90);
            chartDraw();
        });

        btn_365.setOnClickListener((View view) -> {
            dataLoading(365);
            chartDraw();
        });

        //Вызов загрузки и рисования графика при старте Activity
        btn_7.performClick();

    }

    //Метод, который вытягивает и формирует данные для всех значений, поданных на вход
    public void dataLoading(int period) {

        int tmpDBDay;
        int sec;
        // Running X index. It starts at 0 on each call and only one branch uses it, since 7 and
        // 31, 90 and 365 each select a single branch.
        int countDots = 0;

        try{

            // Clearing first is required because these fields are reused across button presses;
            // without it a 31-day load would be appended after the 7-day points.
            xAxisValues.clear();
            yAxisValuesADH.clear();
            yAxisValuesADL.clear();
            yAxisValuesPuls.clear();
            maxYAxisValue = 0;
            minYAxisValue = 0;

            ArrayList<Float> tmpMaxMinValues = new ArrayList<>();

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            //Текущая дата в секундах
            sec = (int) (System.currentTimeMillis() / 1000);

            //Создаем запрос для фильтрации результатов
            String sql;

            //Блок с загрузкой данных при выборе периода в 7 и 31 день
            //Если период меньше 32 дней, то показываем сгруппированные данные по дням
            if (period < 32) {

                // Averages each column per date_day_of_year over rows newer than now minus the
                // period, e.g. a cutoff of sec - 604800 for 7 days. Ordering by date_unixtime
                // makes the X index follow time.
                sql = "select avg(adh) as adh, avg(adl) as adl, avg(puls) as puls, date_day as date_day from " +
                        "(select * from adpcontroldb where date_unixtime > " + (sec - period * 86400) + ") Group by date_day_of_year order by date_unixtime";
                c = db.rawQuery(sql, null);

                if (c.moveToFirst()) {

                    //Извлекаем столбцы из записи
                    tmpDBDay = c.getColumnIndex("date_day");
                    int tmpADH = c.getColumnIndex("adh");
                    int tmpADL = c.getColumnIndex("adl");
                    int tmpPuls = c.getColumnIndex("puls");

                    // Прогоним цикл и заполним массивы данными
                    do {

                        // Adding at index countDots is the same as appending, because the list was
                        // cleared and grows by one per row. The label is the row's date_day text.
                        xAxisValues.add(countDots, new AxisValue(countDots).setLabel(c.getString(tmpDBDay)));
                        yAxisValuesADH.add(new PointValue(countDots, c.getFloat(tmpADH)));
                        yAxisValuesADL.add(new PointValue(countDots, c.getFloat(tmpADL)));
                        yAxisValuesPuls.add(new PointValue(countDots, c.getFloat(tmpPuls)));

                        // All three values of every row go into one list, so a single max and min
                        // cover every line. For example, 141.6, 88.2 and 72.9 give max 141+1 = 142
                        // and min 72-1 = 71, because intValue truncates before the margin is
                        // added.
                        tmpMaxMinValues.add(c.getFloat(tmpADH));
                        tmpMaxMinValues.add(c.getFloat(tmpADL));
                        tmpMaxMinValues.add(c.getFloat(tmpPuls));

                        countDots += 1;

                    } while (c.moveToNext());

                    //Находим максимальное и минимальное значение
                    maxYAxisValue = Collections.max(tmpMaxMinValues).intValue() + 1;
                    minYAxisValue = Collections.min(tmpMaxMinValues).intValue() - 1;
                }
            }

            //Блок с загрузкой данных при выборе периода в 90 дней
            //берем данные за последние 90 дней по неделям
            if (period == 90) {

                // Same averaging, but grouped by date_week, so each point is one week within the
                // last 90 days. date_month is selected only for the label.
                sql = "select avg(adh) as adh, avg(adl) as adl, avg(puls) as puls, date_day as date_day, date_month as date_month" +
                        " from (select * from adpcontroldb where date_unixtime > " + (sec - 86400 * period) + ") Group by date_week order by date_unixtime";
                c = db.rawQuery(sql, null);

                if (c.moveToFirst()) {
                    //Извлекаем столбцы из записи
                    tmpDBDay = c.getColumnIndex("date_day");
                    int tmpDBMonth = c.getColumnIndex("date_month");
                    int tmpADH = c.getColumnIndex("adh");
                    int tmpADL = c.getColumnIndex("adl");
                    int tmpPuls = c.getColumnIndex("puls");

                    // Прогоним цикл и заполним массивы данными
                    do {

                        // Label is day.month, built from the week's date_day and date_month text.
                        xAxisValues.add(countDots, new AxisValue(countDots).setLabel(
                                c.getString(tmpDBDay) + "." + c.getString(tmpDBMonth)));
                        yAxisValuesADH.add(new PointValue(countDots, c.getFloat(tmpADH)));
                        yAxisValuesADL.add(new PointValue(countDots, c.getFloat(tmpADL)));
                        yAxisValuesPuls.add(new PointValue(countDots, c.getFloat(tmpPuls)));

                        tmpMaxMinValues.add(c.getFloat(tmpADH));
                        tmpMaxMinValues.add(c.getFloat(tmpADL));
                        tmpMaxMinValues.add(c.getFloat(tmpPuls));

                        countDots += 1;

                    } while (c.moveToNext());

                    //Находим максимальное и минимальное значение
                    maxYAxisValue = Collections.max(tmpMaxMinValues).intValue() + 1;
                    minYAxisValue = Collections.min(tmpMaxMinValues).intValue() - 1;
                }
            }

            //Блок с загрузкой данных при выборе периода в 365 дней
            //берем все данные, сгруппированные по месяцам
            if (period == 365) {

                // No date filter here: every row in the table is used. Rows are grouped by the
                // concatenation of date_year and date_month, so the same month in different years
                // stays separate.
                sql = "select avg(adh) as adh, avg(adl) as adl, avg(puls) as puls, date_month as date_month, date_year as date_year, date_year||date_month as date_ym_grp" +
                        " from adpcontroldb Group by date_ym_grp order by date_unixtime";
                c = db.rawQuery(sql, null);

                if (c.moveToFirst()) {
                    //Извлекаем столбцы из записи
                    int tmpDBYear = c.getColumnIndex("date_year");
                    int tmpDBMonth = c.getColumnIndex("date_month");
                    int tmpADH = c.getColumnIndex("adh");
                    int tmpADL = c.getColumnIndex("adl");
                    int tmpPuls = c.getColumnIndex("puls");

                    // Прогоним цикл при заполнении массивов данными
                    do {

                        // Label is month.year, where only the last two characters of the year text
                        // are kept, so a four-digit year shows as two digits.
                        xAxisValues.add(countDots, new AxisValue(countDots).setLabel(
                                c.getString(tmpDBMonth) + "." + c.getString(tmpDBYear).substring(c.getString(tmpDBYear).length() - 2)));
                        yAxisValuesADH.add(new PointValue(countDots, c.getFloat(tmpADH)));
                        yAxisValuesADL.add(new PointValue(countDots, c.getFloat(tmpADL)));
                        yAxisValuesPuls.add(new PointValue(countDots, c.getFloat(tmpPuls)));

                        tmpMaxMinValues.add(c.getFloat(tmpADH));
                        tmpMaxMinValues.add(c.getFloat(tmpADL));
                        tmpMaxMinValues.add(c.getFloat(tmpPuls));

                        countDots += 1;

                    } while (c.moveToNext());

                    //Находим максимальное и минимальное значение
                    maxYAxisValue = Collections.max(tmpMaxMinValues).intValue() + 1;
                    minYAxisValue = Collections.min(tmpMaxMinValues).intValue() - 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after any branch or exception. It closes the last cursor and the helper, so the
            // next load reopens the database.
            c.close();
            dbHelper.close();
        }
    }

    //Метод, подготовления и отрисовки графика
    public void chartDraw() {

        //Рисуем линии
        Line lineADH = new Line(yAxisValuesADH).setColor(Color.parseColor("#00574B")).setPointColor(Color.parseColor("#D81B60"))
                .setCubic(true).setHasPoints(true).setPointRadius(3).setHasLabelsOnlyForSelected(true).setFilled(true);

        // Both adh and adl lines share one styling and are filled. The puls line below is unfilled
        // and gets a path effect instead.
        Line lineADL = new Line(yAxisValuesADL).setColor(Color.parseColor("#00574B")).setPointColor(Color.parseColor("#D81B60"))
                .setCubic(true).setHasPoints(true).setPointRadius(3).setHasLabelsOnlyForSelected(true).setFilled(true);

        Line linePuls = new Line(yAxisValuesPuls).setColor(Color.parseColor("#ff0000")).setPointColor(Color.parseColor("#ff0000"))
                .setCubic(true).setHasPoints(true).setPointRadius(3).setHasLabelsOnlyForSelected(true);



        // A closed polygon that starts at the origin and is used as a stamp. PathDashPathEffect
        // repeats it every 15 pixels from phase 0, and ROTATE turns each copy to follow the line's
        // direction.
        Path p = new Path();
        p.lineTo(+2, -5);
        p.lineTo(+5, -5);
        p.lineTo(+7, 0);
        p.lineTo(0, +10);
        p.lineTo(-7, 0);
        p.lineTo(-5, -5);
        p.lineTo(-2, -5);
        p.close();
        PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(p, 15, 0, PathDashPathEffect.Style.ROTATE);

        // задаём эффект для линии
        linePuls.setPathEffect(pathDashPathEffect);

        //Добавляем линии в массив
        List<Line> lines = new ArrayList<>();
        lines.add(lineADH);
        lines.add(lineADL);
        lines.add(linePuls);

        //Добавляем значения в список осей Х и У
        LineChartData data = new LineChartData();
        // The X axis uses the labelled values built in dataLoading. The Y axis gets no explicit
        // values here.
        data.setLines(lines);
        Axis axisX = new Axis();
        axisX.setValues(xAxisValues);
        data.setAxisXBottom(axisX);
        // Settings applied after setAxisXBottom still take effect, because data holds this same
        // Axis object.
        axisX.setTextSize(12);
        axisX.setTextColor(Color.parseColor("#008577"));
        axisX.setName(getString(R.string.adp_legenda));  //Имя оси X
        Axis axisY = new Axis();
        data.setAxisYLeft(axisY);
        axisY.setTextColor(Color.parseColor("#008577"));
        axisY.setTextSize(12);
        axisY.setName(" ");  //Имя оси Y

        //Отрисовка графика
        lineChartView.setLineChartData(data);

        //Прокрутка и масштабирование
        Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
        // Only top and bottom are overridden. Left and right come from the maximum viewport the
        // chart computed for the new data, so every point stays in X range while Y is fitted to
        // the min-1..max+1 bounds.
        viewport.top = maxYAxisValue;
        viewport.bottom = minYAxisValue;
        // Setting the maximum and current viewport to the same rectangle shows the whole period at
        // once and limits scrolling to it.
        lineChartView.setMaximumViewport(viewport);
        lineChartView.setCurrentViewport(viewport);

    }

}

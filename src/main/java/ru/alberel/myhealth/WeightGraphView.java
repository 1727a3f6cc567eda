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

/**
 * Screen that plots average weight over a 7, 31, 90 or 365 day range.
 */
public class WeightGraphView extends AppCompatActivity {
    Cursor cursor;
    final DBHelper dbHelper = new DBHelper(this);
    GlowButton btn_7, btn_31, btn_90, btn_365;
    LineChartView lineChartView;

    //Наборы данных для графика
    final ArrayList<PointValue> yAxisValues = new ArrayList<>();
    final ArrayList<AxisValue> xAxisValues = new ArrayList<>();
    /**
     * Y bounds for the viewport. They stay 0 when a range returns no rows.
     */
    int maxYAxisValue = 0;
    int minYAxisValue = 0;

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

        // The simulated click loads and draws the 7-day view on open.
        btn_7.performClick();
    }


    //функция загрузки данных для графика
    public void dataLoading(int days) {
        // Fills the chart data for the given range. Below 32 days there is one point per day, 90
        // gives one per week, and 365 gives one per calendar month. Any other value leaves the
        // data empty.
        try {
            //Всегда очищаем перед загрузкой
            //иначе не перебиваются данные.
            xAxisValues.clear();
            yAxisValues.clear();
            // Bounds are reset so a range with no rows does not keep the previous range's limits.
            maxYAxisValue = 0;
            minYAxisValue = 0;
            //задаем переменную для хранения числовых значений списка
            List<Float> list = new ArrayList<>();

            //открываем базу данных
            final SQLiteDatabase db = dbHelper.getWritableDatabase();

            //инициализация переменной времени для групировки данных
            long currentDateTime = System.currentTimeMillis() / 1000L; // время для проверки

            // The cutoff is now minus days × 86400 seconds. For 31 that is 2,678,400 seconds back.
            if (days < 32) {
                //формируем выборку для метода rawQuery()
                final String stringQuery = "select avg(weight) as weight, date_day as date_day from "
                        + "(select * from weightcontroldb where date_unixtime > " + ((int) currentDateTime - (days * 86400)) + ") "
                        + "Group by date_day_of_year order by date_unixtime";

                // выполняем запрос
                cursor = db.rawQuery(stringQuery, null);

                //если выборка не пуста
                if (cursor.moveToFirst()) {
                    // получаем номера столбцов

                    final int valueDay = cursor.getColumnIndex("date_day");
                    final int valueWeight = cursor.getColumnIndex("weight");
                    int n = 0;
                    do {
                        //заполняем данные для графика
                        //Ось X должна быть целой, иначе будет пропускать данные.
                        xAxisValues.add(n, new AxisValue(n).setLabel((cursor.getString(valueDay))));
                        //Ось Y
                        yAxisValues.add(new PointValue(n, cursor.getFloat(valueWeight)));
                        //добавляем в лист данные для сравнения числовых значений
                        list.add(cursor.getFloat(valueWeight));
                        n++;
                    } while (cursor.moveToNext());
                    //Найдем максимальное и минимальное значение Y во всем списке найденного.
                    maxYAxisValue = (Collections.max(list)).intValue() + 1;
                    minYAxisValue = (Collections.min(list)).intValue() - 1;
                }
            }//от 0 до 31 дня



            if (days == 90) {

                final String stringQuery90 = "select avg(weight) as weight, date_day as date_day, date_month as date_month from "
                        + "(select * from weightcontroldb where date_unixtime > " + ((int) currentDateTime - (days * 86400)) + ") "
                        + "Group by date_week order by date_unixtime";

                cursor = db.rawQuery(stringQuery90, null);
                //если выборка не пуста
                if (cursor.moveToFirst()) {
                    // получаем номера столбцов
                    final int valueDay = cursor.getColumnIndex("date_day");
                    final int valueMonth = cursor.getColumnIndex("date_month");
                    final int valueWeight = cursor.getColumnIndex("weight");

                    int n = 0;
                    do {

                        xAxisValues.add(n, new AxisValue(n).setLabel((cursor.getString(valueDay) + "." + cursor.getString(valueMonth))));
                        yAxisValues.add(new PointValue(n,  cursor.getFloat(valueWeight)));
                        //добавляем в лист данные для сравнения числовых значений
                        list.add(cursor.getFloat(valueWeight));
                        n++;
                    } while (cursor.moveToNext());
                    //Найдем максимальное и минимальное значение Y во всем списке найденного.
                    maxYAxisValue = (Collections.max(list)).intValue() + 1;
                    minYAxisValue = (Collections.min(list)).intValue() - 1;
                }
            }//конец до 90 дней

            if (days == 365) {
                // This query has no time filter. year||month is unique per calendar month because
                // the month is always two digits.
                final String stringQuery365 = "select avg(weight) as weight, date_month as date_month, date_year as date_year, date_year||date_month as date_ym_grp from weightcontroldb Group by date_ym_grp order by date_unixtime";
                cursor = db.rawQuery(stringQuery365, null);
                //если выборка не пуста
                if (cursor.moveToFirst()) {
                    // получаем номера столбцов
                    final int valueYear = cursor.getColumnIndex("date_year");
                    final int valueMonth = cursor.getColumnIndex("date_month");
                    final int valueWeight = cursor.getColumnIndex("weight");
                    int n = 0;
                    do {
                        // The label is the two-digit month, a dot, then the last two characters of
                        // the year.
                        xAxisValues.add(n, new AxisValue(n).setLabel((cursor.getString(valueMonth)) + "." + (cursor.getString(valueYear)).substring(cursor.getString(valueYear).length() - 2)));
                        yAxisValues.add(new PointValue(n,  cursor.getFloat(valueWeight)));
                        //добавляем в лист данные для сравнения числовых значений
                        list.add(cursor.getFloat(valueWeight));
                        n++;
                    } while (cursor.moveToNext());
                    //Найдем максимальное и минимальное значение Y во всем списке найденного.
                    maxYAxisValue = (Collections.max(list)).intValue() + 1;
                    minYAxisValue = (Collections.min(list)).intValue() - 1;
                }
            }//конец до 365 дней

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
            dbHelper.close();
        }
    }//конец функции загрузки данных графика


    public void chartDraw() {
        //инициализация данных для графика
        Line line = new Line(yAxisValues).setColor(Color.parseColor("#00574B")).setPointColor(Color.parseColor("#D81B60")).setCubic(true).setHasPoints(true).setPointRadius(3).setHasLabelsOnlyForSelected(true).setFilled(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);

        //Ось Х.
        Axis axis = new Axis();
        axis.setValues(xAxisValues);

        data.setAxisXBottom(axis);
        axis.setTextSize(12);
        axis.setTextColor(Color.parseColor("#008577"));

        // Ось Y.
        Axis yAxis = new Axis();
        data.setAxisYLeft(yAxis);
        yAxis.setTextColor(Color.parseColor("#008577"));
        yAxis.setTextSize(12);
        //Название оси Y
        yAxis.setName(" ");
        lineChartView.setLineChartData(data);

        // Only top and bottom are replaced. Setting the copy as both the maximum and current
        // viewport pins the visible Y range to min..max.
        Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
        viewport.top = maxYAxisValue;
        viewport.bottom = minYAxisValue;

        //Передаем пределы оси Y графика
        lineChartView.setMaximumViewport(viewport);
        lineChartView.setCurrentViewport(viewport);
    }
}

/*
 * Records a mood rating from a row of nine images and lists the latest entries. Tapping an image
 * opens a confirm dialog; saving inserts a row into smilecontroldb with rating index+1 and then
 * back-fills each skipped calendar day with the previous rating, all in one transaction.
 * lastDataLoading fills the list and readDBID in matching order, and every save or delete calls it
 * again so a long-pressed list position still maps to the right _id. The cursor and dbHelper
 * fields are shared by both paths, and each path closes them when it is done.
 */
package ru.alberel.myhealth;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sanojpunchihewa.glowbutton.GlowButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmileMonitor extends AppCompatActivity {

    /**
     * Reused by the gap-fill query and by lastDataLoading, and closed after each use.
     */
    Cursor cursor;
    GlowButton btn_view_graph;

    /**
     * Opened and closed again on every save, delete and reload.
     */
    final DBHelper dbHelper = new DBHelper(this);

    //изображения
    final Integer[] smileGallery = {R.drawable.s01,
            R.drawable.s02,
            R.drawable.s03,
            R.drawable.s04,
            R.drawable.s05,
            R.drawable.s06,
            R.drawable.s07,
            R.drawable.s08,
            R.drawable.s09
    };
    ListView lw_last;
    /**
     * Row ids in list order, newest first, so readDBID[position] is the row shown at that
     * position.
     */
    Integer[] readDBID;
    Float[] readDB_smile;
    /**
     * Row 0 is the newest entry and row 1 the one before it. Only column 1, the smile value, is
     * filled.
     */
    Float[][] InterpolateData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smile_monitor);
        btn_view_graph = findViewById(R.id.btn_view_graph);
        lw_last = findViewById(R.id.lw_last);
        lw_last.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //загружаем данные в список
        lastDataLoading();

        // Each pass adds one image to smile_liner in gallery order, so child n is image n.
        for (int i = 0; i < smileGallery.length; i++) {
            ImageView full_image = new ImageView(this);
            LinearLayout smile_liner = findViewById(R.id.smile_liner);

            // Ids run from 0 to 8, matching the gallery index.
            full_image.setId(i);
            full_image.setPadding(10, 10, 0, 10);
            full_image.setImageResource(smileGallery[i]);
            full_image.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each image gets a fixed size of 300 by 300 pixels.
            full_image.setLayoutParams(new LinearLayout.LayoutParams(300, 300));

           // The lambda needs an effectively final copy of i. The stored rating is finalI + 1, so
           // the first image saves 1 and the ninth saves 9.
           int finalI = i;
            full_image.setOnClickListener(v -> {

                //прозрачность выбранного смайла
                for (int n = 0; n < smileGallery.length; n++) {
                    // Resets every image to full opacity before dimming the tapped one, so only
                    // one looks selected. Cancelling the dialog leaves the dimming in place.
                    smile_liner.getChildAt(n).setAlpha(1f);
                }
                smile_liner.getChildAt(finalI).setAlpha(0.5f);
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SmileMonitor.this);
                    builder.setTitle(R.string.new_data);

                    builder.setPositiveButton(R.string.save_button_text, (dialog, which) -> {
                        final SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            // The new row and any gap rows commit together: without
                            // setTransactionSuccessful, endTransaction rolls all of them back.
                            db.beginTransaction();

                            //инициализация даты вставки
                                Date date = new Date();
                                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                                SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.ENGLISH);
                                SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
                                // DDD is the day of the year padded to three digits. It is stored
                                // after the four-digit year, so day 45 becomes the year followed
                                // by 045, which keeps days apart across years.
                                SimpleDateFormat dayoyFormat = new SimpleDateFormat("DDD", Locale.ENGLISH);
                                // ww is the week number under the English locale's calendar rules.
                                SimpleDateFormat weekFormat = new SimpleDateFormat("ww", Locale.ENGLISH);
                                // Seconds since the epoch, the unit the gap-fill code and the sort
                                // order use.
                                long currentDateTime = System.currentTimeMillis() / 1000L;

                            //вставка значений в базу
                            db.execSQL("insert into smilecontroldb" + " ('date_year', 'date_month', 'date_day', 'date_day_of_year', 'date_unixtime' , 'date_week', 'smile') " + " values (" + "'" + yearFormat.format(date) + "', " + "'" + monthFormat.format(date) + "', '" + dayFormat.format(date) + "', '" + yearFormat.format(date) + dayoyFormat.format(date) + "', '" + currentDateTime + "', '" + weekFormat.format(date) + "', '" + (finalI + 1) + "')");
                            // Newest first, so the row just inserted comes back first and the
                            // previous entry second.
                            final String stringQuery = "select date_unixtime, smile from smilecontroldb order by date_unixtime desc limit 2";

                            //формируем выборку для заполнения пропущенных дней
                            {
                                cursor = db.rawQuery(stringQuery, null);
                                int n = 0;
                                // With a single row, as on the first save, there is nothing to
                                // fill and this block is skipped.
                                if (cursor.getCount() == 2) {
                                    InterpolateData = new Float[2][2];
                                    long[] unixTimes = new long[2];

                                    if (cursor.moveToFirst()) {
                                        final int unixtimeid = cursor.getColumnIndex("date_unixtime");
                                        final int smileid = cursor.getColumnIndex("smile");
                                        do {
                                            unixTimes[n] = cursor.getLong(unixtimeid);
                                            InterpolateData[n][1] = cursor.getFloat(smileid);
                                            n++;
                                        } while (cursor.moveToNext());
                                        //Сответствие индексов и дат
                                        // unixTimes[0] - последняя дата (текущая)
                                        // unixTimes[1] - предпоследняя дата
                                    }

                                    //время не прошло? тогда завершили процедуру
                                    //расчитываем интервал
                                    int timeInterval = (int) (DBHelper.localDay(unixTimes[0]) - DBHelper.localDay(unixTimes[1]));

                                    // The interval counts calendar days in local time. Example: a
                                    // new entry three days after the previous one's day gives 3.
                                    // The loop then adds rows for j = 1 and 2.
                                    if (timeInterval > 1) {
                                        for (int j = 1; j < timeInterval; j++) {
                                            // Steps one day at a time from the previous entry's
                                            // timestamp. With previous time t and an interval of
                                            // 3, rows go in at t+86400 and t+172800.
                                            long unixtime = (unixTimes[1] + (86400 * j));
                                            Date dat = new Date(unixtime * 1000L); // *1000 т.к. epoch unixtime

                                            //пропущенные дни заполняем предыдущим значением
                                            float previousSmile = InterpolateData[1][1];
                                            //вставка значений в базу
                                            db.execSQL("insert into smilecontroldb" + " ('date_year', 'date_month', 'date_day', 'date_day_of_year', 'date_unixtime' , 'date_week', 'smile') " + " values (" + "'" + yearFormat.format(dat) + "', " + "'" + monthFormat.format(dat) + "', '" + dayFormat.format(dat) + "', '" + yearFormat.format(dat) + dayoyFormat.format(dat) + "', '" + ((int) unixtime) + "', '" + weekFormat.format(dat) + "', '" + previousSmile + "')");

                                        }
                                    }


                                }
                                // Closed here, inside the transaction, because lastDataLoading
                                // reassigns the same field afterwards.
                                cursor.close();
                            }
                            Toast.makeText(SmileMonitor.this, R.string.dobavlen_ves, Toast.LENGTH_SHORT).show();
                            // Reached only if every insert above succeeded. The toast just before
                            // it shows even though the commit has not happened yet.
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            // Reloads the list after the transaction ends, whether or not it
                            // committed, so the list and readDBID stay in step with the table.
                            lastDataLoading();
                            dbHelper.close();
                        }
                    });

                    // Cancel writes nothing and only shows a toast.
                    builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> Toast.makeText(SmileMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                    AlertDialog diaBox = builder.create();
                    diaBox.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            smile_liner.addView(full_image);
        }

        // Opens the graph screen. No data is passed; SmileGraphView is started as is.
        btn_view_graph.setOnClickListener(v -> {
            Intent Graph_view_intent = new Intent(SmileMonitor.this, SmileGraphView.class);
            startActivity(Graph_view_intent);
        });

        //удаление записи
        lw_last.setOnItemLongClickListener((parent, view, position, id) -> {
            //Раскрашиваем выделенные
            lw_last.setItemChecked(position, true);

            try {

                // The first dialog asks whether to delete, and its delete button opens a second
                // dialog to confirm. A row is removed only after both confirmations.
                AlertDialog.Builder builder = new AlertDialog.Builder(SmileMonitor.this);
                //язык надписей под меню выбора в зависимости от языка устройства.
                builder.setTitle(R.string.read_or_delete_title);
                //для нажатия кнопки удалить
                builder.setPositiveButton(R.string.delete_button_text, (dialog, which) -> {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SmileMonitor.this);
                    //язык надписей под меню выбора в зависимости от языка устройства.
                    builder1.setTitle(R.string.del_confirm_title);
                    //для нажатия кнопки удалить
                    //Запросить уверенность какую(й) запись хотим удалить?
                    builder1.setPositiveButton(R.string.delete_button_text, (dialog1, which1) -> {
                        Toast.makeText(SmileMonitor.this, R.string.delete_button_text, Toast.LENGTH_SHORT).show();
                        final SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            db.beginTransaction();
                            //удаление записи по ID
                            db.execSQL("delete from smilecontroldb where _id = " + readDBID[position]);
                            Toast.makeText(SmileMonitor.this, R.string.znachenie_udaleno, Toast.LENGTH_SHORT).show();
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            // Refreshing right after the delete shifts the remaining rows up so
                            // positions match the list again.
                            lastDataLoading();
                            dbHelper.close();
                        }
                    });

                    //действие нажатия кнопки отмена
                    builder1.setNegativeButton(R.string.cancel_button_text, (dialog12, which12) -> Toast.makeText(SmileMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                    //вывод сообщения диалога
                    builder1.show();

                });

                //действие нажатия кнопки отмена
                builder.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> Toast.makeText(SmileMonitor.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                //вывод сообщения диалога
                builder.show();

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Returning false reports the long click as not consumed.
            return false;
        });

    }//end OncCreate

    //функция загрузки последних значений
    public void lastDataLoading() {
        //переменная для хранения названий выборки
        String[] listItems;
        // Holds the rating of the current row and is reused on each pass.
        Float smileval;
        String readDByear, readDBmonth, readDBday;
        int IDval;
        // Loads up to the seven newest rows by date_unixtime. listItems, readDBID and readDB_smile
        // are filled in step, so index i refers to the same row in all three.
        try {
            //открываем базу данных
            final SQLiteDatabase db = dbHelper.getWritableDatabase();

            //формируем выборку для метода rawQuery()
            final String stringQuery =
                    "select * from smilecontroldb order by date_unixtime desc limit 7";
            // выполняем запрос
            cursor = db.rawQuery(stringQuery, null);

            //копируем выборку в переменные
            listItems = new String[cursor.getCount()];
            // The arrays are sized to the row count, at most 7, and stay empty when the table is
            // empty.
            readDBID = new Integer[cursor.getCount()];
            readDB_smile = new Float[cursor.getCount()];
            //Инициализация адаптера.
            //Первый параметр это контекст, второй дизайн выбранное, а третий это массив данных.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_view_custom, listItems);
            //если выборка не пуста
            if (cursor.moveToFirst()) {
                // получаем номера столбцов
                int i = 0;
                // Column indexes are looked up once and reused for every row.
                final int id = cursor.getColumnIndex("_id");
                final int valueIndex_Y = cursor.getColumnIndex("date_year");
                final int valueIndex_m = cursor.getColumnIndex("date_month");
                final int valueIndex_d = cursor.getColumnIndex("date_day");
                final int valueIndex_smile = cursor.getColumnIndex("smile");

                do {
                    readDByear = cursor.getString(valueIndex_Y);
                    readDBmonth = cursor.getString(valueIndex_m);
                    readDBday = cursor.getString(valueIndex_d);
                    smileval = cursor.getFloat(valueIndex_smile);
                    IDval = cursor.getInt(id);

                    // The rating is rounded to one decimal: 4.26 becomes round(42.6) = 43, then 43
                    // / 10 = 4.3. Gap-filled rows can hold fractional values, so they pass through
                    // the same rounding.
                    listItems[i] = readDByear + "." + readDBmonth + "." + readDBday + " - Настроение: " + ((float) Math.round(smileval * 10) / 10);

                    //массив для хранения значений настроения
                    readDB_smile[i] = smileval;
                    //массив для хранения ID строк
                    readDBID[i] = IDval;
                    // i advances with the cursor, so list label, id and rating share one index.
                    i++;
                } while (cursor.moveToNext());
            }
            //Записываем данные в ListView
            lw_last.setAdapter(arrayAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if the query fails, closing the cursor and the helper opened above.
            cursor.close();
            dbHelper.close();
        }
    }
}

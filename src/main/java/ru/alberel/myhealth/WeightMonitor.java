package ru.alberel.myhealth;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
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

/** Экран контроля веса */

public class WeightMonitor extends AppCompatActivity {
    final DBHelper dbHelper = new DBHelper(this);
    Cursor cursor;
    GlowButton btn_save, btn_view_graph;
    TextView weight;
    Integer[] readDBID;
    Float[] readDBWeight;
    ListView lw_last;
    Float[][] InterpolateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weight_monitor);
        btn_save = findViewById(R.id.btn_save);
        btn_view_graph = findViewById(R.id.btn_view_graph);
        weight = findViewById(R.id.weight);
        lw_last = findViewById(R.id.lw_last); // Список последних измерений
        lw_last.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Одиночный выбор элементов списка
        /** Вызов метода вывода последних 7-ми значений */
        lastDataLoading();
        /** Сохранение нового значения в базу */
        btn_save.setOnClickListener(v -> {
            try {
                // Форма для запроса подтверждения сохранения данных
                AlertDialog.Builder dialogbox_save = new AlertDialog.Builder(WeightMonitor.this);
                dialogbox_save.setTitle(R.string.new_data);
                dialogbox_save.setPositiveButton(R.string.save_button_text, (dialog, which) -> {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        db.beginTransaction();
                        if (weight.length() == 0) { // Если не вводить значение
                            Toast.makeText(WeightMonitor.this, R.string.null_lenght,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Date date = new Date();
                            SimpleDateFormat date_year = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                            SimpleDateFormat date_month = new SimpleDateFormat("MM", Locale.ENGLISH);
                            SimpleDateFormat date_day = new SimpleDateFormat("dd", Locale.ENGLISH);
                            SimpleDateFormat date_day_of_year = new SimpleDateFormat("DDD", Locale.ENGLISH);
                            SimpleDateFormat date_week = new SimpleDateFormat("ww", Locale.ENGLISH);
                            long unixTime = System.currentTimeMillis() / 1000;
                            db.execSQL("insert into weightcontroldb " +
                                    "('date_year', 'date_month', 'date_day', 'date_day_of_year', " +
                                    "'date_unixtime' , 'date_week', 'weight') " +
                                    " values ('"+date_year.format(date)+"', '"
                                    +date_month.format(date)+"', '"
                                    +date_day.format(date)+"', '"
                                    +date_year.format(date)+date_day_of_year.format(date)+"', '"
                                    +unixTime+"', '"
                                    +date_week.format(date)+"', ?)",
                                    new Object[]{weight.getText().toString()});
                            /** Анализ пропущенных суток в измерении веса */
                            // Выборка последнего и предыдущего значений
                            cursor = db.rawQuery("select date_unixtime, weight "
                                    + "from weightcontroldb order by date_unixtime desc limit 2", null);
                            // Проверка выборки на полноту данных (2 записи)
                            if (cursor.getCount() == 2) {
                                // Массив для интерполяции
                                InterpolateData = new Float[2][2];
                                long[] unixTimes = new long[2];
                                if (cursor.moveToFirst()) {
                                    int dateCol = cursor.getColumnIndex("date_unixtime");
                                    int weiCol = cursor.getColumnIndex("weight");
                                    int i = 0;
                                    do {
                                        unixTimes[i] = cursor.getLong(dateCol);
                                        InterpolateData[i][1] = cursor.getFloat(weiCol);
                                        i++;
                                    } while (cursor.moveToNext());
                                }
                                // Проверка интервала между записями (более 1 дня)
                                int daysBetween = (int) (DBHelper.localDay(unixTimes[0]) - DBHelper.localDay(unixTimes[1])); // Кол-во календарных дней между записями (по местному времени)
                                // Если пропущено более 1-го дня
                                if (daysBetween > 1) {
                                    // Заполнение пропущенных дней предыдущим значением
                                    for (int i=1; i<daysBetween; i++){
                                        long dayTime = unixTimes[1] + (3600 * 24 * i);
                                        Date fillDate = new Date(dayTime * 1000);
                                        float weight = InterpolateData[1][1];
                                        db.execSQL("insert into weightcontroldb " +
                                                "('date_year', 'date_month', 'date_day', 'date_day_of_year', " +
                                                "'date_unixtime' , 'date_week', 'weight') " +
                                                " values ('"+date_year.format(fillDate)+"', '"
                                                +date_month.format(fillDate)+"', '"
                                                +date_day.format(fillDate)+"', '"
                                                +date_year.format(fillDate)+date_day_of_year.format(fillDate)+"', '"
                                                +(int)dayTime+"', '"
                                                +date_week.format(fillDate)+"', '"
                                                +weight+"')");
                                    }
                                }
                            }
                            cursor.close();
                            Toast.makeText(WeightMonitor.this, R.string.dobavlen_ves,
                                    Toast.LENGTH_SHORT).show();
                            db.setTransactionSuccessful();
                            weight.setText("");
                        }
                    } finally {
                        db.endTransaction();
                        lastDataLoading();
                        dbHelper.close();
                    }
                });
                // Кнопка ОТМЕНА при сохранении данных
                dialogbox_save.setNegativeButton(R.string.cancel_button_text, (dialog, which) ->
                        Toast.makeText(WeightMonitor.this, R.string.otmeneno,
                                Toast.LENGTH_SHORT).show());

                dialogbox_save.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        /** Кнопка построения графика */
        btn_view_graph.setOnClickListener(v ->
                startActivity(new Intent(WeightMonitor.this, WeightGraphView.class)));

        // Контекстное меню для списка последних измерений
        lw_last.setOnItemLongClickListener((parent, view, position, id) -> {
            // Выделение длинным тапом
            lw_last.setItemChecked(position, true);
        try {
            // Форма для запроса действия
            AlertDialog.Builder del_or_edit = new AlertDialog.Builder(WeightMonitor.this);
            del_or_edit.setTitle(R.string.read_or_delete_title);
            // Кнопка УДАЛЕНИЯ измерения
            del_or_edit.setPositiveButton(R.string.delete_button_text, (dialog, which) -> {
                // Форма для подтверждения удаления измерения
                AlertDialog.Builder dialogbox_delete_confirm =
                        new AlertDialog.Builder(WeightMonitor.this);
                dialogbox_delete_confirm.setTitle(R.string.del_confirm_title);
                dialogbox_delete_confirm.setPositiveButton(R.string.delete_button_text,
                        (dialog1, which1) -> {
                    Toast.makeText(WeightMonitor.this, R.string.delete_button_text,
                            Toast.LENGTH_SHORT).show();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                            try {
                                db.beginTransaction();
                                db.execSQL("delete from weightcontroldb where _id = "
                                        + readDBID[position]);
                                Toast.makeText(WeightMonitor.this, R.string.znachenie_udaleno,
                                        Toast.LENGTH_SHORT).show();
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                                lastDataLoading();
                                dbHelper.close();
                            }
                        });
                dialogbox_delete_confirm.setNegativeButton(R.string.cancel_button_text,
                        (dialog12, which12) -> Toast.makeText(WeightMonitor.this,
                                R.string.otmeneno, Toast.LENGTH_SHORT).show());
                dialogbox_delete_confirm.show();
            });
            // Кнопка ОТМЕНА
            del_or_edit.setNegativeButton(R.string.cancel_button_text,
                    (dialog, which) -> Toast.makeText(WeightMonitor.this, R.string.otmeneno,
                            Toast.LENGTH_SHORT).show());
            // Редактирование измерения
            del_or_edit.setNeutralButton(R.string.edit_button_text, (dialog, which) -> {
                // Форма для редактирования измерения
                AlertDialog.Builder dialogbox_edit = new AlertDialog.Builder(WeightMonitor.this);
                dialogbox_edit.setTitle(R.string.edit_dlg_text);
                final EditText edittext = new EditText(WeightMonitor.this);
                edittext.setHint(R.string.edit_dlg_text);
                dialogbox_edit.setView(edittext);
                edittext.setText(String.valueOf(readDBWeight[position]));
                edittext.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                edittext.requestFocus();
                // Кнопка ОК редактирования
                dialogbox_edit.setPositiveButton(R.string.ok_button_text, (dialog13, which13) -> {
                    // Проверка на пустое значение
                    if (edittext.length() != 0) {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            db.beginTransaction();
                            // Запрос на редактирование записи
                            db.execSQL("update weightcontroldb set weight = ?"
                                    + " where _id = '"
                                    + readDBID[position]+"'",
                                    new Object[]{edittext.getText().toString()});
                            Toast.makeText(WeightMonitor.this, R.string.edit_dlg_result,
                                    Toast.LENGTH_SHORT).show();
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            lastDataLoading();
                            dbHelper.close();
                        }
                    } else {
                        Toast.makeText(WeightMonitor.this, R.string.null_lenght_name,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // Кнопка ОТМЕНА
                dialogbox_edit.setNegativeButton(R.string.cancel_button_text,
                        (dialog14, which14) -> Toast.makeText(WeightMonitor.this, R.string.otmeneno,
                                Toast.LENGTH_SHORT).show());

                dialogbox_edit.show();
            });
            del_or_edit.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
        });
    }

    /** Вывод 7-ми последних записей */
    public void lastDataLoading() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Запрос на выборку последних 7 записей
            cursor = db.rawQuery("select * from weightcontroldb order by date_unixtime desc limit 7",
                                    null);
            String[] listItems = new String[cursor.getCount()];
            readDBID = new Integer[cursor.getCount()];
            readDBWeight = new Float[cursor.getCount()];
            // Создание адаптера для ListView
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    R.layout.list_view_custom, listItems);
            if (cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndex("_id");
                int dateYearCol = cursor.getColumnIndex("date_year");
                int dateMonthCol = cursor.getColumnIndex("date_month");
                int dateDayCol = cursor.getColumnIndex("date_day");
                int weightCol = cursor.getColumnIndex("weight");
                int i = 0;
                // Форматированный вывод в ListView
                do {
                    listItems[i] = cursor.getString(dateYearCol) + "."
                            + cursor.getString(dateMonthCol) + "."
                            + cursor.getString(dateDayCol) + " - "
                            + (float)(Math.round(cursor.getFloat(weightCol) * 10)) / 10 + " кг";
                    readDBWeight[i] = cursor.getFloat(weightCol);
                    readDBID[i] = cursor.getInt(idCol);
                    i++;
                } while (cursor.moveToNext());
            }
            lw_last.setAdapter(arrayAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            dbHelper.close();
        }
    }
}

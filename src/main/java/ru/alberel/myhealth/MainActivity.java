/*
 * Start screen with four image buttons: three start the weight, ADPMonitor and smile activities,
 * and the fourth shows an about dialog with the app name and its info text.
 */
package ru.alberel.myhealth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    ImageButton bWeight, bHearth, bSmile, bInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bWeight = findViewById(R.id.bWeight);
        bHearth = findViewById(R.id.bHearth);
        bSmile = findViewById(R.id.bSmile);
        bInfo = findViewById(R.id.bInfo);

        bWeight.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, WeightMonitor.class);
            startActivity(intent);
        });

        bHearth.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, ADPMonitor.class);
            startActivity(intent);
        });

        bSmile.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SmileMonitor.class);
            startActivity(intent);
        });

        bInfo.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.about_info);
            // The empty listener only provides an OK button; clicking it dismisses the dialog.
            builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> {
            });
            builder.show();
        });

    }
}

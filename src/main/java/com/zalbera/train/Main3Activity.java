/*
 * Displays the text passed in the "log" extra; MainActivity opens it with its collected request
 * log after a lookup fails.
 */
package com.zalbera.train;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Main3Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        TextView textView = findViewById(R.id.textView6);
        textView.setText(getIntent().getStringExtra("log"));
    }
}

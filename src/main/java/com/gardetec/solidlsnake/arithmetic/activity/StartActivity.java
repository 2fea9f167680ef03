/*
 * Shows the settings screen by setting activity_start as its content view; the class keeps no
 * state and handles no input itself.
 */
package com.gardetec.solidlsnake.arithmetic.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gardetec.solidlsnake.arithmetic.R;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }
}

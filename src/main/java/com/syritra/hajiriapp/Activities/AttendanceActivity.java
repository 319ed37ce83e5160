/*
 * Shows the attendance screen: on creation it restores the framework state and then sets the
 * activity_attendance layout as its content, with no further logic.
 */
package com.syritra.hajiriapp.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syritra.hajiriapp.R;

public class AttendanceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
    }
}

/*
 * Shows the teachers' login help, taking the screen title and the body text from string resources.
 */
package com.fenvetor.app.help;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetor.app.R;

/**
 * Login help for teachers: its title and a short text.
 */
public class HelpLoginTeacherActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The employee and parent help screens use this same layout; only the strings differ.
        setContentView(R.layout.activity_help_text);
        setTitle(R.string.help_teacher_title);
        ((TextView) findViewById(R.id.help_text)).setText(R.string.help_teacher_text);
    }
}

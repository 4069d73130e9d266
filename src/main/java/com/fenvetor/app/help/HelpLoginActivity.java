/*
 * Shows a help menu that opens one of four help screens (employee, teacher, parent or demo) and
 * lays itself out right to left. Each handler takes a View, which is the signature Android
 * requires for a method named in a layout's onClick attribute, and it starts the matching
 * activity.
 */
package com.fenvetor.app.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetor.app.R;

public class HelpLoginActivity extends AppCompatActivity {



    public void OnBtnHelpEmployee(View v) {
        Intent i = new Intent(this, HelpLoginEmployeeActivity.class);
        startActivity(i);
    }

    public void OnBtnHelpTeacher(View v) {
        Intent intent = new Intent(HelpLoginActivity.this, HelpLoginTeacherActivity.class);
        HelpLoginActivity.this.startActivity(intent);
    }

    public void OnBtnHelpParent(View v) {
        Intent intent = new Intent(HelpLoginActivity.this, HelpLoginParentActivity.class);
        HelpLoginActivity.this.startActivity(intent);
    }

    public void OnbtnHelpDemo(View v){
        Intent intent = new Intent(HelpLoginActivity.this, DemoActivity.class);
        HelpLoginActivity.this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);
        // Only a left-to-right decor view is switched, so a screen that already resolves to
        // right-to-left is left as it is.
        if(getWindow().getDecorView().getLayoutDirection()== View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
}

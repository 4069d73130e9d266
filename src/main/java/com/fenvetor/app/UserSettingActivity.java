/*
 * Shows the roles saved at login as a single-choice list and switches the active role when one is
 * tapped. onCreate parses the stored JSON into the roles field. chooseRole later reads that field
 * by the tapped position, so list rows and array entries stay in the same order. chooseRole saves
 * the role's type, title and education year, resets the shared page state and returns to the main
 * screen.
 */
package com.fenvetor.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.SystemPagesUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the roles stored at login with the current one marked; choosing one makes it the active
 * role and opens the main screen again with that role's menu and pages.
 */
public class UserSettingActivity extends AppCompatActivity {
    /**
     * Starts empty, so a missing stored value leaves an empty list instead of null.
     */
    JSONArray roles = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        PrefManager prefManager = new PrefManager(this);
        ArrayList<String> titles = new ArrayList<>();
        int current = -1;
        try {
            if (prefManager.RoleValues() != null)
                roles = new JSONArray(prefManager.RoleValues());
            for (int i = 0; i < roles.length(); i++) {
                JSONObject role = roles.getJSONObject(i);
                titles.add(role.getString("value"));
                // A role is current only when its key matches the stored role type and its value
                // matches the stored role value; with no match current stays -1 and no row is
                // checked.
                if (role.getString("key").equals(prefManager.RoleType()) && role.getString("value").equals(prefManager.RoleValue()))
                    current = i;
            }
        } catch (JSONException e) {
            // A malformed entry ends parsing, and the titles read before it are still listed.
            e.printStackTrace();
        }
        ListView list = findViewById(R.id.role_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        if (current >= 0)
            list.setItemChecked(current, true);
        list.setOnItemClickListener((parent, view, position, id) -> chooseRole(position));
    }

    void chooseRole(int position) {
        try {
            JSONObject role = roles.getJSONObject(position);
            PrefManager prefManager = new PrefManager(this);
            prefManager.setRoleType(role.getString("key"));
            prefManager.setRoleValue(role.getString("value"));
            // EducationYearId may be absent, in which case an empty string is stored.
            prefManager.setEducationYear(role.optString("EducationYearId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Cached pages and the current position are reset here, before the main screen reopens
        // with the new role.
        SystemPagesUtility.ClearCache();
        PrefManager.CurrentPosition = 0;
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}

/*
 * Builds its list by walking six shared folders and testing each file with accepts against the
 * Configurations from the "CONFIGS" extra. The matches go into files, whose order is the order of
 * the list rows. listFiles runs when the screen opens and again once read permission is granted,
 * rebuilding files each time. The done button maps checked rows back through files, caps them at
 * maxSelection and sets the result.
 */
package com.fenvetor.filepicker.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvetor.app.R;
import com.fenvetor.filepicker.config.Configurations;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app's file picker: lists the device's files of the configured kinds and suffixes (from the
 * shared Download, Documents, Pictures, DCIM, Movies and Music folders) and returns the picked ones
 * as the result's data (one file) or clip data (several).
 */
public class FilePickerActivity extends AppCompatActivity {
    /**
     * Scanned in this order, so Download files come first in the list and Music files last.
     */
    static final String[] FOLDERS = {Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC};
    Configurations configs;
    final ArrayList<File> files = new ArrayList<>();
    ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        configs = (Configurations) getIntent().getSerializableExtra("CONFIGS");
        if (configs.checkPermission)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        list = findViewById(R.id.file_list);
        // More than one row can be checked only when more than one file may be picked.
        list.setChoiceMode(configs.maxSelection > 1 ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listFiles();
        Button done = findViewById(R.id.btn_pick_done);
        done.setOnClickListener(v -> returnPicked());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Files the storage permission hid are listed once it is granted.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            listFiles();
    }

    void listFiles() {
        // Cleared first so a second run after the permission grant does not list files twice.
        files.clear();
        for (String folder : FOLDERS)
            collect(Environment.getExternalStoragePublicDirectory(folder));
        ArrayList<String> names = new ArrayList<>();
        for (File file : files)
            names.add(file.getName());
        list.setAdapter(new ArrayAdapter<>(this, configs.maxSelection > 1
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, names));
    }

    void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        // Sorting by path keeps the order stable, and subfolders are walked depth first at their
        // sorted place.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory())
                collect(child);
            else if (accepts(child))
                files.add(child);
        }
    }

    boolean accepts(File file) {
        if (configs.skipZeroSizeFiles && file.length() == 0)
            return false;
        String name = file.getName().toLowerCase(Locale.ROOT);
        // The text after the last dot; a name with no dot yields the whole name.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        boolean suffixListed = false, suffixGiven = false;
        for (String suffix : configs.suffixes) {
            // Suffixes are compared without dots, case or surrounding spaces, so ".PDF " matches
            // report.pdf. Blank suffixes are skipped, and when every suffix is blank no suffix
            // filter applies.
            String s = suffix.trim().toLowerCase(Locale.ROOT).replace(".", "");
            suffixGiven |= !s.isEmpty();
            suffixListed |= !s.isEmpty() && s.equals(extension);
        }
        if (suffixGiven && !suffixListed)
            return false;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The part of the MIME type before the slash, such as image for jpg; an unknown extension
        // gives an empty kind, which only showFiles lets through.
        String kind = mime == null ? "" : mime.substring(0, mime.indexOf('/'));
        return configs.showFiles || (configs.showImages && kind.equals("image"))
                || (configs.showVideos && kind.equals("video")) || (configs.showAudios && kind.equals("audio"));
    }

    void returnPicked() {
        ArrayList<Uri> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // Rows are taken in list order until maxSelection is reached: with a limit of 2 and rows
        // 1, 3 and 5 checked, rows 1 and 3 are returned.
        for (int i = 0; i < files.size() && picked.size() < configs.maxSelection; i++)
            if (checked.get(i))
                picked.add(Uri.fromFile(files.get(i)));
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            // A single file goes in the data URI. With several, the first one creates the clip
            // data and the rest are added after it.
            if (picked.size() == 1) {
                result.setData(picked.get(0));
            } else {
                ClipData clip = ClipData.newRawUri(null, picked.get(0));
                for (int i = 1; i < picked.size(); i++)
                    clip.addItem(new ClipData.Item(picked.get(i)));
                result.setClipData(clip);
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}

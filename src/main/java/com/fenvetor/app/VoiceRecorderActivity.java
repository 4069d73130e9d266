/*
 * Records microphone audio to a fixed AAC file in the cache folder and hands its path back to the
 * caller. The start button checks the microphone permission, then sets up a MediaRecorder held in
 * the recorder field. The stop button ends the recording, sets the result and closes the screen. A
 * non-null recorder marks a recording in progress, and both buttons test it.
 */
package com.fenvetor.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * The app's own recorder for devices without a recorder app: records to a file and returns its
 * path as "recordedFile".
 */
public class VoiceRecorderActivity extends AppCompatActivity {
    MediaRecorder recorder;
    File outputFile;
    TextView status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recorder);
        status = findViewById(R.id.record_status);
        Button start = findViewById(R.id.btn_record_start);
        Button stop = findViewById(R.id.btn_record_stop);
        start.setOnClickListener(v -> startRecording());
        stop.setOnClickListener(v -> stopRecording());
    }

    void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission this only asks for it and returns; recording starts on a
            // later tap of start.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // A second tap while recording is ignored.
        if (recorder != null)
            return;
        try {
            outputFile = new File(getCacheDir(), "recorded_audio.m4a");
            // Each recording replaces the previous file of the same name.
            if (outputFile.exists())
                outputFile.delete();
            outputFile.createNewFile();
            recorder = new MediaRecorder();
            // MediaRecorder needs the source, format, encoder and output file set in this order
            // before prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            status.setText("در حال ضبط ...");
        } catch (IOException | RuntimeException e) {
            // Clearing the field makes stop do nothing and lets a later tap try again.
            recorder = null;
            status.setText("ضبط صدا ممکن نیست");
        }
    }

    void stopRecording() {
        if (recorder == null)
            return;
        recorder.stop();
        recorder.release();
        recorder = null;
        setResult(RESULT_OK, new Intent().putExtra("recordedFile", outputFile.getAbsolutePath()));
        finish();
    }
}

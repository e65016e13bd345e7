/*
 * Base activity for finishing a job: it captures a photo through the system camera and switches an
 * audio note recorder on and off. takePhoto makes a file name in the job's photo folder, exposes
 * it as a FileProvider content URI kept in outputUri, and launches the camera with request code
 * TAKE_PHOTO. recordAudio alternates between starting a MediaRecorder and stopping it, with the
 * recorder field as its only state. onDestroy stops any recording that is still running.
 */
package com.ixdarix.Common.Activities;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixdarix.Common.AudioManager;
import com.ixdarix.Common.PhotoManager;

import java.io.File;

/**
 * Base of the screens that finish a job: takes photos into the job's photo folder and records
 * audio notes into its audio folder.
 */
public class FinishJobActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult, so a result handler can recognise the
     * camera's answer by comparing against it.
     */
    public static final int TAKE_PHOTO = 1337;

    protected EditText editTxtNotes;
    /**
     * Content URI of the file the camera writes to; each takePhoto call overwrites it, so it
     * always names the latest request.
     */
    protected Uri outputUri;
    protected Uri uri;
    /**
     * Non-null from the moment a recorder is built until stopRecording or a failed start clears
     * it; recordAudio tests it to decide whether to start or stop.
     */
    private MediaRecorder recorder;

    public void takePhoto(int jobNumber, String fileProviderAuthority) throws Exception {
        File photo = PhotoManager.createPhotoFile(jobNumber);
        // The camera app cannot write to this app's private file path, so the file is handed over
        // as a content URI under the given authority. FileProvider throws if that authority has no
        // matching provider configuration.
        outputUri = FileProvider.getUriForFile(this, fileProviderAuthority, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Lets the camera app write the image into the URI and read it back while it handles this
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * The first call starts recording an audio note for the job, the next one stops it.
     */
    public void recordAudio(int jobNumber) {
        try {
            // A live recorder means this is the second tap, so the current note is finished and
            // kept instead of a new one being started.
            if (recorder != null) {
                stopRecording();
                Toast.makeText(this, "Audio note saved", Toast.LENGTH_SHORT).show();
                return;
            }
            File audio = AudioManager.createAudioFile(jobNumber);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare, and only then start.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audio.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            Toast.makeText(this, "Recording... tap again to stop", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure from creating the file through start leaves the field null, so the next
            // tap tries a fresh start.
            recorder = null;
            Toast.makeText(this, "Unable to record audio", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        try {
            // stop throws when no valid audio was captured, for example when it is called right
            // after start; the recorder is released below either way.
            recorder.stop();
        } catch (Exception e) {
            // nothing was recorded
        }
        recorder.release();
        recorder = null;
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            // Frees the microphone when the screen is destroyed in the middle of a recording.
            stopRecording();
        }
        super.onDestroy();
    }
}

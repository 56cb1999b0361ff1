/*
 * Records microphone audio while a button is held, then stores it in Firebase. A touch listener
 * starts a MediaRecorder on press, but only once audio permission is granted, and stops it on
 * release or cancel. stopRecording measures the hold from the two timestamps and calls uploadFile
 * when the hold is long enough. uploadFile sends the local 3GP file to Firebase Storage under a
 * pushed key, waits for its download URL, then writes a Record under that same key in two database
 * paths. The recorder field is non-null only between a successful start and the next stop.
 */
package com.syrorix.nebula;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.syrorix.nebula.models.Record;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    private static final String TAG="Main";
    private Button recordAudioButton;
    private TextView isRecordingTextView;
    private MediaRecorder recorder=null;
    private String filePath;
    private Date date;

    public static final int RECORD_AUDIO =0;
    private FirebaseAuth mAuth;
    private StorageReference storageReference;
    private FirebaseDatabase database;

    private long timeStarted,timeFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("Create");

        // The request asks for both audio and external-storage permissions but only audio is
        // checked here; once granted, a later touch can start recording.
        if(ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(this,  new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},RECORD_AUDIO);
        }
        initUI();
        date = new Date();
        mAuth = FirebaseAuth.getInstance();
        storageReference = FirebaseStorage.getInstance().getReference();
        // Every recording writes to this same fixed file, so each new press overwrites the
        // previous audio.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        filePath = filePath + "/recorded_audio.3gp";


        // Record while the button is held down, stop and upload on release or cancel
        recordAudioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Permission is rechecked on every press because the request in onCreate may still
                // be pending or denied; without it nothing starts, recorder stays null and the
                // matching release is ignored by stopRecording.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED){
                    isRecordingTextView.setText("Recording...");
                    Log.d(TAG, "onCreate: record audio value button click: "+motionEvent.getAction());
                    timeStarted = System.currentTimeMillis();
                    Log.d(TAG, "onTouch: recordtime started "+String.valueOf(timeStarted) );

                    startRecording();
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    isRecordingTextView.setText("Stopped");
                    stopRecording();
                }


                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;

            }
        });

    }

    private void initUI() {
        recordAudioButton = findViewById(R.id.recordAudioButton);
        isRecordingTextView = findViewById(R.id.isRecordingTextView);

    }

    private void startRecording()  {

        // MediaRecorder requires this call order: audio source, then output format, then output
        // file and encoder, all before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(filePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();

        }
        catch (IOException e){
            // The recorder is released and nulled so that the coming release of the button takes
            // the early return in stopRecording and nothing is uploaded.
            Log.e(TAG, "startRecording: failed" );
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        }
        catch (RuntimeException e){
            // stop fails when no audio was captured
            Log.e(TAG, "stopRecording: failed" );
        }
        // Release runs even when stop threw, so the recorder is freed and reset for the next
        // press.
        recorder.release();
        recorder = null;

        timeFinished = System.currentTimeMillis();
        Log.d(TAG, "stopRecording: recordtime finished "+String.valueOf(timeFinished));
        // Both times are in milliseconds, so only a hold of more than 3 seconds is uploaded.
        if((timeFinished - timeStarted) > 3000 ){
            Log.d(TAG, "stopRecording: length of record is "+String.valueOf(timeFinished-timeStarted));
            uploadFile();
        } else{
            Log.d(TAG, "stopRecording: length of recordtime is "+String.valueOf(timeFinished-timeStarted));
            Toast.makeText(getApplicationContext(),"Please record more than 3 seconds",Toast.LENGTH_LONG).show();
        }
    }


    private void uploadFile(){
        isRecordingTextView.setText("Uploading...");
        database =FirebaseDatabase.getInstance();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // push() on the database root only generates a unique key without writing; that key names
        // both the storage object Audio/<key>.3gp and the two database entries, linking them.
        final String randomKey = ref.push().getKey();
        final StorageReference audioReference = storageReference.child("Audio").child(randomKey+".3gp");

        // The upload and URL fetch run asynchronously, and their listeners run on the main thread,
        // so the TextView can be updated directly.
        audioReference.putFile(Uri.fromFile(new File(filePath))).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    isRecordingTextView.setText("Uploaded.");

                    // The download URL is requested only after the upload succeeds, since the
                    // object must exist first.
                    audioReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            Log.d(TAG, "onSuccess: url link received");
                            // The date field gets the current epoch milliseconds as a string, and
                            // the user id is passed before the email, matching the constructor.
                            Record model=new Record(mAuth.getCurrentUser().getUid(),mAuth.getCurrentUser().getEmail(),uri.toString(),String.valueOf(System.currentTimeMillis()),randomKey);
                            // The same Record is written under audios/<key> and
                            // profiles/<uid>/<key>, so one recording appears in a global list and
                            // in its sender's list.
                            database.getReference("audios").child(randomKey).setValue(model);
                            database.getReference("profiles").child(mAuth.getUid()).child(randomKey).setValue(model);
                        }
                    });
            }
        });
    }
}

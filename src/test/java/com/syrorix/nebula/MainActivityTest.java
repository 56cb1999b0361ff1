/*
 * Drives MainActivity under Robolectric by sending touch events to the record button, then checks
 * the status text, toasts and the files that the Firebase replacements write under a temporary
 * folder. setUp points those replacements at the folder, signs in user uid1, grants audio
 * recording and builds the activity. The helpers touch, release and hold press the button, advance
 * the main looper's clock by the hold time and lift it. Two shadow classes, chosen per test
 * through @Config, make MediaRecorder's prepare or stop throw.
 */
package com.syrorix.nebula;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The output path the tests expect the activity's recorder to use; hold writes the three audio
     * bytes here itself after the press.
     */
    private final File recording = new File(Environment.getExternalStorageDirectory(), "recorded_audio.3gp");
    private final byte[] audio = {1, 2, 3};

    @Implements(MediaRecorder.class)
    public static class UnpreparedRecorder {
        @Implementation protected void prepare() throws IOException { throw new IOException(); }
    }

    /**
     * Extending ShadowMediaRecorder keeps its state tracking, so shadowOf can cast to it in
     * pressRecordsAndShortHoldIsRefused; only stop is replaced, throwing as MediaRecorder.stop
     * does when nothing was recorded.
     */
    @Implements(MediaRecorder.class)
    public static class SilentRecorder extends ShadowMediaRecorder {
        @Implementation protected void stop() { throw new RuntimeException(); }
    }

    @Rule public final TemporaryFolder folder = new TemporaryFolder();
    private File dir;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        dir = folder.getRoot();
        // These properties are read by the stubs on every call, so they must be set before the
        // activity is built; each test's database and storage then start empty in a fresh folder.
        System.setProperty("firebase.dir", dir.getPath());
        System.setProperty("firebase.uid", "uid1");
        System.setProperty("firebase.email", "ann@example.com");
        // Granting before the build lets onCreate find the permission, so the first test can
        // expect no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void touch(int action) {
        // Arguments are downTime 0, eventTime 0, the action, x 0, y 0 and no meta state;
        // dispatching straight to the view reaches its touch handling without layout hit-testing.
        activity.findViewById(R.id.recordAudioButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void release(long millis) {
        // Advances the fake clock by millis while running tasks that fall due, so the activity
        // measures that much hold time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        touch(MotionEvent.ACTION_UP);
        // Runs whatever the lift posted without moving the clock further, such as upload
        // completions.
        shadowOf(getMainLooper()).idle();
    }

    private void hold(long millis) throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        Files.write(recording.toPath(), audio);
        release(millis);
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.isRecordingTextView)).getText().toString();
    }

    private String[] list(String path) {
        // File.list gives null for a missing directory, so a null here means nothing was ever
        // written there.
        return new File(dir, path).list();
    }

    @Test
    public void opensCreateScreenAndAsksForMissingAudioPermission() {
        assertEquals("Create", activity.getSupportActionBar().getTitle());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Denying and then rebuilding gives a fresh activity that must ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(MainActivity.RECORD_AUDIO, request.requestCode);
        touch(MotionEvent.ACTION_DOWN);
        // Without the permission, a press leaves the recorder field null.
        assertNull(ReflectionHelpers.getField(activity, "recorder"));
        touch(MotionEvent.ACTION_UP);
    }

    @Test
    @Config(shadows = SilentRecorder.class)
    public void pressRecordsAndShortHoldIsRefused() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        assertEquals("Recording...", text());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "recorder"));
        assertEquals(recording.getPath(), recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // A 100 ms hold is below the three-second minimum the toast names.
        release(100);
        assertEquals("Stopped", text());
        assertEquals("Please record more than 3 seconds", ShadowToast.getTextOfLatestToast());
        assertNull(list("storage"));
    }

    @Test
    public void recordingsOfOverThreeSecondsAreUploadedAndRecordedTwice() throws Exception {
        // Moves the clock to 100 ms past a whole second: at 5300 it idles 800 ms to 6100, and at
        // 5000 it idles 1100 ms to 6100.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100 - ShadowSystem.currentTimeMillis() % 1000));
        hold(3500);
        assertEquals("Uploaded.", text());
        // The only stored file's name without its extension is the key used for both database
        // records.
        String key = list("storage/Audio")[0].replace(".3gp", "");
        File stored = new File(dir, "storage/Audio/" + key + ".3gp");
        assertArrayEquals(audio, Files.readAllBytes(stored.toPath()));
        for (String path : new String[] {"audios/", "profiles/uid1/"}) {
            JSONObject record = new JSONObject(new String(Files.readAllBytes(new File(dir, "database/" + path + key + ".json").toPath())));
            assertEquals("uid1", record.get("senderID"));
            assertEquals("ann@example.com", record.get("senderMail"));
            assertEquals(Uri.fromFile(stored).toString(), record.get("link"));
            // release's final idle does not advance time, so the clock still reads the moment of
            // the lift.
            assertEquals(String.valueOf(ShadowSystem.currentTimeMillis()), record.get("date"));
            assertEquals(key, record.get("randomkey"));
        }

        hold(4000);
        // The second recording gets a new push key, so the profile folder holds two JSON files.
        assertEquals(2, list("database/profiles/uid1").length);
    }

    @Test
    public void failedUploadSavesNoRecord() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // With the recording gone, putFile's copy fails, so the status never moves past uploading
        // and no database folder appears.
        recording.delete();
        release(4000);
        assertEquals("Uploading...", text());
        assertNull(list("database"));
    }

    @Test
    @Config(shadows = UnpreparedRecorder.class)
    public void recorderThatFailsToPrepareUploadsNothing() {
        touch(MotionEvent.ACTION_DOWN);
        release(4000);
        assertEquals("Stopped", text());
        assertNull(list("storage"));
    }
}

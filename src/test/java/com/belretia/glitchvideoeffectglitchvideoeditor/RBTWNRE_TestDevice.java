/*
 * One clip is generated by an external ffmpeg and kept in a static field, then clipOnDevice copies
 * it into shadow external storage and registers with the shadow MediaMetadataRetriever the size,
 * rotation, length and frames the app will read, since the shadow does not decode the file itself.
 * The looper helpers run queued main-thread work. runUntilExitOr steps the paused clock while
 * ffmpeg runs in the background, and a temporary SecurityManager turns the app's System.exit into
 * a returned exception.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a phone gives the app and Robolectric doesn't: mounted storage, real clips (made with
 * Debian's ffmpeg), what MediaMetadataRetriever and VideoView would report for them, and a way to
 * run the app's clock through an export that ends in System.exit(0).
 */
class RBTWNRE_TestDevice {
    /**
     * Must agree with the testsrc size and duration=3 below: register reports these numbers to the
     * app while ffprobe reads the real file, so 3 s becomes 3000 ms here.
     */
    static final int CLIP_WIDTH = 320, CLIP_HEIGHT = 240, CLIP_MS = 3000;
    private static File clip;

    /** A 3 s 320x240 h264/aac clip, made once per run. */
    static synchronized File clip() throws Exception {
        if (clip == null) {
            File made = File.createTempFile("clip", ".mp4");
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=" + CLIP_WIDTH + "x" + CLIP_HEIGHT + ":rate=25:duration=3",
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                    "-c:a", "aac", "-shortest", made.getPath());
            // Set only after ffmpeg succeeded; on failure run throws, clip stays null and the next
            // call tries again.
            clip = made;
        }
        return clip;
    }

    static String run(String... command) throws Exception {
        // Merging stderr lets one reader drain all output, so the process cannot stall on a full
        // error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        // The exit code is checked only after all output is read; a nonzero code fails the test
        // with the command and its log.
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + " failed:\n" + out);
        }
        // Trimming drops the last newline, so one-value output such as a duration parses as a
        // number.
        return out.toString().trim();
    }

    /** "width,height,seconds" of a video file, as ffprobe reads it. */
    static String probe(String path) throws Exception {
        // The first ffprobe prints width and height on two lines without keys, 320 and 240, joined
        // into 320,240; the second prints the container duration, such as 3.000000, rounded to 3,
        // giving 320,240,3.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "default=nw=1:nk=1", path).replace('\n', ',') + "," + Math.round(Double.parseDouble(run(
                "ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)));
    }

    /**
     * Mounts external storage and puts a copy of the clip there, stored turned as a phone held at
     * `rotation` degrees writes it, registered as the device would read it.
     */
    static String clipOnDevice(String name, int rotation) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The name may hold subfolders, such as the export folder, which are created here.
        file.getParentFile().mkdirs();
        // A phone's portrait recording (rotation 90) holds the matrix that ffprobe reads as -90;
        // Debian's ffmpeg 5.1 writes that for the tag rotate=-90.
        run("ffmpeg", "-y", "-i", clip().getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=" + -rotation, file.getPath());
        // The shadow is given the phone's rotation, not the negated tag written into the file.
        register(file.getPath(), rotation);
        return file.getPath();
    }

    static void register(String path, int rotation) {
        // Registered under this exact path string, so the app gets these answers only when it
        // opens the file by the same path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + CLIP_WIDTH);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + CLIP_HEIGHT);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + CLIP_MS);
        // The clip's picture, solid red, at its start and at its middle (where thumbnails come from).
        Bitmap frame = Bitmap.createBitmap(CLIP_WIDTH, CLIP_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Frame times are in microseconds: 1 is the start and 3000 × 1000 / 2 = 1,500,000 µs is
        // 1.5 s; the long literal keeps the product in long arithmetic.
        ShadowMediaMetadataRetriever.addFrame(path, 1L, frame);
        ShadowMediaMetadataRetriever.addFrame(path, CLIP_MS * 1000L / 2, frame);
    }

    /** What the player reports once the clip is prepared. */
    static void prepared(VideoView videoView) {
        // The duration goes in before the callback so the screen's listener reads 3000 ms.
        shadowOf(videoView).setDuration(CLIP_MS);
        // Calls the listener the screen registered on the VideoView; a screen that set none fails
        // here with NullPointerException.
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static void idle() {
        // Runs tasks already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cuts a file to half its length, as an interrupted copy leaves it: ffmpeg cannot read it. */
    static void cutShort(String path) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // Integer halving: a 200,001-byte file keeps its first 100,000 bytes.
            file.setLength(file.length() / 2);
        }
    }

    static SecurityException runUntilExit() throws Exception {
        // The stop condition never holds, so this returns only through an exit, or fails at the
        // two-minute limit.
        return runUntilExitOr(() -> false);
    }

    /**
     * Runs an export that ffmpeg fails until the app says so; the screen's wait dialog must be
     * gone and nothing handed on.
     */
    static void runUntilExportFails(Activity screen) throws Exception {
        // A returned exception means the app exited, which counts here as handing the failed video
        // on; null means the failure toast came first.
        if (runUntilExitOr(() -> "Video could not be made".equals(ShadowToast.getTextOfLatestToast())) != null) {
            throw new AssertionError("a failed export was handed on");
        }
        if (ShadowDialog.getLatestDialog().isShowing() || shadowOf(screen).getNextStartedActivity() != null) {
            throw new AssertionError("a failed export left its wait dialog up or opened a screen");
        }
    }

    /**
     * Runs the main looper, moving the clock on, while ffmpeg works in the background, until the
     * app calls System.exit(0), which is stopped here, or until `stop` holds. Returns the exit's
     * exception, or null when it stopped without one.
     */
    static SecurityException runUntilExitOr(BooleanSupplier stop) throws Exception {
        // Kept so the finally block can put it back and later tests run without the stub.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other check lets the test, and the finally block's
            // setSecurityManager, go on as before.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // When System.exit runs in a main-looper task, this exception comes out of idleFor
                // below instead of ending the JVM.
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            // The limit is wall-clock time, because the looper's clock only moves when idleFor
            // moves it.
            long end = System.currentTimeMillis() + 120_000;
            while (System.currentTimeMillis() < end) {
                if (stop.getAsBoolean()) {
                    return null;
                }
                try {
                    // Moves the looper clock 100 ms and runs what falls due, so the app's delayed
                    // posts fire as time passes.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (SecurityException exit) {
                    return exit;
                }
                // A short real sleep gives the background ffmpeg time to progress between steps.
                Thread.sleep(20);
            }
            throw new AssertionError("the app never finished its export");
        } finally {
            System.setSecurityManager(previous);
        }
    }
}

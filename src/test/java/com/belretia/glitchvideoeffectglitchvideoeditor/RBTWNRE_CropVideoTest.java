/*
 * Robolectric tests that drive the crop screen from the home screen's import. openCropScreen
 * places a clip with the given rotation, answers the picker and starts the crop activity on the
 * intent the home screen sends. export presses done, waits on the app's work through
 * RBTWNRE_TestDevice, and checks that the glitch screen opens on the output path. The tests read
 * the window from RBTWNRE_CropImageView's static edges, so each one opens its own screen first.
 * They compare the output's size with the window, and for turned clips its first frame too.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.RBTWNRE.edmodo.cropper.RBTWNRE_CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.clipOnDevice;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBTWNRE_CropVideoTest {

    /** The home screen's import, as a picker answers it, and the crop screen it opens. */
    static RBTWNRE_crop_video openCropScreen(int rotation) throws Exception {
        String picked = clipOnDevice("DCIM/clip.mp4", rotation);
        RBTWNRE_MainActivity home = start(RBTWNRE_MainActivity.class, new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btn_import).performClick();
        // The picker is started for a result, so it is fetched from that queue, and then it is
        // cleared from the plain started-activity queue so the crop screen's intent is the next
        // one there.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).clearNextStartedActivities();
        // The result is matched to the request through the picker's intent, and it carries the
        // clip as a file URI.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        // Robolectric does not launch activities from startActivity, so the crop screen is started
        // here on the intent the home screen sent.
        return start(RBTWNRE_crop_video.class, shadowOf(home).getNextStartedActivity());
    }

    /** Done, then the app's clock run through the crop until it opens the glitch screen. */
    static Intent export(RBTWNRE_crop_video crop) throws Exception {
        crop.findViewById(R.id.btn_createvideo).performClick();
        // The latest dialog is the one the done button shows while the crop runs.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        RBTWNRE_TestDevice.runUntilExit();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(RBTWNRE_glitch_video.class.getName(), next.getComponent().getClassName());
        // The next screen's input must be exactly the file the crop screen wrote.
        assertEquals(RBTWNRE_crop_video.outputPath, next.getStringExtra("video_path0"));
        return next;
    }

    @Test
    public void cropScreenFitsASquareWindowToTheVideoAndPlays() throws Exception {
        RBTWNRE_crop_video crop = openCropScreen(0);
        RBTWNRE_CropImageView cropper = crop.findViewById(R.id.cropperView);
        VideoView video = crop.findViewById(R.id.videoview0);
        assertEquals(RBTWNRE_MainActivity.selectedImagePath, shadowOf(video).getVideoPath());
        // The 320x240 clip shown unturned fits a 320x240 cropper, so view pixels and clip pixels
        // match one to one.
        assertEquals(320, cropper.getWidth());
        assertEquals(240, cropper.getHeight());
        // The starting window is square to within half a pixel and not empty.
        assertEquals(RBTWNRE_CropImageView.right - RBTWNRE_CropImageView.left,
                RBTWNRE_CropImageView.bottom - RBTWNRE_CropImageView.top, 0.5f);
        assertTrue(RBTWNRE_CropImageView.right > RBTWNRE_CropImageView.left);

        RBTWNRE_TestDevice.prepared(video);
        assertEquals("00:03", ((TextView) crop.findViewById(R.id.tvEndVideo111)).getText().toString());
        crop.findViewById(R.id.btnPlayVideo111).performClick();
        assertTrue(video.isPlaying());
        SeekBar seek = crop.findViewById(R.id.sbVideo111);
        // The bar's range is the clip length in milliseconds, so progress 2000 shows as 00:02.
        assertEquals(3000, seek.getMax());
        crop.onProgressChanged(seek, 2000, true);
        assertEquals("00:02", ((TextView) crop.findViewById(R.id.tvStartVideo111)).getText().toString());
        // A second press on the play button pauses.
        crop.findViewById(R.id.btnPlayVideo111).performClick();
        assertTrue(!video.isPlaying());

        crop.findViewById(R.id.btn_back0).performClick();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void exportCropsTheVideoToTheWindowAndOpensTheGlitchScreen() throws Exception {
        RBTWNRE_crop_video crop = openCropScreen(0);
        // Expected size: each edge is mapped from the 320x240 view to the 320x240 clip and
        // truncated before subtracting, so edges at 40.7 and 280.2 give 280 - 40 = 240 wide.
        int width = (int) (320 * RBTWNRE_CropImageView.right / 320) - (int) (320 * RBTWNRE_CropImageView.left / 320);
        int height = (int) (240 * RBTWNRE_CropImageView.bottom / 240) - (int) (240 * RBTWNRE_CropImageView.top / 240);

        Intent next = export(crop);

        String output = next.getStringExtra("video_path0");
        assertTrue(new File(output).exists());
        // The first two probe fields are the output's width and height.
        assertEquals(width + "," + height + ",3", RBTWNRE_TestDevice.probe(output));
    }

    @Test
    public void aVideoFfmpegCannotReadLeavesTheUserOnTheCropScreen() throws Exception {
        RBTWNRE_crop_video crop = openCropScreen(0);
        // The picked file is spoiled after the screen has opened on it, so only the export meets a
        // file it cannot read.
        RBTWNRE_TestDevice.cutShort(RBTWNRE_MainActivity.selectedImagePath);
        crop.findViewById(R.id.btn_createvideo).performClick();
        RBTWNRE_TestDevice.runUntilExportFails(crop);
    }

    /** Both turned upright, the output's first frame is the shown window's part of the clip's. */
    private static void assertOutputShowsTheWindow(String output, int left, int top, int right, int bottom) throws Exception {
        // The regex keeps the average from the psnr filter's log, and above 30 dB the two frames
        // match closely; if the check fails, the whole log is the message. ffmpeg turns each input
        // upright by its rotation tag before filtering, so the crop takes shown coordinates.
        String psnr = RBTWNRE_TestDevice.run("ffmpeg", "-i", output, "-i", RBTWNRE_MainActivity.selectedImagePath,
                "-filter_complex", "[1:v]crop=" + (right - left) + ":" + (bottom - top) + ":"
                        + left + ":" + top + "[window];[0:v][window]psnr", "-frames:v", "1", "-f", "null", "-");
        assertTrue(psnr, Double.parseDouble(psnr.replaceAll("(?s).*average:([0-9.]+).*", "$1")) > 30);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aTurnedVideoNarrowerThanTheScreenIsFittedAsItIsShown() throws Exception {
        // Stored 320x240 and shown 240 wide, 320 high: fitted 360x480.
        RBTWNRE_CropImageView cropper = openCropScreen(90).findViewById(R.id.cropperView);
        assertEquals(360, cropper.getWidth());
        assertEquals(480, cropper.getHeight());
        // Stored 240x320 and shown 320 wide, 240 high: fitted 480x360.
        ShadowMediaMetadataRetriever.addMetadata(RBTWNRE_MainActivity.selectedImagePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "240");
        ShadowMediaMetadataRetriever.addMetadata(RBTWNRE_MainActivity.selectedImagePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320");
        // The second screen starts with an empty Intent, after the first open has set
        // RBTWNRE_MainActivity.selectedImagePath.
        cropper = start(RBTWNRE_crop_video.class, new Intent()).findViewById(R.id.cropperView);
        // Both fits keep the shown aspect: the shown frame scaled by 1.5, 360x480 in one case and
        // 480x360 in the other.
        assertEquals(480, cropper.getWidth());
        assertEquals(360, cropper.getHeight());
    }

    @Test
    public void aVideoTurned180DegreesIsCroppedInItsStoredFrame() throws Exception {
        RBTWNRE_crop_video crop = openCropScreen(180);
        RBTWNRE_CropImageView cropper = crop.findViewById(R.id.cropperView);
        // The window, 240 square, is dragged from the middle to the left edge.
        float x = (RBTWNRE_CropImageView.left + RBTWNRE_CropImageView.right) / 2, y = RBTWNRE_CropImageView.bottom / 2;
        long now = SystemClock.uptimeMillis();
        // The events go through dispatchTouchEvent, so the view republishes its edges after each
        // one.
        cropper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cropper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        cropper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - 40, y, 0));
        assertEquals(0, RBTWNRE_CropImageView.left, 0.5f);
        assertEquals(240, RBTWNRE_CropImageView.right, 0.5f);

        String output = export(crop).getStringExtra("video_path0");

        // Upside down, the shown left edge is the stored right edge.
        assertEquals(80, crop.leftTopX);
        // In the 320-wide stored frame the window then spans 320 - 240 = 80 to 320, and the output
        // keeps its 240 square size.
        assertEquals("240,240,3", RBTWNRE_TestDevice.probe(output));
        // Compared upright, the output matches the shown window, 0 to 240, of the turned clip.
        assertOutputShowsTheWindow(output, 0, 0, 240, 240);
    }

    @Test
    public void aVideoTurned90DegreesIsCroppedInItsStoredFrame() throws Exception {
        RBTWNRE_crop_video crop = openCropScreen(90);
        RBTWNRE_CropImageView cropper = crop.findViewById(R.id.cropperView);
        // Shown turned, the 320x240 frame stands 240 wide and 320 high.
        assertEquals(240, cropper.getWidth());
        assertEquals(320, cropper.getHeight());
        // The edges are truncated to whole pixels, the values the stored offsets and output size
        // are expected to equal.
        int shownLeft = (int) RBTWNRE_CropImageView.left, shownRight = (int) RBTWNRE_CropImageView.right;
        int shownTop = (int) RBTWNRE_CropImageView.top, shownBottom = (int) RBTWNRE_CropImageView.bottom;

        String output = export(crop).getStringExtra("video_path0");

        // The shown rows are the stored columns, and the shown columns the stored rows, mirrored.
        assertEquals(shownTop, crop.leftTopX);
        // Example: a window at shown columns 0 to 240 starts at stored row 240 - 240 = 0.
        assertEquals(240 - shownRight, crop.leftTopY);
        // The output keeps the stored orientation, so its width is the shown height and its height
        // the shown width.
        assertEquals((shownBottom - shownTop) + "," + (shownRight - shownLeft) + ",3", RBTWNRE_TestDevice.probe(output));
        assertOutputShowsTheWindow(output, shownLeft, shownTop, shownRight, shownBottom);
    }
}

/*
 * Robolectric tests of the glitch screen, opened as the crop screen opens it, after the home
 * screen has copied its GIF effects to gifimage/giflist. openGlitchScreen trims that folder to set
 * how many effects the screen lists, and tapEffect chooses one the way a user's tap would. The
 * tests then check the selection frame, playback, the refusal to export without an effect, and the
 * export that lays the GIF over the video and opens the editor.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.clipOnDevice;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBTWNRE_GlitchVideoTest {

    /**
     * The glitch screen as the crop screen opens it, after the home screen copied the GIFs, of
     * which the first `effects` stay in the folder.
     */
    private RBTWNRE_glitch_video openGlitchScreen(int effects) throws Exception {
        String cropped = clipOnDevice("video_1.mp4", 0);
        // Starting the home screen copies the GIF assets into gifimage/giflist, which the glitch
        // screen then lists.
        start(RBTWNRE_MainActivity.class, new Intent(Intent.ACTION_MAIN));
        File[] gifs = new File(Environment.getExternalStorageDirectory(), "gifimage/giflist").listFiles();
        // listFiles order is unspecified, so which effects survive the trim is arbitrary and only
        // their count is fixed; Integer.MAX_VALUE keeps them all.
        for (int i = effects; i < gifs.length; i++) {
            gifs[i].delete();
        }
        Intent intent = new Intent().putExtra("video_path0", cropped);
        RBTWNRE_glitch_video glitch = start(RBTWNRE_glitch_video.class, intent);
        // The playback checks need the video reported as prepared first.
        RBTWNRE_TestDevice.prepared((VideoView) glitch.findViewById(R.id.videoview));
        return glitch;
    }

    private void tapEffect(RBTWNRE_glitch_video glitch, int position) {
        RBTWNRE_HorizontalListView effects = glitch.findViewById(R.id.hs_GifImage);
        // getChildAt counts only the views on screen, so the position is shifted by the first
        // visible one.
        effects.performItemClick(effects.getChildAt(position - effects.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void glitchScreenListsTheEffectsShowsTheChosenOneAndPlays() throws Exception {
        RBTWNRE_glitch_video glitch = openGlitchScreen(Integer.MAX_VALUE);
        RBTWNRE_HorizontalListView effects = glitch.findViewById(R.id.hs_GifImage);
        String[] copied = new File(Environment.getExternalStorageDirectory(), "gifimage/giflist").list();
        assertEquals(copied.length, effects.getAdapter().getCount());
        assertEquals(copied.length, glitch.gifPaths.size());

        tapEffect(glitch, 1);
        // selectedGif is static and shared by the screen and RBTWNRE_List_Adapter.
        assertEquals(1, RBTWNRE_glitch_video.selectedGif);
        assertEquals(glitch.gifPaths.get(1), glitch.gifpath);
        VideoView video = glitch.findViewById(R.id.videoview);
        // The GIF view is sized to the video's width.
        assertEquals(video.getWidth(), glitch.iv_gif.getLayoutParams().width);
        // Glide loads off the main thread, so the loop both idles the main looper and sleeps,
        // waiting at most 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && glitch.iv_gif.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("Glide shows the GIF over the video", glitch.iv_gif.getDrawable());
        // Fresh cells built with a null convertView show the selection colour: yellow for the
        // chosen effect, dark grey for the rest.
        int chosen = ((ColorDrawable) effects.getAdapter().getView(1, null, effects).getBackground()).getColor();
        int other = ((ColorDrawable) effects.getAdapter().getView(0, null, effects).getBackground()).getColor();
        assertTrue(chosen != other);

        assertEquals("00:03", ((TextView) glitch.findViewById(R.id.tvEndVideo1)).getText().toString());
        glitch.findViewById(R.id.btnPlayVideo1).performClick();
        assertTrue(video.isPlaying());
        SeekBar seek = glitch.findViewById(R.id.sbVideo1);
        // The screen's own listener gets a user change to 1000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        assertEquals("00:01", ((TextView) glitch.findViewById(R.id.tvStartVideo1)).getText().toString());
        glitch.findViewById(R.id.ivBtnPreview2).performClick();
        assertFalse(video.isPlaying());

        // imageView1 acts as back: it finishes the screen.
        glitch.findViewById(R.id.imageView1).performClick();
        assertTrue(glitch.isFinishing());
    }

    @Test
    public void exportWithoutAnEffectOnlyAsksForOne() throws Exception {
        // In the EEA, before the consent answer, the screen has no ads yet.
        ConsentSDK.setUserLocationWithinEea(true);
        RBTWNRE_glitch_video glitch = openGlitchScreen(Integer.MAX_VALUE);
        // Reset so a dialog from the screen's start cannot satisfy the check below.
        ShadowDialog.reset();
        glitch.findViewById(R.id.framelay).performClick();
        glitch.findViewById(R.id.iv_done).performClick();
        RBTWNRE_TestDevice.idle();
        assertEquals("Apply Glitch Effect To Video...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportLaysTheEffectOverTheVideoAndOpensTheEditor() throws Exception {
        // Keeping one effect makes position 0 the only choice.
        RBTWNRE_glitch_video glitch = openGlitchScreen(1);
        tapEffect(glitch, 0);
        glitch.findViewById(R.id.iv_done).performClick();

        RBTWNRE_TestDevice.runUntilExit();

        Intent next = shadowOf(glitch).getNextStartedActivity();
        assertEquals(RBTWNRE_Video_editor.class.getName(), next.getComponent().getClassName());
        String output = next.getStringExtra("video_path1");
        assertEquals(glitch.outputPath, output);
        assertTrue(new File(output).exists());
        // The output keeps the input's 320x240 size.
        assertEquals("320,240,3", RBTWNRE_TestDevice.probe(output));
    }

    @Test
    public void aVideoFfmpegCannotReadLeavesTheUserOnTheGlitchScreen() throws Exception {
        RBTWNRE_glitch_video glitch = openGlitchScreen(Integer.MAX_VALUE);
        RBTWNRE_TestDevice.cutShort(glitch.vidpath);
        tapEffect(glitch, 0);
        // Cleared so the queue holds only what the done press starts.
        shadowOf(glitch).clearNextStartedActivities();
        glitch.findViewById(R.id.iv_done).performClick();
        RBTWNRE_TestDevice.runUntilExportFails(glitch);
    }

    @After
    public void leaveTheEea() {
        // setUserLocationWithinEea is static, so without this reset the EEA setting would carry
        // into later tests.
        ConsentSDK.setUserLocationWithinEea(false);
    }
}

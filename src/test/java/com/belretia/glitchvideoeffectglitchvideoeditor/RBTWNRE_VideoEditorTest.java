/*
 * Runs the editor screen as a user would. It opens the editor on a clip placed on shadow storage
 * after the home screen has run, plays and seeks, adds image stickers and moves them in and out of
 * edit mode with raw touches on frame6, builds a text sticker in the text screen, and exports
 * through real ffmpeg. Screens are not opened or answered automatically, so each helper reads the
 * recorded intent from the shadow and starts or answers the next screen itself. The consent flag
 * that some tests set is put back after every test.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.clipOnDevice;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBTWNRE_VideoEditorTest {

    /** The editor as the glitch screen opens it, after the home screen made the app folder. */
    private RBTWNRE_Video_editor openEditor() throws Exception {
        // Rotation 0 keeps the clip landscape, so the export keeps its 320x240 size.
        String glitched = clipOnDevice("video_2.mp4", 0);
        // Run only for what it does on start; the export test expects its output in the app
        // folder.
        start(RBTWNRE_MainActivity.class, new Intent(Intent.ACTION_MAIN));
        RBTWNRE_Video_editor editor = start(RBTWNRE_Video_editor.class, new Intent().putExtra("video_path1", glitched));
        // Without this the duration label and seek bar have no length to show.
        RBTWNRE_TestDevice.prepared((VideoView) editor.findViewById(R.id.video115));
        return editor;
    }

    private void addSticker(RBTWNRE_Video_editor editor, int position) {
        RecyclerView stickers = editor.findViewById(R.id.recycler_view_stkr);
        // getChildAt only sees laid-out rows, so callers idle after showing the list; a position
        // past the shown rows gives null.
        stickers.getChildAt(position).performClick();
    }

    /** A finger's tap on frame6 at (x, y), then the click it may post. */
    private void tap(FrameLayout frame, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms after the down.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click from ACTION_UP is posted, not run at once, so the looper must run before the
        // caller checks the result.
        RBTWNRE_TestDevice.idle();
    }

    /** The text screen as the editor's text button opens it, with its start-up dialog. */
    private RBTWNRE_AddText openAddText(RBTWNRE_Video_editor editor) {
        editor.findViewById(R.id.btn_text).performClick();
        // Robolectric records the start instead of opening the screen; 333 is the request code the
        // editor asked with.
        ShadowActivity.IntentForResult forResult = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(333, forResult.requestCode);
        // Cleared so a later getNextStartedActivity check does not pick up this intent.
        shadowOf(editor).clearNextStartedActivities();
        // The text screen opens its input dialog on start, which answerTextDialog then fills.
        return start(RBTWNRE_AddText.class, forResult.intent);
    }

    private void answerTextDialog(String text, int button) {
        // The dialog is reached through its edit field's root view, so both buttons are looked up
        // in the same layout.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edt).getRootView();
        ((EditText) dialog.findViewById(R.id.edt)).setText(text);
        // button is R.id.btn_ok or R.id.btn_cancel.
        dialog.findViewById(button).performClick();
    }

    @Test
    public void editorPlaysSeeksAndGoesHome() throws Exception {
        RBTWNRE_Video_editor editor = openEditor();
        VideoView video = editor.findViewById(R.id.video115);
        assertEquals(editor.path, shadowOf(video).getVideoPath());
        // 3000 ms shows as 00:03.
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.tvEndVideo5)).getText().toString());
        editor.findViewById(R.id.play5).performClick();
        assertTrue(video.isPlaying());
        SeekBar seek = editor.findViewById(R.id.sbVideo5);
        // Progress is in milliseconds: 1500 ms shows as 00:01, with part seconds cut off.
        editor.onProgressChanged(seek, 1500, true);
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.tvStartVideo5)).getText().toString());
        // btnPlayVideo5, not play5, is the one that pauses here.
        editor.findViewById(R.id.btnPlayVideo5).performClick();
        assertFalse(video.isPlaying());

        editor.findViewById(R.id.btnback5).performClick();
        assertEquals(RBTWNRE_MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickersAreAddedEditedByTouchAndDeleted() throws Exception {
        RBTWNRE_Video_editor editor = openEditor();
        RecyclerView list = editor.findViewById(R.id.recycler_view_stkr);
        FrameLayout frame6 = editor.findViewById(R.id.frame6);
        assertEquals(View.GONE, list.getVisibility());
        editor.findViewById(R.id.btn_sticker).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Lays out the sticker list so its rows exist for addSticker.
        RBTWNRE_TestDevice.idle();

        addSticker(editor, 0);
        addSticker(editor, 1);
        assertEquals(2, frame6.getChildCount());
        RBTWNRE_TestDevice.idle();
        // The 128 px stickers sit in the middle of frame6; their delete handle is at the top left.
        float centreX = frame6.getWidth() / 2f, centreY = frame6.getHeight() / 2f;
        // 64 is half the 128 px side and 6 the handle's offset: with frame6 480 px wide, centreX
        // is 240 and handleX 170.
        float handleX = centreX - 64 - 6, handleY = centreY - 64 - 6;
        // Kept to check at the end that it was taken out of the layout.
        View first = frame6.getChildAt(0);

        // The sticker added last is the one in edit, so its handle removes it.
        tap(frame6, handleX, handleY);
        assertEquals("the sticker in edit is deleted", 1, frame6.getChildCount());
        // The first sticker under the same spot is not in edit, so this tap removes nothing.
        tap(frame6, handleX, handleY);
        assertEquals("the first sticker left edit mode", 1, frame6.getChildCount());

        // Touching a sticker puts it back in edit; the tap at (2, 2), outside it on frame6, takes
        // it out again.
        tap(frame6, centreX, centreY);
        tap(frame6, 2, 2);
        tap(frame6, handleX, handleY);
        assertEquals("a tap on frame6 ends edit mode", 1, frame6.getChildCount());

        // In edit once more, so the handle now removes the last sticker.
        tap(frame6, centreX, centreY);
        tap(frame6, handleX, handleY);
        assertEquals("touched, the sticker is in edit again", 0, frame6.getChildCount());
        assertNull(first.getParent());

        // The sticker button toggles the list, so a second press hides it.
        editor.findViewById(R.id.btn_sticker).performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void addTextSetsTheLabelFontColourAndShadowAndDoneGivesTheEditorASticker() throws Exception {
        RBTWNRE_Video_editor editor = openEditor();
        FrameLayout frame6 = editor.findViewById(R.id.frame6);
        RBTWNRE_AddText empty = openAddText(editor);
        // An empty answer, cancelled, leaves no text; done then shows a toast and returns
        // RESULT_CANCELED.
        answerTextDialog("", R.id.btn_cancel);
        empty.findViewById(R.id.btndone_text).performClick();
        RBTWNRE_TestDevice.idle();
        assertEquals("Please Enter Text...", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        // The result is handed to the editor by hand, and a cancelled one must add nothing.
        shadowOf(editor).receiveResult(new Intent(editor, RBTWNRE_AddText.class), shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
        assertEquals(0, frame6.getChildCount());

        RBTWNRE_AddText addText = openAddText(editor);
        TextView label = addText.findViewById(R.id.txtcontent);
        answerTextDialog("Glitch", R.id.btn_ok);
        assertEquals("Glitch", label.getText().toString());
        // The addtext button asks again; a cancelled answer keeps the earlier text.
        addText.findViewById(R.id.addtext).performClick();
        answerTextDialog("Other", R.id.btn_cancel);
        assertEquals("Glitch", label.getText().toString());

        Typeface before = label.getTypeface();
        // Lays out the font list so its rows can be clicked.
        RBTWNRE_TestDevice.idle();
        ((RecyclerView) addText.findViewById(R.id.recycler_viewstyle)).getChildAt(1).performClick();
        assertNotEquals(before, label.getTypeface());

        addText.findViewById(R.id.textcolor).performClick();
        LinearLayout ll = addText.findViewById(R.id.ll);
        // The colour picker is the view textcolor appended last to ll.
        GridView colours = (GridView) ll.getChildAt(ll.getChildCount() - 1);
        // Clicks position 2 with no row view; the adapter's items are colour ints, compared with
        // the label's colour below.
        colours.performItemClick(null, 2, 2);
        assertEquals(colours.getItemAtPosition(2), label.getCurrentTextColor());

        // This button toggles the text shadow: radius 4 with shadow_on, then 0 with shadow_off.
        ImageButton shadow = addText.findViewById(R.id.textsize);
        shadow.performClick();
        assertEquals(4f, label.getShadowRadius(), 0f);
        assertEquals(R.drawable.shadow_on, shadowOf(shadow.getDrawable()).getCreatedFromResId());
        shadow.performClick();
        assertEquals(0f, label.getShadowRadius(), 0f);
        assertEquals(R.drawable.shadow_off, shadowOf(shadow.getDrawable()).getCreatedFromResId());

        addText.findViewById(R.id.btndone_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        assertTrue(addText.isFinishing());
        // Done renders the label into the static bmpsticker at the label's laid-out size.
        assertEquals(label.getWidth(), RBTWNRE_Video_editor.bmpsticker.getWidth());
        assertEquals(label.getHeight(), RBTWNRE_Video_editor.bmpsticker.getHeight());

        // Passing the OK result on gives frame6 one sticker.
        shadowOf(editor).receiveResult(new Intent(editor, RBTWNRE_AddText.class), Activity.RESULT_OK, shadowOf(addText).getResultIntent());
        assertEquals(1, frame6.getChildCount());
    }

    @Test
    public void backFromTheTextScreenReturnsToTheEditor() throws Exception {
        // In the EEA, before the consent answer, the screens have no ads yet.
        ConsentSDK.setUserLocationWithinEea(true);
        RBTWNRE_Video_editor editor = openEditor();
        RBTWNRE_AddText addText = openAddText(editor);
        // With no text, done only shows the toast and keeps the screen.
        addText.findViewById(R.id.btndone_text).performClick();
        RBTWNRE_TestDevice.idle();
        assertEquals("Please Enter Text...", ShadowToast.getTextOfLatestToast());
        // Back finishes the text screen without starting anything, so the editor beneath shows
        // again.
        addText.findViewById(R.id.btnback_text).performClick();
        assertTrue(addText.isFinishing());
        assertNull(shadowOf(addText).getNextStartedActivity());

        addText = openAddText(editor);
        addText.onBackPressed();
        assertTrue(addText.isFinishing());
        assertNull(shadowOf(addText).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void exportLaysTheStickersOverTheVideoIntoTheAppFolderAndOpensThePlayer() throws Exception {
        RBTWNRE_Video_editor editor = openEditor();
        editor.findViewById(R.id.btn_sticker).performClick();
        // Lays out the list before sticker 2 is picked.
        RBTWNRE_TestDevice.idle();
        addSticker(editor, 2);
        editor.findViewById(R.id.btn_done5).performClick();
        // Done writes each sticker's picture into overlay_img before the export runs; one sticker
        // gives one file.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "overlay_img").list().length);

        // Runs the export up to the app's System.exit; the player intent is recorded before that
        // exit.
        RBTWNRE_TestDevice.runUntilExit();

        Intent player = shadowOf(editor).getNextStartedActivity();
        assertEquals(RBTWNRE_CreateVideo.class.getName(), player.getComponent().getClassName());
        File output = new File(player.getStringExtra("videourl"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Glitch Video Effect"), output.getParentFile());
        assertTrue(output.getName().startsWith("video_"));
        // The stickered video keeps the clip's 320x240 size and 3 s length.
        assertEquals("320,240,3", RBTWNRE_TestDevice.probe(output.getPath()));
    }

    @Test
    public void aVideoFfmpegCannotReadLeavesTheUserInTheEditor() throws Exception {
        RBTWNRE_Video_editor editor = openEditor();
        // Half the file is gone, so ffmpeg fails on it.
        RBTWNRE_TestDevice.cutShort(editor.path);
        // Cleared so only a screen started by the export counts as handing it on.
        shadowOf(editor).clearNextStartedActivities();
        editor.findViewById(R.id.btn_done5).performClick();
        RBTWNRE_TestDevice.runUntilExportFails(editor);
    }

    @After
    public void leaveTheEea() {
        // Puts the location back so a test that set the EEA does not change the next one.
        ConsentSDK.setUserLocationWithinEea(false);
    }
}

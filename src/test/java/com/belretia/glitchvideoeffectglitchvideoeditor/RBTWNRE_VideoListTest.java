/*
 * Two clips go into the export folder, the list is opened from the home screen's button and the
 * player from a grid cell, each by starting the intent the previous screen recorded. The tests
 * cover thumbnails loaded in the background by Universal Image Loader, play and seek, sharing
 * through a content URI, back navigation and deletion. The EEA consent flag is put back after each
 * test.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.CLIP_HEIGHT;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.CLIP_WIDTH;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.clipOnDevice;
import static com.belretia.glitchvideoeffectglitchvideoeditor.RBTWNRE_TestDevice.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RBTWNRE_VideoListTest {

    /** Two exported videos, the home screen's My Videos, and the list it opens. */
    private RBTWNRE_VideoList openList() throws Exception {
        // Both go into the export folder, which is where the list finds its videos.
        clipOnDevice("Glitch Video Effect/video_1.mp4", 0);
        clipOnDevice("Glitch Video Effect/video_2.mp4", 0);
        RBTWNRE_MainActivity home = start(RBTWNRE_MainActivity.class, new Intent(Intent.ACTION_MAIN));
        home.findViewById(R.id.btn_my_creation).performClick();
        // The home button's recorded intent is started as the list screen.
        return start(RBTWNRE_VideoList.class, shadowOf(home).getNextStartedActivity());
    }

    /** The player as a tap on the list's second video opens it. */
    private RBTWNRE_CreateVideo openSecondVideo(RBTWNRE_VideoList list) {
        GridView grid = list.findViewById(R.id.gridview);
        // The cell's icon, not the grid row, takes the tap.
        grid.getChildAt(1).findViewById(R.id.imageViewIcon).performClick();
        RBTWNRE_CreateVideo player = start(RBTWNRE_CreateVideo.class, shadowOf(list).getNextStartedActivity());
        // Gives the player its 3000 ms length and its ready callback.
        RBTWNRE_TestDevice.prepared((VideoView) player.findViewById(R.id.video1));
        return player;
    }

    @Test
    public void myVideosListsTheExportsAndATapOpensOneInThePlayer() throws Exception {
        RBTWNRE_VideoList list = openList();
        GridView grid = list.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        RBTWNRE_CreatedGridviewItem second = (RBTWNRE_CreatedGridviewItem) grid.getAdapter().getItem(1);
        // The file URI is the key the image loader caches the thumbnail under, read below.
        assertTrue(second.video_uri.startsWith("file://"));
        assertTrue(new File(second.video_original_path).exists());
        // The loader reads each video's picture in the background and shows it in the cell.
        ImageView cell = grid.getChildAt(1).findViewById(R.id.imageViewIcon);
        // Up to 100 rounds of 50 ms, about 5 s, for the background load; idling runs the
        // main-thread step that sets the drawable.
        for (int tries = 0; tries < 100 && cell.getDrawable() == null; tries++) {
            RBTWNRE_TestDevice.idle();
            Thread.sleep(50);
        }
        // A RoundedDrawable shows the cell went through RoundedBitmapDisplayer.
        assertTrue(cell.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        Bitmap shown = MemoryCacheUtils.findCachedBitmapsForImageUri(second.video_uri, ImageLoader.getInstance().getMemoryCache()).get(0);
        // The centre pixel is red, as in the frames register gave the shadow retriever, so the
        // thumbnail came from those frames.
        assertEquals(Color.RED, shown.getPixel(CLIP_WIDTH / 2, CLIP_HEIGHT / 2));

        grid.getChildAt(1).findViewById(R.id.imageViewIcon).performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(RBTWNRE_CreateVideo.class.getName(), player.getComponent().getClassName());
        assertEquals(second.video_original_path, player.getStringExtra("videourl"));
        // pos carries the tapped cell's index.
        assertEquals(1, player.getIntExtra("pos", -1));
        // The list finishes itself when it opens the player.
        assertTrue(list.isFinishing());
    }

    @Test
    public void playerPlaysSeeksSharesAndGoesBack() throws Exception {
        // In the EEA, before the consent answer, the screens have no ads yet.
        ConsentSDK.setUserLocationWithinEea(true);
        RBTWNRE_CreateVideo player = openSecondVideo(openList());
        VideoView video = player.findViewById(R.id.video1);
        assertEquals(player.path, shadowOf(video).getVideoPath());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.tvEndVideo)).getText().toString());
        player.findViewById(R.id.play5).performClick();
        assertTrue(video.isPlaying());
        SeekBar seek = player.findViewById(R.id.sbVideo);
        // 2500 ms shows as 00:02.
        player.onProgressChanged(seek, 2500, true);
        assertEquals("00:02", ((TextView) player.findViewById(R.id.tvStartVideo)).getText().toString());
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertFalse(video.isPlaying());

        player.findViewById(R.id.shareIcon).performClick();
        // The started intent is a chooser, and the share intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes out as a content URI from the provider, named after the file.
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.glitchvideoeffectglitchvideoeditor.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + new File(player.path).getName()));

        player.findViewById(R.id.btnback1).performClick();
        assertEquals(RBTWNRE_VideoList.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
        // Back on the finishing player starts the list again.
        player.onBackPressed();
        assertEquals(RBTWNRE_VideoList.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void leaveTheEea() {
        // Same reset as in the editor tests.
        ConsentSDK.setUserLocationWithinEea(false);
    }

    @Test
    public void deleteRemovesTheVideoAndReturnsToTheList() throws Exception {
        RBTWNRE_CreateVideo player = openSecondVideo(openList());
        File video = new File(player.path);
        assertTrue(video.exists());

        // The file is gone at once, with no confirmation step in between.
        player.findViewById(R.id.deleteIcon).performClick();

        assertFalse(video.exists());
        Intent list = shadowOf(player).getNextStartedActivity();
        assertEquals(RBTWNRE_VideoList.class.getName(), list.getComponent().getClassName());
        // Started from that intent, the list finds only the one video left in the folder.
        assertEquals(1, ((GridView) start(RBTWNRE_VideoList.class, list).findViewById(R.id.gridview)).getAdapter().getCount());
    }
}

/*
 * Lists the .mp4 files directly inside the folder named after app_name in external storage. It
 * builds one RBTWNRE_CreatedGridviewItem per file and hands the list to
 * RBTWNRE_MyCreationGridAdapter. callIntent is the way out: it opens RBTWNRE_CreateVideo with the
 * path and position as extras, then closes this screen.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * Saved videos: one grid cell for each video that the editor exported to the app_name folder.
 * A tap on a cell opens it in RBTWNRE_CreateVideo.
 */
public class RBTWNRE_VideoList extends Activity {
    GridView gridView;
    /**
     * Filled once in onCreate; files added later appear only when the screen is created again.
     */
    ArrayList<RBTWNRE_CreatedGridviewItem> videoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rbtwnre_video_list);
        gridView = (GridView) findViewById(R.id.gridview);

        // The adapter shows thumbnails through the shared ImageLoader, which must be set up first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        // listFiles returns null when the folder is missing or unreadable, and then the list stays
        // empty.
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_name)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Matching is a case-sensitive name suffix, so ".MP4" files are skipped; the order
                // is whatever listFiles returns.
                if (file.getName().endsWith(".mp4")) {
                    videoList.add(new RBTWNRE_CreatedGridviewItem(file.getName(), "file://" + file.getAbsolutePath(), file.getAbsolutePath()));
                }
            }
        }
        gridView.setAdapter(new RBTWNRE_MyCreationGridAdapter(this, videoList));
    }

    /**
     * finish runs after startActivity, so pressing back from the opened video does not return to
     * this list.
     */
    public void callIntent(String path, int position) {
        Intent intent = new Intent(RBTWNRE_VideoList.this, RBTWNRE_CreateVideo.class);
        intent.putExtra("videourl", path);
        intent.putExtra("pos", position);
        startActivity(intent);
        finish();
    }
}

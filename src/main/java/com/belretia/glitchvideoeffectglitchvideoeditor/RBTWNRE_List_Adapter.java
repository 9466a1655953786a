/*
 * Serves a Gallery from a list of GIF file paths. Each getView returns an 80dp square ImageView
 * and loads the file into it with Glide. Its background is yellow for the selected index and dark
 * grey otherwise, and the padding lets that background show as a frame around the image.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The GIF effects of the glitch screen, one image each; the one at RBTWNRE_glitch_video.selectedGif
 * is framed as the chosen one.
 */
public class RBTWNRE_List_Adapter extends BaseAdapter {
    Context context;
    ArrayList<String> gifPaths;

    public RBTWNRE_List_Adapter(Context context, ArrayList<String> gifPaths) {
        this.context = context;
        this.gifPaths = gifPaths;
    }

    @Override
    public int getCount() {
        return gifPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return gifPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only an ImageView may be reused; any other recycled view is replaced.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The padding is a sixteenth of the side: at density 2 a 160 px cell gets a 10 px frame.
        int padding = size / 16;
        imageView.setPadding(padding, padding, padding, padding);
        // The static selection is read only when a cell is built, so the frame moves only after
        // the list rebuilds its views.
        imageView.setBackgroundColor(position == RBTWNRE_glitch_video.selectedGif ? Color.YELLOW : Color.DKGRAY);
        Glide.with(context).load(Uri.fromFile(new File(gifPaths.get(position)))).into(imageView);
        return imageView;
    }
}

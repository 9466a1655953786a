/*
 * Feeds a RecyclerView with 64dp square ImageViews, one per sticker file name. Each bind decodes
 * the sticker again from assets/sticker and sets a click listener that sends the row's current
 * position to the hosting RBTWNRE_Video_editor. Nothing is cached, so scrolling back to a row
 * decodes its bitmap again.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The editor's sticker list: one image per file of assets/sticker. A tap adds that sticker
 * through RBTWNRE_Video_editor.sticker_image_fill.
 */
public class RBTWNRE_sticker_adapter extends RecyclerView.Adapter<RBTWNRE_sticker_adapter.ViewHolder> {
    /**
     * Must be an RBTWNRE_Video_editor, since the cast in the click listener throws
     * ClassCastException for any other context.
     */
    Context context;
    /**
     * File names relative to assets/sticker; a null array gives an empty list.
     */
    String[] stickers;

    public RBTWNRE_sticker_adapter(Context context, String[] stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // FIT_CENTER keeps the sticker's aspect ratio inside the square.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // try-with-resources closes the asset stream whether decoding succeeds or not.
        try (InputStream in = context.getAssets().open("sticker/" + stickers[position])) {
            holder.imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // When the read fails, the row keeps whatever image it already had and still gets its
            // click listener.
            Log.e("ERROR", "Failed to read sticker " + stickers[position], e);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RBTWNRE_Video_editor) context).sticker_image_fill(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.length;
    }
}

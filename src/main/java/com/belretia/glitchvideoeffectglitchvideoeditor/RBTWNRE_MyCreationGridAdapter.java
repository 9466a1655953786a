/*
 * Grid adapter that shows a thumbnail for each created-video item, loaded by Universal Image
 * Loader from the item's video_uri, and forwards a thumbnail tap to RBTWNRE_VideoList.callIntent
 * with the item's original path and position. The item list is held by reference, so remove
 * changes the caller's list; the grid only redraws after notifyDataSetChanged.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class RBTWNRE_MyCreationGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<RBTWNRE_CreatedGridviewItem> mItems;
    Activity activity;
    LayoutInflater inflater;

    private DisplayImageOptions options;

    ImageLoader imageLoader;

    public RBTWNRE_MyCreationGridAdapter(Context context,
                                   List<RBTWNRE_CreatedGridviewItem> items) {
        super();
        this.mContext = context;
        this.mItems = items;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a remove every later item's id shifts down by one.
        return position;
    }

    public void remove(int position) {
        mItems.remove(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder viewHolder;

        // A fresh row is inflated on every call, and the holder stored as the tag is never read
        // back here.
        view = inflater.inflate(R.layout.rbtwnre_act_card_layout, parent,
                false);
        viewHolder = new ViewHolder();

        viewHolder.imageViewIcon = (ImageView) view
                .findViewById(R.id.imageViewIcon);

        view.setTag(viewHolder);

        final RBTWNRE_CreatedGridviewItem item = mItems.get(position);

        // Built anew for each row. An empty URI shows the trans colour, images are cached in
        // memory and on disk and stretched to the view, and a corner radius of 0 keeps corners
        // square.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans).cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(0))
                .build();

        // Uses the global ImageLoader instance, which must have been initialised before
        // displayImage is called.
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(item.video_uri, viewHolder.imageViewIcon,
                options);


        // The cast requires the adapter's context to be a RBTWNRE_VideoList. The position is the
        // one captured when this row was bound.
        viewHolder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RBTWNRE_VideoList) mContext).callIntent(item.video_original_path,position);
            }
        });

        return view;

    }

    private static class ViewHolder {
        ImageView imageViewIcon, playIcon;
    }

}

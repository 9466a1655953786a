/*
 * Copies the four edge coordinates of the cropper library's crop window into public static fields
 * after every layout pass and after every touch dispatched to the view, so other code can read the
 * current window without holding the view. The values come from the library's Edge enum constants,
 * not from this instance, so the fields show the last window the library moved.
 */
package com.RBTWNRE.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * The crop window drawn over the video. It publishes the window's edges, in this view's pixels,
 * in the static fields that RBTWNRE_crop_video reads when the crop starts.
 */
public class RBTWNRE_CropImageView extends CropImageView {

    /**
     * Pixel coordinates in this view; they keep whatever the last readEdges call found and are not
     * reset when the view goes away.
     */
    public static float left, top, right, bottom;

    public RBTWNRE_CropImageView(Context context) {
        super(context);
    }

    public RBTWNRE_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read after the superclass has laid out, so the fields pick up the window as that layout
        // leaves it.
        readEdges();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        // Read after the superclass has handled the event, so each move of a drag is published at
        // once; the handled flag is passed through unchanged.
        readEdges();
        return handled;
    }

    private static void readEdges() {
        left = Edge.LEFT.getCoordinate();
        top = Edge.TOP.getCoordinate();
        right = Edge.RIGHT.getCoordinate();
        bottom = Edge.BOTTOM.getCoordinate();
    }
}

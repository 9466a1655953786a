/*
 * Draws one bitmap at a centre point and scale kept in fields, and turns touches into moves of
 * that centre or changes of that scale. bitmapRect derives the on-screen rectangle from the centre
 * and scale on every draw and every touch, placing the bitmap on first use once the view has a
 * width. onTouchEvent picks a mode on ACTION_DOWN (delete, resize or drag) and applies it on each
 * ACTION_MOVE until ACTION_UP or ACTION_CANCEL. Delete, first-touch edit and bring-to-front
 * requests go out through the OperationListener, which decides what happens next.
 */
package com.RBTWNRE.photoeditor_stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the video: a bitmap the user drags and resizes. The view covers the whole
 * frame it is added to; touches outside the bitmap and its handles are left to the views below.
 * In edit mode a border is drawn with a delete handle at the top left corner and a resize handle
 * at the bottom right one.
 */
public class RBTWNRE_StickerViews extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(RBTWNRE_StickerViews stickerView);

        void onTop(RBTWNRE_StickerViews stickerView);
    }

    /**
     * The gesture in progress; it is set only on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL, and a move while it is NONE changes nothing.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;

    private Bitmap bitmap;
    private OperationListener operationListener;
    private boolean isInEdit;
    /**
     * A centerX below zero means the bitmap is not yet placed, and centerY and scale only mean
     * something once it is. lastX and lastY keep the previous touch point, from which each move
     * takes its delta.
     */
    private float centerX = -1, centerY, scale = 1, lastX, lastY;
    private int mode = NONE;
    private final float handleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RBTWNRE_StickerViews(Context context) {
        super(context);
        // Handles are 12dp in radius: 24 px on a density-2 screen.
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Marks the new bitmap as unplaced, so the next draw or touch centres and sizes it again.
        centerX = -1;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    /** The bitmap's place in this view; it starts centred, at most half the view's width. */
    private RectF bitmapRect() {
        // Placement waits until the view has a width; before layout the rectangle is built around
        // the unset centre. Example: a 1080-wide view and an 800-wide bitmap give centerX 540 and
        // scale min(1, 540 / 800) = 0.675, while a 400-wide bitmap keeps scale 1. The bitmap must
        // be non-null here, which onDraw and onTouchEvent check first.
        if (centerX < 0 && getWidth() > 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
            scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        }
        float halfWidth = bitmap.getWidth() * scale / 2, halfHeight = bitmap.getHeight() * scale / 2;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // The hit area is 1.5 times the drawn radius: with a 24 px radius, a touch up to 36 px
        // from the handle's centre counts.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        RectF rect = bitmapRect();
        canvas.drawBitmap(bitmap, null, rect, null);
        if (isInEdit) {
            canvas.drawRect(rect, borderPaint);
            canvas.drawCircle(rect.left, rect.top, handleRadius, deletePaint);
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, resizePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        RectF rect = bitmapRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so a touch near the top left corner deletes
                // even though it also lies inside the bitmap. No mode is set, so the rest of that
                // gesture moves nothing.
                if (isInEdit && onHandle(x, y, rect.left, rect.top)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                // The handles only react in edit mode; otherwise the resize corner is just part of
                // the bitmap and starts a drag.
                if (isInEdit && onHandle(x, y, rect.right, rect.bottom)) {
                    mode = RESIZE;
                } else if (rect.contains(x, y)) {
                    mode = DRAG;
                    // A first touch on a sticker that is not in edit mode reports it for editing
                    // and for bringing to the front, and the drag still starts in the same
                    // gesture.
                    if (!isInEdit && operationListener != null) {
                        operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                } else {
                    // Returning false on ACTION_DOWN means this view gets no more events of the
                    // gesture, so the views below can take it.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == RESIZE) {
                    // The scale follows the ratio of the finger's distance from the centre after
                    // and before the move: going from 100 px to 150 px multiplies it by 1.5.
                    // before must be above zero to divide by, and moves that end within
                    // handleRadius of the centre are skipped, so a finger crossing the centre does
                    // not collapse the scale toward zero.
                    double before = Math.hypot(lastX - centerX, lastY - centerY);
                    double after = Math.hypot(x - centerX, y - centerY);
                    if (before > 0 && after > handleRadius) {
                        scale *= (float) (after / before);
                    }
                }
                // The last point is updated even when no mode is active.
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The reply to ACTION_UP and ACTION_CANCEL says whether this view had taken the
                // gesture.
                boolean wasTouched = mode != NONE;
                mode = NONE;
                return wasTouched;
            default:
                return mode != NONE;
        }
    }
}

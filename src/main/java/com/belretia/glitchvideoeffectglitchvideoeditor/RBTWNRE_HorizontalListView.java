/*
 * A Gallery subclass with only the attribute-set constructor, so it can be inflated from a layout
 * but not built directly in code.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal row of GIF effects on the glitch screen.
 */
public class RBTWNRE_HorizontalListView extends Gallery {
    public RBTWNRE_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Builds a six-column GridView whose adapter serves the fixed COLORS array. getItem returns a
 * colour as a boxed Integer, and getView paints a plain view with it. Twelve colours fill two full
 * rows.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * The text colour grid of the add-text screen: each item is a colour Integer, shown as a cell of
 * that colour.
 */
public class RBTWNRE_ColorPicker {
    /**
     * Each entry is a full ARGB int, and the hex ones carry an FF alpha byte, so every cell is
     * opaque.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800, 0xFF9C27B0, 0xFF795548};

    public static GridView getColorPicker(final Context context) {
        // Cells are 40dp high, which is 80 px at density 2; their width comes from the column.
        final int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(6);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                return COLORS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is repainted rather than replaced, so only its colour changes.
                View cell = convertView != null ? convertView : new View(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                cell.setBackgroundColor(COLORS[position]);
                return cell;
            }
        });
        return gridView;
    }
}

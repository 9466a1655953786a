/*
 * Feeds a RecyclerView with one centred white "Abc" TextView per font file name.
 * onCreateViewHolder builds the bare text view in code. onBindViewHolder gives it the typeface
 * loaded from assets/font_style and a click listener that passes the tapped position back to the
 * hosting activity.
 */
package com.belretia.glitchvideoeffectglitchvideoeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The add-text screen's font grid: a sample word for each font of assets/font_style, shown in
 * that font. A tap sets the font through RBTWNRE_AddText.StyleFont.
 */
public class RBTWNRE_FontStyleAdapter extends RecyclerView.Adapter<RBTWNRE_FontStyleAdapter.ViewHolder> {
    /**
     * Must be an RBTWNRE_AddText, since the cast in the click listener throws ClassCastException
     * for any other context.
     */
    Context context;
    /**
     * File names relative to assets/font_style; a null array gives an empty list.
     */
    String[] fonts;

    public RBTWNRE_FontStyleAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (56 * context.getResources().getDisplayMetrics().density)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setText("Abc");
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The typeface is created from the asset on every bind, including rebinds of recycled
        // rows.
        holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_style/" + fonts[position]));
        // The position is read at tap time with getAdapterPosition, so a row that has moved since
        // it was bound still reports its current index.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RBTWNRE_AddText) context).StyleFont(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.length;
    }
}

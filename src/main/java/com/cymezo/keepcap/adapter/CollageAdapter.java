/*
 * Adapts a list of bitmaps for a ListView, one ImageView row per bitmap, in list order.
 */
package com.cymezo.keepcap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The collage pieces in their current order, one row each, for the drag-sort list.
 */
public class CollageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so reordering this list and notifying the adapter reorders the rows;
     * every element must be a Bitmap or getView fails on the cast.
     */
    private List bitmaps;

    public CollageAdapter(Context context, List bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() { return bitmaps.size(); }

    @Override
    public Object getItem(int position) { return bitmaps.get(position); }

    /**
     * Ids are positions, so they change when rows move.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row when the list hands back an ImageView, else makes one; adjustViewBounds
        // keeps each row at its bitmap's aspect ratio.
        ImageView row = convertView instanceof ImageView ? (ImageView)convertView : new ImageView(context);
        row.setAdjustViewBounds(true);
        row.setImageBitmap((Bitmap)bitmaps.get(position));
        return row;
    }
}

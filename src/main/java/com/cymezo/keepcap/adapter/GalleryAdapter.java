/*
 * Adapts a list of PhotoItem for a GridView. getView inflates a fresh imgitem cell every time,
 * decodes the photo's file into the poster child with decodeThumb, and colours the cell's
 * background when the item is selected. decodeThumb is also used by ImageAdapter for album covers.
 */
package com.cymezo.keepcap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.entity.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album in the picker's grid. Each cell is an imgitem whose first child shows
 * the thumbnail; a selected photo gets a green frame. The adapter keeps its own copy of the list,
 * so clear() empties the grid without touching the screen's photo list.
 */
public class GalleryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private GridView gridView;
    private List items;

    public GalleryAdapter(Context context, List photos, GridView gridView) {
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        // Because of the copy, later changes to the list passed in don't reach the grid until a
        // new adapter is made.
        this.items = new ArrayList(photos);
    }

    // Decodes at 1/8 of each side, as the picker's decode options say.
    static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 8 divides width and height by 8, so a 4000x3000 photo decodes to 500x375,
        // 1/64 of the pixels.
        options.inSampleSize = 8;
        // decodeFile returns null when the file can't be decoded, and the poster then shows
        // nothing.
        return BitmapFactory.decodeFile(path, options);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoItem item = (PhotoItem)items.get(position);
        // Inflated with the grid as parent for its layout params but not attached; convertView is
        // not reused, so every call decodes the file again.
        View cell = inflater.inflate(R.layout.imgitem, gridView, false);
        ImageView poster = (ImageView)cell.findViewById(R.id.poster);
        poster.setImageBitmap(decodeThumb(item.getPath()));
        // Unselected cells keep the layout's own background, since each cell is freshly inflated.
        if (item.isSelected()) {
            cell.setBackgroundResource(R.color.lightgreen);
        }
        return cell;
    }
}

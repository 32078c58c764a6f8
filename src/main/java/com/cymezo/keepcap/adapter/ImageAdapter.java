/*
 * Adapts a list of AlbumItem for a grid, building each cell in code: a vertical LinearLayout
 * holding an inflated imgitem with the cover decoded by GalleryAdapter.decodeThumb, and a TextView
 * with the album name below it.
 */
package com.cymezo.keepcap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.entity.AlbumItem;

import java.util.List;

/**
 * The album list in the picker's grid: each cell shows the album's cover photo and its name.
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; GalleryRefreshTask passes the screen's own albums list here.
     */
    private List albums;

    public ImageAdapter(Context context, List albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() { return albums.size(); }

    @Override
    public Object getItem(int position) { return albums.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItem album = (AlbumItem)albums.get(position);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        // Inflated against the new cell so its layout params suit a LinearLayout, then added by
        // hand; no view is recycled, so each call decodes the cover again.
        View cover = LayoutInflater.from(context).inflate(R.layout.imgitem, cell, false);
        ((ImageView)cover.findViewById(R.id.poster)).setImageBitmap(GalleryAdapter.decodeThumb(album.getCoverPath()));
        cell.addView(cover);
        TextView name = new TextView(context);
        name.setText(album.getName());
        cell.addView(name);
        return cell;
    }
}

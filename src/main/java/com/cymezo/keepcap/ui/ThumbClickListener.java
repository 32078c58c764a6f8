/*
 * Keeps the album name and position a photo had when it was selected. On a tap it looks the
 * PhotoItem up again in the activity's lists, instead of holding a reference to it.
 */
package com.cymezo.keepcap.ui;

import android.view.View;

import com.cymezo.keepcap.entity.PhotoItem;

import java.util.List;

/**
 * A tap on a selected thumbnail takes that photo out of the collage selection: the thumbnail
 * goes, and the photo's path and flag are cleared in the album it was picked from.
 */
class ThumbClickListener implements View.OnClickListener {
    private GalleryChooseActivity activity;
    private View selectedView;
    private String album;
    private int position;

    ThumbClickListener(GalleryChooseActivity activity, View selectedView, String album, int position) {
        this.activity = activity;
        this.selectedView = selectedView;
        this.album = album;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The current album's items live in the grid's list; any other album is read from
        // albumCache by its name, so position must still index the same list as at selection time.
        List photos = album.equals(activity.currentAlbum) ? activity.photos : (List)activity.albumCache.get(album);
        PhotoItem item = (PhotoItem)photos.get(position);
        activity.getSelectedContainer().removeView(selectedView);
        activity.selectedPaths.remove(item.getPath());
        activity.selectedItems.remove(item);
        item.setSelected(false);
        // Refreshes the grid so that the cleared flag shows if that album is on screen.
        activity.gridAdapter.notifyDataSetChanged();
    }
}

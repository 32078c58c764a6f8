/*
 * Pairs a file path, fixed at construction, with a selected flag that starts false; GalleryAdapter
 * frames the cell when it is set.
 */
package com.cymezo.keepcap.entity;

/**
 * One photo of an album in the gallery picker: its file path and whether it is in the current
 * collage selection.
 */
public class PhotoItem {
    private String path;
    private boolean selected = false;

    public PhotoItem(String path) { this.path = path; }

    public String getPath() { return path; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}

/*
 * Holds an album's name and its cover photo's file path, both fixed at construction; ImageAdapter
 * reads them to build a grid cell.
 */
package com.cymezo.keepcap.entity;

/**
 * One album of the gallery picker: a media-store bucket, shown with the first photo in it.
 */
public class AlbumItem {
    private String name;
    private String coverPath;

    public AlbumItem(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getName() { return name; }

    public String getCoverPath() { return coverPath; }
}

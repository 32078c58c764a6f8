/*
 * Holds seven integer layout values for a portrait and a flag that records whether the most recent
 * setter call changed its field. Each setter passes the new and current values to updateChanged
 * before storing, so the flag reflects only the last setter called, and resetChanged clears it.
 * applyPreset overwrites all seven values from a size code and leaves the flag alone. Instances
 * pass between components as a Parcelable, written and read field by field in one fixed order.
 */
package com.cymezo.keepcap.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is an entity class, which holds the layout settings for the portrait photo:
 * topMargin, bottomMargin, leftMargin, xOffset, yOffset, lineSpacing, strokeWidth
 * and whether the last change altered a value.
 */
public class Portrait implements Parcelable{
    private int topMargin = 8;
    private int bottomMargin = 10;
    private int leftMargin = -8;
    private int yOffset = 0;
    private int xOffset = 0;
    private int lineSpacing = 8;
    private int strokeWidth = 7;
    private boolean changed = false;

    public Portrait() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: top, bottom, left, xOffset, lineSpacing,
     * yOffset, strokeWidth, changed. This differs from the field declaration order, so adding or
     * moving a field means changing both methods the same way.
     */
    public Portrait(Parcel in) {
        this.topMargin = in.readInt();
        this.bottomMargin = in.readInt();
        this.leftMargin = in.readInt();
        this.xOffset = in.readInt();
        this.lineSpacing = in.readInt();
        this.yOffset = in.readInt();
        this.strokeWidth = in.readInt();
        // The flag travels as an int where 1 means true; any other value reads back as false.
        this.changed = (in.readInt() == 1);
    }

    /**
     * Prefixes zero and positive values with a plus sign: -3 gives "-3", 0 gives "+0" and 5 gives
     * "+5".
     */
    public static String formatSigned(int value) {
        if (value < 0) {
            return (String.valueOf(value));
        }
        return ("+" + value);
    }

    public int describeContents() {
        return 0;
    }

    public int getYOffset() { return this.yOffset; }

    public void setTopMargin(int topMargin) {
        updateChanged(topMargin, getTopMargin());
        this.topMargin = topMargin;
    }

    /**
     * Overwrites rather than accumulates. From the defaults, setTopMargin(10) sets changed to
     * true, but a following setBottomMargin(10) on a bottom margin that is already 10 sets it back
     * to false.
     */
    public void updateChanged(int newValue, int oldValue) {
        if (newValue == oldValue)
            this.changed = false;
        else
            this.changed = true;
    }

    public int getTopMargin() { return this.topMargin; }

    public void setBottomMargin(int bottomMargin) {
        updateChanged(bottomMargin, getBottomMargin());
        this.bottomMargin = bottomMargin;
    }

    public int getBottomMargin() { return this.bottomMargin; }

    public void setLeftMargin(int leftMargin) {
        updateChanged(leftMargin, getLeftMargin());
        this.leftMargin = leftMargin;
    }

    public int getLeftMargin() { return this.leftMargin; }

    public void setXOffset(int xOffset) {
        updateChanged(xOffset, getXOffset());
        this.xOffset = xOffset;
    }

    public int getXOffset() { return this.xOffset; }

    public void setLineSpacing(int lineSpacing) {
        updateChanged(lineSpacing, getLineSpacing());
        this.lineSpacing = lineSpacing;
    }

    public int getLineSpacing() { return this.lineSpacing; }

    public void setStrokeWidth(int strokeWidth) {
        updateChanged(strokeWidth, getStrokeWidth());
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() { return this.strokeWidth; }

    public void setYOffset(int yOffset) {
        updateChanged(yOffset, getYOffset());
        this.yOffset = yOffset;
    }

    public boolean getChanged() { return this.changed; }

    public void resetChanged() { this.changed = false; }

    /**
     * Codes 2 and 4 set identical values and code 3 sets smaller margins. Code 1 and any other
     * code, including 0 or negatives, set top 12, bottom 14 and xOffset -3. The changed flag is
     * not touched, so a preset does not count as an edit.
     */
    public void applyPreset(int faceSize) {
        switch (faceSize) {
        case 1:
            this.topMargin = 12;
            this.bottomMargin = 14;
            this.leftMargin = -6;
            this.xOffset = -3;
            this.lineSpacing = 8;
            this.yOffset = 0;
            this.strokeWidth = 7;
            break;
        case 2:
            this.topMargin = 8;
            this.bottomMargin = 10;
            this.leftMargin = -6;
            this.xOffset = 0;
            this.lineSpacing = 8;
            this.yOffset = 0;
            this.strokeWidth = 7;
            break;
        case 3:
            this.topMargin = 6;
            this.bottomMargin = 8;
            this.leftMargin = -6;
            this.xOffset = 0;
            this.lineSpacing = 8;
            this.yOffset = 0;
            this.strokeWidth = 7;
            break;
        case 4:
            this.topMargin = 8;
            this.bottomMargin = 10;
            this.leftMargin = -6;
            this.xOffset = 0;
            this.lineSpacing = 8;
            this.yOffset = 0;
            this.strokeWidth = 7;
            break;
        default:
            this.topMargin = 12;
            this.bottomMargin = 14;
            this.leftMargin = -6;
            this.xOffset = -3;
            this.lineSpacing = 8;
            this.yOffset = 0;
            this.strokeWidth = 7;
        }
    }

    /**
     * Mirror of the Parcel constructor; this order is the serialized format.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.topMargin);
        parcel.writeInt(this.bottomMargin);
        parcel.writeInt(this.leftMargin);
        parcel.writeInt(this.xOffset);
        parcel.writeInt(this.lineSpacing);
        parcel.writeInt(this.yOffset);
        parcel.writeInt(this.strokeWidth);
        parcel.writeInt(this.changed ? 1 : 0);
    }

    public static final Creator CREATOR = new PortraitCreator();
}

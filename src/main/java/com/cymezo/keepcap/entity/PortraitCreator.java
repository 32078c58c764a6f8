/*
 * Delegates to Portrait's parcel constructor, which must read the fields in the order Portrait
 * writes them.
 */
package com.cymezo.keepcap.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Portrait from a parcel for Portrait.CREATOR.
 */
public class PortraitCreator implements Parcelable.Creator<Portrait> {

    public Portrait createFromParcel(Parcel in) {
        return new Portrait(in);
    }

    public Portrait[] newArray(int size) {
        return new Portrait[size];
    }
}

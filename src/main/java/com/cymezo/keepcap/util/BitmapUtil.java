/*
 * Static bitmap helpers. They read and apply EXIF orientation, convert NV21 preview frames to
 * ARGB, turn by a renderer's angle, and scale by the longer side. Transforms build a new bitmap
 * through Bitmap.createBitmap and leave the input alone. rotateExif and rotate hand back the input
 * itself when nothing needs doing, so callers must compare identity before recycling the input.
 */
package com.cymezo.keepcap.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap conversions for the cameras and the photo loader.
 */
public class BitmapUtil {

    /**
     * The EXIF orientation tag of the picture in the stream, ExifInterface.ORIENTATION_UNDEFINED
     * (0) when it has none.
     */
    public static int getOrientation(InputStream is) throws IOException {
        // ExifInterface parses the stream's EXIF data; a missing tag yields the default given
        // here.
        return new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
    }

    /**
     * Turns and mirrors the bitmap as its EXIF orientation tag says, so that it shows upright.
     */
    public static Bitmap rotateExif(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        // Each case sets the matrix that undoes the tag's transform. The transpose and transverse
        // tags combine a quarter turn with a horizontal mirror applied after it.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and unknown values need no change.
            default:
                return bitmap;
        }
        // The filtered createBitmap applies the matrix to the whole bitmap and swaps width and
        // height for quarter turns.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Converts an NV21 camera frame (a full-size Y plane, then interleaved V and U at half size)
     * to an ARGB bitmap.
     */
    public static Bitmap bitmapFromYUV(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The chroma plane starts after width*height luma bytes, with one chroma row for every
            // two image rows; for example, at width 4 and height 2, both rows read bytes 8 to 11.
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                // x & ~1 rounds x down to even, so pixels 2 and 3 share the pair at offsets 2 and
                // 3 of the chroma row, with V before U.
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                // BT.601 limited-range coefficients: luma loses its 16 offset and chroma is
                // centred on 128. For example, Y 235 with U and V at 128 gives 254 for r, g and b.
                int r = (int) (1.164f * luma + 1.596f * v);
                int g = (int) (1.164f * luma - 0.813f * v - 0.391f * u);
                int b = (int) (1.164f * luma + 2.018f * u);
                // Strong chroma can push a channel past either end, so each one is clamped to 0 to
                // 255.
                argb[y * width + x] = Color.rgb(clamp(r), clamp(g), clamp(b));
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Turns the bitmap counter-clockwise by the given degrees, in the sense of the preview
     * renderer's rotation that the camera fragment hands on.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Multiples of 360, including 0 and negative ones, need no turn.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Negated because Matrix.setRotate turns clockwise on screen; for example, 90 turns the
        // bitmap 90 degrees counter-clockwise.
        matrix.setRotate(-degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, so that its longer side is the given length.
     */
    public static Bitmap fitLongSide(Bitmap bitmap, int length) {
        // For example, a 4000 by 3000 bitmap with length 1000 scales by 0.25 to 1000 by 750;
        // smaller bitmaps are enlarged the same way.
        float scale = (float) length / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}

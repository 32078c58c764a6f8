/*
 * Bitmap helpers for the older screens. Scaling draws through a filtered Canvas, EXIF rotation
 * goes through a Matrix, and cropping uses createBitmap's sub-rectangle form. Scaling and cropping
 * take the preview frame's size from the caller, and rotation reads the orientation from the file
 * path.
 */
package com.cymezo.keepcap.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.view.View;

import java.io.IOException;

/**
 * Bitmap helpers of the older screens: scaling, cropping, EXIF rotation, view capture and
 * overlays. Every method returns a new bitmap unless it says otherwise and leaves its input as is.
 */
public class ImageUtils {

    /**
     * Scales to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // Height follows the aspect ratio and is at least 1; for example, a 3000 by 4000 bitmap at
        // width 600 becomes 600 by 800.
        int height = Math.max(1, Math.round((float)bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole bitmap stretched into the target rect, and the filter
        // flag smooths the result.
        new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * Scales down to the given width; a bitmap no wider is returned itself.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int width) {
        // The caller gets either a new bitmap or the input itself, so it must check identity
        // before recycling.
        if (bitmap.getWidth() <= width) {
            return bitmap;
        }
        return scaleBitmap(bitmap, width);
    }

    /**
     * Cuts the part of a photo that the preview frame (width x height) shows. The photo covers the
     * preview container and the frame is centred on the screen, so the frame's top lies ratio / 2
     * of the photo's height down; the cut has the frame's aspect and is centred across.
     */
    public static Bitmap cropToFit(Bitmap bitmap, int width, int height, float ratio) {
        int cropWidth = bitmap.getWidth();
        // The first try keeps the full width at the frame's aspect; for example, a 1080 by 1920
        // photo with a 1080 by 1440 frame gives a 1080 by 1440 cut.
        int cropHeight = Math.round((float)cropWidth * height / width);
        // When the cut would be taller than the photo, it is fitted by height and narrowed to keep
        // the aspect.
        if (cropHeight > bitmap.getHeight()) {
            cropHeight = bitmap.getHeight();
            cropWidth = Math.round((float)cropHeight * width / height);
        }
        int left = (bitmap.getWidth() - cropWidth) / 2;
        // The top lies ratio / 2 of the height down and is clamped inside the photo; for example,
        // ratio 0.25 on 1920 gives 240, against a maximum of 1920 - 1440 = 480.
        int top = Math.min(bitmap.getHeight() - cropHeight, Math.max(0, Math.round(bitmap.getHeight() * ratio / 2)));
        return Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
    }

    /**
     * The clockwise rotation, in degrees, that the file's EXIF orientation asks for (0 when it
     * has none or cannot be read).
     */
    public static int getRotation(String path) {
        try {
            // A missing tag counts as normal, and mirrored orientations also fall through to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as unrotated instead of failing the caller's load.
            return 0;
        }
    }

    /**
     * Turns a bitmap decoded from the file upright by the file's EXIF rotation; with none, the
     * bitmap itself is returned.
     */
    public static Bitmap rotate(Bitmap bitmap, String path) {
        int rotation = getRotation(path);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // postRotate turns clockwise, matching the degrees that getRotation returns.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A photo imported from a file, turned upright as rotate does.
     */
    public static Bitmap correctOrientation(Bitmap bitmap, String path) {
        // Gives the same result as rotate under another name.
        return rotate(bitmap, path);
    }

    /**
     * What the view shows, at its size.
     */
    public static Bitmap captureView(View view) {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A copy of the bitmap with the overlay drawn on it, its top left corner at (left, top).
     */
    public static Bitmap drawOverlay(Bitmap bitmap, Bitmap overlay, int left, int top) {
        // Copying first leaves the input unchanged and gives the Canvas a mutable bitmap; the
        // overlay is drawn unscaled.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(overlay, left, top, null);
        return result;
    }
}

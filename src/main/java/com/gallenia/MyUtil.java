/*
 * Turns an Android bitmap into packed RGB bytes for code that takes three bytes per pixel.
 */
package com.gallenia;

import android.graphics.Bitmap;

public class MyUtil {

	/**
	 * Packs the bitmap's pixels row by row as R, G, B bytes, three bytes a pixel (24 bits), the
	 * layout FaceDetection reads.
	 */
	public static byte[] getRGBByBitmap(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgb = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			// The byte cast keeps only the low 8 bits of each shift, so alpha is dropped;
			// 0xFF336699 gives 0x33, 0x66 and 0x99.
			rgb[i * 3] = (byte) (pixels[i] >> 16);
			rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
			rgb[i * 3 + 2] = (byte) pixels[i];
		}
		return rgb;
	}
}

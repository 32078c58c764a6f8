/*
 * Keeps one static working bitmap shared by every caller. prepare has the engine analyse a photo
 * and copies it; every render call then draws into that copy with the current Portrait values. A
 * new prepare replaces the bitmap that earlier renders returned.
 */
package com.cymezo.keepcap.util;

import android.graphics.Bitmap;

import com.cymezo.keepcap.entity.Portrait;
import com.gallenia.YuMeiRenMain;

/**
 * Renders the ID photo: the engine analyses the photo once (prepare), then each render redraws it
 * from the engine's copy with the Portrait values as the engine's parameters, into one bitmap.
 */
public class ImageRenderer {

	private static Bitmap target;

	/**
	 * Lets the engine find the faces of the photo and keep it; returns the number of faces.
	 */
	public static int prepare(YuMeiRenMain engine, Bitmap photo) {
		engine.preProcess(photo);
		// The copy is mutable ARGB_8888, so the engine draws into it and the caller's photo stays
		// untouched.
		target = photo.copy(Bitmap.Config.ARGB_8888, true);
		return engine.mFaceCount;
	}

	/**
	 * Top, bottom, left, x, line spacing, y and stroke, in tenths, in the order of the engine's
	 * parameters; the result is the same bitmap each time until the next prepare.
	 */
	public static Bitmap render(YuMeiRenMain engine, Portrait portrait) {
		// Portrait values are stored in tenths, so 25 is passed as 2.5; the last two engine
		// arguments are always 0.
		engine.Cosmetology(target, portrait.getTopMargin() / 10.0,
				portrait.getBottomMargin() / 10.0, portrait.getLeftMargin() / 10.0,
				portrait.getXOffset() / 10.0, portrait.getLineSpacing() / 10.0,
				portrait.getYOffset() / 10.0, portrait.getStrokeWidth() / 10.0, 0, 0);
		return target;
	}
}

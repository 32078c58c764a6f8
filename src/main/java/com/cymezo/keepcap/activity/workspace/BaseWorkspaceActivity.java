/*
 * Base for the editing screens. It runs a startup chain and lays out the shared image, magnifier
 * and button views. onCreate starts the chain: image preprocessing on a background thread unless
 * already done, then hair preprocessing if the subclass asks for it, then the onPrologueDone hook.
 * Each step ends by posting to mHandler, which closes any wait dialog and calls the next hook on
 * the main thread. setupLayout has to run before any touch reaches the image, because the
 * magnifier views and paint are set there. The magnifier draws the workspace bitmap unscaled
 * around the touch point, with a ring for the brush, and slides away from the touched side.
 */
package com.cymezo.keepcap.activity.workspace;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.DoneActivity;
import com.cymezo.keepcap.listener.WorkspaceOnMoveListener;
import com.cymezo.keepcap.ui.BaseActivity;

public abstract class BaseWorkspaceActivity extends BaseActivity {
	private static final String TAG = "BaseWorkspaceActivity";
	
	public static final int PREPROCESS_DONE = 0;
	public static final int HAIR_PREPROCESS_DONE = 1;
	public static final int PROLOGUE_DONE = 2;
	
	private static final int MAGNIFIER_ANIMATION_MS = 200;

	/**
	 * Created with the activity on the main thread, so the background steps' messages are handled
	 * there.
	 */
	protected Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A step that ends after the screen is gone has nothing left to show.
			if (mDestroyed) {
				return true;
			}
			// The dialog is closed before the next hook runs, because that hook may open a new one
			// in the same field.
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			
			switch (msg.what) {
			case PREPROCESS_DONE:
				Log.v(TAG, "PREPROCESS_DONE");
				onPreprocessDone();
				break;
			case HAIR_PREPROCESS_DONE:
				Log.v(TAG, "HAIR_PREPROCESS_DONE");
				onHairPreprocessDone();
				break;
			case PROLOGUE_DONE:
				Log.v(TAG, "PROLOGUE_DONE");
				onPrologueDone();
				break;
			default:
				// Returning false lets the Handler fall back to its own handleMessage for unknown
				// codes.
				return false;
			}
			return true;
		}
	});
	
	private ImageView mImageView;
	private ImageView mMagnifier;
	private int mMagnifierMaxTranslationX;
	private Bitmap mMagnifierBitmap;
	private Canvas mMagnifierCanvas;
	private Paint mPaint;
	private int mBrushRadius;
	private RectF mBrushRadiusRect;
	
	private WorkspaceOnMoveListener mMoveListener;

	private ProgressDialog mWaitDialog;
	
	/** Set in onDestroy; the background steps may still post after it. */
	protected boolean mDestroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBrushRadiusRect = new RectF();
		
		// Messages posted here are queued on the main looper, so onPreprocessDone runs only after
		// the whole onCreate, including a subclass's code after super.onCreate, has returned.
		onCreateDone();
	}
	
	@Override
	protected void onDestroy() {
		// Set first, so any step message that arrives later is dropped.
		mDestroyed = true;
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		super.onDestroy();
	}
	
	protected void onCreateDone() {
		// Preprocess the image in the background unless it is already done.
		if (Workshop.getInstance().isImagePreprocessed()) {
			// Even when no work is needed, the result is posted rather than called directly, so
			// both cases follow the same ordering.
			mHandler.sendEmptyMessage(PREPROCESS_DONE);
		} else {
			mWaitDialog = ProgressDialog.show(this, "",
					getString(R.string.task_preprocessing_wait));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Workshop.getInstance().preprocess(getResources());
					mHandler.sendEmptyMessage(PREPROCESS_DONE);
				}
			}).start();
		}
	}
	
	protected void onPreprocessDone() {
		// Hair preprocessing runs only when it has not been done and the subclass needs it;
		// otherwise the chain moves straight on.
		if (!Workshop.getInstance().isHairPreprocessed() && needHairPreprocessed()) {
			mWaitDialog = ProgressDialog.show(this, "",
					getString(R.string.task_segmentation_wait));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Workshop.getInstance().preprocessHair();
					mHandler.sendEmptyMessage(HAIR_PREPROCESS_DONE);
				}
			}).start();
		} else {
			mHandler.sendEmptyMessage(HAIR_PREPROCESS_DONE);
		}
	}
	
	protected void onHairPreprocessDone() {
		// Pass-through by default; subclasses may override it to insert a step before the
		// prologue.
		mHandler.sendEmptyMessage(PROLOGUE_DONE);
	}
	
	protected void onPrologueDone() {};
	
	protected abstract boolean needHairPreprocessed();
	
	/**
	 * Resize |ImageView| to the largest size that fits maxWidth x maxHeight
	 * while keeping the aspect ratio of the |Bitmap| it hosts.
	 */
	private void shrinkToFitImage(ImageView imageView, int maxWidth, int maxHeight) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			Log.w(TAG, "shrinkToFitImage: null drawable");
			return;
		}
		
		// setImageBitmap wraps the bitmap in a BitmapDrawable, which is the only kind this cast
		// accepts.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			Log.w(TAG, "shrinkToFitImage: null bitmap");
			return;
		}
		
		final int srcWidth = bitmap.getWidth();
		final int srcHeight = bitmap.getHeight();
		
		// If the image is smaller than or equal to maxWidth and maxHeight, expand.
		final float wRatio = (float) maxWidth / srcWidth;
		final float hRatio = (float) maxHeight / srcHeight;
		// The smaller ratio makes the image fit both ways. A 1000x500 bitmap in an 800x800 area
		// gives 0.8 and 1.6, so 0.8 and 800x400; a 400x200 bitmap gives 2.0 and 4.0, so it is
		// enlarged to 800x400.
		final float ratio = (wRatio <= hRatio ? wRatio : hRatio);
		
		RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.width = (int) (srcWidth * ratio);
		layoutParams.height = (int) (srcHeight * ratio);
		imageView.setLayoutParams(layoutParams);
		
		Log.d(TAG, "ImageView shrink to " +
				layoutParams.width + "x" + layoutParams.height);
	}
	
	private void initializeMagnifier() {
		// The bitmap and canvas are built once, on the first touch, from the magnifier's measured
		// size, and reused afterwards.
		if (mMagnifierBitmap == null) {
			mMagnifierBitmap = Bitmap.createBitmap(
					mMagnifier.getMeasuredWidth(), mMagnifier.getMeasuredHeight(),
					Bitmap.Config.RGB_565);
			mMagnifier.setImageBitmap(mMagnifierBitmap);
		}
		
		if (mMagnifierCanvas == null) {
			mMagnifierCanvas = new Canvas(mMagnifierBitmap);
		}
		
		// Every touch-down puts the magnifier back on the negative side and resets the tag that
		// moveMagnifier reads.
		mMagnifier.setTranslationX(-mMagnifierMaxTranslationX);
		mMagnifier.setTag(false);
		
		// The ring is 6 px wider than the brush radius and centred in the magnifier. With radius
		// 20 in a 200x200 view it spans 74 to 126. While the radius is 0, the rect keeps its
		// earlier value, which starts at all zeros.
		if (mBrushRadius != 0) {
			int selectionSize = mBrushRadius + 6;
			int centerX = mMagnifier.getWidth() / 2;
			int centerY = mMagnifier.getHeight() /	2;
			mBrushRadiusRect.set(
					centerX - selectionSize, centerY - selectionSize,
					centerX + selectionSize, centerY + selectionSize);
		}
	}
	
	private void updateMagnifier(float x, float y) {
		moveMagnifier(x, y);
		
		Bitmap bitmap = Workshop.getInstance().getWorkspaceBitmap();
		
		// View dimensions.
		int width = mMagnifier.getWidth();
		int height = mMagnifier.getHeight();
		
		// Position in bitmap coordinates.
		float bmpX = x * bitmap.getWidth();
		float bmpY = y * bitmap.getHeight();
		
		if (mMoveListener != null) {
			mMoveListener.onMove(bmpX, bmpY);
		}
		
		// Top-left of the bitmap section to draw.
		float left = bmpX - width / 2;
		float top = bmpY - height / 2;
		
		// The canvas is cleared so no part of the previous section stays where the new one does
		// not cover.
		mMagnifierCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mMagnifierCanvas.drawBitmap(Workshop.getInstance().getWorkspaceBitmap(),
				-left, -top, null);
		
		// Mask selection brush.
		mMagnifierCanvas.drawOval(mBrushRadiusRect, mPaint);
		
		mMagnifier.invalidate();
	}
	
	private void moveMagnifier(float x, float y) {
		// The magnifier moves only for touches in the top half; in the bottom half it stays where
		// it is.
		if (!(y < 0.5f)) {
			return;
		}
		
		// The tag records whether it sits at +max. Touching (0.3, 0.2) with the tag false slides
		// it to +max and sets the tag true; a later touch at x 0.7 sends it back. At exactly x 0.5
		// nothing moves.
		Boolean moveToLeft = (Boolean) mMagnifier.getTag();
		if (moveToLeft == null) {
			moveToLeft = false;
			mMagnifier.setTag(moveToLeft);
		}
		
		if (x < 0.5f && !moveToLeft) {
			mMagnifier.animate().translationX(mMagnifierMaxTranslationX)
					.setDuration(MAGNIFIER_ANIMATION_MS);
			mMagnifier.setTag(!moveToLeft);
		} else if (x > 0.5f && moveToLeft) {
			mMagnifier.animate().translationX(-mMagnifierMaxTranslationX)
					.setDuration(MAGNIFIER_ANIMATION_MS);
			mMagnifier.setTag(!moveToLeft);
		}
	}
	
	public int getBrushRadius() {
		return mBrushRadius;
	}
	
	public void setBrushRadius(int radius) {
		mBrushRadius = radius;
	}
	
	/**
	 * Sets up the image view, the optional magnifier and the
	 * shoot/compare/save buttons.
	 */
	protected void setupLayout(
			final Class<?> shootActivityClass, final int source,
			boolean magnifier) {
		// Magnifier.
		mPaint = new Paint();
		mPaint.setStrokeWidth(6);
		mPaint.setColor(0xaaffffff);
		mPaint.setStyle(Paint.Style.STROKE);
		
		mMagnifier = (ImageView) findViewById(R.id.magnifier);
		mMagnifier.setVisibility(View.INVISIBLE);
		
		mImageView = (ImageView) findViewById(R.id.image);
		mImageView.setImageBitmap(Workshop.getInstance().getWorkspaceBitmap());
		if (magnifier) {
			mImageView.setOnTouchListener(mListenerForMagnifier);
		}
		
		final View view = findViewById(R.id.image_area);
		// Sizes are known only after layout. The listener removes itself after its first call, so
		// fitting happens once.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				int maxWidth = view.getWidth();
				int maxHeight = view.getHeight();
				
				shrinkToFitImage(mImageView, maxWidth, maxHeight);
				// With a 1080-px area, a 300-px magnifier and a top offset of 40, the slide
				// distance is 540 - 150 - 40 = 350 px to each side.
				mMagnifierMaxTranslationX = maxWidth / 2 - mMagnifier.getWidth() / 2 - mMagnifier.getTop();
				
				ViewTreeObserver obs = view.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		findViewById(R.id.shoot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseWorkspaceActivity.this, shootActivityClass);
				// CLEAR_TOP together with finish() drops this screen so the shoot screen is shown
				// in its place.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				finish();
			}
		});
		
		findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The original is shown only while the button is held; releasing it restores
					// the workspace bitmap.
					mImageView.setImageBitmap(Workshop.getInstance().getOriginalBitmap());
					break;
				case MotionEvent.ACTION_UP:
					mImageView.setImageBitmap(Workshop.getInstance().getWorkspaceBitmap());
					break;
				default:
					return false;
				}
				return true;
			};
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = Workshop.getInstance().saveWorkspaceBitmap(BaseWorkspaceActivity.this);
				// If no path comes back, the user stays on this screen.
				if (path != null) {
					Intent intent = new Intent(BaseWorkspaceActivity.this, DoneActivity.class);
					intent.putExtra(DoneActivity.KEY_SOURCE, source);
					intent.putExtra(DoneActivity.EXTRA_IMAGE_PATH, path);
					startActivity(intent);
				}
			}
		});
	};
	
	protected void setOnMoveListener(WorkspaceOnMoveListener listener) {
		this.mMoveListener = listener;
	};
	
	public void updateImageView() {
		// Rebuilds the workspace bitmap before redrawing; refreshImageView below only redraws.
		Workshop.getInstance().updateWorkspaceBitmap();
		mImageView.invalidate();
	};
	
	public void refreshImageView() {
		mImageView.invalidate();
	}
	
	/**
	 * Touch event listener to handle magnifier image.
	 */
	private View.OnTouchListener mListenerForMagnifier = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			
			int width = v.getWidth();
			int height = v.getHeight();
			
			// Handles touch outside |ImageView| area.
			x = Math.max(0.0f, Math.min(x, width));
			y = Math.max(0.0f, Math.min(y, height));
			
			x /= width;
			y /= height;
			
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initializeMagnifier();
				updateMagnifier(x, y);
				mMagnifier.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				mMagnifier.setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_MOVE:
				updateMagnifier(x, y);
				break;
			default:
				// Other actions are not consumed and leave the magnifier as it is.
				return false;
			}
			
			return true;
		}
	};
	
}

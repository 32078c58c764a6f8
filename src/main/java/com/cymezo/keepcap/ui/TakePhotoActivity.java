/*
 * Runs a portrait-photo screen that moves between three modes held in captureMode: idle shows the
 * live camera preview, mood shows a still from a capture or a gallery import, and beauty lets
 * horizontal drags on the photo change Portrait parameters, which are re-rendered through the face
 * engine. switchMode is the one place that resets the shared panels and buttons before showing
 * those of the new mode, and most handlers call it. The bitmap fields, selectedOption, the mode
 * flags and the preferences are shared by the click, touch, key and lifecycle callbacks. The
 * camera controller, worker runnables and dialogs get this activity or its handler so that they
 * can report back.
 */
package com.cymezo.keepcap.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.adapter.ViewFlowAdapter;
import com.cymezo.keepcap.app.MyApplication;
import com.cymezo.keepcap.camera.CameraController;
import com.cymezo.keepcap.util.AppLog;
import com.cymezo.keepcap.util.DialogUtils;
import com.cymezo.keepcap.util.EventConstants;
import com.cymezo.keepcap.util.ImageRenderer;
import com.cymezo.keepcap.util.ImageUtils;
import com.cymezo.keepcap.util.ScreenUtils;
import com.cymezo.keepcap.util.SessionHelper;
import com.cymezo.keepcap.util.SessionUtils;
import com.cymezo.keepcap.entity.PhotoSession;
import com.cymezo.keepcap.entity.Portrait;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.gallenia.YuMeiRenMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.taptwo.android.widget.ExtendViewFlow;

/**
 * Implements four listener roles itself, so one object receives accelerometer readings, button
 * clicks, photo touches and template-panel animation callbacks. The helper objects it creates
 * (handler, camera callback, worker runnables, gesture, flow and dialog listeners) are each given
 * this activity.
 */
public class TakePhotoActivity extends BaseActivity implements
		SensorEventListener, OnClickListener, OnTouchListener,
		AnimationListener {
	/* 各种模式控制 */
	int captureMode = 0;
	/**
	 * Values stored in captureMode. onTouch edits only in modeBeauty. onKeyDown and several
	 * onClick cases branch on the current mode.
	 */
	final int modeIdle = 0, modeMood = 1, modeBeauty = 2;// 设置空闲模式和磨皮模式

	// 各种模式控制
	private boolean processing = false;// true时显示未处理的原图
	/**
	 * onClick clears this on every click. onTouch edits parameters only while it is nonzero.
	 */
	private int selectedOption = 0;// 当前选中的调节项，0表示未选中
	/**
	 * Ids 1 to 7 map to Portrait fields in loadPortraitValue and applyPortraitSlider. Id 8 is the
	 * template picker, which has no slider and only changes the hint text.
	 */
	private final int option1Id = 1, option2Id = 2, option3Id = 3, option4Id = 4,
			option5Id = 5, option6Id = 6, option7Id = 7, option8Id = 8,
			option9Id = 9;
	/* 各种模式控制end */

	Portrait portrait = new Portrait();
	/**
	 * X of the ACTION_DOWN that began the current drag. Every MOVE measures its offset from this
	 * point, not from the previous MOVE.
	 */
	private float touchStartX = 0f;
	/**
	 * Pixels of drag per unit of parameter change. For example, a 95 px drag gives (int)(95 / 40)
	 * = 2 units.
	 */
	private float sliderSensitivity = 40.0f;
	/**
	 * currentPortraitValue is the selected parameter as read at touch-down, and each MOVE adds its
	 * offset to this snapshot. screenHeight feeds getPreviewScaleRatio.
	 */
	private int currentPortraitValue, screenHeight;

	/**
	 * Flash flag kept by the activity. Only toggleFlash changes it, and switchMode(modeIdle) picks
	 * the flash icon from it.
	 */
	private boolean flashOn = false;// 闪光灯开关
	private boolean sliderActive = false;

	/**
	 * Mirrors the mood panel's visibility and is passed to cameraController.setMoodEnabled. When
	 * true, a newly imported gallery photo is processed at once.
	 */
	boolean moodPanelVisible;// 心情面板可见性标志位
	/* 动画控制和效果 */
	private Animation fadeInAnim, fadeOutAnim, slideInAnim, slideOutAnim;

	/**
	 * captured is set by finishSession and cleared by switchMode(modeIdle); while set it blocks a
	 * second capture and the settings screen. fromGallery is forwarded to ShareImageActivity.
	 * initialized is true only between onCreate and the first onResume.
	 */
	private boolean captured, fromGallery, initialized;
	/**
	 * engineReleased starts true. onDestroy keeps calling faceEngine.Free for as long as it is
	 * false.
	 */
	boolean hasPortraitData, hasSavedShot, pendingSave,
			engineReleased = true;
	/**
	 * Copies of the preference flags kept for this session, so a dismissed tip stays hidden
	 * without reading the preferences again.
	 */
	private boolean moodClicked = false, beautyClicked = false;
	/**
	 * moodThreadStarted limits toggleMoodPanel to one ProcessTask per visit to mood mode, and
	 * switchMode(modeMood) clears it. templateShown lets toggleOriginalPreview show the template
	 * flow again; switchMode clears it.
	 */
	private boolean moodThreadStarted, templateShown;

	/**
	 * Self-timer delay in milliseconds. cycleTimerMode steps it 0, 2000, 4000, 6000 and back to 0
	 * when camera id 1 is active, and the flash button then serves as the timer button.
	 */
	private int timerMillis;

	/**
	 * The order matches positions 0 to 6 in updateTitleForPosition. The save click indexes this
	 * array with the template flow's current position.
	 */
	private int[] templateIds = { R.drawable.template_id_photo,
			R.drawable.template_visa_photo, R.drawable.template_graduate_photo,
			R.drawable.template_resume_photo, R.drawable.bg_outline_black,
			R.drawable.bg_outline_blue, R.drawable.bg_outline_white };

	/**
	 * previewBitmap is the unedited still shown in mood mode, and processedBitmap is the render
	 * output in beauty mode. Recycling code clears the photo view before recycling these, so the
	 * view never draws a recycled bitmap.
	 */
	Bitmap originalBitmap, previewBitmap, processedBitmap;
	private Bitmap overlayBitmap;
	/**
	 * Taken from the "pic" extra of the gallery result and forwarded by the footer share button.
	 */
	private String galleryImagePath; // 相册图片路径
	/**
	 * Written by saveCurrentPreview. onDestroy deletes the media-store row whose _data column
	 * equals this path.
	 */
	private String savedPhotoPath; // 保存照片路径

	/**
	 * File name, with no extension, that saveCurrentPreview writes into the save directory.
	 */
	private String previewFileName = "layout_bitmap"; // 预览文件名称加载bitmap
	/**
	 * Assigned in restoreTipState at the end of onCreate. switchMode and the tip-dismiss handlers
	 * read it, so they need onCreate to have finished.
	 */
	SharedPreferences prefs;
	String shareUrl = "", shareText = "";
	boolean tipEnabled = true;
	private boolean sensorEnabled = true;

	// 加速度传感器的最新读数
	float sensorX, sensorY;
	int reservedState;

	/**
	 * Built in onCreate with the callback, surface and handler. It is opened in onResume and
	 * released in onPause.
	 */
	CameraController cameraController;
	SessionHelper sessionHelper;

	/**
	 * Init is called in onCreate. ImageRenderer.render reads from this engine on every slider
	 * change.
	 */
	YuMeiRenMain faceEngine;
	MyApplication app;
	GestureDetector gestureDetector;
	PhotoSession photoSession;

	/**
	 * Each getter in this group calls findViewById afresh on every use instead of caching a
	 * reference, so all of them are valid only after setContentView in onCreate.
	 */
	private TextView getOption1View() {
		return (TextView) findViewById(R.id.textview_item_1);
	}

	private TextView getOption2View() {
		return (TextView) findViewById(R.id.textview_item_2);
	}

	private TextView getOption3View() {
		return (TextView) findViewById(R.id.textview_item_3);
	}

	private TextView getOption4View() {
		return (TextView) findViewById(R.id.textview_item_4);
	}

	private TextView getOption5View() {
		return (TextView) findViewById(R.id.textview_item_5);
	}

	private TextView getOption6View() {
		return (TextView) findViewById(R.id.textview_item_6);
	}

	private TextView getOption7View() {
		return (TextView) findViewById(R.id.textview_item_7);
	}

	private TextView getOption8View() {
		return (TextView) findViewById(R.id.textview_item_8);
	}

	final TextView getHintView() {
		return (TextView) findViewById(R.id.text_hint);
	}

	private ImageView getTabIcon() {
		return (ImageView) findViewById(R.id.imageview_head_tab_icon);
	}

	private TextView getTitleText() {
		return (TextView) findViewById(R.id.text_param_title);
	}

	private TextView getValueText() {
		return (TextView) findViewById(R.id.text_param_value);
	}

	final LinearLayout getPanelLayout() {
		return (LinearLayout) findViewById(R.id.param_main_panel);
	}

	final RelativeLayout getResultLayout() {
		return (RelativeLayout) findViewById(R.id.result_panel);
	}

	final ImageView getPreviewOverlay() {
		return (ImageView) findViewById(R.id.imageview_preview_overlay);
	}

	private ImageView getTouchArea() {
		return (ImageView) findViewById(R.id.imageview_touch);
	}

	private LinearLayout getBeautyPanel() {
		return (LinearLayout) findViewById(R.id.beauty_panel);
	}

	final ExtendViewFlow getTemplateFlow() {
		return (ExtendViewFlow) findViewById(R.id.flow_menu_template);
	}

	private LinearLayout getMoodPanel() {
		return (LinearLayout) findViewById(R.id.picture_mood);
	}

	final TextView getBottomLabelLeft() {
		return (TextView) findViewById(R.id.textview_mode_label_left);
	}

	final TextView getBottomLabelRight() {
		return (TextView) findViewById(R.id.textview_mode_label_right);
	}

	private LinearLayout getMoodTipLayout() {
		return (LinearLayout) findViewById(R.id.mood_tip_layout);
	}

	private ImageView getMoodCloseButton() {
		return (ImageView) findViewById(R.id.imageview_close_mood_button);
	}

	private ImageView getBeautyCloseButton() {
		return (ImageView) findViewById(R.id.imageview_close_beauty_button);
	}

	private RelativeLayout getPreviewContainer() {
		return (RelativeLayout) findViewById(R.id.training_pager);
	}

	private SurfaceView getPreviewSurface() {
		return (SurfaceView) findViewById(R.id.preview_surface_view);
	}

	private RelativeLayout getCaptureButtonContainer() {
		return (RelativeLayout) findViewById(R.id.main_capture_layout);
	}

	private RelativeLayout getShareButton() {
		return (RelativeLayout) findViewById(R.id.main_share_layout);
	}

	private RelativeLayout getTemplateButton() {
		return (RelativeLayout) findViewById(R.id.main_template_layout);
	}

	private RelativeLayout getGalleryButton() {
		return (RelativeLayout) findViewById(R.id.main_import_layout);
	}

	private RelativeLayout getCancelButton() {
		return (RelativeLayout) findViewById(R.id.main_cancel_layout);
	}

	private RelativeLayout getRetakeButton() {
		return (RelativeLayout) findViewById(R.id.main_retake_layout);
	}

	private RelativeLayout getSettingsButton() {
		return (RelativeLayout) findViewById(R.id.main_settings_layout);
	}

	private RelativeLayout getShareImageButton() {
		return (RelativeLayout) findViewById(R.id.footer_item_share);
	}

	private RelativeLayout getSaveButton() {
		return (RelativeLayout) findViewById(R.id.main_save_layout);
	}

	final ImageView getPhotoView() {
		return (ImageView) findViewById(R.id.imageview_photo);
	}

	private ImageView getCameraSwitchButton() {
		return (ImageView) findViewById(R.id.button_switch_camera);
	}

	private ImageView getFlashButton() {
		return (ImageView) findViewById(R.id.button_flash);
	}

	private ImageView getMoodToggleButton() {
		return (ImageView) findViewById(R.id.button_picture_mood);
	}

	private View getMainPanelView() {
		return findViewById(R.id.main_panel);
	}

	/**
	 * This getter and the two after it search only inside main_panel, not the whole window.
	 */
	private LinearLayout getOptionRowOne() {
		return (LinearLayout) getMainPanelView().findViewById(
				R.id.layout_head_main_option);
	}

	private LinearLayout getOptionRowTwo() {
		return (LinearLayout) getMainPanelView().findViewById(
				R.id.layout_head_option);
	}

	private LinearLayout getOptionRowThree() {
		return (LinearLayout) getMainPanelView().findViewById(
				R.id.layout_photo_option);
	}

	private RelativeLayout getTemplatePanel() {
		return (RelativeLayout) findViewById(R.id.preview_panel);
	}

	/**
	 * Shared with cameraController and used for the delayed dismissal of the countdown dialog.
	 * PhotoHandler gets this activity so it can call back into it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new PhotoHandler(this);

	/**
	 * Centres the overlay on (x, y) and then clamps it so the whole overlay stays on the display.
	 * For example, with a 720x1280 display, a 200x200 overlay and a touch at (50, 1250): x = -50
	 * is raised to 0, and y = 1150 is lowered to 1280 - 200 = 1080. The result is [0, 1080].
	 */
	public int[] computeCropPosition(int x, int y) {
		int curWidth = getWindowManager().getDefaultDisplay().getWidth();
		int curHeight = getWindowManager().getDefaultDisplay().getHeight();
		int markWidth = getPreviewOverlay().getWidth();
		int markHeight = getPreviewOverlay().getHeight();
		x -= markWidth / 2;
		y -= markHeight / 2;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		x = x > curWidth - markWidth ? curWidth - markWidth : x;
		y = y > curHeight - markHeight ? curHeight - markHeight : y;
		return new int[] { x, y };
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from openGallery. Results of the share screen (request 2) are
		// ignored here.
		if (resultCode == RESULT_OK && 1 == requestCode) {
			if (null != data) {
				// A null result leaves the current screen untouched.
				Bitmap photo = decodeSampledPhoto(data);
				if (null != photo) {
					// Old bitmaps are freed before previewBitmap is replaced. recycleBitmaps
					// clears the photo view first.
					recycleBitmaps();
					// An image with either side of 640 px or more goes through
					// ImageUtils.scaleDown with 360. Smaller images are used as decoded.
					if (photo.getHeight() >= 640) {
						previewBitmap = ImageUtils.scaleDown(photo, 360);
					} else if (photo.getWidth() >= 640) {
						previewBitmap = ImageUtils.scaleDown(photo, 360);
					} else {
						previewBitmap = photo;
					}
					getPhotoView().setImageBitmap(previewBitmap);
					pendingSave = true;
					fromGallery = true;
					// If the mood panel is already open, the new image is processed on a worker
					// thread right away.
					if (moodPanelVisible) {
						new Thread(new ProcessTask(this, previewBitmap))
								.start();
					}
					// The flag given to setCachedBitmap is the inverse of the mood panel's
					// visibility.
					if (getMoodPanel().getVisibility() == View.VISIBLE) {
						app.setCachedBitmap(previewBitmap, false);
					} else {
						app.setCachedBitmap(previewBitmap, true);
					}
					galleryImagePath = data.getStringExtra("pic");
					// Shows previewBitmap in the photo view and hides the camera surface.
					switchMode(modeMood);
				}
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Compared by identity with the shared instances from initAnimations. The panel is hidden
		// only after fade-out ends and shown as fade-in starts, so it stays visible through both
		// animations.
		if (animation.equals(fadeOutAnim)) {
			getTemplatePanel().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation.equals(fadeInAnim)) {
			getTemplatePanel().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// Reset on every click. Cases that pick an option set it again and break to reach the hint
		// block at the end. Cases that return skip that block.
		selectedOption = 0;
		switch (view.getId()) {
		case R.id.main_capture_layout:
			// Lets the controller prepare, then either starts the countdown or shoots immediately,
			// depending on timerMillis.
			cameraController.prepareCapture();
			startCountdownOrShoot();
			return;

		case R.id.main_cancel_layout:
			switchMode(modeIdle);
			return;

		case R.id.main_template_layout:
			// Ignored while the result panel is visible, like retake and save.
			if (getResultLayout().getVisibility() != View.VISIBLE) {
				getHintView().setVisibility(View.INVISIBLE);
				toggleTemplatePanel();
			}
			return;

		// Enters beauty mode and starts ProcessingRunnable on a worker thread. It then hands
		// originalBitmap to the application and shows the result panel, which blocks the template,
		// retake and save buttons while it stays visible.
		case R.id.main_share_layout:
			dismissBeautyTip();
			switchMode(modeBeauty);
			MobclickAgent.onEvent(this, EventConstants.EDIT[0], EventConstants.EDIT[1]);
			new Thread(new ProcessingRunnable(this)).start();
			app.setPreviewBitmap(originalBitmap);
			getResultLayout().setVisibility(View.VISIBLE);
			return;

		case R.id.main_import_layout:
			openGallery();
			return;

		case R.id.main_retake_layout:
			if (getResultLayout().getVisibility() != View.VISIBLE) {
				switchMode(modeMood);
			}
			return;

		case R.id.button_switch_camera:
			// Works only in idle mode. In beauty mode, switchMode gives this button the
			// beautify_back icon instead.
			if(captureMode == modeIdle){
				cameraController.switchCamera();
				getPreviewOverlay().setVisibility(View.INVISIBLE);
				refreshFlashButton();
			}
			return;

		case R.id.button_flash:
			// In mood or beauty mode this button returns to idle. The non-short-circuit |
			// evaluates both comparisons and gives the same result as ||.
			if ((captureMode == modeBeauty) | (captureMode == modeMood)) {
				switchMode(modeIdle);
				return;
			}
			// On camera id 1 the button cycles the self-timer; on other cameras it flips the flash
			// flag. In both cases applyFlashMode follows.
			if (cameraController.getCameraId() == 1) {
				cycleTimerMode();
			} else {
				toggleFlash();
			}
			cameraController.applyFlashMode();
			return;

		case R.id.main_settings_layout:
			// Settings cannot be opened after a capture until the screen is back in idle mode.
			if (captured) {
				return;
			}
			startActivity(new Intent(this, SettingsActivity.class));
			return;

		case R.id.main_save_layout:
			if (getResultLayout().getVisibility() == View.VISIBLE) {
				return;
			}
			int templateResId = templateIds[getTemplateFlow()
					.getCurrentPosition()];
			// Template id -1 tells the share screen that no template is shown.
			if (getTemplateFlow().getVisibility() != View.VISIBLE) {
				templateResId = -1;
			}
			Intent shareIntent = new Intent(this, ShareImageActivity.class);
			shareIntent.putExtra("is_from_gallery", fromGallery);
			shareIntent.putExtra("viewflow_imgsrc_id", templateResId);
			shareIntent.putExtra("portrait", portrait);
			shareIntent.putExtra("save_mode", 2);
			shareIntent
					.putExtra("isMoodOn",
							getMoodPanel().getVisibility() == View.VISIBLE);
			// Clears the changed flag before the Portrait is handed to the share screen.
			portrait.resetChanged();
			startActivityForResult(shareIntent, 2);
			// These checks run right after the share screen is launched, not when its result
			// arrives. needsRefresh comes from the "portrait" launch extra. A stored output Uri
			// makes this screen return RESULT_OK and close.
			if (app.getNeedsRefresh()) {
				finish();
			}
			if (app.getUri() != null) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		// Shares the gallery file path with save mode 1 and sends no Portrait or template id.
		case R.id.footer_item_share:
			Intent galleryShareIntent = new Intent(this, ShareImageActivity.class);
			galleryShareIntent.putExtra("img_url_from_gallery", galleryImagePath);
			galleryShareIntent.putExtra("is_from_gallery", fromGallery);
			galleryShareIntent.putExtra("save_mode", 1);
			galleryShareIntent.putExtra("isMoodOn",
					getMoodPanel().getVisibility() == View.VISIBLE);
			startActivityForResult(galleryShareIntent, 2);
			if (app.getNeedsRefresh()) {
				finish();
			}
			if (app.getUri() != null) {
				setResult(RESULT_OK);
				finish();
			}
			return;

		case R.id.button_picture_mood:
			// Saving the flag with commit writes it synchronously, so the mood tip stays dismissed
			// after a restart.
			prefs.edit().putBoolean("mood_clicked_or_canceled", true).commit();
			moodClicked = true;
			// In mood mode, toggleMoodPanel may also start processing. In other modes the panel is
			// toggled without a processing thread.
			if (captureMode == modeMood) {
				toggleMoodPanel();
				break;
			} else {
				getMoodTipLayout().setAnimation(null);
				getMoodTipLayout().setVisibility(View.INVISIBLE);
				toggleMoodPanelState();
				break;
			}

		// Items 1 to 5 and 7 follow one pattern. Each logs an event, toggles the template panel
		// and stops the flow from swiping. Only when hasPortraitData is set do they show a title
		// and value and select the option; otherwise they return with selectedOption still 0, so
		// drags change nothing.
		case R.id.textview_item_1:
			MobclickAgent.onEvent(this, EventConstants.TOP[0],
					EventConstants.TOP[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);
			if (hasPortraitData) {
				getTitleText().setText(R.string.param_main_panel_title_top);
				getValueText().setText(
						Portrait.formatSigned(portrait.getTopMargin()));
				selectedOption = option1Id;
				break;
			}
			return;

		case R.id.textview_item_2:
			MobclickAgent.onEvent(this, EventConstants.BOTTOM[0],
					EventConstants.BOTTOM[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);
			if (hasPortraitData) {
				getTitleText().setText(R.string.param_main_panel_title_bottom);
				getValueText().setText(
						Portrait.formatSigned(portrait.getBottomMargin()));
				selectedOption = option2Id;
				break;
			}
			return;

		case R.id.textview_item_3:
			MobclickAgent.onEvent(this, EventConstants.LEFT[0],
					EventConstants.LEFT[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);
			if (hasPortraitData) {
				getTitleText().setText(R.string.param_main_panel_title_left);
				getValueText().setText(
						Portrait.formatSigned(portrait.getLeftMargin()));
				selectedOption = option3Id;
				break;
			}
			return;

		case R.id.textview_item_4:
			MobclickAgent.onEvent(this, EventConstants.X_OFFSET[0],
					EventConstants.X_OFFSET[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);

			if (hasPortraitData) {
				getTitleText().setText(R.string.param_main_panel_title_x);
				getValueText().setText(
						Portrait.formatSigned(portrait.getXOffset()));
				selectedOption = option4Id;
				break;
			}
			return;

		case R.id.textview_item_5:
			MobclickAgent.onEvent(this, EventConstants.LINE_SPACING[0],
					EventConstants.LINE_SPACING[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);
			if (hasPortraitData) {
				getTitleText().setText(
						R.string.param_main_panel_title_line_space);
				getValueText().setText(
						Portrait.formatSigned(portrait.getLineSpacing()));
				selectedOption = option5Id;
				break;
			}
			return;

		// Unlike its neighbours, this item does not check hasPortraitData. The title comes from
		// strokeWidth / 5 and the value shown is strokeWidth % 5; for 13 that is label index 2 and
		// value 3.
		case R.id.textview_item_6:
			MobclickAgent.onEvent(this, EventConstants.STROKE_WIDTH[0],
					EventConstants.STROKE_WIDTH[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);
			updateStatusLabel(portrait);
			getValueText()
					.setText(
							Portrait.formatSigned((portrait.getStrokeWidth()) % 5));
			selectedOption = option6Id;
			break;

		case R.id.textview_item_7:
			MobclickAgent.onEvent(this, EventConstants.Y_OFFSET[0],
					EventConstants.Y_OFFSET[1]);
			toggleTemplatePanel();
			getTemplateFlow().setFlowable(false);

			if (hasPortraitData) {
				getTitleText().setText(R.string.param_main_panel_title_y);
				getValueText().setText(
						Portrait.formatSigned(portrait.getYOffset()));
				selectedOption = option7Id;
				break;
			}
			return;

		case R.id.textview_item_8:
			MobclickAgent.onEvent(this, EventConstants.TEMPLATE[0],
					EventConstants.TEMPLATE[1]);
			toggleTemplatePanel();
			// The template item shows the flow, lets it swipe, and titles it from the current
			// position. Selecting option 8 later changes the hint text.
			getTemplateFlow().setVisibility(View.VISIBLE);
			getTemplateFlow().setFlowable(true);
			updateTitleForPosition(getTemplateFlow().getCurrentPosition());
			selectedOption = option8Id;
			templateShown = true;
			AppLog.debug("item_position", getTemplateFlow().getCurrentPosition()
					+ "");
			break;

		case R.id.imageview_close_mood_button:
			prefs.edit().putBoolean("mood_clicked_or_canceled", true).commit();
			moodClicked = true;
			getMoodTipLayout().setAnimation(null);
			getMoodTipLayout().setVisibility(View.INVISIBLE);
			break;
		case R.id.imageview_close_beauty_button:
			dismissBeautyTip();
			break;
		default:
			break;
		}

		// Shows the hint and hides the value panel. onTouch swaps them back on the first touch in
		// beauty mode.
		if (selectedOption != 0) {
			getHintView().setVisibility(View.VISIBLE);
			getPanelLayout().setVisibility(View.INVISIBLE);
			getHintView().setText(
					R.string.param_panel_operation_hint_template_pressed);
			if (selectedOption == option8Id) {
				getHintView().setText(
						R.string.param_panel_operation_hint_template);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because every view getter looks up ids in this layout.
		setContentView(R.layout.takephoto);// 设置本类内容

		screenHeight = ScreenUtils.getScreenHeight(this);
		app = (MyApplication) getApplication();
		// The "portrait" launch extra becomes the application's needsRefresh flag, which the share
		// clicks check before finishing this screen.
		app.setNeedsRefresh(getIntent().getBooleanExtra("portrait", false));// 重要flag修改操作
		saveOutputUri(getIntent());
		app.setIntent(getIntent());
		sessionHelper = new SessionHelper(this);
		photoSession = new PhotoSession();
		// Only ExceptionInInitializerError is caught. The no-camera dialog is shown, but setup
		// continues with faceEngine possibly unusable.
		try {
			faceEngine = new YuMeiRenMain();
			faceEngine.Init();
		} catch (ExceptionInInitializerError error) {
			showNoCameraDialog();
		}
		
		// Needs the preview surface and the handler, so it comes after setContentView and the
		// handler field initialiser.
		cameraController = new CameraController(new CameraCallback(this),
				this, getPreviewSurface(), handler);
		updateCameraButtons();
		bindClickListeners();
		initAnimations();
		initGestureDetector();

		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Readings arrive at game rate and only update sensorX and sensorY. onDestroy unregisters
		// the listener.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);


		// Makes the first onResume skip reset and startPreview.
		initialized = true;
		initTemplateFlow();
		// Must run before any switchMode or tip click, because it assigns prefs.
		restoreTipState();
		// 友盟部分
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The accelerometer listener registered in onCreate.
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
		// Repeats Free for as long as engineReleased is false. The field starts true, so this loop
		// runs only if something has cleared it.
		while (!engineReleased) {
			if (faceEngine != null)
				faceEngine.Free();
		}
		// Removes the media-store entry for the preview file that saveCurrentPreview may have
		// written.
		getContentResolver().delete(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
				new String[] { String.valueOf(savedPhotoPath) });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// The camera key calls takePicture directly, without the countdown and without
			// finishSession's captured flag. Repeats of a held key are ignored.
			if (captureMode == modeIdle && event.getRepeatCount() == 0) {
				cameraController.takePicture();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// The volume-down key uses the same countdown-or-shoot path as the capture button, but
			// only in idle mode.
			if (captureMode == modeIdle) {
				startCountdownOrShoot();
			}

			break;

		case KeyEvent.KEYCODE_BACK:
			// Back steps from mood to idle and from beauty to mood. Only in idle does the default
			// back behaviour run. Returning true marks the key as handled.
			if (captureMode == modeMood) {
				switchMode(modeIdle);
			} else if (captureMode == modeBeauty) {
				switchMode(modeMood);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Reopens the camera if needed and returns to idle before the new output Uri is
			// stored.
			if (!cameraController.isOpened()) {
				cameraController.open(cameraController.getCameraId());
			}
			switchMode(modeIdle);
		}
		saveOutputUri(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Frees the camera while the activity is in the background. onResume reopens it.
		this.cameraController.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the overlay and reopens the camera if onPause released it.
		getPreviewOverlay().setVisibility(View.INVISIBLE);
		if (!cameraController.isOpened()) {
			cameraController.open(cameraController.getCameraId());
			updateCameraButtons();
		}

		// Skipped on the first resume after onCreate, and run on every later one.
		if (!initialized) {
			cameraController.reset();
			cameraController.startPreview();
		}
		if (sliderActive) {
			sliderActive = false;
		}

		initialized = false;
		// Outside idle mode the still stays on screen, so the live preview is stopped again.
		if (captureMode != modeIdle) {
			cameraController.stopPreview();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		sensorX = event.values[0];
		sensorY = event.values[1];
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Edits the photo only in beauty mode. Every event is consumed (true is returned) so that
		// MOVE events keep arriving after DOWN.
		if (captureMode == modeBeauty) {
			// 默认的操作
			if (selectedOption == 0) {
				// With no option selected, a touch-down fades out a visible template panel and
				// lets the flow swipe again. The & operator evaluates both conditions.
				if (getTemplatePanel().getVisibility() == View.VISIBLE & motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getTemplateFlow().setFlowable(true);
					getTemplatePanel().startAnimation(fadeOutAnim);
				}
			} else {
				getHintView().setVisibility(View.INVISIBLE);
				getPanelLayout().setVisibility(View.VISIBLE);
				boolean positive;
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = motionEvent.getX();
					currentPortraitValue = loadPortraitValue(selectedOption);
					break;// 记录触碰的x值
				case MotionEvent.ACTION_MOVE:
					// The offset is measured from touch-down, so each MOVE computes snapshot +
					// (int)(offset / 40) instead of adding to the last value.
					float updateX = motionEvent.getX() - touchStartX;
					positive = updateX > 0;
					applyPortraitSlider(selectedOption, updateX, touchStartX,
							positive);
					if (portrait.getChanged()) {
						long t = System.nanoTime();

						// Renders on the UI thread, and only when the Portrait reports a change,
						// which keeps MOVEs that leave the value unchanged from rendering again.
						// The debug log shows the render time in seconds.
						processedBitmap = ImageRenderer.render(faceEngine, portrait);
						// Cleared so the next MOVE renders only if the value changes again.
						portrait.resetChanged();
						AppLog.debug("TakePhotoActivity", "" + (System.nanoTime() - t) / 1000000000.0d);
						if (selectedOption == option6Id) {
							 updateStatusLabel(portrait);
						}
						getPhotoView().setImageBitmap(processedBitmap);
					}
					break;// 根据滑动距离调整参数
				default:
					break;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Integer division truncates toward zero, so offsets within ±40 px leave the value unchanged.
	 * For example, a base of 5 and an offset of -130 give -3.25, which truncates to -3, for a
	 * result of 2.
	 */
	private int adjustSlider(int baseValue, boolean positive, float delta,
			float startX) {
		if (delta > sliderSensitivity) {
			baseValue += (int) (delta / sliderSensitivity);
		} else if (delta < -sliderSensitivity) {
			baseValue += (int) (delta / sliderSensitivity);
		}
		return baseValue;
	}

	private void updateCameraButtons() {
		// With at most one camera the switch button is hidden, and the flash button is shown if
		// the camera has a flash. Neither branch here ever hides the flash button.
		if (Camera.getNumberOfCameras() <= 1) {
			getCameraSwitchButton().setVisibility(View.INVISIBLE);
			if (cameraController.hasFlash()) {
				getFlashButton().setVisibility(View.VISIBLE);
			}
		}
		// On camera id 1 the flash button is always shown. In idle mode it gets the flash_auto
		// icon, which is also the icon for the timer being off.
		if (cameraController.getCameraId() == 1) {
			getFlashButton().setVisibility(View.VISIBLE);
			if (captureMode == modeIdle) {
				getFlashButton().setImageResource(R.drawable.flash_auto);
			}
		}
	}

	/**
	 * Maps a timerMillis value to the same icon cycleTimerMode uses. Any other value leaves the
	 * icon as it is.
	 */
	private void updateFlashIcon(int mode) {
		switch (mode) {
		case 0:
			getFlashButton().setImageResource(R.drawable.flash_auto);
			break;
		case 2000:
			getFlashButton().setImageResource(R.drawable.flash_close_third);
			break;
		case 4000:
			getFlashButton().setImageResource(R.drawable.flash_close_second);
			break;
		case 6000:
			getFlashButton().setImageResource(R.drawable.flash_close_first);
			break;
		}
	}

	/**
	 * Clamps the new value to the option's range: options 1 to 4 to [-20, 20], options 5 and 7 to
	 * [0, 20], option 6 to [0, 29]. For example, option 5 with a snapshot of 18 and a 200 px drag
	 * gives 18 + 5 = 23, clamped to 20. An unknown item leaves Portrait untouched and displays 0.
	 */
	private void applyPortraitSlider(int item, float delta, float startX,
			boolean positive) {
		int value = 0;

		switch (item) {
		case option1Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < -20) {
				value = -20;
			}
			if (value > 20) {
				value = 20;
			}
			portrait.setTopMargin(value);
			break;
		case option2Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < -20) {
				value = -20;
			}
			if (value > 20) {
				value = 20;
			}
			portrait.setBottomMargin(value);
			break;
		case option3Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < -20) {
				value = -20;
			}
			if (value > 20) {
				value = 20;
			}
			portrait.setLeftMargin(value);
			break;
		case option4Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < -20) {
				value = -20;
			}
			if (value > 20) {
				value = 20;
			}
			portrait.setXOffset(value);
			break;
		case option5Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < 0) {
				value = 0;
			}
			if (value > 20) {
				value = 20;
			}
			portrait.setLineSpacing(value);
			break;
		case option6Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < 0) {
				value = 0;
			}
			if (value > 29) {
				value = 29;
			}
			portrait.setStrokeWidth(value);
			break;
		case option7Id:
			value = adjustSlider(currentPortraitValue, positive, delta, startX);
			if (value < 0) {
				value = 0;
			}
			if (value > 20) {
				value = 20;
			}
			portrait.setYOffset(value);
			break;
		}
		getValueText().setText(Portrait.formatSigned(value));
		if (selectedOption == option6Id) {
			// Option 6 shows the value within its group of five, matching the label chosen by
			// updateStatusLabel.
			getValueText().setText(Portrait.formatSigned(value % 5));
		}
	}

	private void saveOutputUri(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// getParcelable returns null when the extra is missing, so launching without "output"
			// clears any Uri stored before.
			app.setUri((Uri) extras.getParcelable("output"));
		}
	}

	private void saveBitmapToFile(Bitmap bitmap, String path, CompressFormat format) {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(path);
			// The bitmap is compressed into memory at quality 80 before being written; for PNG the
			// quality value is ignored. Any failure shows a toast, and the stream is closed in
			// finally.
			bitmap.compress(format, 80, buff);
			fileStream.write(buff.toByteArray());
		} catch (Exception exception) {
			Toast.makeText(this, R.string.failed_to_save_image, Toast.LENGTH_SHORT).show();
			exception.printStackTrace();
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		Uri fileUrl = Uri.parse("file://" + path);
		// Asks the media scanner to index the file. This broadcast is sent even when writing
		// failed.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUrl));
	}

	private void updateStatusLabel(Portrait portrait) {
		// strokeWidth / 5 picks one of six titles, which covers the clamped range 0 to 29. For
		// example, 17 gives case 3.
		switch (portrait.getStrokeWidth() / 5) {
		case 0:
			getTitleText().setText(R.string.param_main_panel_title_ok_really);
			break;
		case 1:
			getTitleText().setText(R.string.param_main_panel_title_ok_ok);
			break;
		case 2:
			getTitleText().setText(R.string.param_main_panel_title_ok_normal);
			break;
		case 3:
			getTitleText().setText(R.string.param_main_panel_title_ok_bad);
			break;
		case 4:
			getTitleText().setText(R.string.param_main_panel_title_ok_no);
			break;
		case 5:
			getTitleText().setText(R.string.param_main_panel_title_ok_dop);
			break;
		}
	}

	/**
	 * Dims items 1 to 5 and 7 to half opacity when disabled and restores full opacity otherwise.
	 * Items 6 and 8 are never changed.
	 */
	private void setButtonsAlpha(boolean isEnabled) {
		if (!isEnabled) {
			getOption1View().setAlpha(0.5f);
			getOption2View().setAlpha(0.5f);
			getOption3View().setAlpha(0.5f);
			getOption4View().setAlpha(0.5f);
			getOption5View().setAlpha(0.5f);
			getOption7View().setAlpha(0.5f);
		} else {
			getOption1View().setAlpha(1.0f);
			getOption2View().setAlpha(1.0f);
			getOption3View().setAlpha(1.0f);
			getOption4View().setAlpha(1.0f);
			getOption5View().setAlpha(1.0f);
			getOption7View().setAlpha(1.0f);
		}
	}

	private void startCountdownOrShoot() {
		if (timerMillis != 0) {
			// Seconds shown are timerMillis / 1000; for example, 4000 gives 4. The dismisser is
			// posted 100 ms after the timer ends.
			final Dialog dialog = DialogUtils.createCountdownDialog(this, null, timerMillis / 1000,
					new CountdownFinishListener(this));
			dialog.show();
			handler.postDelayed(new DelayedDialogDismisser(this, dialog),
					timerMillis + 100);
		} else {
			// A timer of 0 shoots at once.
			finishSession();
		}
	}

	private void cycleTimerMode() {
		// Any value outside the four steps leaves both the timer and the icon unchanged.
		if (timerMillis == 0) {
			getFlashButton().setImageResource(R.drawable.flash_close_third);
			timerMillis = 2000;
		} else if (timerMillis == 2000) {
			getFlashButton().setImageResource(R.drawable.flash_close_second);
			timerMillis = 4000;
		} else if (timerMillis == 4000) {
			getFlashButton().setImageResource(R.drawable.flash_close_first);
			timerMillis = 6000;
		} else if (timerMillis == 6000) {
			getFlashButton().setImageResource(R.drawable.flash_auto);
			timerMillis = 0;
		}
	}

	private void dismissBeautyTip() {
		prefs.edit().putBoolean("beauty_clicked_or_canceled", true).commit();
		beautyClicked = true;
		getBeautyPanel().setAnimation(null);
		getBeautyPanel().setVisibility(View.INVISIBLE);
	}

	final void saveCurrentPreview() {
		// Captures the mood panel view as a bitmap and saves it as PNG under DCIM/Camera with
		// previewFileName.
		Bitmap bitmap = ImageUtils.captureView(getMoodPanel());
		String saveDirectory = getSaveDirectory();
		// Without storage nothing is saved; getSaveDirectory has said so.
		if (saveDirectory == null) {
			return;
		}
		savedPhotoPath = saveDirectory + File.separator + previewFileName;
		saveBitmapToFile(bitmap, savedPhotoPath, CompressFormat.PNG);
	}

	// 预览照片时切换心情面板，首次打开时启动处理线程
	private void toggleMoodPanel() {
		// Closing only hides the panel. Opening starts a ProcessTask on previewBitmap the first
		// time in each visit to mood mode.
		if (getMoodPanel().getVisibility() == View.VISIBLE) {
			moodPanelVisible = false;
			cameraController.setMoodEnabled(moodPanelVisible);
			getMoodPanel().setVisibility(View.INVISIBLE);
			getMoodToggleButton().setImageResource(R.drawable.camera_mood);
		} else {
			moodPanelVisible = true;
			cameraController.setMoodEnabled(moodPanelVisible);
			if (!moodThreadStarted) {
				pendingSave = true;
				new Thread(new ProcessTask(this, previewBitmap)).start();
				moodThreadStarted = true;
			}
			getMoodPanel().setVisibility(View.VISIBLE);
			getMoodToggleButton().setImageResource(R.drawable.camera_mood_on);
		}
	}

	/**
	 * Toggles the same panel, flag and icon as toggleMoodPanel but never starts processing.
	 * setMoodEnabled gets the new state, because the flag is flipped afterwards.
	 */
	private void toggleMoodPanelState() {
		if (moodPanelVisible) {
			cameraController.setMoodEnabled(!moodPanelVisible);
			getMoodPanel().setVisibility(View.INVISIBLE);
			moodPanelVisible = false;
			getMoodToggleButton().setImageResource(R.drawable.camera_mood);
		} else {
			getMoodPanel().setVisibility(View.VISIBLE);
			cameraController.setMoodEnabled(!moodPanelVisible);
			moodPanelVisible = true;
			getMoodToggleButton().setImageResource(R.drawable.camera_mood_on);
		}
	}

	final void finishSession() {
		// The captured flag stops repeated clicks or countdowns from shooting twice until the
		// screen returns to idle. Old bitmaps are freed before the new picture is requested.
		if (!captured) {
			MobclickAgent.onEvent(this, EventConstants.CAPTURE[0], EventConstants.CAPTURE[1]);
			recycleBitmaps();
			cameraController.takePicture();
			captured = true;
			SessionUtils.record(this);
		}
	}

	private void recycleBitmaps() {
		// The view is cleared first so it never draws a recycled bitmap. The isRecycled checks
		// mean a second call does not recycle anything twice.
		getPhotoView().setImageBitmap(null);
		if (originalBitmap != null && !originalBitmap.isRecycled()) {
			originalBitmap.recycle();
		}
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
		}
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		if (processedBitmap != null && !processedBitmap.isRecycled()) {
			processedBitmap.recycle();
		}
		originalBitmap = null;
		overlayBitmap = null;
		previewBitmap = null;
		processedBitmap = null;
		System.gc();
	}

	private void toggleFlash() {
		if (flashOn) {
			getFlashButton().setImageResource(R.drawable.flash_off);
			flashOn = false;
		} else {
			getFlashButton().setImageResource(R.drawable.flash_on);
			flashOn = true;
		}
	}

	/**
	 * Swaps between the processed and the unedited image each time it is called. The template flow
	 * is hidden while the original is shown and comes back only if a template was picked.
	 */
	final void toggleOriginalPreview() {
		if (processing) {
			getPhotoView().setImageBitmap(processedBitmap);
			if (templateShown) {
				getTemplateFlow().setVisibility(View.VISIBLE);
			}
			processing = false;
		} else {
			getTemplateFlow().setVisibility(View.INVISIBLE);
			getPhotoView().setImageBitmap(previewBitmap);
			processing = true;
		}
	}

	private void toggleTemplatePanel() {
		// Panel visibility itself changes in the animation callbacks. The flow cannot swipe while
		// the panel is shown.
		if (getTemplatePanel().getVisibility() == View.VISIBLE) {
			getTemplateFlow().setFlowable(true);
			getTemplatePanel().startAnimation(fadeOutAnim);
		} else {
			getTemplatePanel().startAnimation(fadeInAnim);
			getTemplateFlow().setFlowable(false);
		}
	}

	final void openGallery() {
		Intent intent = new Intent();
		intent.setClass(this, GalleryChooseActivity.class);
		// Request code 1 is what onActivityResult handles.
		startActivityForResult(intent, 1);
	}

	private void refreshFlashButton() {
		// Without a flash the button is removed, even on camera id 1, where it would otherwise
		// serve as the timer. Elsewhere, the icon follows the controller's isFlashOn rather than
		// the flashOn field.
		if (!cameraController.hasFlash()) {
			getFlashButton().setVisibility(View.GONE);
		} else if (cameraController.getCameraId() == 1) {
			getFlashButton().setVisibility(View.VISIBLE);
			updateFlashIcon(timerMillis);
		} else {
			getFlashButton().setVisibility(View.VISIBLE);
			if (cameraController.isFlashOn()) {
				getFlashButton().setImageResource(R.drawable.flash_on);
			} else {
				getFlashButton().setImageResource(R.drawable.flash_off);
			}

		}
	}

	final float getPreviewScaleRatio() {
		// The cast makes this a float division. For example, a 1280 px screen, a 960 px flow and a
		// 1000 px container give 0.32. A container height of 0 gives Infinity or NaN.
		return (float) (screenHeight - getTemplateFlow().getHeight())
				/ getPreviewContainer().getHeight();
	}

	private String getSaveDirectory() {
		// Creates DCIM/Camera on mounted external storage. Otherwise it shows a toast and returns
		// null, and callers must then skip saving.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File storagePublicDirectory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File parentDir = new File(storagePublicDirectory, "Camera");
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			return parentDir.toString();
		} else {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	private Bitmap decodeSampledPhoto(Intent intent) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds. The sample size is height / 640 with integer
		// division, so a 2000 px height gives 3. Heights under 640 give 0, which BitmapFactory
		// treats as 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(intent.getStringExtra("pic"), options);
		int imageHeight = options.outHeight;
		options.inJustDecodeBounds = false;
		options.inSampleSize = imageHeight / 640;
		// After decoding, the image is rotated using the file path, then cropped to the template
		// flow's size with getPreviewScaleRatio, so layout must already have measured the flow.
		return ImageUtils.cropToFit(
				ImageUtils.correctOrientation(BitmapFactory.decodeFile(
						intent.getStringExtra("pic"), options),
						intent.getStringExtra("pic")),
				getTemplateFlow().getWidth(), getTemplateFlow().getHeight(),
				getPreviewScaleRatio());
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureListener(this));
	}

	/**
	 * Positions follow the templateIds order. The value text is always cleared, and an unknown
	 * position clears the title too.
	 */
	void updateTitleForPosition(int position) {
		getValueText().setText(null);
		switch (position) {
		case 0:
			getTitleText().setText(R.string.template_piticture_name_one_inch);
			break;
		case 1:
			getTitleText().setText(R.string.template_piticture_name_visa);
			break;
		case 2:
			getTitleText().setText(
					R.string.template_piticture_name_graduate_photos);
			break;
		case 3:
			getTitleText().setText(R.string.template_piticture_name_free);
			break;
		case 4:
			getTitleText()
					.setText(R.string.template_piticture_name_black_bg);
			break;
		case 5:
			getTitleText().setText(R.string.template_piticture_name_blue_bg);
			break;
		case 6:
			getTitleText().setText(R.string.template_piticture_name_white_bg);
			break;
		default:
			getTitleText().setText(null);
			break;
		}
	}

	private void restoreTipState() {
		// Assigns the prefs field used everywhere else, then hides the mood tip if it was
		// dismissed before.
		prefs = MyApplication.settingsPrefs;

		if (prefs.getBoolean("mood_clicked_or_canceled", false)) {
			getMoodTipLayout().setAnimation(null);
			getMoodTipLayout().setVisibility(View.INVISIBLE);
		}
	}

	final void switchMode(int mode) {
		// Every mode first resets the shared state: tips, template views, all three option rows,
		// hint, value panel and selectedOption. Then it shows only its own controls.
		templateShown = false;
		getMoodTipLayout().setAnimation(null);
		getMoodTipLayout().setVisibility(View.INVISIBLE);
		getBeautyPanel().setAnimation(null);
		getBeautyPanel().setVisibility(View.INVISIBLE);
		getOption8View().setText(getString(R.string.top));
		getTemplateFlow().setVisibility(View.INVISIBLE);
		getOptionRowOne().setVisibility(View.GONE);
		getOptionRowTwo().setVisibility(View.GONE);
		getOptionRowThree().setVisibility(View.GONE);
		getTemplatePanel().setVisibility(View.INVISIBLE);
		getCameraSwitchButton().setImageResource(R.drawable.camera_switch);
		getCameraSwitchButton().setVisibility(View.INVISIBLE);
		getHintView().setVisibility(View.INVISIBLE);
		getTabIcon().setVisibility(View.VISIBLE);
		getPanelLayout().setVisibility(View.INVISIBLE);
		selectedOption = 0;
		switch (mode) {
		case modeIdle:
			getTabIcon().setVisibility(View.INVISIBLE);
			fromGallery = false;
			getPreviewOverlay().setVisibility(View.INVISIBLE);

			hasSavedShot = false;
			// The tip slides in only if it was dismissed neither in this session nor in saved
			// preferences. The & operator evaluates both sides.
			if (!moodClicked & !prefs.getBoolean("mood_clicked_or_canceled", false)) {
				getMoodTipLayout().setAnimation(slideInAnim);
				getMoodTipLayout().setVisibility(View.VISIBLE);
			}
			getMoodToggleButton().setVisibility(View.VISIBLE);
			getFlashButton().setImageResource(
					flashOn ? R.drawable.flash_on : R.drawable.flash_off);
			getFlashButton().setVisibility(View.VISIBLE);
			// The view is cleared before the bitmaps are recycled. Both fields are nulled so later
			// code sees no stale reference.
			getPhotoView().setImageBitmap(null);
			if (processedBitmap != null) {
				processedBitmap.recycle();
			}
			if (previewBitmap != null) {
				previewBitmap.recycle();
			}
			processedBitmap = null;
			previewBitmap = null;
			System.gc();
			if (1 < Camera.getNumberOfCameras()) {
				getCameraSwitchButton().setVisibility(View.VISIBLE);
			}
			getOptionRowOne().setVisibility(View.VISIBLE);
			getPhotoView().setVisibility(View.INVISIBLE);
			refreshFlashButton();
			getPreviewSurface().setVisibility(View.VISIBLE);
			// Restarts the live preview, then the mode and captured flag are reset so the next
			// capture is allowed.
			cameraController.restartPreview();// 开启预览
			captureMode = modeIdle;
			captured = false;
			break;
		case modeMood:
			// The beauty tip appears the first time mood mode is entered, unless it was dismissed
			// before.
			if (!beautyClicked & !prefs.getBoolean("beauty_clicked_or_canceled", false)) {
				getBeautyPanel().setAnimation(slideOutAnim);
				getBeautyPanel().setVisibility(View.VISIBLE);
			}
			getFlashButton().setImageResource(R.drawable.flash_beauty);
			getFlashButton().setVisibility(View.INVISIBLE);
			getCameraSwitchButton().setVisibility(View.INVISIBLE);
			getMoodToggleButton().setVisibility(View.VISIBLE);
			getOptionRowTwo().setVisibility(View.VISIBLE);
			getPhotoView().setVisibility(View.VISIBLE);
			getPreviewSurface().setVisibility(View.INVISIBLE);
			getPhotoView().setImageBitmap(previewBitmap);
			captureMode = modeMood;
			// Allows toggleMoodPanel to start one new processing thread on this visit.
			moodThreadStarted = false;
			break;
		case modeBeauty:
			getMoodToggleButton().setVisibility(View.INVISIBLE);
			getFlashButton().setImageResource(R.drawable.flash_beauty);
			getFlashButton().setVisibility(View.VISIBLE);
			getOptionRowThree().setVisibility(View.VISIBLE);
			getCameraSwitchButton().setVisibility(View.VISIBLE);
			getCameraSwitchButton().setImageResource(R.drawable.beautify_back);
			captureMode = modeBeauty;
			break;
		}
	}

	final String getModeLabel(int index) {
		// Index 0 gives the take-photo title, and any other index gives "back".
		return index == 0 ? getString(R.string.take_photo_title) : getString(R.string.back);
	}

	private void initTemplateFlow() {
		// Uses the same templateIds array that the save click indexes, so adapter positions line
		// up with resource ids.
		getTemplateFlow().setAdapter(new ViewFlowAdapter(this, templateIds), 1);
		getTemplateFlow().setOnViewSwitchListener(new ViewSwitchListener(this));
	}

	private int loadPortraitValue(int option) {
		// Stores the value in currentPortraitValue as well as returning it. An unknown option
		// returns the previous snapshot unchanged.
		switch (option) {
		case option1Id:
			currentPortraitValue = portrait.getTopMargin();
			break;
		case option2Id:
			currentPortraitValue = portrait.getBottomMargin();
			break;
		case option3Id:
			currentPortraitValue = portrait.getLeftMargin();
			break;
		case option4Id:
			currentPortraitValue = portrait.getXOffset();
			break;
		case option5Id:
			currentPortraitValue = portrait.getLineSpacing();
			break;
		case option6Id:
			currentPortraitValue = portrait.getStrokeWidth();
			break;
		case option7Id:
			currentPortraitValue = portrait.getYOffset();
			break;
		}
		return currentPortraitValue;
	}

	/**
	 * Shown when the face engine fails to initialise. The OK button is handled by
	 * DialogOkListener.
	 */
	private void showNoCameraDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.no_cameras_message));
		dialog.setTitle(getString(R.string.no_camera_title));
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogOkListener(this));
		dialog.show();
	}

	private void initAnimations() {
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.template_panel_show);
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.template_panel_hide);
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
		// Only the fade animations report back, which lets the callbacks show and hide the
		// template panel. The slide animations only move the tip panels.
		fadeInAnim.setAnimationListener(this);
		fadeOutAnim.setAnimationListener(this);
		getMoodTipLayout().setAnimation(slideInAnim);
	}

	private void bindClickListeners() {
		getCaptureButtonContainer().setOnClickListener(this);
		getCameraSwitchButton().setOnClickListener(this);
		getFlashButton().setOnClickListener(this);
		getGalleryButton().setOnClickListener(this);
		getSettingsButton().setOnClickListener(this);
		getCancelButton().setOnClickListener(this);
		getShareButton().setOnClickListener(this);
		getShareImageButton().setOnClickListener(this);
		getRetakeButton().setOnClickListener(this);
		getTemplateButton().setOnClickListener(this);
		getSaveButton().setOnClickListener(this);
		getGalleryButton().setOnClickListener(this);
		getOption1View().setOnClickListener(this);
		getOption2View().setOnClickListener(this);
		getOption3View().setOnClickListener(this);
		getOption4View().setOnClickListener(this);
		getOption7View().setOnClickListener(this);
		getOption8View().setOnClickListener(this);

		getOption5View().setOnClickListener(this);
		getOption6View().setOnClickListener(this);
		// The camera switch button gets both this click handler and a separate touch listener.
		// Photo-view touches go to onTouch, and the touch area goes to PreviewTouchListener.
		getCameraSwitchButton().setOnTouchListener(new ButtonTouchListener(this));
		getPhotoView().setOnTouchListener(this);
		getTouchArea().setOnTouchListener(new PreviewTouchListener(this));
		getMoodToggleButton().setOnClickListener(this);
		getMoodCloseButton().setOnClickListener(this);
		getBeautyCloseButton().setOnClickListener(this);
	}
}

/*
 * Takes the bitmap held by the application object, scales it, optionally draws an overlay read
 * from a fixed DCIM/Camera file, and writes the results as timestamped JPEGs under DCIM/Camera.
 * onCreate reads intent extras and application state, then either processes at once (save mode 1)
 * or starts a worker thread running LayoutCaptureTask behind a progress bar. currentPath, set as
 * files are saved, is the state the share list, the preview tap and the WeChat response all read.
 * Back, retake and the Back key do nothing or are deferred while that worker thread is alive.
 */
package com.cymezo.keepcap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.adapter.ShareAppAdapter;
import com.cymezo.keepcap.app.MyApplication;
import com.cymezo.keepcap.util.AppLog;
import com.cymezo.keepcap.util.ImageUtils;
import com.cymezo.keepcap.entity.Portrait;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.gallenia.YuMeiRenMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareImageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Key under which onClick hands currentPath to PhotoPreviewActivity.
	 */
	public static String EXTRA_BITMAP_PATH = "bitmapPath";
	private IWXAPI wxApi;
	/**
	 * Path of the latest saved JPEG, or the gallery path in one branch of processByMode; empty
	 * means nothing to share yet.
	 */
	private String currentPath = "";
	private Intent intent;
	/**
	 * Taken from app.getUri(); when non-null, every save also copies the JPEG bytes there and
	 * finishes the screen.
	 */
	private Uri outputUri;
	private Bitmap scaledBitmap;
	/**
	 * Used only by modes other than 1 in processByMode: overlay drawn on, saved, then recycled.
	 */
	Bitmap composedBitmap;
	private Bitmap overlayBitmap;
	private boolean isFromGallery;
	/**
	 * Copied from app.getBitmapPending() in onCreate; gates whether any source image is written.
	 */
	private boolean shouldSaveSource;
	private Thread worker;
	private ShareAppAdapter adapter;
	private Bundle extras;
	private String layoutBitmapPath;
	/**
	 * Mode 1 is the default when the intent carries no save_mode.
	 */
	private final int saveModeFirst = 0;
	private final int saveModeSecond = 1;
	private String srcName = "";
	private String currentName = "";
	YuMeiRenMain yuMeiRenMain;
	Handler handler;
	Portrait portrait;
	int imgSrcId;
	MyApplication app;
	int saveMode;
	boolean backPressed;
	/**
	 * Once true, onItemClick ignores every tap on the share list.
	 */
	boolean saveFailed = false;
	
	/**从文件加载bitmap对象，并根据当前屏幕宽度缩放*/
	private Bitmap loadScaledBitmap(String path, Context c) {		
		File f = new File(path);
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(fis);
			DisplayMetrics dm = new DisplayMetrics();  
			 ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);  
			  int screenWidth = dm.widthPixels; //Screen width
			  // Target handed to scaleBitmap is 720 * bitmapWidth / screenWidth, e.g. a 1080 px
			  // bitmap gives 720 on a 1080 px screen but stays 1080 on a 720 px screen.
			  bitmap = ImageUtils.scaleBitmap(bitmap, 720*bitmap.getWidth()/screenWidth);//Scale relative to a 720px wide screen
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}	
		
		if(fis != null) {
			
			try {
				
				fis.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**从其他页面获取intent传递过来的数据*/
	private void readIntentExtras() {
		
		intent = getIntent();
		isFromGallery = intent.getBooleanExtra("is_from_gallery", false);
		AppLog.log("mImgFromGallery", isFromGallery+"");
		saveMode = intent.getIntExtra("save_mode", saveModeSecond);
		portrait = intent.getParcelableExtra("portrait");
		imgSrcId = intent.getIntExtra("viewflow_imgsrc_id", -1);
		// extras stay null unless the application holds an intent; they feed getExtrasInfo when
		// answering WeChat.
		if(app.getIntent() != null) {
			
			extras = app.getIntent().getExtras();
		}
		outputUri = app.getUri();		
	}
	
	/**按当前设置的模式处理原始图片*/
	void processByMode(int mode) {		
		scaledBitmap = ImageUtils.scaleBitmap(app.takeBitmap(), 720);
		// Mode 1 works on scaledBitmap; other modes compose onto composedBitmap.
		if(mode == saveModeSecond) {
			
			if(overlayBitmap != null) {
				
				boolean saveSource = MyApplication.settingsPrefs.getBoolean("save_src", true) & shouldSaveSource;
				// The source is saved before the overlay is drawn, because drawOverlay's result
				// replaces scaledBitmap and a later save would store the composite instead.
				if(!isFromGallery & saveSource) {
				
					saveBitmap(scaledBitmap, true);
				} 						
				scaledBitmap = ImageUtils.drawOverlay(scaledBitmap, overlayBitmap, 40, 40);
				if(shouldSaveSource) {
				
					// Saving the composite last leaves currentPath on the non-src file, so sharing
					// sends the composite.
					saveBitmap(scaledBitmap, false);
				}
			} else {
				
				if(shouldSaveSource) {
					
					saveBitmap(scaledBitmap, true);
				} else {
					
					// With no overlay and nothing to save, sharing falls back to the file the
					// gallery passed in.
					currentPath = getIntent().getStringExtra("img_url_from_gallery");
				}
			} 
		} else {
			
			// Only mode 2 also stores the plain scaled source, under the same preference, pending
			// and not-from-gallery conditions as mode 1.
			if(mode == 2) {
				boolean saveSource = MyApplication.settingsPrefs.getBoolean("save_src", true);
				saveSource = this.shouldSaveSource & saveSource;
				if(!isFromGallery & saveSource) {
					
					saveBitmap(scaledBitmap, true);
				}
			}
			if(overlayBitmap!= null) {
				
				composedBitmap = ImageUtils.drawOverlay(composedBitmap, overlayBitmap, 40, 40);
			} 
			// The composite is saved in every mode other than 1, whether or not an overlay was
			// drawn.
			saveBitmap(composedBitmap, false);
			if(overlayBitmap != null) {
				
				overlayBitmap.recycle();
			}
			scaledBitmap.recycle();
			composedBitmap.recycle();
		}	
		// Answers a pending WeChat request straight away; shareToWeChat finishes the activity.
		if(app.getNeedsRefresh()) {
			
			shareToWeChat();				
		}
	}
	
	/**将bitmap保存为文件*/
	private void saveBitmapTo(Bitmap bitmap, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(path);

			// Compressed once into memory at quality 80 so the same bytes go to the file and to
			// outputUri.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			fos.write(baos.toByteArray());
			if(outputUri != null) {
				
				writeToOutputUri(baos);
			}
		} catch (Exception e) {

			// The capture thread saves too, and a toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ShareImageActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
				}
			});
			// Message 1 tells ShareHandler the save failed.
			handler.obtainMessage(1).sendToTarget();
			saveFailed = true;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The scan broadcast is sent even after a failure, so the gallery indexes whatever file
		// now exists.
		Uri uri = Uri.parse("file://" + path);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
	
	/**将bitmap保存为DCIM/Camera文件夹下的按当前时间命名的jpg图片*/
	@SuppressLint("SimpleDateFormat")
	private void saveBitmap(Bitmap bitmap, boolean isSource) {

		// Null when external storage isn't mounted; nothing is saved and currentPath stays as it
		// was.
		String path = getCameraDir();

		if (path != null) {
			// Names resolve only to the second; the _src suffix keeps a source and its composite
			// apart when both are saved within one second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String currentTime = sdf.format(new Date());
			String filename;
			if (isSource) {

				filename = currentPath = path + File.separator
						+ currentTime + "_src.jpg";
				// onItemClick falls back to these names when currentPath is empty.
				srcName = filename;
			} else {

				filename = currentPath = path + File.separator
						+ currentTime + ".jpg";
				currentName = filename;
			}
			saveBitmapTo(bitmap, filename);
		} 
	}
	
	/**将bitmap字节流写入outputUri*/
	private void writeToOutputUri(ByteArrayOutputStream baos) {
		byte[] buffer = baos.toByteArray();
		try {
			OutputStream os = this.getContentResolver().openOutputStream(outputUri);
			os.write(buffer);
			os.close();
			// Finishes only after a successful write; an IOException is swallowed and the screen
			// stays open.
			finish();
		} catch (IOException e) {
		}
	}
	
	/**将截取并处理后的图片分享至微信*/
	private void shareToWeChat() {
		
		WXImageObject imageObject = new WXImageObject();
		
		// WeChat receives the saved file's path, not the image bytes.
		imageObject.imagePath = currentPath;
		AppLog.log("filename", currentPath);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.description = "KeepCap";
		
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		
		// The transaction id from the request that opened this app lets WeChat match this response
		// to it.
		resp.transaction = getExtrasInfo();
		resp.message = msg;
		
		wxApi.sendResp(resp);	
		
		finish();	
	}
	
	private String getCameraDir() {
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File dir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File f = new File(dir, "Camera");
			if (!f.exists()) {
				f.mkdirs();
			}
			// No trailing separator; callers append File.separator themselves.
			path = f.toString();
		} else {
			// The capture thread calls this too, and a toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ShareImageActivity.this, R.string.saving_failed, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return path;
	}
	
	private ListView getShareList() {
		
		return (ListView) this.findViewById(R.id.share_list);
	}
	
	private ImageButton getBackButton() {
		
		return (ImageButton) this.findViewById(R.id.header_back);
	}
	
	private ImageButton getRetakeButton() {
		
		return (ImageButton) this.findViewById(R.id.retake_btn);
	}
	
	final TextView getStatusView() {
		
		return (TextView) this.findViewById(R.id.status);
	}
	
	final ProgressBar getProgressBar() {
		
		return (ProgressBar) this.findViewById(R.id.progressbar);
	}	
	
	private TextView getPreviewView() {
		
		// Same view as getStatusView, so the status text doubles as the tap target for the
		// preview.
		return (TextView) this.findViewById(R.id.status);
	}
	
	private String getExtrasInfo() {
		
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(extras);
		return req.transaction;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.header_back:
			
			// While the worker thread runs, the tap is dropped so a save isn't cut off by
			// finishing.
			if(worker == null || !worker.isAlive()) {
				
				finish();	
			}
			break;
			
		case R.id.retake_btn:
			
			if(worker == null || !worker.isAlive()) {
				
				startActivity(new Intent(ShareImageActivity.this, TakePhotoActivity.class));			
				finish();
			}
			break;
			
		case R.id.status:
			
			// Opens the preview even when currentPath is still empty.
			Intent previewIntent = new Intent(ShareImageActivity.this, PhotoPreviewActivity.class);
			previewIntent.putExtra(EXTRA_BITMAP_PATH, currentPath);
			startActivity(previewIntent);
			break;
			
		default:
			break;
		} 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed file under DCIM/Camera. It is read below as the overlay when mood is on, then its
		// media-store row is deleted.
		layoutBitmapPath = getCameraDir()+File.separator+"layout_bitmap";
		setContentView(R.layout.activity_share_image);		
		// Registration happens on StartActivity; here the handle is only used to send the
		// response.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		adapter = new ShareAppAdapter(this);
		getShareList().setAdapter(adapter);
		getShareList().setOnItemClickListener(this);
		yuMeiRenMain = new YuMeiRenMain();
		yuMeiRenMain.Init();
		// app must be set before readIntentExtras and processByMode, which both dereference it.
		app = (MyApplication) getApplication();
		shouldSaveSource = app.getBitmapPending();
		readIntentExtras();
		// Created before processing starts, because saveBitmapTo posts to handler on failure.
		handler = new ShareHandler(this);
		getBackButton().setOnClickListener(this);
		getRetakeButton().setOnClickListener(this);
		getPreviewView().setOnClickListener(this);
		// Proceeds only when both the intent and the application's bitmap are present; the single
		// | evaluates both sides.
		if(!(intent == null | app.takeBitmap() == null)) {
			
			if(intent.getBooleanExtra("isMoodOn", false)) {				
				
				overlayBitmap = loadScaledBitmap(layoutBitmapPath, this);
			}
			// The layout file's media-store row is removed whether or not it was used as an
			// overlay.
			this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[] { layoutBitmapPath });
			if(saveMode != saveModeSecond) {		
				
				getStatusView().setText(R.string.opp_layout);
				getProgressBar().setVisibility(View.VISIBLE);
				worker = new Thread(new LayoutCaptureTask(this));	
				worker.start();							
			} else {
				
				// Mode 1 runs on the UI thread with no progress bar.
				processByMode(saveModeSecond);
			}	
		}		
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		intent = null;			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(!saveFailed) {
			
			// A worker exists but hasn't produced a path yet, so the user is told saving is in
			// progress.
			if(currentPath.equals("") && worker != null) {
				
				Toast.makeText(this, R.string.saving, Toast.LENGTH_SHORT).show();
			} else {
				
				if(currentPath.equals("")) {
					
					// Falls back to the name last saved for this mode: the source name for mode 1,
					// the composite name otherwise.
					if(saveMode == saveModeSecond) {
						
						currentPath = srcName;
					} else {
						
						currentPath = currentName;
					}
				}		
				// Nothing was saved on this screen, so there is nothing to share.
				if(currentPath.equals("")) {
					
					Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				// ACTION_SEND is pinned to the package at this list row, carrying the file URI and
				// a default caption.
				String pack = adapter.getPackageAt(position);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(pack);
				intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(currentPath)));
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_default_text));
				intent.setType("image/*");
				startActivity(intent);
			}		
		}
	}
	
	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
      	
      	switch (keyCode) {
          	case KeyEvent.KEYCODE_BACK:	           		
          		if (worker == null || !worker.isAlive()) {
          			finish();
          		} else {
                  	// Back is consumed while the worker runs; backPressed records that it was
                  	// pressed.
                  	backPressed = true;
                  	return true;
          		}
      	}
      	return super.onKeyDown(keyCode, event);
  	}	
}

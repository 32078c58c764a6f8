/*
 * Builds a vertical collage from image files whose paths arrive in the "bitmapList" extra, saves
 * it as a JPEG under DCIM/KeepCap, and offers preview and sharing. onCreate reads the extras,
 * fixes the output path and starts CollageTask. composeCollage gets the total height from
 * computeCollageHeight, which loads every image once, then loads each image again to draw it, so
 * every file is decoded twice. Each piece is scaled to 610 pixels wide and placed 15 pixels in on
 * a 640-pixel-wide canvas.
 */
package com.cymezo.keepcap.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.adapter.ShareAppAdapter;
import com.cymezo.keepcap.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * CollageSaveActivity which helps to generate the final image and might save to local and
 * share to other social medias.
 * 
 *
 */
public class CollageSaveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Extra key under which the collage file path goes to PhotoPreviewActivity.
	 */
	public static String bitmapPathKey = "bitmapPath";
	ProgressDialog progressDialog;
	private String collagePath;
	/**
	 * Image file paths, drawn top to bottom in list order.
	 */
	private ArrayList bitmapPaths;
	private Intent launchIntent;
	private ShareAppAdapter adapter;

	/**
	 * Decodes in two passes, first the bounds only and then a subsampled image. The sample size is
	 * the integer quotient by 320, so a 4000-pixel side gives 12, and sides under 640 give 0 or 1,
	 * which BitmapFactory treats as no subsampling. After the stored rotation is applied, the
	 * image is scaled to exactly 610 wide with its aspect kept, so 305x200 becomes 610x400.
	 */
	private Bitmap loadScaledBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);

		// sample by the side that stays horizontal after the stored rotation is applied
		boolean isUnrotated = ImageUtils.getRotation(path) == 0;
		boolean isUpsideDown = ImageUtils.getRotation(path) == 180;
		boolean keepsWidth = isUnrotated | isUpsideDown;
		int sampleSize;
		if (keepsWidth)
			sampleSize = opts.outWidth / 320;
		else
			sampleSize = opts.outHeight / 320;

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;

		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		Bitmap rotated = ImageUtils.rotate(decoded, path);
		Matrix matrix = new Matrix();
		float f = 610.0F / rotated.getWidth();
		matrix.setScale(f, f);

		// createBitmap may return the source itself when nothing changes, so the source is
		// recycled only when a new bitmap came back.
		Bitmap scaled = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
		if (scaled != rotated)
			rotated.recycle();

		return scaled;
	}

	private void readIntentExtras() {
		this.launchIntent = getIntent();
		this.bitmapPaths = this.launchIntent.getStringArrayListExtra("bitmapList");
	}

	/**
	 * Saves as a quality-80 JPEG. On failure it shows a toast and skips the scan broadcast, and
	 * the stream is closed in finally either way.
	 */
	private void saveBitmap(Bitmap bitmap, String outputPath) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outputPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (Exception e) {
			// The collage task saves off the UI thread, and a toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CollageSaveActivity.this, "error", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Asks the media scanner to index the file so it shows up in galleries. A failed write
		// returns above, so no file that could not be written is scanned.
		Uri uri = Uri.parse("file://" + outputPath);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	/**
	 * Leaves collagePath null when storage is unavailable, which onCreate checks before starting
	 * the task. The name is a timestamp to the second followed by "collage.jpg".
	 */
	private void buildOutputPath() {
		String dirPath = getSaveDirectory();
		if (dirPath == null)
			return;
		String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
		this.collagePath = dirPath + File.separator + filename + "collage.jpg";
	}

	/**
	 * Returns null after a toast when external storage is not mounted. Otherwise it returns
	 * DCIM/KeepCap and creates the folder if it is missing.
	 */
	private String getSaveDirectory() {
		String dirPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File appDir = new File(dcimDir, "KeepCap");
			if (!appDir.exists())
				appDir.mkdirs();
			dirPath = appDir.toString();
		} else {
			Toast.makeText(this, R.string.error_save_img, Toast.LENGTH_SHORT).show();
		}
		return dirPath;
	}

	private void setupViews() {
		findCloseButton().setOnClickListener(this);
		// The button is hidden but keeps its space in the layout.
		findOptionalButton().setVisibility(View.INVISIBLE);

		this.adapter = new ShareAppAdapter(this);
		findListView().setAdapter(this.adapter);
		findListView().setOnItemClickListener(this);

		findPreviewButton().setText(R.string.btn_preview);
		findPreviewButton().setOnClickListener(this);
	}

	private ListView findListView() { return (ListView)findViewById(R.id.lv_app); }

	private ImageButton findCloseButton() { return (ImageButton)findViewById(R.id.close_button); }


	private ImageButton findOptionalButton() { return (ImageButton)findViewById(R.id.optional_button); }


	private TextView findPreviewButton() { return (TextView)findViewById(R.id.btn_preview); }

	final void showProgressDialog() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("Loading... Please wait...");
		this.progressDialog.setCancelable(true);
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.show();
	}

	final void composeCollage() {
		// RGB_565 has no alpha channel, so the collage is opaque and takes two bytes per pixel.
		Bitmap collage = Bitmap.createBitmap(640, computeCollageHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(collage);
		// White fills the 15-pixel gaps between pieces.
		canvas.drawColor(Color.WHITE);
		int curHeight = 0;
		for (Iterator iter = this.bitmapPaths.iterator(); iter.hasNext(); ) {
			String path = (String)iter.next();
			Bitmap piece = loadScaledBitmap(path);
			// Pieces are 610 wide, so the 15-pixel left offset also leaves 15 pixels free on the
			// right of the 640-pixel canvas.
			canvas.drawBitmap(piece, 15.0F, curHeight + 15, new Paint());
			curHeight += 15 + piece.getHeight();
			// Recycling each piece right after drawing keeps at most one decoded piece in memory
			// beside the collage.
			piece.recycle();
		}
		saveBitmap(collage, this.collagePath);
	}

	/**
	 * Must match the layout in composeCollage: a 15-pixel gap above each piece plus one more below
	 * the last. Pieces 400 and 300 high give 15+400+15+300+15 = 745.
	 */
	private int computeCollageHeight() {
		int curHeight = 0;
		for (int i = 0; i < this.bitmapPaths.size(); i++) {
			String path = (String)this.bitmapPaths.get(i);
			Bitmap piece = loadScaledBitmap(path);
			curHeight += (15 + piece.getHeight());
			piece.recycle();
		}
		return curHeight + 15;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.btn_preview:
			Intent previewIntent = new Intent(this, PhotoPreviewActivity.class);
			previewIntent.putExtra(bitmapPathKey, this.collagePath);
			startActivity(previewIntent);
			return;
		case R.id.close_button:
			finish();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903047);
		setupViews();
		readIntentExtras();
		// This has to run before the task starts, since composeCollage writes to collagePath.
		// Without storage there is no path and no collage.
		buildOutputPath();
		if (this.launchIntent != null && this.collagePath != null) {
			new CollageTask(this).execute();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends ACTION_SEND to the package in the tapped row, attaching the saved file as a file URI
	 * stream along with the launch text.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String packageName = this.adapter.getPackageAt(position);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setPackage(packageName);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.collagePath)));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.launch_text));
		shareIntent.setType("image/*");
		startActivity(shareIntent);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
}

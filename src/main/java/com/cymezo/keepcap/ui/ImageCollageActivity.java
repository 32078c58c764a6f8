/*
 * Shows the image paths received as "bitmapList" as a list of scaled, rotated bitmaps that the
 * user can reorder by long-press drag. The list is filled on the first window-focus change, which
 * reads the paths and starts CollageLoadTask. Each drop moves the bitmap and the path with the
 * same remove-then-insert, so bitmaps and imagePaths stay aligned index by index. Save sends the
 * current path order to CollageSaveActivity.
 */
package com.cymezo.keepcap.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.adapter.CollageAdapter;
import com.cymezo.keepcap.util.ImageUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageCollageActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener {
    
    /**
     * Kept in the same order as bitmaps, so index i in one list matches index i in the other.
     */
    private ArrayList imagePaths;
    ArrayList bitmaps;
    DragSortListView dragListView;
    CollageAdapter collageAdapter;
    ProgressDialog loadingDialog;
    private DragSortController dragController;
    
    // decodes a downsampled copy, scales it to a width of 320 and applies the stored rotation
    private Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int targetWidth = 360;
        // Integer division: a 4000 by 3000 photo gives 11 from the width and 8 from the height.
        int ratio = options.outWidth / targetWidth;
        int ratio2 = options.outHeight / targetWidth;
        int scale;
        // When getRotation returns 0 or 180, the stored width is the width on screen; otherwise
        // the stored height is, so that side sets the sample size.
        if (ImageUtils.getRotation(path) == 180 | ImageUtils.getRotation(path) == 0) {
            scale = ratio;
        } else {
            scale = ratio2;
        }
        options.inJustDecodeBounds = false;
        // An image narrower than 360 gives 0 here, which the decoder treats as 1.
        options.inSampleSize = scale;
        
        Bitmap ret = BitmapFactory.decodeFile(path, options);
        
        Matrix matrix = new Matrix();
        float s;
        if (ImageUtils.getRotation(path) == 180 | ImageUtils.getRotation(path) == 0) {
            // The scale comes from the size actually decoded, so the result reaches 320 whatever
            // sample size the decoder really applied.
            s = 320 / (float)ret.getWidth();
        } else {
            s = 320 / (float)ret.getHeight();
            
        }
        
        int rotation = ImageUtils.getRotation(path);
        
        matrix.setScale(s, s);
        // The rotation is applied after the scale, so it turns the already scaled image.
        matrix.postRotate(rotation);
        
        Bitmap rotationImg = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, true);
        
        // createBitmap can return the source itself when no transform is needed, and recycling it
        // then would break the returned bitmap.
        if (rotationImg != ret) {
            ret.recycle();
        }
        return rotationImg;
    }
    
    private void initListeners() {
        getBackButton().setOnClickListener(this);
        getSaveButton().setOnClickListener(this);
    }
    
    private Button getBackButton() {
        return (Button)findViewById(R.id.collageback);
    }
    
    /**
     * Inserts at `to` in the list already shortened by the removal, the same way drop moves the
     * bitmap.
     */
    private void moveItem(int from, int to) {
        // For example, moving 0 to 2 in [a, b, c] removes a to give [b, c], then inserts at 2 to
        // give [b, c, a].
        String path = (String)imagePaths.get(from);
        imagePaths.remove(from);
        imagePaths.add(to, path);
    }
    
    private Button getSaveButton() {
        return (Button)findViewById(R.id.savecollage);
    }
    
    final void showLoading() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading... Please wait...");
        // Unlike the gallery's dialog, this one can be dismissed with Back.
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
    }
    
    /**
     * Decodes each path in order on the calling thread. It needs loadPaths to have run first, and
     * afterwards bitmaps is no longer null.
     */
    final void loadBitmaps() {
        bitmaps = new ArrayList();
        Iterator i = imagePaths.iterator();
        while (i.hasNext()) {
            String path = (String)i.next();
            bitmaps.add(decodeScaled(path));
        }
    }
    
    private DragSortController createDragController() {
        DragSortController result = new DragSortController(dragListView);
        // Dragging starts only on a long press, so ordinary touches still scroll the list.
        result.setDragInitMode(DragSortController.ON_LONG_PRESS);
        return result;
    }
    
    private void loadPaths() {
        // GalleryChooseActivity's next button fills this extra with the picked paths.
        imagePaths = getIntent().getStringArrayListExtra("bitmapList");
    }
    
    @Override
    public void drop(int from, int to) {
        Bitmap item = (Bitmap)bitmaps.get(from);
        bitmaps.remove(from);
        bitmaps.add(to, item);
        // The adapter is notified after the bitmap list changes so the rows redraw in the new
        // order.
        collageAdapter.notifyDataSetChanged();
        moveItem(from, to);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.savecollage:
                Intent intent = new Intent(this, CollageSaveActivity.class);
                // Sends the paths in their current, possibly reordered, order.
                intent.putStringArrayListExtra("bitmapList", imagePaths);
                startActivity(intent);
                break;
            case R.id.collageback:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_model);
        
        initListeners();
        dragListView = (DragSortListView)findViewById(R.id.imagesListView);
        dragController = createDragController();
        // The same controller both draws the floating row and receives the touches that start a
        // drag.
        dragListView.setFloatViewManager(dragController);
        dragListView.setOnTouchListener(dragController);
        dragListView.setDragEnabled(true);
        dragListView.setDropListener(this);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes can fire many times; the load starts only while bitmaps is still null,
        // which loadBitmaps replaces with a list.
        if (bitmaps == null) {
            loadPaths();
            new CollageLoadTask(this).execute();
        }
    }
    
}

/*
 * Shows one image file, whose path arrives in the EXTRA_BITMAP_PATH extra, downsampled by its
 * height and made zoomable by PhotoViewAttacher. A single tap on the photo closes the screen.
 */
package com.cymezo.keepcap.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cymezo.keepcap.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {
    
    /**
     * Intent extra key under which callers pass the path of the image file to show.
     */
    public static String EXTRA_BITMAP_PATH = "bitmapPath";
    private PhotoViewAttacher photoViewAttacher;
    private ImageView imageView;
    
    private void loadBitmap() {
        String bitmapPath = getIntent().getStringExtra(EXTRA_BITMAP_PATH);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, which the sample size below needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);
        
        options.inJustDecodeBounds = false;
        // A 4000-pixel-high image gives 3; anything under 1280 high gives 0, which the decoder
        // treats as 1.
        options.inSampleSize = options.outHeight / 1280;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        
        imageView.setImageBitmap(bitmap);
        
    }
    
    // a tap on the photo closes the preview
    @Override
    public void onPhotoTap(View v, float x, float y) {
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        imageView = (ImageView)findViewById(R.id.photo_image_view);
        loadBitmap();
        // The attacher is created after the bitmap is set on the view.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnPhotoTapListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}

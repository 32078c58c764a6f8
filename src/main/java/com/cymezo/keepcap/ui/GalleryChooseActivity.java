/*
 * Lets the user browse the device's photos by album, starting in the "Camera" album, and either
 * pick one photo or collect several for a collage. When the album panel is hidden, tapping a valid
 * photo returns its path as the "pic" extra with RESULT_OK. When the panel is visible, taps add up
 * to six photos to a thumbnail strip, and the next button passes their paths to
 * ImageCollageActivity. The mode field decides what a grid tap means: in ALBUM_MODE the grid holds
 * the photos of currentAlbum, and in GRID_MODE it holds the album list that GalleryRefreshTask
 * reloads. Each album's photo list is copied into albumCache before another album is shown, so
 * returning to it skips GalleryLoadTask. The action image's tag, one of the three state_ values,
 * records what the next tap on it does.
 */
package com.cymezo.keepcap.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.adapter.GalleryAdapter;
import com.cymezo.keepcap.adapter.ImageAdapter;
import com.cymezo.keepcap.entity.AlbumItem;
import com.cymezo.keepcap.entity.PhotoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class GalleryChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Album name to a shallow copy of that album's photo list; saveCurrentAlbum writes it and
     * loadAlbum reads it.
     */
    HashMap albumCache;
    /**
     * Paths of the picked photos in the order they were tapped, kept free of duplicates; its size
     * is what the six-photo limit counts.
     */
    ArrayList selectedPaths;
    /**
     * Photos of currentAlbum, indexed by grid position in ALBUM_MODE.
     */
    LinkedList photos;
    /**
     * Album entries indexed by grid position in GRID_MODE; getAlbumName reads from it.
     */
    ArrayList albums;
    /**
     * PhotoItem objects flagged as selected, which may come from several albums; clearSelection
     * unflags them.
     */
    ArrayList selectedItems;
    String currentAlbum;
    private BitmapFactory.Options decodeOptions;
    private LayoutInflater inflater;
    ProgressDialog loadingDialog;
    /**
     * 200 while the Camera tab is highlighted and 201 while the Albums tab is; onClick ignores a
     * tap on the tab that is already active.
     */
    private int pickState;
    private int GRID_MODE = 100, ALBUM_MODE = 101;
    private int mode;
    
    // tags of the action image
    private int state_album_open = 120, state_album_back = 121, state_toggle = 122;
    /**
     * True while the album panel is shown (multi-select); only togglePanel flips it.
     */
    private boolean isPreviewShown;
    ImageAdapter albumAdapter;
    GalleryAdapter gridAdapter;
    
    /**
     * onCreate runs this before initData, so it must not touch the lists. The Camera tab is
     * highlighted to match the initial "Camera" album, and because the action image starts tagged
     * state_album_back, a first tap on it closes the screen.
     */
    private void initListeners() {
        mode = ALBUM_MODE;
        getGridView().setOnItemClickListener(this);
        getAlbumsButton().setOnClickListener(this);
        getCameraButton().setOnClickListener(this);
        setTabState(true);
        getToggleImage().setOnClickListener(this);
        getActionImage().setOnClickListener(this);
        getActionImage().setTag(state_album_back);
        getNextButton().setOnClickListener(this);
    }
    
    /**
     * The thumbnail reuses the drawable of the tapped cell's first child, so nothing is decoded
     * again. It is added to the strip and to selectedPaths only when the path is new; tapping the
     * same photo twice still leaves one thumbnail.
     */
    private void addSelectedThumb(View convertView, int position) {
        View selectedView = inflater.inflate(R.layout.imgitem, getSelectedContainer(),
                false);
        ImageView selectedImg = (ImageView)selectedView.findViewById(R.id.poster);
        ImageView poster = (ImageView)((ViewGroup)convertView).getChildAt(0);
        selectedImg.setImageDrawable(poster.getDrawable());
        String album = currentAlbum;
        
        if (!selectedPaths.contains(((PhotoItem)photos.get(position)).getPath())) {
            getSelectedContainer().addView(selectedView);
            selectedPaths.add(((PhotoItem)photos.get(position)).getPath());
        }
        
        // The listener gets the album name and position as they are at the moment of selection.
        selectedImg.setOnClickListener(new ThumbClickListener(this, selectedView, album, position));
    }
    
    // rejects images without size information or with an extreme aspect ratio
    private boolean isValidImage(int position) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(((PhotoItem)photos.get(position)).getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be read has no size information either.
            Toast.makeText(this, R.string.select_exception, Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // Missing tags read as 0, which the next check turns into a rejection.
        int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
        if (width == 0 | height == 0) {
            Toast.makeText(this, R.string.select_exception, Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // Exif length is the height. For example, 4000 high by 3000 wide gives 1.33 and passes,
        // while 4000 high by 1000 wide gives 4.0 and is refused.
        float ratio = (float)height / (float)width;
        
        if (ratio < 0.33 | ratio > 3) {
            Toast.makeText(this, R.string.select_small, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    /**
     * Must run before any load task or tap handler touches these collections.
     */
    private void initData() {
        albums = new ArrayList();
        photos = new LinkedList();
        selectedPaths = new ArrayList();
        selectedItems = new ArrayList();
        albumCache = new HashMap();
    }
    
    /**
     * Reached from onItemClick while the album list is shown. The current photos are cached under
     * the old album name before currentAlbum changes. Otherwise the list would be stored under the
     * wrong key. Only "Camera" re-highlights the Camera tab; other albums keep pickState 201.
     */
    private void onAlbumSelected(int position) {
        mode = ALBUM_MODE;
        saveCurrentAlbum();
        currentAlbum = getAlbumName(position);
        if (currentAlbum.equals("Camera")) {
            setTabState(true);
        }
        loadAlbum();
    }
    
    /**
     * A sample size of 8 decodes at one eighth of the width and height, which is one sixty-fourth
     * of the pixels.
     */
    private BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options result = new BitmapFactory.Options();
        result.inSampleSize = 8;
        return result;
    }
    
    private String getAlbumName(int position) {
        return ((AlbumItem)albums.get(position)).getName();
    }
    
    /**
     * Each view getter looks the view up again on every call, so it only works after
     * setContentView has run in onCreate.
     */
    private Button getAlbumsButton() {
        return (Button)findViewById(R.id.albumsBtn);
    }
    
    private Button getCameraButton() {
        return (Button)findViewById(R.id.cameraBtn);
    }
    
    final LinearLayout getSelectedContainer() {
        return (LinearLayout)findViewById(R.id.selectedContainer);
    }
    
    final GridView getGridView() {
        return (GridView)findViewById(R.id.mainGridView);
    }
    
    private RelativeLayout getAlbumPanel() {
        return (RelativeLayout)findViewById(R.id.albumPanel);
    }
    
    private RelativeLayout getSecondPanel() {
        return (RelativeLayout)findViewById(R.id.secondBar);
    }
    
    private ImageView getToggleImage() {
        return (ImageView)findViewById(R.id.toggleImage);
    }
    
    private ImageView getActionImage() {
        return (ImageView)findViewById(R.id.actionImage);
    }
    
    private Button getNextButton() {
        return (Button)findViewById(R.id.nextUpload);
    }
    
    private TextView getHintText() {
        return (TextView)findViewById(R.id.hint);
    }
    
    private void saveCurrentAlbum() {
        // LinkedList.clone copies the list but not the PhotoItem objects. Selection flags set on
        // an item therefore show up in the cached copy too.
        LinkedList clone = (LinkedList)photos.clone();
        albumCache.put(currentAlbum, clone);
    }
    
    /**
     * An album seen before is served from the cache with a fresh adapter. The cached list itself
     * becomes photos, and the next saveCurrentAlbum clones it again.
     */
    private void loadAlbum() {
        if (albumCache.containsKey(currentAlbum) == false) {
            new GalleryLoadTask(this, this).execute();
        } else {
            photos = (LinkedList)albumCache.get(currentAlbum);
            gridAdapter = new GalleryAdapter(this, photos, getGridView());
            getGridView().setAdapter(gridAdapter);
        }
    }
    
    /**
     * Indeterminate and not cancelable, so the user waits until it is dismissed through
     * loadingDialog.
     */
    final void showLoading() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading... Please wait...");
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
    }
    
    /**
     * Switches the grid to the album list. The current photos are cached first, the grid and album
     * list are emptied, and the Albums tab is highlighted (pickState 201) before
     * GalleryRefreshTask is started.
     */
    private void reloadAlbums() {
        saveCurrentAlbum();
        
        // With the panel hidden, the action image goes back to closing the screen. With the panel
        // shown, it toggles the panel instead.
        if (getAlbumPanel().getVisibility() != View.VISIBLE) {
            getActionImage().setImageResource(R.drawable.back_selector);
            getActionImage().setTag(state_album_back);
        } else {
            getActionImage().setImageResource(R.drawable.selector_genre_normal);
            getActionImage().setTag(state_toggle);
        }
        
        mode = GRID_MODE;
        gridAdapter.clear();
        albums.clear();
        setTabState(false);
        new GalleryRefreshTask(this, this).execute();
    }
    
    /**
     * Dispatches on the action image's tag: state_toggle closes or opens the panel,
     * state_album_back finishes with a slide, and state_album_open (the remaining case) goes back
     * to the album list.
     */
    private void onActionClick() {
        if ((Integer)getActionImage().getTag() == state_toggle) {
            togglePanel();
            
        } else if ((Integer)getActionImage().getTag() == state_album_back) {
            finish();
            overridePendingTransition(R.anim.slide_out_to_left, R.anim.slide_in_from_right);
        } else {
            reloadAlbums();
            if (getAlbumPanel().getVisibility() == View.VISIBLE) {
                getActionImage().setImageResource(R.drawable.selector_genre_normal);
                getActionImage().setTag(state_toggle);
            } else {
                getActionImage().setImageResource(R.drawable.back_selector);
                getActionImage().setTag(state_album_back);
            }
        }
        
    }
    
    /**
     * Flips between single-pick (panel gone) and multi-pick (panel visible). Closing the panel
     * also drops the whole selection.
     */
    private void togglePanel() {
        if (isPreviewShown) {
            getAlbumPanel().setVisibility(View.GONE);
            getSecondPanel().setVisibility(View.GONE);
            getToggleImage().setImageResource(R.drawable.settings_closed);
            
            // In "Camera", the closed state makes the action image a back button. In any other
            // album it keeps opening the album list.
            if ("Camera".equals(currentAlbum)) {
                getActionImage().setImageResource(R.drawable.back_selector);
                getActionImage().setTag(state_album_back);
            } else {
                getActionImage().setImageResource(R.drawable.selector_album);
                getActionImage().setTag(state_album_open);
            }
            clearSelection();
            isPreviewShown = false;
        }
        
        else {
            getAlbumPanel().setVisibility(View.VISIBLE);
            // INVISIBLE hides the second bar but keeps its space in the layout, unlike GONE in the
            // closing branch.
            getSecondPanel().setVisibility(View.INVISIBLE);
            getHintText().setVisibility(View.VISIBLE);
            getToggleImage().setImageResource(R.drawable.settings_opened);
            
            // With the panel open in "Camera", the action image's tap closes the panel again
            // through togglePanel.
            if ("Camera".equals(currentAlbum)) {
                getActionImage().setImageResource(R.drawable.selector_genre_normal);
                getActionImage().setTag(state_toggle);
            } else {
                getActionImage().setImageResource(R.drawable.selector_album);
                getActionImage().setTag(state_album_open);
            }
            
            isPreviewShown = true;
        }
    }
    
    /**
     * Removes every thumbnail and clears the selected flag on the stored items, in whichever album
     * they were picked.
     */
    private void clearSelection() {
        getSelectedContainer().removeAllViews();
        Iterator i = selectedItems.iterator();
        while (i.hasNext()) {
            ((PhotoItem)i.next()).setSelected(false);
        }
        selectedItems.clear();
        // Emptying selectedPaths also resets the count that the six-photo limit and the next
        // button use.
        selectedPaths.clear();
    }
    
    /**
     * Colours both tab buttons so the active tab is light green and records which one is active in
     * pickState. The backgrounds must be GradientDrawable shapes, or the casts throw.
     */
    public void setTabState(boolean pickState_camera) {
        Button cam = getCameraButton();
        Button album = getAlbumsButton();
        
        GradientDrawable camBg = (GradientDrawable)cam.getBackground();
        GradientDrawable albumBg = (GradientDrawable)album.getBackground();
        
        if (pickState_camera) {
            camBg.setColor(getResources().getColor(R.color.lightgreen));
            albumBg.setColor(getResources().getColor(R.color.darkergreen));
            pickState = 200;
        } else {
            camBg.setColor(getResources().getColor(R.color.darkergreen));
            albumBg.setColor(getResources().getColor(R.color.lightgreen));
            pickState = 201;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggleImage:
                togglePanel();
                break;
            case R.id.actionImage:
                onActionClick();
                break;
            case R.id.cameraBtn:
                
                // Switches to "Camera" only if it is not already the active tab. The photos come
                // from the cache when present, otherwise GalleryLoadTask is started.
                if (pickState != 200) {
                    mode = ALBUM_MODE;
                    currentAlbum = "Camera";
                    setTabState(true);
                    if (getAlbumPanel().getVisibility() != View.VISIBLE) {
                        getActionImage().setImageResource(R.drawable.back_selector);
                        getActionImage().setTag(state_album_back);
                    } else {
                        getActionImage().setImageResource(R.drawable.selector_genre_normal);
                        getActionImage().setTag(state_toggle);
                    }
                    loadAlbum();
                }
                break;
            case R.id.albumsBtn:
                if (pickState != 201) {
                    reloadAlbums();
                }
                break;
            case R.id.nextUpload:
                // The strip gets a child exactly when a path is added to selectedPaths, so this
                // counts the distinct picked photos; fewer than two keeps the user on this screen.
                if (getSelectedContainer().getChildCount() < 2) {
                    Toast.makeText(this, R.string.upload_at_least_2_photos, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(GalleryChooseActivity.this, ImageCollageActivity.class);
                    // selectedPaths is a raw list, so this cast is unchecked; it holds only path
                    // strings added by addSelectedThumb.
                    intent.putStringArrayListExtra("bitmapList", (ArrayList<String>)selectedPaths);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        
    }
    
    /**
     * setContentView must come before initListeners, whose getters look up views. "Camera" is not
     * yet in albumCache, so its photos are loaded directly with GalleryLoadTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initListeners();
        initData();
        currentAlbum = "Camera";
        
        decodeOptions = createDecodeOptions();
        
        new GalleryLoadTask(this, this).execute();
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    /**
     * There are three cases. ALBUM_MODE with the panel visible adds to the multi-selection, and
     * ALBUM_MODE with the panel gone returns a single photo. Any other case, including GRID_MODE,
     * treats the position as an album to open.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (mode == ALBUM_MODE & getAlbumPanel().getVisibility() == View.VISIBLE) {
            
            // Up to six photos can be picked; with six paths already stored, a seventh tap is
            // refused.
            if (selectedPaths.size() >= 6) {
                Toast.makeText(GalleryChooseActivity.this, R.string.select_max_5, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // isValidImage shows why it refuses a photo.
            if (!isValidImage(position)) {
                return;
            } else {
                addSelectedThumb(view, position);
                getHintText().setVisibility(View.INVISIBLE);
                // The item is kept so clearSelection can unflag it later;
                // notifyDataSetChanged redraws the grid with the selection.
                if (!selectedItems.contains(photos.get(position))) {
                    selectedItems.add(photos.get(position));
                }
                ((PhotoItem)photos.get(position)).setSelected(true);
                gridAdapter.notifyDataSetChanged();
            }
        }
        
        else if (mode == ALBUM_MODE & getAlbumPanel().getVisibility() == View.GONE) {
            if (!isValidImage(position)) {
                return;
            }
            
            // The intent is used only as the result carrying the "pic" path; setResult hands it
            // back to the caller rather than starting that activity.
            Intent data = new Intent(GalleryChooseActivity.this, TakePhotoActivity.class);
            data.putExtra("pic", ((PhotoItem)photos.get(position)).getPath());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            onAlbumSelected(position);
            // After an album opens, the action image leads back to the album list.
            getActionImage().setImageResource(R.drawable.selector_album);
            getActionImage().setTag(state_album_open);
            return;
        }
    }
    
    /**
     * Back in ALBUM_MODE finishes with a slide and then still reaches super.onKeyDown. In
     * GRID_MODE it returns true, so Back is consumed and does nothing while the album list is
     * shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mode == ALBUM_MODE) {
                    finish();
                    overridePendingTransition(R.anim.slide_out_to_left, R.anim.slide_in_from_right);
                    break;
                } else {
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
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

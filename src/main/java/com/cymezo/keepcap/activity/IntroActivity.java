/*
 * Shows a sequence of image pages one at a time. onCreate builds one IntroFragment per entry of
 * the array that getScreens names, and installs a gesture detector whose horizontal flings move
 * mCurrentPage by one through showPage. showPage is the only place that changes mCurrentPage and
 * swaps the fragment in R.id.pages. Every touch passes through the detector first, and subclasses
 * change only the array by overriding getScreens.
 */
package com.cymezo.keepcap.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.fragment.IntroFragment;
import com.cymezo.keepcap.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The intro screen: one IntroFragment page per image of R.array.intro_screen, one at a time; a
 * horizontal swipe turns the page, and a tap on the last page closes the screen.
 */
public class IntroActivity extends BaseActivity {

    private final List<IntroFragment> mPages = new ArrayList<IntroFragment>();
    private int mCurrentPage;
    private GestureDetector mGestureDetector;

    /**
     * Subclasses override this to show another array of drawables; it is read once, in onCreate.
     */
    protected int getScreens() {
        return R.array.intro_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);

        TypedArray screens = getResources().obtainTypedArray(getScreens());
        for (int i = 0; i < screens.length(); i++) {
            IntroFragment page = new IntroFragment();
            Bundle args = new Bundle();
            // Only the page at the last index gets ARG_FINAL true: with three images, index 2.
            args.putBoolean(IntroFragment.ARG_FINAL, i == screens.length() - 1);
            page.setArguments(args);
            page.setDrawable(screens.getDrawable(i));
            mPages.add(page);
        }
        // The drawables are already handed to the pages, so the TypedArray can be recycled here.
        screens.recycle();

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are as vertical as they are horizontal, or more, are not consumed
                // and go on as normal touches.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A swipe to the left shows the next page.
                showPage(mCurrentPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        // With an empty array showPage returns at once and no fragment is added.
        showPage(0);
    }

    private void showPage(int page) {
        // Out-of-range indexes are ignored, so a swipe before the first or past the last page
        // leaves mCurrentPage as it is.
        if (page < 0 || page >= mPages.size()) {
            return;
        }
        mCurrentPage = page;
        getFragmentManager().beginTransaction().replace(R.id.pages, mPages.get(page)).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A swipe that turns the page is no tap on the page.
        if (mGestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }
}

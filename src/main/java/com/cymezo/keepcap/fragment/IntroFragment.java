/*
 * Shows one intro image stretched to fill the view. The drawable comes from setDrawable before the
 * view is created, and when the ARG_FINAL argument is true, tapping the image finishes the hosting
 * activity.
 */
package com.cymezo.keepcap.fragment;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IntroFragment extends Fragment implements View.OnClickListener {
	public static final String ARG_FINAL = "com.cymezo.keepcap.ARG_FINAL";
	
	private Drawable mDrawable;
	private boolean mIsFinal;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set; a missing flag counts as not final.
        mIsFinal = getArguments().getBoolean(ARG_FINAL, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// setDrawable must run before onCreateView; later calls do not update the view.
		imageView.setImageDrawable(mDrawable);
		if (mIsFinal) {
			imageView.setOnClickListener(this);
		}
		return imageView;
	}
	
	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
	}

	@Override
	public void onClick(View view) {
		getActivity().finish();
	}
}

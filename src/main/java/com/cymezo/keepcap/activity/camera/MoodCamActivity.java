/*
 * Shows the live camera with a mood caption overlaid, and passes the chosen mood on to the mood
 * workspace when a picture is taken. The camera fragment is handed this activity as its mood
 * listener once it is available, and its onMoodUpdate calls build a caption from string-array
 * resources and draw it onto a transparent picture-sized bitmap. That bitmap reaches the overlay
 * through a handler. The last-seen array ids and the word index picked in each are kept in fields,
 * so repeated updates reuse the same words, and onPictureTaken copies them into the workspace
 * parameters before it opens MoodActivity.
 */
package com.cymezo.keepcap.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.Workshop;
import com.cymezo.keepcap.activity.HomeActivity;
import com.cymezo.keepcap.activity.workspace.MoodActivity;
import com.cymezo.keepcap.fragment.CameraFragment;
import com.cymezo.keepcap.listener.MoodDetectListener;

import java.util.Random;

public class MoodCamActivity extends BaseCamActivity implements MoodDetectListener {
	private static final String TAG = "MoodCamActivity";
	
	private String mMoodSep;
	private Handler mHandler;
	
	/**
	 * Index of the word picked in the array last seen for that part. It is re-rolled only when
	 * that array id changes, so it is always within the array it was picked from.
	 */
	private int mLastAdjIndex = -1;
	private int mLastNounIndex = -1;
	private int mLastSentIndex = -1;
	
	/**
	 * Resource ids of the arrays from the last update, or -1 when that part was absent; they are
	 * compared against each new update.
	 */
	private int mLastAge = -1;
	private int mLastAdj = -1;
	private int mLastNoun = -1;
	private int mLastSent = -1;
	
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sharedPref = getSharedPreferences(
				getString(R.string.key_preference_file), Context.MODE_PRIVATE);
		// commit() writes synchronously, so the stored value is on disk before the camera
		// starts.
		sharedPref.edit()
				.putInt(getString(R.string.key_last_component), HomeActivity.COMPONENT_MOODCAM)
				.commit();
		
		mMoodSep = getString(R.string.mood_sep);
		// The handler belongs to the thread running onCreate, the main thread, so setOverlay runs
		// there whichever thread delivers mood updates.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				setOverlay(mBitmap);
				return false;
			}
		});
		
		setViewName(R.string.activity_home_mood);
	}
	
	@Override
	public void onPhotoLoaded(Bitmap bitmap) {
		super.onPhotoLoaded(bitmap);
		
		// Detect face attributes for the mood.
		Workshop.getInstance().detectFaceAttributes();
		
		// Start MoodActivity.
		Intent intent = new Intent(this, MoodActivity.class);
		intent.putExtra(MoodActivity.EXTRA_MOOD_ONLY, true);
		startActivity(intent);
	}

	@Override
	public void onPictureTaken(Bitmap bitmap) {
		super.onPictureTaken(bitmap);
		
		// Store the current mood and its pools in the workspace parameters.
		Resources res = getResources();
		Workshop.Parameters params = Workshop.getInstance().getWorkspaceParameters();
		params.moodAge = mLastAge;
		params.moodAdj = mLastAdjIndex;
		params.moodNoun = mLastNounIndex;
		params.moodSentence = mLastSentIndex;
		// Pools are looked up by the last array id, which is -1 when that part of the mood was
		// absent.
		params.moodAdjPool = Workshop.getMoodPool(res, mLastAdj);
		params.moodNounPool = Workshop.getMoodPool(res, mLastNoun);
		params.moodSentencePool = Workshop.getMoodPool(res, mLastSent);
		
		// Start MoodActivity.
		Intent intent = new Intent(this, MoodActivity.class);
		intent.putExtra(MoodActivity.EXTRA_MOOD_ONLY, true);
		startActivity(intent);
	}
	
	@Override
	public void onMoodUpdate(int age, int adj, int noun, int sent) {
		// Any change, the sentence's included, redraws.
		if (mLastAge != age || mLastAdj != adj || mLastNoun != noun || mLastSent != sent) {
			Log.d(TAG, "Mood Update: " + age + " " + adj + " " + noun + " " + sent);
			
			String mood = "";
			String sentence = "";
			
			if (adj != -1) {
				String[] adjs = getResources().getStringArray(adj);
				if (mLastAdj != adj) {
					// A new random word is picked only when the array id changes, so an update
					// that changes only the age keeps the same adjective.
					mLastAdjIndex = new Random().nextInt(adjs.length);
				}
				mood += adjs[mLastAdjIndex];
			}
			if (noun != -1) {
				String[] nouns = getResources().getStringArray(noun);
				if (mLastNoun != noun) {
					mLastNounIndex = new Random().nextInt(nouns.length);
				}
				if (mood.isEmpty()) {
					mood = nouns[mLastNounIndex];
				} else {
					// With adjective "happy" and noun "cat" the caption becomes "happy", the
					// mood_sep string, then "cat". Without an adjective the noun stands alone.
					mood += mMoodSep + nouns[mLastNounIndex];
				}
			}
			if (sent != -1) {
				String[] sentences = getResources().getStringArray(sent);
				if (mLastSent != sent) {
					mLastSentIndex = new Random().nextInt(sentences.length);
				}
				sentence = sentences[mLastSentIndex];
			}
			
			// A fresh bitmap is built for every change so that the one handed to the overlay is
			// never drawn into again.
			Bitmap bitmap = Bitmap.createBitmap(mPictureWidth, mPictureHeight, Bitmap.Config.ARGB_8888);
			
			bitmap = preprocess(bitmap);
			Workshop.drawMood(bitmap, age, mood, sentence);
			
			// Display bitmap on overlay.
			mBitmap = bitmap;
			// The message carries no data; the handler reads mBitmap when it runs.
			mHandler.sendEmptyMessage(0);
			
			// These are stored only after drawing, because the checks above compare against the
			// previous update's values.
			mLastAge = age;
			mLastAdj = adj;
			mLastNoun = noun;
			mLastSent = sent;
		}
	}

	@Override
	protected void onCameraAvailable(CameraFragment camera) {
		super.onCameraAvailable(camera);
		camera.setMoodListener(this);
	}
}

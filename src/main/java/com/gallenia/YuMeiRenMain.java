/*
 * Runs face analysis on bitmaps through native libraries that are loaded when the class
 * initializes. JY_Loc converts a bitmap to a byte array and passes it to the native FaceDetection
 * with a flag, then decodes the returned int array into the public fields. The mood flags fill
 * per-face lists, and the postprocess flag sets mRace. detectMood runs flag 4 once per instance
 * before each realtime detection, and preProcess runs mood detection before postprocessing.
 */
package com.gallenia;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class YuMeiRenMain {
	
	/**
	 * The wrapper is loaded after the libraries listed before it, and if any library is missing,
	 * class initialization fails with UnsatisfiedLinkError.
	 */
	static
	{
		// JY SDK
		System.loadLibrary("JY_FaceSDK");
		System.loadLibrary("JY_AGSSDK");
		System.loadLibrary("JY_HFTracking");
		System.loadLibrary("JunYuVideoATT");
		
		// JNI wrapper
		System.loadLibrary("JYJni");
	}
	
	// detection flags passed to FaceDetection
	private static final int FLAG_MOOD_REALTIME = 0;
	private static final int FLAG_POSTPROCESS = 1;
	private static final int FLAG_MOOD = 2;
	
	// results of face analysis
	public int mFaceCount;
	public int mRace;
	/**
	 * The four lists share an index per face and are refilled only for the mood flags.
	 */
	public List<Integer> mAge = new ArrayList<Integer>();
	public List<Integer> mGender = new ArrayList<Integer>();
	public List<Integer> mGenderConf = new ArrayList<Integer>();
	public List<Integer> mSmile = new ArrayList<Integer>();
	
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	
	public void detectMoodOnly(Bitmap image)
	{
		JY_Loc(image, FLAG_MOOD);
	}
	
	public void preProcess(Bitmap image)
	{
		detectMoodOnly(image);
		// This call overwrites mFaceCount with its own result[0], which was set by the mood pass.
		JY_Loc(image, FLAG_POSTPROCESS);
	}
	
	private boolean mFirstDetect = true;
	public void detectMood(Bitmap image) 
	{
		// step 1: the first call runs flag 4 once
		if (mFirstDetect) {
			JY_Loc(image, 4);
			mFirstDetect = false;
		}
		// step 2: do realtime detection
		JY_Loc(image, FLAG_MOOD_REALTIME);
	}
	
	private static final String TAG = "YuMeiRenMain";
	private void JY_Loc(Bitmap bitmap, int flag) {
		byte[] pixels = MyUtil.getRGBByBitmap(bitmap);
		// For the mood flags, result[0] is the face count, followed by four ints per face: age,
		// gender, confidence and smile. With two faces, the second face uses indices 5 to 8.
		int[] result = FaceDetection(pixels, bitmap.getWidth(), bitmap.getHeight(), 24, flag);
		mFaceCount = result[0];
		switch (flag) {
		case FLAG_MOOD_REALTIME:
		case FLAG_MOOD:
			mAge.clear();
			mGender.clear();
			mGenderConf.clear();
			mSmile.clear();
			for (int cnt = 0; cnt < mFaceCount; ++cnt) {
				// The age is lowered by 2 and clamped at zero, so 30 becomes 28 and 1 becomes 0.
				mAge.add(Math.max(0, result[1 + 4 * cnt] - 2));
				mGender.add(result[1 + 4 * cnt + 1]);
				mGenderConf.add(result[1 + 4 * cnt + 2]);
				mSmile.add(result[1 + 4 * cnt + 3]);
			}
			break;
		case FLAG_POSTPROCESS:
			mRace = result[1];
			break;
		default:
			Log.w(TAG, "Invalid flag for JY_Loc: " + flag);
			break;
		}
	}
	
	
	public class FaceAttributes
	{
		public int ageUpper;
		public int ageLower;
		public int ageConf;
		public int gender;
		public int genderConf;
		public int smile;
		
		
		public boolean isMale()
		{
			return gender == GENDER_MALE;
		}
		
		public boolean isFemale()
		{
			return gender == GENDER_FEMALE;
		}
		
		public double getGenderConf()
		{
			// The value is divided by 100, so 85 gives 0.85.
			return genderConf/100.0;
		}
		
		public double getAgeConf()
		{
			return ageConf/100.0;
		}
		
		public int getAge()
		{
			// The age is the midpoint of the bounds, with 3 subtracted from 18 upward. Bounds 20
			// and 30 give 25, then 22, while 16 and 18 give 17, which is kept.
			int age = (ageUpper + ageLower) / 2;
			
			if(age >= 18)
			{
				age -= 3;
			}
			
			return age;
		}
		
	}
	
	// streaming context
	public class RealtimeContext {
		/**
		 * The buffer is released by dispose(). finalize releases it only if dispose() never ran,
		 * which avoids a second release.
		 */
		private ByteBuffer mPayload = null;
		
		public RealtimeContext() {
			mPayload = this.initialize();
		}
		
        public void dispose() {
        	this.dispose(mPayload);
        	mPayload = null;
        }
		
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			
			if (mPayload != null) {
				this.dispose(mPayload);
			}
		}
		
        private native ByteBuffer initialize();
        private native void dispose(ByteBuffer payload);
	}
	
	public native int getNumberOfFaces(Bitmap image);
	public native FaceAttributes[] getFaceAttributes(Bitmap image);
	public native FaceAttributes[] getRealtimeFaceAttributes(RealtimeContext context, Bitmap image);	
	
	public native void Init();
	public native void Free();
	public native void Cosmetology(Bitmap image,
			double windex, double windexSkin,
			double faceSlim, double eyeEnlarge, double faceLWRatio,
			double jawSlim, double noseSlim, double lipSlim, 
			int percent);
	public native void HairDelete(Bitmap image, int x, int y, int radius);
	public native void HairIncrease(Bitmap image, int x, int y, int radius);
	public native void HairSegment();

	private native int[] FaceDetection(final byte[] src, 
			final int widthOfImage, final int heightOfImage, 
			final int pixelBits, 
			final int flag);
}

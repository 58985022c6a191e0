/*
 * Loads an image file downscaled by a power of two, rotates it, and writes the result back over
 * the same file as JPEG. Each instance keeps its current bitmap in mBitmap and recycles it before
 * each new decode, so a bitmap returned earlier can no longer be used once either public method
 * runs again on that instance. Failures are printed rather than thrown, so callers must check the
 * returned bitmap for null.
 */
package com.fennenix.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.FileOutputStream;

public class BitmapWork {

	/**
	 * The one bitmap this instance owns; each decode recycles and replaces it.
	 */
	private Bitmap mBitmap;
	
	/**
	 * Returns the rotated bitmap, or whatever mBitmap held when an exception cut the steps short,
	 * for example null after a failed decode.
	 */
	public Bitmap rotateImage(int rotated, String path, int mWidth, int mHeight) {

		try {

			mBitmap = decodeSampledBitmapFromResource(path, mWidth, mHeight);

			Matrix matrix=new Matrix();
			matrix.postRotate(rotated);

			Bitmap decoded = mBitmap;
			mBitmap=Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			// createBitmap hands back the decoded bitmap itself when nothing changes.
			if (decoded != mBitmap)
				decoded.recycle();

			FileOutputStream oStream = new FileOutputStream(path);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
			oStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mBitmap;
	}

	public Bitmap decodeSampledBitmapFromResource(String path, int mWidth,
			int mHeight) {

		try {
			if(mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}

			final BitmapFactory.Options options = new BitmapFactory.Options();
			
			// First decode with inJustDecodeBounds=true to check dimensions
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, mWidth, mHeight);

			Log.e("Sample Size", String.valueOf(options.inSampleSize) + "Width = "+mWidth+"Height = "+mHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			mBitmap = BitmapFactory.decodeFile(path, options);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e("TAG", "bitmap.../"+mBitmap);
		
		// decodeFile gives null for a missing or unreadable file, and so does this method.
		if (mBitmap != null)
			Log.e("TAG", "bitmap.../"+mBitmap.getHeight()+"....."+mBitmap.getWidth());

		return mBitmap;
	}


	/**
	 * Halves both sides while each half stays at least the requested size. For a 4000x3000 image
	 * and a 1000x1000 request, one halving gives 2000x1500 and the next would bring the height to
	 * 750, so the result is 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		int width_tmp = width;
		int height_tmp = height;
		while (true) {
			if (width_tmp / 2 < reqWidth || height_tmp / 2 < reqHeight) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

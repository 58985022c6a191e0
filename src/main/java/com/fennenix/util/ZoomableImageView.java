/*
 * Shows a drawable scaled to fit and centred in the view, then zooms it about the fingers'
 * midpoint with a two-finger pinch and moves it with a one-finger drag. One Matrix holds the whole
 * transform. Fitting resets it whenever the bitmap or the view size changes, and each gesture adds
 * to it with a post-operation and hands it back to the view.
 */
package com.fennenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that shows its image fitted and centred, zooms it with two fingers and pans it with
 * one.
 */
public class ZoomableImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Position and finger count of the previous event. A drag step is the difference from these,
	 * so they are updated on every event, not only on moves.
	 */
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the MATRIX scale type the view draws through setImageMatrix, which every transform
		// here relies on.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// A width of 0 means the view is not laid out yet; onSizeChanged calls this again once it
		// is.
		if (drawable == null || getWidth() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio. For example, a 200x100 image in a 400x400 view is scaled
		// by 2 to 400x200 and moved down 100 px.
		mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, including one-finger ones, so its pinch state stays in
		// step with the fingers.
		mScaleDetector.onTouchEvent(event);
		// One finger pans; a move right after the number of fingers changed only sets the start.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& mLastPointerCount == 1) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			setImageMatrix(mMatrix);
		}
		mLastX = event.getX();
		mLastY = event.getY();
		mLastPointerCount = event.getPointerCount();
		// Returning true claims the gesture, so the later move events keep arriving here.
		return true;
	}
}

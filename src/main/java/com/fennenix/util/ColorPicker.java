package com.fennenix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennenix.view.DeskboardColorActivity;

/**
 * Colour field: the hue runs from left to right and the brightness falls from top to bottom. A
 * ring marks the chosen colour. Touching the field picks the colour under the finger and shows it
 * on the tile of a DeskboardColorActivity.
 */
public class ColorPicker extends View {

	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
			Color.MAGENTA, Color.RED };

	private final Paint mHuePaint = new Paint();
	private final Paint mShadePaint = new Paint();
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor = Color.RED;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mRingPaint.setColor(Color.WHITE);
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHuePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
		mShadePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mHuePaint);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mShadePaint);
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		canvas.drawCircle(hsv[0] / 360f * getWidth(), (1 - hsv[2]) * getHeight(),
				6 * getResources().getDisplayMetrics().density, mRingPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(0, Math.min(event.getX(), getWidth()));
		float y = Math.max(0, Math.min(event.getY(), getHeight()));
		setColor(Color.HSVToColor(new float[] { x / getWidth() * 360f, 1f, 1 - y / getHeight() }));
		if (getContext() instanceof DeskboardColorActivity) {
			((DeskboardColorActivity) getContext()).setItemColor(mColor);
		}
		return true;
	}
}

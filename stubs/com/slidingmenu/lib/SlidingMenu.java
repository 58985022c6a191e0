// Stand-in for the SlidingMenu library (see README).
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's menu: a frame that holds the content and, over its left
 * side, the behind view, which toggle() shows and hides. Nothing slides or is swiped here, so the
 * mode, the touch mode and the scroll scale change nothing.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View content;
	private View menu;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Puts the view under the menu, in place of the previous content.
	 */
	public void setContent(View view) {
		removeView(content);
		content = view;
		addView(view, 0);
	}

	/**
	 * Puts the view over the content's left side, hidden until toggle() is called. It takes the
	 * touches on it, so none reach the content underneath.
	 */
	public void setMenu(View view) {
		removeView(menu);
		menu = view;
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/**
	 * Shows the menu if it is hidden, else hides it. The content behind an open menu is faded by
	 * the fade degree.
	 */
	public void toggle() {
		boolean open = menu.getVisibility() != View.VISIBLE;
		// Shows or hides at once, where the library slides the menu in and out.
		menu.setVisibility(open ? View.VISIBLE : View.GONE);
		content.setAlpha(open ? 1 - fadeDegree : 1);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchModeAbove) {
	}

	/**
	 * The open menu leaves this much of the content uncovered on its right.
	 */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) menu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		menu.requestLayout();
	}

	public void setBehindScrollScale(float behindScrollScale) {
	}

	public void setFadeDegree(float fadeDegree) {
		// Only stored; it takes effect at the next toggle(), where the library fades as the menu
		// slides.
		this.fadeDegree = fadeDegree;
	}
}

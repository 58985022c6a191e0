// Stand-in for the SlidingMenu library (see README).
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's activity: its window holds one SlidingMenu, which takes the
 * layout of setContentView as its content and that of setBehindContentView as its menu. Both are
 * inflated with this activity's inflater, so fragments in them are attached to this activity.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * Nothing here checks that this was called in onCreate; the library throws
	 * IllegalStateException when it was not.
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Opens the menu if it is closed, else closes it.
	 */
	public void toggle() {
		slidingMenu.toggle();
	}
}

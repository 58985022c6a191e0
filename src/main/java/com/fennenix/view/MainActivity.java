/*
 * Hosts the main content with a left SlidingMenu behind it. onCreate marks the first run as done,
 * then picks the opening fragment from the "from" extra: an empty value gives HomeFragment, and
 * any other value gives a NotificationFragment added to the back stack with "onBack" set to
 * "mainActivity". Clicked toggles the menu, and getMenu exposes it.
 */
package com.fennenix.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.fragments.HomeFragment;
import com.fennenix.fragments.NotificationFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class MainActivity extends SlidingFragmentActivity {

    private SlidingMenu menu;
    private NKLTApplication application;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        application = (NKLTApplication) getApplicationContext();

        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        menu = getSlidingMenu();

        // Clearing isFirstTime here makes later logins skip WalkThroughActivity in
        // LoginActivity.goToMainActivity.
        application.storeInSharedPreference(getString(R.string.isFirstTime), false);

        Log.e("NAV","inside user MAinActivity");

        // The launching intent must carry extras with a "from" value; without them getExtras or
        // get returns null and this line throws.
        if (getIntent().getExtras().get("from").toString().equalsIgnoreCase("")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment(), HomeFragment.class.getSimpleName()).commit();
        } else {
            NotificationFragment fragment = new NotificationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("onBack", "mainActivity");
            fragment.setArguments(bundle);
            // The four animations cover enter, exit, pop-enter and pop-exit, and the transaction
            // is tagged with the fragment's simple class name.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out).replace(R.id.content_frame, fragment, NotificationFragment.class.getSimpleName()).addToBackStack(NotificationFragment.class.getSimpleName()).commit();
        }
        setBehindContentView(R.layout.fragment_left_menu);

        // The drawer slides in from the left and can be dragged open from anywhere on the screen;
        // the offset resource sets how much content stays visible.
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
        menu.setBehindScrollScale(1);
        menu.setFadeDegree(0.35f);
    }


    public void Clicked(View v) {
        toggle();
    }

    public SlidingMenu getMenu() {
        return menu;
    }

}

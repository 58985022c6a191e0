package com.fennenix.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.CirclePageIndicator;
import com.fennenix.common.NKLTApplication;
import com.fennenix.common.PageIndicator;

/**
 * WalkThroughActivity will provide walkthrough feature before starting the
 * application.
 */
public class WalkThroughActivity extends FragmentActivity implements View.OnClickListener {
    private Button skipButton;
    private NKLTApplication nkltapplication;

    //region activity methods

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        nkltapplication = (NKLTApplication) getApplicationContext();
        initComponent();
    }

    /**
     * Initialize layout gui controls.
     */
    private final void initComponent() {

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);

        PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        skipButton = (Button) findViewById(R.id.skipbtn);
        skipButton.setOnClickListener(this);

        WalkThroughFragmentAdapter mAdapter = new WalkThroughFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

        mIndicator.setViewPager(mPager);
    }
    //endregion

    //region Interface method implementation

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the skip button uses this listener. Swiping through the pages never leaves the
        // activity.
        if (v == skipButton) {
        //When user skips the walkthrough simply move to the main activity.
            goToMainActivity();
        }
    }

    //endregion

    //region Private methods

    /**
     * This method will be called from onClick method.This method will check
     * the stored user type and navigate to the main screen for it.
     */
    private final void goToMainActivity() {
        // The stored user type is compared ignoring case. If it is neither "company" nor "user",
        // including the "" default when nothing is stored, nothing happens and the walkthrough
        // stays open.
        if (nkltapplication.getPreferences().getString(getString(R.string.pref_key_user_type), "").equalsIgnoreCase("company")) {
            //If the user type is company then navigate to the Main activity.
            Intent l_mainactivity = new Intent(this, MainActivity.class);
            // Both branches send the same extras except "type". finish() takes the walkthrough off
            // the back stack.
            l_mainactivity.putExtra("from", "");
            l_mainactivity.putExtra("notification", "notification");
            l_mainactivity.putExtra("type", "company");
            startActivity(l_mainactivity);
            finish();
        } else if (nkltapplication.getPreferences().getString(getString(R.string.pref_key_user_type), "").equalsIgnoreCase("user")) {
            //If the user type is user then navigate to the Main activity.
            Intent l_mainactivity = new Intent(this, MainActivity.class);
            l_mainactivity.putExtra("from", "");
            l_mainactivity.putExtra("notification", "notification");
            l_mainactivity.putExtra("type", "user");
            startActivity(l_mainactivity);
            finish();

        }

    }

    //endregion

    //region inner class/interface.

    /**
     * This class will provide the functionality to slide the walkthrough
     * steps.
     */
    private class WalkThroughFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * These page numbers must match the cases in WalkThroughFragment.initializeComponent. The
         * array length sets the page count, so there are four pages.
         */
        private final int[] CONTENT = new int[]{1, 2, 3, 4};

        private int mCount = CONTENT.length;

        public WalkThroughFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns WalkThroughFragment class of particular page on the user
         * swipe left or right.
         *
         * @param position int value of slide position
         * @return method will return new instance of WalkThroughFragment
         */
        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to 3 because getCount returns the array length, so the modulo
            // never wraps. Position 0 gives page 1.
            return WalkThroughFragment.newInstance(CONTENT[position % CONTENT.length]);
        }

        @Override
        public int getCount() {
            return mCount;
        }

    }

    /**
     * WalkThroughFragment will provide the layout for each item on the ViewPager.
     */
    public static final class WalkThroughFragment extends Fragment {
        /**
         * Chooses the page text in initializeComponent. Values outside 1 to 4 leave the layout's
         * own text.
         */
        private int id;

        /**
         * Factory method for this fragment class. Constructs a new fragment
         * for the given page number.
         */
        public static WalkThroughFragment newInstance(int content) {

            WalkThroughFragment fragment = new WalkThroughFragment();
            // Kept in the arguments, so a fragment the system restores gets its page number again.
            Bundle arguments = new Bundle();
            arguments.putInt("id", content);
            fragment.setArguments(arguments);

            return fragment;
        }

        /**
         * Provide layout for each slide of viewpager.Initialize the layout
         * properties.
         *
         * @param inflater           is System service that helps inflate Views itself.
         * @param container          parent view the fragment's layout is attached to
         * @param savedInstanceState Bundle Saved instance state previous Bundle
         * @return the inflated view of the walkthrough page.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_walkthrough, container, false);
            id = getArguments().getInt("id");
            initializeComponent(rootView);
            return rootView;
        }

        /**
         * Initialize the gui component of each fragment item.
         *
         * @param view root view of the walkthrough page
         */
        public void initializeComponent(View view) {
            TextView tileTextView = (TextView) view.findViewById(R.id.fragment_walkthrough_txtView_title);
            TextView descTextView = (TextView) view.findViewById(R.id.fragment_walkthrough_txtView_desc);
            // The default case keeps whatever text the fragment_walkthrough layout defines.
            switch (id) {
                case 1:
                    tileTextView.setText("Title Page 1");
                    descTextView.setText("Desc Page 1");
                    break;
                case 2:
                    tileTextView.setText("Title Page 2");
                    descTextView.setText("Desc Page 2");
                    break;
                case 3:
                    tileTextView.setText("Title Page 3");
                    descTextView.setText("Desc Page 3");
                    break;
                case 4:
                    tileTextView.setText("Title Page 4");
                    descTextView.setText("Desc Page 4");
                    break;

                default:
                    break;
            }
        }

    }
    //endregion
}

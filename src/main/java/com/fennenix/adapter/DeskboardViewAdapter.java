/*
 * Drives the home dashboard grid. Tiles are bound from the same parallel lists as
 * DeskboardSettingAdapter, and they also react to touch. A press starts a zoom-out; a release, or
 * a drag that leaves the tile, starts a zoom-in. When the zoom-in finishes, the tile's title is
 * stored on the application object and compared with the dashboard label strings to pick an
 * action. Most actions open the QR scanner through the owning HomeFragment, and some are gated on
 * GPS. The animations and press rectangle are adapter fields shared by all tiles, so the listener
 * set by the latest touch event decides which position's action runs.
 */
package com.fennenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.fragments.HomeFragment;
import com.fennenix.util.Util;
import com.fennenix.view.LogActivity;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class DeskboardViewAdapter extends BaseDynamicGridAdapter {

    private Activity context;
    /**
     * Stay null until getView inflates its first row, then are shared by every tile.
     */
    private Animation animzoomin,animzoomout;

    private Fragment fragment;

    private NKLTApplication nkltApplication;

    /**
     * The touched tile's bounds captured at ACTION_DOWN, in parent coordinates, and tested against
     * later move and cancel events.
     */
    private Rect rect;


    public DeskboardViewAdapter(Activity context, List<?> items,List<?> itemsImage, List<?> itemsActivity,List<?> itemsColor,List<?> itemTextColor, int columnCount,HomeFragment fragment) {
        super(context, items,itemsImage,itemsActivity,itemsColor,itemTextColor, columnCount);
        this.context = context;
        this.fragment = fragment;
        // Requires the app's Application class to be NKLTApplication.
        nkltApplication = (NKLTApplication)getContext().getApplicationContext();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final CheeseViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.deskboard_activity_row, null);
            holder = new CheeseViewHolder(view);
            // Reloaded whenever a new row is inflated, replacing the shared instances all tiles
            // use.
            animzoomout = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
            animzoomin = AnimationUtils.loadAnimation(context, R.anim.zoom_in);

            view.setTag(holder);
        } else {
            holder = (CheeseViewHolder) view.getTag();
        }
        final CheeseViewHolder holder1 = holder;
        // set content
        holder.build(getItem(position).toString(),getItemImage(position).toString(),Integer.valueOf(getItemColor(position).toString()),Integer.valueOf(getItemTextColor(position).toString()));
        // A fresh listener is attached on every bind, so a recycled view always acts on the
        // position it currently shows.
        holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Holds the tile's frame within its parent, for example left 0, top 200, right
                    // 180, bottom 380.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
                            v.getBottom());
                    holder1.relativeLayout.startAnimation(animzoomout);
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    holder1.relativeLayout.startAnimation(animzoomin);

                }else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_CANCEL) {
                    Log.v("Movie OutSide"+String.valueOf(rect),"Cancel"+String.valueOf(rect));
                    // The touch point is shifted into parent coordinates before the test. With the
                    // example rect, a touch at x 50, y 30 becomes (50, 230), which is inside. A
                    // touch at y 200 becomes (50, 400), which is outside.
                    Boolean b =  rect.contains(v.getLeft() + (int) event.getX(), v.getTop()
                            + (int) event.getY());
                    if (!b) {
                        // Leaving the tile while pressed restores its size, and because the end
                        // listener is set below, the tile's action also runs.
                        holder1.relativeLayout.startAnimation(animzoomin);
                        Log.v("Movie"+String.valueOf(rect),"Cancel"+String.valueOf(rect));
                        Log.v("Movie"+String.valueOf(rect),"Cancel"+b);
                    }
                }

                // The action of the tile runs once the zoom-in animation has finished
                animzoomin.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Runs the tile's action once the zoom-in finishes, whether it started from a
                    // release or from leaving the tile.
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Stored on the application object before dispatch; every check below
                        // reads it back from there.
                        nkltApplication.activityString = getItem(position).toString();
                        Log.e("TAG",position+"..."+getItem(position).toString());
                        for (int i = 0; i < 8; i++) {
                            Log.e("TAG", "Activity...." +i+"...."+ getItem(i));
                        }

                            // Matching compares the displayed title with string resources,
                            // ignoring case, so changing a label string changes which branch a
                            // tile takes.
                            if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_take_away))) {
                                if (Util.isGpsEnable(context)) {
                                    FlurryAgent.logEvent("Takeout_button_clicked");
                                    // For take-away, a company user gets the selection dialog.
                                    // Other users with isexternal "1" get the external-company
                                    // dialog. Everyone else goes straight to the scanner.
                                    if (nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_user_type), "").equalsIgnoreCase("company")) {
                                        ((HomeFragment) fragment).alertForSelection();
                                    } else {
                                        if (nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_isexternal), "0").equalsIgnoreCase("1")) {
                                            ((HomeFragment) fragment).alertForCompanyExternal();
                                        } else {
                                            ((HomeFragment) fragment).openQRCodeScanner(context);
                                        }
                                    }
                                }else{
                                    // Shown instead of the action when GPS is off; delivery and
                                    // place behave the same way.
                                    Util.displayDialogNormalMessage(context.getString(R.string.app_name), context.getString(R.string.alert_grant_location), context);
                                }
                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_delivery))) {
                                if (Util.isGpsEnable(context)) {
                                    FlurryAgent.logEvent("Deliver_button_clicked");
                                    ((HomeFragment) fragment).openQRCodeScanner(context);
                                }else{
                                    Util.displayDialogNormalMessage(context.getString(R.string.app_name), context.getString(R.string.alert_grant_location), context);
                                }

                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_place))) {
                                if (Util.isGpsEnable(context)) {
                                    FlurryAgent.logEvent("Place_button_clicked");
                                    ((HomeFragment) fragment).openQRCodeScanner(context);
                                }else{
                                    Util.displayDialogNormalMessage(context.getString(R.string.app_name), context.getString(R.string.alert_grant_location), context);
                                }

                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_pickup))) {
                                // Pickup, change user, info and report damage skip the GPS check
                                // and open the scanner directly.
                                FlurryAgent.logEvent("Pickup_button_clicked");
                                ((HomeFragment) fragment).openQRCodeScanner(context);
                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_change_user))) {
                                FlurryAgent.logEvent("Change_user_button_clicked");
                                ((HomeFragment) fragment).openQRCodeScanner(context);
                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_info))) {
                                FlurryAgent.logEvent("Info_button_clicked");
                                ((HomeFragment) fragment).openQRCodeScanner(context);
                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_log))) {
                                FlurryAgent.logEvent("Log_button_clicked");
                                // Log is the only tile that starts an activity itself instead of
                                // going through the fragment.
                                Intent intent = new Intent(context,LogActivity.class);
                                context.startActivity(intent);
                            } else if (nkltApplication.activityString.equalsIgnoreCase(context.getString(R.string.deskboard_report_damage))) {
                                FlurryAgent.logEvent("Report_damage_button_clicked");
                                ((HomeFragment) fragment).openQRCodeScanner(context);
                            }
                    }
                });
                // Consuming every event, including ACTION_DOWN, keeps the following move and up
                // events coming to this listener.
                return true;

            }

        });


        return view;
    }



    /**
     * ViewHolder pattern
     */
    private class CheeseViewHolder {

        private TextView titleText;
        private LinearLayout relativeLayout;

        private CheeseViewHolder(View view) {
            titleText = (TextView)view.findViewById(R.id.deskboard_acitivity_btn);
            relativeLayout = (LinearLayout)view.findViewById(R.id.deskboard_activity_rel);
        }
        void build(final String title, String imageName, int itemColor, int itemsTextColor){
            titleText.setText(title);
            titleText.setBackgroundResource(Util.getResID(context,imageName));
            titleText.setTextColor(itemsTextColor);
            relativeLayout.setBackgroundColor(itemColor);

        }

    }




}

/*
 * Shows a list of notifications as rows, styling them from the stored theme preference and showing
 * phone and map buttons only when the notification holds a number or both coordinates. Tapping
 * either button first asks the server to mark the notification read, through NotificationReadTask,
 * if the network is up; otherwise it shows a no-connection dialog. It then opens the map or places
 * the call and removes that row from the shared backing list. A phone tap also updates the
 * unread-count badge on the home screen through the static HomeFragment.HomeContext reference, so
 * the badge stays equal to the number of rows left.
 */
package com.fennenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.fragments.HomeFragment;
import com.fennenix.model.NotificationModel;
import com.fennenix.util.NotificationReadTask;
import com.fennenix.util.Util;
import com.fennenix.view.MapEquipmentActivity;
import com.fennenix.webservice.WebService;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {

    private Activity context;
    /**
     * The same list the caller passed in; removeNotifcations mutates it, so the caller's list
     * shrinks too.
     */
    private ArrayList<NotificationModel> arrayList;

    public NotificationListAdapter(Activity _context,
                                   ArrayList<NotificationModel> _arrayList) {
        this.context = _context;
        this.arrayList = _arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when none is recycled; the holder is stored in the tag further
        // down for both paths.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_notification_list_row, null);
            holder = new ViewHolder();
            holder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.activity_notification_list_row_lin);
            holder.txtMessage = (TextView) convertView
                    .findViewById(R.id.activity_notification_list_row_txt_message);
            holder.imgMap = (ImageView) convertView
                    .findViewById(R.id.activity_notification_list_row_img_map);
            holder.imgPhone = (ImageView) convertView
                    .findViewById(R.id.activity_notification_list_row_img_phone);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NotificationModel mNotificationModel = arrayList.get(position);

        Log.e("TAG", "message./..." + mNotificationModel.getMessage());

        holder.txtMessage.setText(mNotificationModel.getMessage());

        NKLTApplication application = (NKLTApplication) context
                .getApplicationContext();

        // A theme value of "0" gives black text on a white row; any other value, including the
        // empty default, gives white text on a black row.
        if (application.getPreferences()
                .getString(context.getString(R.string.pref_key_theme), "")
                .equalsIgnoreCase("0")) {

            holder.txtMessage
                    .setTextAppearance(context, R.style.AppTextSize_Normal_black);
            holder.mLinearLayout.setBackgroundColor(Color.WHITE);
        } else {

            holder.txtMessage
                    .setTextAppearance(context, R.style.AppTextSize_Normal_white);
            holder.mLinearLayout.setBackgroundColor(Color.BLACK);
        }

        // A number that is null, "0" or the literal "null" means there is no one to call, so the
        // phone button is removed. The map button is decided by checkLocation in both cases.
        if (mNotificationModel.getNumber() == null
                || mNotificationModel.getNumber().equals("0")
                || mNotificationModel.getNumber().equalsIgnoreCase("null")
                ) {

            holder.imgPhone.setVisibility(View.GONE);
            checkLocation(mNotificationModel, holder);
        } else {

            holder.imgPhone.setVisibility(View.VISIBLE);
            checkLocation(mNotificationModel, holder);
        }

        // Setting the tag on each bind keeps the holder attached to recycled rows as well.
        convertView.setTag(holder);

        holder.imgMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When offline, only the read request is skipped: the map still opens and the row
                // is still removed locally.
                if (WebService.isNetworkAvailable(context)) {
                    new NotificationReadTask(context, mNotificationModel.getNotificationId()).execute();
                } else {
                    Util.displayDialog(context,
                            context.getString(R.string.val_internet_connection),
                            false);
                }

                Intent intentMap = new Intent(context,
                        MapEquipmentActivity.class);

                intentMap.putExtra(context.getString(R.string.intent_lat),
                        Double.valueOf(mNotificationModel.getLatitude()));
                intentMap.putExtra(context.getString(R.string.intent_lon),
                        Double.valueOf(mNotificationModel.getLongitude()));
                intentMap.putExtra(context.getString(R.string.intent_id),
                        mNotificationModel.getEquipId());
                intentMap.putExtra(context.getString(R.string.intent_name),
                        mNotificationModel.getEquipName());

                context.startActivity(intentMap);
                // Removing the row calls notifyDataSetChanged, so the rows are bound again and
                // each listener captures its new position.
                removeNotifcations(position);
            }
        });

        holder.imgPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (WebService.isNetworkAvailable(context)) {
                    new NotificationReadTask(context, mNotificationModel.getNotificationId()).execute();
                } else {
                    Util.displayDialog(context,
                            context.getString(R.string.val_internet_connection),
                            false);
                }

                // The call is started before the row is removed, because mNotificationModel was
                // captured beforehand and stays valid.
                Util.call(context, mNotificationModel.getNumber());
                removeNotifcations(position);
                // Keep the unread badge on the home screen in sync with the list
                if (HomeFragment.HomeContext != null && arrayList.size() > 0) {
                    HomeFragment.HomeContext.txtNotification.setVisibility(View.VISIBLE);
                    HomeFragment.HomeContext.txtNotification.setText(arrayList.size() + "");
                } else if (HomeFragment.HomeContext != null) {
                    HomeFragment.HomeContext.txtNotification.setVisibility(View.GONE);

                }
            }
        });

        return convertView;
    }

    /**
     * The map button is hidden when either coordinate is null or empty, as the map needs both.
     */
    private void checkLocation(NotificationModel mNotificationModel,
                               ViewHolder holder) {

        if (mNotificationModel.getLatitude() == null
                || mNotificationModel.getLongitude() == null
                || "".equalsIgnoreCase(mNotificationModel.getLatitude())
                || "".equalsIgnoreCase(mNotificationModel.getLongitude())) {
            holder.imgMap.setVisibility(View.GONE);
        } else {
            holder.imgMap.setVisibility(View.VISIBLE);
        }
    }

    private class ViewHolder {
        TextView txtMessage;
        ImageView imgMap, imgPhone;
        LinearLayout mLinearLayout;
    }

    /**
     * Removes by index and refreshes the list, so getCount and the positions captured in the
     * listeners follow the shorter list. The index must be within range.
     */
    private void removeNotifcations(int location) {

        arrayList.remove(location);
        notifyDataSetChanged();
    }
}

/*
 * Lists equipment entries, showing each entry's equipment id and name in a two-text row. The text
 * style is chosen on every bind from the theme preference. The adapter keeps the caller's list
 * object itself, so changes to that list appear after notifyDataSetChanged. Positions double as
 * item ids.
 */
package com.fennenix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.EquipmentIdModel;

import java.util.ArrayList;

public class EquipmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * The initial empty list is replaced by the constructor argument.
     */
    private ArrayList<EquipmentIdModel> arrayList = new ArrayList<EquipmentIdModel>();
    private LayoutInflater inflater;
    private NKLTApplication application;


    public EquipmentAdapter(Context context, ArrayList<EquipmentIdModel> objects) {
        this.context = context;
        this.arrayList = objects;
        // Requires the app's Application class to be NKLTApplication.
        application = (NKLTApplication) context.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        Log.e("Size", "" + arrayList.size());
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_equipment, null);
            holder.txtId = (TextView) convertView.findViewById(R.id.row_equipment_txt_equipment_id);
            holder.txtName = (TextView) convertView.findViewById(R.id.row_equipment_txt_equipment_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Theme "0" selects black text. Any other value, including the empty default when the key
        // is missing, selects white.
        if (application.getPreferences().getString(context.getString(R.string.pref_key_theme), "").equalsIgnoreCase("0")) {
            holder.txtId.setTextAppearance(context,R.style.AppTextSize_Normal_black);
            holder.txtName.setTextAppearance(context,R.style.AppTextSize_Normal_black);
        } else {
            holder.txtId.setTextAppearance(context,R.style.AppTextSize_Normal_white);
            holder.txtName.setTextAppearance(context,R.style.AppTextSize_Normal_white);
        }
        holder.txtId.setText(arrayList.get(positon).getEquipmentID());
        holder.txtName.setText(arrayList.get(positon).getName());
        return convertView;
    }

    class Holder {
        TextView txtId;
        TextView txtName;
    }


}

/*
 * Feeds a dynamic grid of dashboard tiles. Each tile's title, background image, tile colour and
 * text colour come from parallel lists in the base adapter, all read at the same position. getView
 * reuses recycled rows through a holder kept in the view tag. The getItems accessors expose single
 * entries by position.
 */
package com.fennenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.util.Util;

import java.util.List;

public class DeskboardSettingAdapter extends BaseDynamicGridAdapter {

    private Context context;

    public DeskboardSettingAdapter(Context context, List<?> items, List<?> itemsImage, List<?> itemsActivity, List<?> itemsColor, List<?> itemTextColor, int columnCount) {
        super(context, items, itemsImage, itemsActivity, itemsColor, itemTextColor, columnCount);
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CheeseViewHolder holder = null;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.deskboard_activity_row, null);
            holder = new CheeseViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CheeseViewHolder) view.getTag();
        }
        // set content
        holder.build(getItem(position).toString(),getItemImage(position).toString(),Integer.parseInt(getItemColor(position).toString()),( Integer.valueOf(getItemTextColor(position).toString())));
        
        return view;
    }

    public String getItemsName(int pos){
        return mItems.get(pos).toString();
    }
    
    public int getItemsColor(int pos){
    	// Cast rather than parsed, so this accessor needs the colour list to hold Integer objects
    	// or it throws ClassCastException; the same applies to getItemsTextColor.
    	return (Integer) mItemsColor.get(pos);
    }
    
    public String getItemsImage(int pos){
        return mItemsImage.get(pos).toString();
    }
    
    public int getItemsTextColor(int pos){
    	return (Integer) mItemsTextColor.get(pos);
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

        void build(final String title, String imageName,int itemColor,int itemTextColor) {
            titleText.setText(title);
            titleText.setTextColor(itemTextColor);
            // The image name is turned into a drawable resource id on every bind.
            titleText.setBackgroundResource(Util.getResID(context, imageName));
            relativeLayout.setBackgroundColor(itemColor);

        }

    }
}

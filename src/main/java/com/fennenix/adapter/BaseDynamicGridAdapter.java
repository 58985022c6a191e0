package com.fennenix.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a DynamicGridView. It keeps its own copies of the five tile lists (name, image,
 * activity, colour and text colour), all indexed by tile position, and moves an entry in all of
 * them when the grid reorders a tile. A tile keeps its id when it moves.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private Context mContext;

    protected List<Object> mItems = new ArrayList<Object>();
    protected List<Object> mItemsImage = new ArrayList<Object>();
    private List<Object> mItemsActivity = new ArrayList<Object>();
    protected List<Object> mItemsColor = new ArrayList<Object>();
    protected List<Object> mItemsTextColor = new ArrayList<Object>();
    private List<Long> mIds = new ArrayList<Long>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, List<?> itemsImage, List<?> itemsActivity, List<?> itemsColor, List<?> itemsTextColor, int columnCount) {
        mContext = context;
        mItems.addAll(items);
        mItemsImage.addAll(itemsImage);
        mItemsActivity.addAll(itemsActivity);
        mItemsColor.addAll(itemsColor);
        mItemsTextColor.addAll(itemsTextColor);
        for (long id = 0; id < items.size(); id++) {
            mIds.add(id);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public Object getItemImage(int position) {
        return mItemsImage.get(position);
    }

    public Object getItemActivity(int position) {
        return mItemsActivity.get(position);
    }

    public Object getItemColor(int position) {
        return mItemsColor.get(position);
    }

    public Object getItemTextColor(int position) {
        return mItemsTextColor.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Moves the tile at originalPosition to newPosition in every list; the tiles between shift by
     * one.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        move(mItems, originalPosition, newPosition);
        move(mItemsImage, originalPosition, newPosition);
        move(mItemsActivity, originalPosition, newPosition);
        move(mItemsColor, originalPosition, newPosition);
        move(mItemsTextColor, originalPosition, newPosition);
        move(mIds, originalPosition, newPosition);
    }

    private static <T> void move(List<T> list, int from, int to) {
        list.add(to, list.remove(from));
    }
}

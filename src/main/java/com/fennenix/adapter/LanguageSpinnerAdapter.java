package com.fennenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennenix.model.LanguageSelectionModel;

import java.util.ArrayList;

/**
 * Spinner adapter showing each language by its name. The closed spinner's text follows the stored
 * theme: black on the white theme "0", white otherwise.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<LanguageSelectionModel> {

    public LanguageSpinnerAdapter(Context context, int resource, ArrayList<LanguageSelectionModel> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) getDropDownView(position, convertView, parent);
        ThemeSpinnerAdapter.setThemeTextColor(view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getLanguageName());
        return view;
    }
}

package com.fennenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;

import java.util.List;

/**
 * Spinner adapter showing the theme names. The closed spinner's text follows the stored theme:
 * black on the white theme "0", white otherwise.
 */
public class ThemeSpinnerAdapter extends ArrayAdapter<String> {

    public ThemeSpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        setThemeTextColor(view);
        return view;
    }

    static void setThemeTextColor(TextView view) {
        Context context = view.getContext();
        NKLTApplication nkltApplication = (NKLTApplication) context.getApplicationContext();
        if (nkltApplication.getPreferences().getString(context.getString(R.string.pref_key_theme), "")
                .equalsIgnoreCase("0")) {
            view.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            view.setTextColor(context.getResources().getColor(R.color.white));
        }
    }
}

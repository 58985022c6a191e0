/*
 * Renders project names as list rows, using text styles chosen from the stored theme preference. A
 * parallel Boolean list, indexed by row position, marks selected rows, which get a light-gray
 * background while the others stay transparent.
 */
package com.fennenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.ProjectModel;

import java.util.ArrayList;

public class ProjectListAdapter extends BaseAdapter {

	ArrayList<ProjectModel> projectList;
	/**
	 * Indexed by the same positions as projectList, so it must have at least as many entries; each
	 * entry is unboxed when read.
	 */
	ArrayList<Boolean> isselectedList;
	Context mContext;
	int prevPosition;

	public ProjectListAdapter(Context context,
			ArrayList<ProjectModel> projectList, ArrayList<Boolean> isselected) {
		this.projectList = projectList;
		this.mContext = context;
		this.isselectedList = isselected;

	}

	@Override
	public int getCount() {
		
		Log.e("TAG", "project sie."+projectList.size());
		return projectList.size();
		
	}

	@Override
	public Object getItem(int position) {
		// Unlike the row id, which is only the position, this returns the ProjectModel itself.
		return projectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.row_project_list, null);
			holder = new ViewHolder();

			holder.txtProjectName = (TextView) convertView
					.findViewById(R.id.row_project_name);

			// The holder is attached only at inflation; recycled rows already carry it in their
			// tag.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProjectModel mProjectModel = projectList.get(position);

		NKLTApplication application = (NKLTApplication) mContext
				.getApplicationContext();
		if (application.getPreferences()
				.getString(mContext.getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {

			holder.txtProjectName.setTextAppearance(mContext,
					R.style.AppTextSize_Normal_black);

		} else {

			holder.txtProjectName.setTextAppearance(mContext,
					R.style.AppTextSize_Normal_white);

		}

		// For example, if entry 2 is true, row 2 is light gray; setting both colours on every bind
		// keeps a recycled row from keeping an old highlight.
		if (isselectedList.get(position)) {

			holder.txtProjectName.setBackgroundColor(Color.LTGRAY);
		} else {

			holder.txtProjectName.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.txtProjectName.setText(mProjectModel.getName());

		return convertView;

	}

	private class ViewHolder {
		TextView txtProjectName;
	}
}

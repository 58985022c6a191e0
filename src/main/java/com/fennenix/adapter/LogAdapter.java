/*
 * Binds a list of LogModel entries to recycled list rows, in one of two layouts chosen by a flag
 * fixed at construction. In location mode a row shows the location text and a map button; in user
 * mode it shows the user name and a call button, which is hidden on the current user's own
 * entries. The map button opens MapEquipmentActivity with the entry's coordinates, id and name.
 * The call button opens a reserve dialog through Util, with wording that depends on the in-use
 * flag and whether a phone number is present. Tapping the row opens EquipmentInfoActivity for the
 * equipment id.
 */
package com.fennenix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.LogModel;
import com.fennenix.util.Util;
import com.fennenix.view.EquipmentInfoActivity;
import com.fennenix.view.MapEquipmentActivity;

import java.util.ArrayList;

public class LogAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up after the
	 * next refresh.
	 */
	private ArrayList<LogModel> arrayList;
	private Activity context;
	/**
	 * True selects the location layout and false the user layout; it is unboxed in getView, so it
	 * must not be null.
	 */
	private Boolean isEquipmentLogFree;

	public LogAdapter(Activity _context, ArrayList<LogModel> _arrayList,
			Boolean _isEquipmentLogFree) {
		this.context = _context;
		this.arrayList = _arrayList;
		this.isEquipmentLogFree = _isEquipmentLogFree;
	}

	@Override
	public int getCount() {
		// Row count follows the backing list directly, so the list and the item lookup in getView
		// always agree.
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

		// The layout is inflated and its child views looked up only when there is no recycled row;
		// recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.copy_of_log_row, null);
			holder = new ViewHolder();
			holder.txtEquipmentName = (TextView) convertView
					.findViewById(R.id.log_row_txt_EquipmentName);
			holder.txtUserName1 = (TextView) convertView
					.findViewById(R.id.log_row_txt_username1);
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.log_row_txt_Username);
			holder.txtPhone = (TextView) convertView
					.findViewById(R.id.log_row_txt_Phone);

			holder.imgMap = (ImageView) convertView
					.findViewById(R.id.log_row_img_map);
			holder.imgPhone = (ImageView) convertView
					.findViewById(R.id.log_row_img_call);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LogModel logModel = arrayList.get(position);

		NKLTApplication application = (NKLTApplication) context
				.getApplicationContext();
		if (application.getPreferences()
				.getString(context.getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {

		}
		// The upper text shows the equipment id and the second text shows the equipment name,
		// whichever mode is active.
		holder.txtEquipmentName.setText(logModel.getEquipmentId());
		holder.txtUserName.setText(logModel.getEquipmentName());

		if (isEquipmentLogFree) {
			
			// Location mode reuses txtPhone to show the location string, so the phone icon and the
			// user-name line are removed with GONE.
			holder.imgMap.setVisibility(View.VISIBLE);

			holder.txtPhone.setVisibility(View.VISIBLE);
			holder.imgPhone.setVisibility(View.GONE);
			holder.txtUserName1.setVisibility(View.GONE);

			holder.txtPhone.setText(logModel.getLocation());
		} else {
			// In user mode the map and location views are removed, and the call icon's visibility
			// is decided below.
			holder.imgMap.setVisibility(View.GONE);
			holder.txtPhone.setVisibility(View.GONE);

			holder.txtUserName1.setVisibility(View.VISIBLE);
			holder.txtUserName1.setText(logModel.getUserName());

			// The login type defaults to the stored user type, but an account whose is-added flag
			// is 1 is always treated as "user".
			String loginType = application.getPreferences().getString(
					context.getString(R.string.pref_key_user_type), "");
			if (application.getPreferences().getInt(
					context.getString(R.string.pref_key_is_added), -1) == 1) {
				loginType = "user";
			}

			// The call button is hidden on the logged-in user's own entries
			if (application.getPreferences().getInt(
					context.getString(R.string.pref_key_user_id), 0) != logModel
					.getUserId()
					|| !loginType.equalsIgnoreCase(logModel.getUserType())) {
				holder.imgPhone.setVisibility(View.VISIBLE);
			} else {
				// For example, with a stored user id of 5, a login type of "user" and an entry
				// with userId 5 and type "User", both checks match case-insensitively and the icon
				// is hidden. INVISIBLE keeps the icon's space, so the row layout does not shift.
				holder.imgPhone.setVisibility(View.INVISIBLE);
			}
		}
		// The tag is set on every bind, so new and recycled rows both carry their holder.
		convertView.setTag(holder);

		// Listeners are set again on every bind so that a recycled row acts on the logModel
		// captured for its current position, not on an earlier one.
		holder.imgMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentMap = new Intent(context,
						MapEquipmentActivity.class);

				// The coordinates are sent as Double extras under keys taken from string
				// resources, together with the equipment id and name.
				intentMap.putExtra(
						context.getString(R.string.intent_lat),
						Double.valueOf(logModel.getLatitude()));
				intentMap.putExtra(
						context.getString(R.string.intent_lon),
						Double.valueOf(logModel.getLongitude()));
				intentMap.putExtra(context.getString(R.string.intent_id),
						logModel.getEquipmentId());
				intentMap.putExtra(context.getString(R.string.intent_name),
						logModel.getEquipmentName());

				context.startActivity(intentMap);
			}
		});

		holder.imgPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog opens only when the equipment id and user name are present; the
				// literal text "null" counts as missing, like the empty string.
				if (logModel.getEquipmentId() != null
						&& !logModel.getEquipmentId().equalsIgnoreCase("")
						&& !logModel.getEquipmentId().equalsIgnoreCase("null")
						&& !logModel.getUserName().equalsIgnoreCase("")
						&& !logModel.getUserName().equalsIgnoreCase("null")) {

					Log.v("PHONe:" + logModel.getPhone() + "UserName"
							+ logModel.getUserName(),
							"Equipment Id" + logModel.getEquipmentId()
									+ "Equipment Name:"
									+ logModel.getEquipmentName());

					// An in-use value of "0" gives the "already Place by" wording; any other value
					// gives the "already In use by" wording.
					if (logModel.getInUse().equalsIgnoreCase("0")) {

						// With a usable phone number, the number and true are passed; otherwise
						// "0" and false are passed in place of the number.
						if (logModel.getPhone() != null
								&& !logModel.getPhone().equalsIgnoreCase(
										"null")
								&& !logModel.getPhone().equalsIgnoreCase("")) {
							Util.alertCallReserveNotifyDialog(
									context,
									logModel.getEquipmentName()
											+ " with ID "
											+ logModel.getEquipmentId()
											+ " is already Place by "
											+ logModel.getUserName(),
									logModel.getPhone(),
									logModel.getEquipmentId(), true);
						} else {
							Util.alertCallReserveNotifyDialog(context,
									logModel.getEquipmentName()
											+ " with ID "
											+ logModel.getEquipmentId()
											+ " is already Place by "
											+ logModel.getUserName(), "0",
									logModel.getEquipmentId(), false);
						}

					} else {

						// Unlike the branch above, this check trims the number first, so a number
						// made only of spaces counts as missing here.
						if (logModel.getPhone() != null
								&& !logModel.getPhone().equalsIgnoreCase(
										"null")
								&& !logModel.getPhone().trim()
										.equalsIgnoreCase("")) {
							Util.alertCallReserveNotifyDialog(
									context,
									logModel.getEquipmentName()
											+ " with ID "
											+ logModel.getEquipmentId()
											+ " is already In use by "
											+ logModel.getUserName(),
									logModel.getPhone(),
									logModel.getEquipmentId(), true);
						} else {
							Util.alertCallReserveNotifyDialog(context,
									logModel.getEquipmentName()
											+ " with ID "
											+ logModel.getEquipmentId()
											+ " is already In use by "
											+ logModel.getUserName(), "0",
									logModel.getEquipmentId(), false);
						}
					}
				}
			}
		});

		// Tapping anywhere else on the row opens the equipment details, keyed by the trimmed
		// equipment id.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						EquipmentInfoActivity.class);

				intent.putExtra(context.getString(R.string.param_equip_id),
						logModel.getEquipmentId().trim());

				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView txtEquipmentName, txtUserName, txtPhone, txtUserName1;
		ImageView imgMap, imgPhone;
	}
}

/*
 * Displays the user's notifications in a list and lets the user either leave or mark every listed
 * notification read. Each time the fragment resumes, an inner AsyncTask fetches the list from the
 * notification web service, stores it in the shared mArrayList field, binds an adapter to it and
 * shows the count on the home screen badge. The clear-all button then joins the ids from that same
 * list, hands them to a separate read task, empties the list and hides the badge. Both buttons
 * leave the screen the same way, chosen by the onBack argument.
 */
package com.fennenix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennenix.R;
import com.fennenix.adapter.NotificationListAdapter;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.NotificationModel;
import com.fennenix.util.NKLTButton;
import com.fennenix.util.NotificationReadTask;
import com.fennenix.util.Util;
import com.fennenix.view.MainActivity;
import com.fennenix.webservice.WSNotificationList;
import com.fennenix.webservice.WebService;

import java.util.ArrayList;

/**
 * Shows the notification list. The static instance field holds the most recently created fragment,
 * and the click handler uses it for strings.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener {

	/**
	 * The adapter is built over this same list object, so clearing it and calling
	 * notifyDataSetChanged empties the screen.
	 */
	private ArrayList<NotificationModel> mArrayList = new ArrayList<>();
	public ListView mListView;
	private NKLTButton btnCancel, btnClearAll;
	private NotificationListAdapter adapter;
	public static NotificationFragment instance;
	private LinearLayout mLinearLayout;
	/**
	 * Set from the onBack argument. The button handlers pop the back stack when it is "home", and
	 * otherwise start MainActivity and finish the host activity.
	 */
	String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refetches on every resume, so returning to this screen always reloads the list and the
		// badge.
		listNotification();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.activity_notificaton_list, null);

		init(view);
		instance = this;
		
		// Arguments must be set and must carry onBack, because onClick calls equalsIgnoreCase on
		// this value.
		from = getArguments().getString("onBack");

		String theme = ((NKLTApplication) getActivity()
				.getApplicationContext()).getPreferences().getString(
				getString(R.string.pref_key_theme), "");

		// A stored theme of "0" gives a white background. Any other value gives black, including
		// the empty default used when nothing is saved.
		if (theme.equalsIgnoreCase("0"))
			mLinearLayout.setBackgroundColor(Color.WHITE);
		else
			mLinearLayout.setBackgroundColor(Color.BLACK);

		return view;
	}

	/**
	 * Starts the fetch only when a network is available, and otherwise shows the no-connection
	 * dialog. The return value is always 0.
	 */
	private int listNotification() {

		if (WebService.isNetworkAvailable(getActivity())) {
			new NotificationListTask(getActivity())
					.execute();
		} else {
			Util.displayDialog(getActivity(),
					getString(R.string.val_internet_connection), false);
		}

		return 0;
	}

	// initialize all UI Components
	private void init(View view) {
		mListView = (ListView) view
				.findViewById(R.id.activity_notification_list);
		btnCancel = (NKLTButton) view
				.findViewById(R.id.activity_notification_list_btn_Next);
		mLinearLayout = (LinearLayout) view
				.findViewById(R.id.activity_equipment_reserve_lin);
		btnClearAll = (NKLTButton) view  
				.findViewById(R.id.activity_notification_list_btn_clearAll);
		btnCancel.setOnClickListener(this);
		btnClearAll.setOnClickListener(this);  

		btnCancel.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_notification_list_btn_Next) {
			
			if(from.equalsIgnoreCase("home")){
				getFragmentManager().popBackStack();
			}else{
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.putExtra("from", "");  // passed blank always
				startActivity(i);
				getActivity().finish();
			}
			
		} else {
			// Builds a comma-separated id list. For example, ids 5 and 9 give ",5,9", and dropping
			// the first character yields "5,9".
			String notification_Ids = "";

			for (int i = 0; i < mArrayList.size(); i++) {

				notification_Ids = notification_Ids + ","
						+ mArrayList.get(i).getNotificationId();
			}

			// An empty list leaves the string empty, so nothing is sent and the screen stays open.
			if (notification_Ids.length() > 1) {
				notification_Ids = notification_Ids.substring(1,
						notification_Ids.length());

				// The read task runs only when a network is available, but the list is cleared and
				// the screen is left either way.
				if (WebService.isNetworkAvailable(getActivity())) {
					new NotificationReadTask(getActivity(), notification_Ids)
							.execute();
				} else {
					Util.displayDialog(getActivity(), instance
							.getString(R.string.val_internet_connection),
							false);
				}

				mArrayList.clear();
				adapter.notifyDataSetChanged();
				// The list was just cleared, so its size is zero here and the home badge is hidden
				// whenever the home fragment exists.
				if (HomeFragment.HomeContext != null && mArrayList.size() > 0) {
					HomeFragment.HomeContext.txtNotification.setVisibility(View.VISIBLE);
					HomeFragment.HomeContext.txtNotification.setText(""
							+ mArrayList.size());
				} else if (HomeFragment.HomeContext != null) {
					HomeFragment.HomeContext.txtNotification.setVisibility(View.GONE);
				}

				if(from.equalsIgnoreCase("home")){
					getFragmentManager().popBackStack();
				}else{
					Intent i = new Intent(getActivity(), MainActivity.class);
					i.putExtra("from", "");  // passed blank always
					startActivity(i);
					getActivity().finish();
				}			
			}
		}

	}

	/**
	 * Loads the list for this fragment. It writes the outer mArrayList and adapter fields and
	 * re-enables btnCancel.
	 */
	private class NotificationListTask extends AsyncTask<Void, Void, Void> {

		private NKLTApplication nkltApplication;
		private ProgressDialog progressDialog;
		private WSNotificationList mNotificationList;
		private Context context;

		public NotificationListTask(Context context) {
			super();
			this.context = context;
			mNotificationList = new WSNotificationList(context);
			nkltApplication = (NKLTApplication) context
					.getApplicationContext();
		}

		@Override protected void onPreExecute() {
			super.onPreExecute();
			Log.e("Indise", "From notification fragment");
			progressDialog = ProgressDialog.show(context, "loading",
					getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override public void onCancel(DialogInterface dialog) {
							// Cancelling makes AsyncTask call onCancelled instead of
							// onPostExecute, which pops this screen off the back stack when there
							// is an entry.
							NotificationListTask.this.cancel(true);
							btnCancel.setClickable(true);
						}
					});

		}

		@Override protected Void doInBackground(Void... params) {

			Util.registerGCM(getActivity());
			// Replaces the field with the list returned by the service. The views are touched only
			// later, in onPostExecute on the main thread.
			mArrayList = mNotificationList.executeWebservice();

			return null;
		}

		@Override protected void onCancelled() {

			super.onCancelled();
			if (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStack();
		}

		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result); 
			if (progressDialog != null && progressDialog.isShowing()) 
				progressDialog.dismiss(); 
			
			btnCancel.setClickable(true);
			 
			// The adapter is created only for a successful, non-empty result. Otherwise the list
			// view keeps what it showed before and the badge is left unchanged.
			if (mNotificationList.getSuccess() == 1) { 
				if (mArrayList.size() > 0) {
					adapter = new NotificationListAdapter(getActivity(),
							mArrayList);
					mListView.setAdapter(adapter);
					
					if(HomeFragment.HomeContext!=null){
						HomeFragment.HomeContext.txtNotification.setVisibility(View.VISIBLE);
						HomeFragment.HomeContext.txtNotification.setText(""
								+ mArrayList.size());
					} 
					Log.e("TAG", "No of unread...s" + mArrayList.size());
				} else {
					Log.e("TAG", "No of unread...s" + mArrayList.size());
				}
			} else {
				Log.e("TAG", "No of unread...s" + mArrayList.size());
			}
		}

	}
}

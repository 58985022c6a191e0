/*
 * Records a delivery by QR code. As soon as its view is requested, the fragment opens the scanner,
 * and the scanned text becomes the equipment id. When a network is available, DeliveryTask
 * reverse-geocodes the application's stored coordinates into a locality and country and sends them
 * to WSDelivery. The result chooses between a message dialog that leaves the screen, a logout
 * dialog and a plain message. A cancelled scan pops the fragment at once.
 */
package com.fennenix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.webservice.WSDelivery;
import com.fennenix.webservice.WebService;
import com.google.zxing.client.android.CaptureActivity;

import java.io.IOException;
import java.util.List;

public class DeliverFragment extends Fragment {

	private String equip_id;
	private NKLTApplication nkltApplication;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		nkltApplication = (NKLTApplication) getActivity().getApplicationContext();
		// Scan QR Code
		Intent  intent = new Intent(getActivity(), CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");

		// onActivityResult checks for request code 0. The view returned is the base Fragment's,
		// which has no layout of its own, so this screen shows only the scanner and the dialogs
		// that follow.
		startActivityForResult(intent, 0);


		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK) {
				// Handle successful scan
				String contents = data.getStringExtra("SCAN_RESULT");
				// equip_id is stored on the fragment so that DeliveryTask can read it on the
				// background thread.
				this.equip_id = contents;
				Log.e("TAG", "Content : "+contents);
				if(WebService.isNetworkAvailable(getActivity())) {
					new DeliveryTask(getActivity()).execute();
				} 
				else {
					Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
				}

			} else {
				// Handle cancel
				Log.e("DeliveryFragment", "popup - activity result");
				getFragmentManager().popBackStack();
			}

		}
		// This runs after every result, whether or not the request code matched.
		Util.setLanguage(getActivity());
	}

	public void displayDialog(Context context, String strMessage, boolean isClear) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(strMessage);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable( false );
		builder.setPositiveButton("Ok",  new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// When isClear is true, Ok also leaves this screen by popping the back stack.
				if(isClear)
					getFragmentManager().popBackStack();
			}
		});

		builder.show();
	}
	
	public String getLocationArea(){
		Geocoder gc = new Geocoder(getActivity());
		StringBuffer str = new StringBuffer();
		try {
			  
			Log.v("TAG", "Latitude : "+nkltApplication.getLatitude() + "\nLongitude : "+nkltApplication.getLongitude());
			
			  // Asks for at most one address. With no address, or on an IOException, the result is
			  // an empty string; otherwise it reads locality,country. Before the first fix the
			  // coordinates are 0.0, 0.0.
			  List<Address> list = gc.getFromLocation(nkltApplication.getLatitude(), nkltApplication.getLongitude(), 1);
			  if(list.size() > 0) {
				  Address address = list.get(0);
				  Log.v("TAG", "City : "+address.getLocality());
				  Log.v("TAG", "Country : "+address.getCountryName());
				  str.append(address.getLocality()+","); 
				  str.append(address.getCountryName());
			  }
			            
		} catch (IOException e) {
		                    e.printStackTrace();
		}
		 return str.toString();
	}

	/**
	 * 
	 * Async class to perform delivery task. 
	 *
	 */
	private class DeliveryTask extends AsyncTask<Void, Void, Void> {
		
		private Context context;
		private ProgressDialog progressDialog;
		private WSDelivery wsDelivery;

		public DeliveryTask(Context context) {
			this.context = context;
			wsDelivery = new WSDelivery(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable is true, so a back press cancels the task, and onCancelled then finishes
			// the whole activity, not just this fragment.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getLocationArea runs here because Geocoder can block on network lookups.
			wsDelivery.executeWebservice(equip_id, getLocationArea(), nkltApplication.getLatitude(), nkltApplication.getLongitude(), 0);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			getActivity().finish();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// On success the screen closes after Ok; when isLogout is 1 the message goes to the
			// logout dialog; any other result stays on this screen.
			if(wsDelivery.getSuccess() == 1) {
				displayDialog(getActivity(), wsDelivery.getMessage(), true);
			} else if(wsDelivery.getIsLogout() == 1){
				Util.displayLogoutDialog(context, wsDelivery.getMessage(), true);
			} else {
				displayDialog(getActivity(), wsDelivery.getMessage(), false);
			}
		}
	}
}

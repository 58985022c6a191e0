/*
 * Shows a full-size equipment image in a zoomable view, downloading it from the URL string passed
 * in the "myUrl" extra. onCreate starts EquipmentInfoImageTask when the network is available and
 * keeps a reference to it, so onDestroy can dismiss its dialog and cancel it. The task decodes the
 * download into a Bitmap off the main thread, then either sets it on the view or shows an error
 * dialog. A receiver finishes this activity when the finish-all broadcast arrives.
 */
package com.fennenix.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fennenix.R;
import com.fennenix.util.Util;
import com.fennenix.util.ZoomableImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * This activity shows the image of selected equipment.
 */
public class EquipmentInfoImageActivity extends Activity {

	private ZoomableImageView imgEquipmentImage;
	private EquipmentInfoImageTask equipmentInfoImageTask;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipmentinfoimage_activity);
		init();
		if(getIntent()!=null){
			String imageUrl = getIntent().getStringExtra("myUrl");
			Log.v("TAG:IMage uRl"+imageUrl, "");
			// The download starts only when online. When offline, the connection dialog is shown
			// and no task reference is kept, so onDestroy has nothing to cancel.
			try{
				if(Util.isNetworkAvailable(this))
					equipmentInfoImageTask = (EquipmentInfoImageTask) new EquipmentInfoImageTask(EquipmentInfoImageActivity.this,imageUrl).execute();
				else
					Util.displayDialog(this, getString(R.string.val_internet_connection), true);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		registerBaseActivityReceiver();
	}

	/** Init components of layout*/
	public void init() {
		imgEquipmentImage = (ZoomableImageView) findViewById(R.id.equipmentinfoimage_activity_imge);
	}

	/** Register broadcast receiver */
	protected void registerBaseActivityReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so each activity instance
		// registers exactly once.
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	/** Unregister broadcast receiver */
	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		// A download still running goes with the screen: its dialog is closed and it is cancelled.
		if (equipmentInfoImageTask != null) {
			equipmentInfoImageTask.progressDialog.dismiss();
			equipmentInfoImageTask.cancel(true);
		}
	}

	/**
	 * Broadcast receiver
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				EquipmentInfoImageActivity.this.finish();
			}
		}
	}

	/** Downloads the equipment image */
	private class EquipmentInfoImageTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private Context context;
		private String imageUrl;
		private Bitmap mBitmap;
		public EquipmentInfoImageTask(Context context,String imgeUrl) {
			this.context = context;
			this.imageUrl = imgeUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A back press cancels the task, and through onCancelled this finishes the screen.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					EquipmentInfoImageTask.this.cancel(true);
				}
			});

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure in registration, URL parsing, download or decoding is caught and
				// logged, leaving mBitmap null for onPostExecute to report.
				Util.registerGCM(EquipmentInfoImageActivity.this);

				URL myUrl = new URL(imageUrl);
				InputStream inputStream = (InputStream) myUrl.getContent();
				// BitmapFactory reads through a buffer, and closing the buffered stream also
				// closes the underlying stream.
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
				mBitmap = BitmapFactory.decodeStream(bufferedInputStream);
				bufferedInputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancel from onDestroy on a rotation must not finish the screen that replaces this one.
			if (!isChangingConfigurations())
				EquipmentInfoImageActivity.this.finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while it is still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// mBitmap is null after a network error or when decodeStream cannot decode the data;
			// the error message is then shown and Ok closes the empty screen.
			if (mBitmap != null) 
				imgEquipmentImage.setImageBitmap(mBitmap);
			else
				Util.displayDialog(EquipmentInfoImageActivity.this, getString(R.string.wserror), true);

		}
	}
}

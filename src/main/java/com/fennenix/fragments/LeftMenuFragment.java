/*
 * Builds the side navigation drawer: it inflates the menu, fills in the user name, company,
 * version and a rounded profile photo, and shows the add and deliver entries only to company users
 * or to users flagged as added. A tap highlights one entry through setSelected, closes the drawer
 * through MainActivity.toggle, and then either swaps the fragment in content_frame or, for
 * deliver, starts a QR scan. The scan result goes from onActivityResult into DeliveryTask, which
 * reverse-geocodes the stored coordinates and calls the delivery web service off the UI thread,
 * then reports the outcome in a dialog. Logout is handed to LogoutTask when the network is
 * available. setCompanyName writes to a static view, so it works only after onCreateView has run.
 */
package com.fennenix.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.LogoutTask;
import com.fennenix.util.Util;
import com.fennenix.view.MainActivity;
import com.fennenix.webservice.WSDelivery;
import com.fennenix.webservice.WebService;
import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.List;

/**
 * Registered as the click listener for every menu icon and label; onClick tells them apart by
 * reference identity.
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener{
	
	private ImageView imgHome,imgSettings
	,imgAdd,imgDeliver,imgLogout,imgUser;
	/**
	 * Static so the static setCompanyName can reach txtUserDesc; each onCreateView overwrites
	 * these with the views it has just inflated.
	 */
	private static TextView txtUserDesc,txtHome,txtAdd,txtDeliver,txtSetting,txtLogout;
	private NKLTApplication nkltApplication;
	private TextView txtUser,txtCompany;
	private ProgressBar progressBar;
	/**
	 * Holds the scanned QR text; onActivityResult sets it before starting DeliveryTask, whose
	 * doInBackground reads it.
	 */
	private String equip_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.navigation_drawer_layout, null);
		// The application object supplies the shared preferences and the stored latitude and
		// longitude used by the whole menu.
		nkltApplication=(NKLTApplication) getActivity().getApplicationContext();
		imgHome=(ImageView) view.findViewById(R.id.left_menu_img_home);     
		imgSettings=(ImageView) view.findViewById(R.id.left_menu_img_settings); 
		imgAdd=(ImageView) view.findViewById(R.id.left_menu_img_add);     		
		imgDeliver=(ImageView) view.findViewById(R.id.left_menu_img_deliver); 
		imgLogout=(ImageView) view.findViewById(R.id.left_menu_img_logout);  
		txtHome = (TextView) view.findViewById(R.id.left_menu_txt_home);      
		txtAdd = (TextView) view.findViewById(R.id.left_menu_txt_add);         
		txtDeliver = (TextView) view.findViewById(R.id.left_menu_txt_deliver);
		txtSetting = (TextView) view.findViewById(R.id.left_menu_txt_settings); 
		txtLogout = (TextView) view.findViewById(R.id.left_menu_txt_logout);   
		txtUser=(TextView) view.findViewById(R.id.left_menu_txt_user_name);
		imgUser=(ImageView) view.findViewById(R.id.left_menu_img_user);
		txtUserDesc=(TextView) view.findViewById(R.id.left_menu_txt_user_desc);
		// A missing preference falls back to an empty string, so the name label is simply blank
		// rather than failing.
		txtUser.setText(nkltApplication.getPreferences().getString(getActivity().getString(R.string.pref_key_user_name),""));
		TextView versionNumberTextView = (TextView)view.findViewById(R.id.left_menu_txt_version_code);
		try {
			// Looks up this app's own package, so NameNotFoundException is not expected; if it is
			// thrown, the label keeps whatever text the layout gives it.
			PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String versionNumber = pinfo.versionName;
			versionNumberTextView.setText("Version : "+versionNumber);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Must come after txtUserDesc is assigned above, because setCompanyName writes straight
		// into that static view.
		setCompanyName(nkltApplication.getPreferences().getString(getActivity().getString(R.string.pref_key_company_name),""));
		progressBar=(ProgressBar) view.findViewById(R.id.left_menu_pb);
		// Add and deliver are visible for type "company", or for type "user" with is_added equal
		// to 1; the match ignores case, and the -1 default makes a missing flag count as not
		// added. For example, type "user" with is_added 0 hides all four views.
		if(nkltApplication.getPreferences().getString(getActivity().getString(R.string.pref_key_user_type),"").equalsIgnoreCase("company")
				|| (nkltApplication.getPreferences().getString(getActivity().getString(R.string.pref_key_user_type),"").equalsIgnoreCase("user")
					&& nkltApplication.getPreferences().getInt(getString(R.string.pref_key_is_added),-1)==1)){
			imgAdd.setVisibility(View.VISIBLE);
			imgDeliver.setVisibility(View.VISIBLE);
			txtAdd.setVisibility(View.VISIBLE);
			txtDeliver.setVisibility(View.VISIBLE);
		}else{
			imgAdd.setVisibility(View.GONE);
			imgDeliver.setVisibility(View.GONE);
			txtAdd.setVisibility(View.GONE);
			txtDeliver.setVisibility(View.GONE);
		}		
		// Each icon and its label share this fragment as listener, so tapping either one takes the
		// same branch in onClick.
		imgHome.setOnClickListener(this);
		txtHome.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		txtAdd.setOnClickListener(this);
		imgDeliver.setOnClickListener(this);
		txtDeliver.setOnClickListener(this);
		imgSettings.setOnClickListener(this);
		txtSetting.setOnClickListener(this);
		imgLogout.setOnClickListener(this);
		txtLogout.setOnClickListener(this);
		
		// Starts with Home highlighted and every other entry reset to normal.
		setSelected(0);
		// Uses five loader threads, a FIFO memory cache of 15728640 bytes (15 × 1024 × 1024), and
		// at most 50 disc-cached files named by hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
			.threadPoolSize(5).threadPriority(8)
			.memoryCacheSize(15728640).memoryCache(new FIFOLimitedMemoryCache(15728640))
			.denyCacheImageMultipleSizesInMemory().discCacheFileCount(50)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// The default profile drawable stands in while loading, on failure and for an empty URI;
		// RGB_565 uses two bytes per pixel, and the displayer rounds corners with a radius of 150.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_defult_profile)
		.showImageOnLoading(R.drawable.ic_defult_profile)
		.showImageOnFail(R.drawable.ic_defult_profile)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(150))
		.build();
		// An empty image preference takes the showImageForEmptyUri path, so the default picture
		// appears; the listeners show the progress bar from start until the load completes or
		// fails.
		imageLoader.displayImage(""+nkltApplication.getPreferences().getString(getString(R.string.pref_key_user_image),""), imgUser,options,new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
			
		},new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {
				// Float arithmetic keeps the fraction before rounding to a percent; for example,
				// 512 of 2048 bytes gives 25.
				progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});		
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Resets the highlight to Home every time the fragment resumes, whichever screen is
		// showing in content_frame.
		setSelected(0);
		Log.e("TAG", "inside on resume message of left menu fragment....");
	}
	/**
	 * Index 0 is Home, 1 Add, 2 Deliver, 3 Settings and 4 Logout; the chosen entry gets a white
	 * background and blue text, and the other four are reset. Any other value changes nothing. The
	 * views must already be inflated.
	 */
	public void setSelected(int value){
		switch (value) {
		case 0:			
			imgHome.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			imgHome.setImageDrawable(getResources().getDrawable(R.drawable.home_selected));
			txtHome.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			txtHome.setTextColor(getResources().getColor(R.color.color_highlighted_blue));
			setBackToNormalAdd();
			setBackToNormalDeliver();
			setBackToNormalSettings();
			setBackToNormalLogout();
			break;
		case 1:
			imgAdd.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			imgAdd.setImageDrawable(getResources().getDrawable(R.drawable.add_selected));
			txtAdd.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			txtAdd.setTextColor(getResources().getColor(R.color.color_highlighted_blue));
			setBackToNormalHome();
			setBackToNormalDeliver();
			setBackToNormalSettings();
			setBackToNormalLogout();
			break;
		case 2:
			imgDeliver.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			imgDeliver.setImageDrawable(getResources().getDrawable(R.drawable.deliver_selected));
			txtDeliver.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			txtDeliver.setTextColor(getResources().getColor(R.color.color_highlighted_blue));
			setBackToNormalAdd();
			setBackToNormalHome();
			setBackToNormalSettings();
			setBackToNormalLogout();
			break;
		case 3:
			imgSettings.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			imgSettings.setImageDrawable(getResources().getDrawable(R.drawable.setting_selected));
			txtSetting.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			txtSetting.setTextColor(getResources().getColor(R.color.color_highlighted_blue));
			setBackToNormalAdd();
			setBackToNormalDeliver();
			setBackToNormalHome();
			setBackToNormalLogout();
			break;
		case 4:
			imgLogout.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			imgLogout.setImageDrawable(getResources().getDrawable(R.drawable.logout_selected));
			txtLogout.setBackgroundColor(getResources().getColor(R.color.color_highlighted_white));
			txtLogout.setTextColor(getResources().getColor(R.color.color_highlighted_blue));
			setBackToNormalAdd();
			setBackToNormalDeliver();
			setBackToNormalSettings();
			setBackToNormalHome();
			break;

		default:
			break;
		}

	}
	/**
	 * Restores Add to its unselected look: transparent background, plain icon and white text; the
	 * four helpers below do the same for their entries.
	 */
	private void setBackToNormalAdd(){
		imgAdd.setBackgroundColor(getResources().getColor(R.color.transparent));
		imgAdd.setImageDrawable(getResources().getDrawable(R.drawable.add));
		txtAdd.setBackgroundColor(getResources().getColor(R.color.transparent));
		txtAdd.setTextColor(getResources().getColor(R.color.white));
	}
	private void setBackToNormalLogout(){
		imgLogout.setBackgroundColor(getResources().getColor(R.color.transparent));
		imgLogout.setImageDrawable(getResources().getDrawable(R.drawable.logout));
		txtLogout.setBackgroundColor(getResources().getColor(R.color.transparent));
		txtLogout.setTextColor(getResources().getColor(R.color.white));
	}
	private void setBackToNormalDeliver(){
		imgDeliver.setBackgroundColor(getResources().getColor(R.color.transparent));
		imgDeliver.setImageDrawable(getResources().getDrawable(R.drawable.deliver));
		txtDeliver.setBackgroundColor(getResources().getColor(R.color.transparent));
		txtDeliver.setTextColor(getResources().getColor(R.color.white));
	}
	private void setBackToNormalSettings(){
		imgSettings.setBackgroundColor(getResources().getColor(R.color.transparent));
		imgSettings.setImageDrawable(getResources().getDrawable(R.drawable.setting));
		txtSetting.setBackgroundColor(getResources().getColor(R.color.transparent));
		txtSetting.setTextColor(getResources().getColor(R.color.white));
	}
	private void setBackToNormalHome(){
		imgHome.setBackgroundColor(getResources().getColor(R.color.transparent));
		imgHome.setImageDrawable(getResources().getDrawable(R.drawable.home));
		txtHome.setBackgroundColor(getResources().getColor(R.color.transparent));
		txtHome.setTextColor(getResources().getColor(R.color.white));
	}
	@Override
	public void onClick(View v) {
		// Compares view references, not ids, so only the exact icon and label instances bound in
		// onCreateView match.
		if((v==imgHome) || (v==txtHome)){
			setSelected(0);
			// If a fragment with this tag is already visible, only the drawer closes. Otherwise
			// the drawer closes and content_frame is replaced, with the transaction pushed on the
			// back stack under the same tag so Back returns to the previous screen.
			if(getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()) != null 
					&& getFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()).isVisible()){
				((MainActivity) getActivity()).toggle();
			}else{
				((MainActivity) getActivity()).toggle();
				getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new HomeFragment(),HomeFragment.class.getSimpleName())
				.addToBackStack(HomeFragment.class.getSimpleName())
				.commit();
			}
		}else if((v==imgAdd) || (v==txtAdd)){
			setSelected(1);
			if(getFragmentManager().findFragmentByTag(AddFragment.class.getSimpleName()) != null 
					&& getFragmentManager().findFragmentByTag(AddFragment.class.getSimpleName()).isVisible()){
				((MainActivity) getActivity()).toggle();
			}else{
				((MainActivity) getActivity()).toggle();
				getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new AddFragment(),AddFragment.class.getSimpleName())
				.addToBackStack(AddFragment.class.getSimpleName())
				.commit();
			}
		}else if((v==imgDeliver) || (v==txtDeliver)){
			// Deliver skips the fragment check and always opens the scanner; request code 0 is
			// what onActivityResult matches on.
			setSelected(2);
			((MainActivity)getActivity()).toggle();
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			// Asks the scanner for QR codes only.
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			startActivityForResult(intent, 0);
		}else if((v==imgSettings) || (v==txtSetting)){
			setSelected(3);
			if(getFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName()) != null 
					&& getFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName()).isVisible()){
				((MainActivity) getActivity()).toggle();
			}else{
				((MainActivity) getActivity()).toggle();
				getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new SettingsFragment(),SettingsFragment.class.getSimpleName())
				.addToBackStack(SettingsFragment.class.getSimpleName())
				.commit();
			}
			
		}else if((v==imgLogout) || (v==txtLogout)){
			setSelected(4);
			logout();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan started from Deliver uses request code 0.
		if (requestCode == 0) {
			// Any result other than OK, such as the user leaving the scanner, is only logged and
			// no delivery is sent.
			if (resultCode == getActivity().RESULT_OK) {
				// The scanner returns the decoded text in the SCAN_RESULT extra.
				String contents = data.getStringExtra("SCAN_RESULT");
				equip_id=contents;
				Log.e("TAG","Content : "+contents);
				// Handle successful scan
				if(WebService.isNetworkAvailable(getActivity()))
					new DeliveryTask(getActivity()).execute();
				else
					Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
			} else {
				Log.e("TAG","Content : "+"else");
			}
		}
		// Runs after every result, whatever the request code or outcome.
		Util.setLanguage(getActivity());
	}
	/**
	 * For displaying the dialog..
	 * @param context
	 * @param message
	 * @param isFinish
	 */
	public void displayDialog(Context context,String message,final boolean isFinish){
		// The dialog cannot be cancelled, so Ok is the only way to close it; with isFinish set, Ok
		// also pops the fragment back stack, as after a successful delivery.
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(isFinish){
					getFragmentManager().popBackStack();
				}
			}
		});
		builder.show();
		
	}
	/**
	 * Builds "locality,country" from the first Geocoder match for the stored coordinates, for
	 * example "Pune,India". It returns an empty string when there is no match or an IOException
	 * occurs, and a null locality is appended as the text null. The lookup blocks, which is why
	 * DeliveryTask calls it inside doInBackground.
	 */
	public String getLocationArea(){
		Geocoder gc = new Geocoder(getActivity());
		StringBuffer str=new StringBuffer();
		 try {
			 Log.v("TAG","Latitude : "+nkltApplication.getLatitude()+"\nLongitude : "+nkltApplication.getLongitude());
			List<Address> list = gc.getFromLocation(nkltApplication.getLatitude(), nkltApplication.getLongitude(), 1);
			 if (list.size() > 0) {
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
	 * Determine the logout button event
	 */
	private void logout(){
		// Without a network connection, only the connection dialog is shown and the session is
		// left as it is.
		if(WebService.isNetworkAvailable(getActivity()))
			new LogoutTask(getActivity()).callLogoutProcess();
		else
			Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
	}
	/**
	 * Static so it can be called without a fragment instance, but it relies on txtUserDesc, which
	 * exists only after some instance has inflated the menu.
	 */
	public static final void setCompanyName(String name){
		txtUserDesc.setText(name);
	}
	
	/**
	 * An inner, non-static class so it can read the fragment's equip_id, nkltApplication and
	 * getLocationArea.
	 */
	private class DeliveryTask extends AsyncTask<Void, Void, Void>{
		private ProgressDialog progressDialog;
		private Context context;
		private WSDelivery wsDelivery;
		public DeliveryTask(Context context){
			this.context=context;
			wsDelivery=new WSDelivery(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and cancelable: pressing Back cancels the dialog, while touches
			// outside it are ignored by the next line.
			progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait), true,true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, which leads to onCancelled instead
					// of onPostExecute.
					cancel(true);
				}
			});
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Sends the scanned id, the geocoded area text and the raw coordinates; wsDelivery
			// keeps the response fields that onPostExecute reads on the UI thread.
			wsDelivery.executeWebservice(equip_id,""+getLocationArea(),nkltApplication.getLatitude(),nkltApplication.getLongitude(),0);
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled delivery closes the whole host activity, not just the dialog.
			getActivity().finish();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Success 1 shows the message and pops the back stack on Ok. Otherwise, isLogout 1
			// goes to Util.displayLogoutDialog, and any other failure shows the message without
			// popping.
			if(wsDelivery.getSuccess()==1){
				displayDialog(getActivity(), wsDelivery.getMessage(), true);
			}else{
				if(wsDelivery.getIsLogout()==1){
					Util.displayLogoutDialog(context, wsDelivery.getMessage(), true);
				}else
					displayDialog(getActivity(), wsDelivery.getMessage(), false);
			}
		}
		
	}
}

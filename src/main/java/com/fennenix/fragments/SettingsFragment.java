/*
 * Shows and saves the app's settings screen: language, colour theme, company name, internal or
 * external type, plus buttons that share the app icon on Facebook, Twitter, Google+ and email.
 * Done writes the language and theme to shared preferences at once, rebuilds the deskboard menu
 * labels, then sends the company settings and the deskboard layout to the server in a background
 * task. Only a successful reply stores the company name and type and pops the fragment. Facebook
 * session state is restored in onCreateView, saved in onSaveInstanceState, and its status callback
 * is attached only between onStart and onStop. The Google+ client is built lazily on the first
 * share and reports back through this fragment's connection callbacks.
 */
package com.fennenix.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenix.R;
import com.fennenix.adapter.LanguageSpinnerAdapter;
import com.fennenix.adapter.ThemeSpinnerAdapter;
import com.fennenix.common.NKLTApplication;
import com.fennenix.model.LanguageSelectionModel;
import com.fennenix.twitter.TwitterLogin;
import com.fennenix.util.Util;
import com.fennenix.view.AddNewEquipmentActivity;
import com.fennenix.view.DeskboardSettingActivity;
import com.fennenix.view.InfoActivity;
import com.fennenix.webservice.WSDeskboardSetting;
import com.fennenix.webservice.WSUpdateSettings;
import com.fennenix.webservice.WebService;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for every button it wires up, and as both callbacks of the Google+
 * client it builds, so those events all arrive in onClick, onConnected, onConnectionFailed and
 * onDisconnected.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	private static final String TAG = SettingsFragment.class.getSimpleName();

	// code for resolve error
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	// code for interactive post
	private static final int REQUEST_CODE_INTERACTIVE_POST = 2;

	/**
	 * Built fresh on each Twitter share and also stored on the application object.
	 */
	private TwitterLogin twitter;

	private Button btnCancel, btnDone, btnType, btnInfo;
	private Spinner spLanguage, spTheme;
	/**
	 * Holds the fixed language list built in initCompo; selected rows are turned into codes
	 * through Util helpers, not read back from this adapter.
	 */
	private LanguageSpinnerAdapter spinnerAdapter;

	private ThemeSpinnerAdapter themeAdapter;

	private EditText edtCompanyName;
	private LinearLayout llAdminOnly;
	private Session session;
	private RelativeLayout relativeBG;
	private TextView txtCompanyName, txtExternal, txtSelectLanguage, txtSelectTheme, txtSharing, txtPosition;
	private Button btnsettingDeshboard;
	private ImageButton btnFacebook, btnTwitter, btnGooglePlus, btnEmail;
	/**
	 * Read from the hosting activity's ADD_NEW_EQUIPMENT extra; when true, a successful save also
	 * reopens AddNewEquipmentActivity.
	 */
	private boolean isFromAddNewEquipment = false;

	// google plus
	private PlusClient mPlusClient;
	/**
	 * Created only in onClickGoogleLogin, just before connect is called, so the connection
	 * callbacks that use it always find it set.
	 */
	private ProgressDialog mConnectionProgressDialog;
	/**
	 * Path of the icon image that every share button sends; initCompo writes it to external
	 * storage when it is absent.
	 */
	private File file;
	private NKLTApplication nkltApplication;
	/**
	 * Last rows picked in the spinners; they reach preferences only when Done is pressed.
	 */
	private int positionLanguage, positionTheme;
	/**
	 * Set once a Facebook login is started so that the status callback posts the icon as soon as
	 * the session opens.
	 */
	private Boolean isFacebookSharing = false;

	/**
	 * Publish permissions asked for when a Facebook session is opened or extended for posting.
	 */
	public static final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_actions", "publish_stream");

	/**
	 * Registered in onCreateView and unregistered in onDestroy.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	/**
	 * Finishes the activity and clears the back stack when the finish-all
	 * broadcast arrives.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action delivered by the shared intent filter is ignored.
			if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				getActivity().finish();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Issues one pop request per back stack entry counted at this point.
				for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
					fm.popBackStack();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the view, then restores saved values into the widgets before the selection listeners
	 * are attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_activity, null);
		initCompo(view);
		registerBaseActivityReceiver();

		// Makes the Facebook SDK include access tokens in its log output.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		// restore or create the Facebook session
		session = Session.getActiveSession();
		// Prefers the SDK's active session, then one saved in the state bundle, then a new
		// session; whichever is found becomes the active session.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(getActivity());
			}
			Session.setActiveSession(session);
			// A token cached from an earlier login is reopened for reading at once, so no login
			// screen is shown.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			}
		}

		// Turns the stored language code into a spinner row, with Norwegian ("nb") as the default
		// when nothing is stored.
		spLanguage.setSelection(Util.getPostionOfIndex((nkltApplication.getPreferences().getString(
				getActivity().getString(R.string.pref_key_language), "nb"))));
		// The stored theme is the spinner position that Done saves as a decimal string, for
		// example "1" selects the second row.
		// An empty one, as login stores when the server sends none, is drawn white on black.
		String theme = nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "");
		// A stored value that is not a decimal number makes Integer.valueOf throw here.
		spTheme.setSelection(TextUtils.isEmpty(theme) ? 1 : Integer.valueOf(theme));
		edtCompanyName.setText(nkltApplication.getPreferences().getString(
				getActivity().getString(R.string.pref_key_company_name), ""));
		// Puts the cursor after the last character of the restored company name.
		edtCompanyName.setSelection(edtCompanyName.length());

		// Remember the selected positions; they are saved when Done is pressed.
		spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				positionLanguage = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// setTheme reads the saved preference and not positionTheme, so the colours keep following
		// the stored theme until Done saves the new row.
		spTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				positionTheme = position;
				setTheme();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Any stored value other than empty or "0" counts as external; for example "1" gives tag 1
		// and the external background, while a missing value defaults to "0" and gives internal.
		if (!TextUtils.isEmpty(nkltApplication.getPreferences().getString(
				getActivity().getString(R.string.pref_key_isexternal), "0"))
				&& !nkltApplication.getPreferences()
						.getString(getActivity().getString(R.string.pref_key_isexternal), "0")
						.equalsIgnoreCase("0")) {
			btnType.setTag(1);
			btnType.setBackgroundResource(R.drawable.external_button);
		} else {
			btnType.setTag(0);
			btnType.setBackgroundResource(R.drawable.internal_button);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies colours and locale each time the fragment returns to the foreground, for
		// example after Done has stored new values.
		setTheme();
		Util.setLanguage(getActivity());
		Util.hideSoftKeyboard(getActivity());

	}

	/**
	 * Only a stored theme of exactly "0" gives black text on a white background; every other
	 * value, empty included, gives white text on black.
	 */
	private void setTheme() {
		if (nkltApplication.getPreferences().getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {
			txtCompanyName.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_Black_Bold);
			txtExternal.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_Black_Bold);
			txtSelectLanguage.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_Black_Bold);
			txtSelectTheme.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_Black_Bold);
			txtSharing.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_Black_Bold);
			txtPosition.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_Black_Bold);
			relativeBG.setBackgroundColor(getResources().getColor(R.color.white));
		} else {

			txtCompanyName.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_White_Bold);
			txtExternal.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_White_Bold);
			txtSelectLanguage.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_White_Bold);
			txtSelectTheme.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_White_Bold);
			txtSharing.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_White_Bold);
			txtPosition.setTextAppearance(getActivity(), R.style.AppHeaderTextSize_White_Bold);
			relativeBG.setBackgroundColor(getResources().getColor(R.color.black));
		}
	}

	private void initCompo(View view) {
		// The application object holds the shared preferences and the deskboard menu lists that
		// this fragment reads and rewrites.
		nkltApplication = (NKLTApplication) getActivity().getApplicationContext();
		// Without extras the flag keeps its default of false.
		if (getActivity().getIntent().getExtras() != null) {
			isFromAddNewEquipment = getActivity().getIntent().getExtras().getBoolean("ADD_NEW_EQUIPMENT");
		}
		btnCancel = (Button) view.findViewById(R.id.settings_activity_btn_cancel);
		btnDone = (Button) view.findViewById(R.id.settings_activity_btn_done);
		btnDone.setClickable(false);
		btnType = (Button) view.findViewById(R.id.settings_activity_btn_Type);
		// Comparisons go through toString(), so this String "1" and the Integer 1 set by
		// onCreateView and the type toggle are treated alike.
		btnType.setTag("1");
		spLanguage = (Spinner) view.findViewById(R.id.settings_activity_sp_Language);
		spTheme = (Spinner) view.findViewById(R.id.settings_activity_spTheme);

		edtCompanyName = (EditText) view.findViewById(R.id.settings_activity_edt_CompanyName);
		llAdminOnly = (LinearLayout) view.findViewById(R.id.settings_activity_ll_admin_only);
		relativeBG = (RelativeLayout) view.findViewById(R.id.settings_activity_rel_BG);

		txtCompanyName = (TextView) view.findViewById(R.id.settings_activity_txt_CompanyName);
		txtPosition = (TextView) view.findViewById(R.id.settings_activity_txt_position);
		txtExternal = (TextView) view.findViewById(R.id.settings_activity_txt_external);
		txtSelectLanguage = (TextView) view.findViewById(R.id.settings_activity_txt_SelectLanguage);
		txtSelectTheme = (TextView) view.findViewById(R.id.settings_activity_txt_SelectTheme);
		txtSharing = (TextView) view.findViewById(R.id.settings_activity_txt_sharing);

		Button changePasswordButton = (Button) view.findViewById(R.id.fragment_change_password_btn_change_password);

		btnCancel.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnType.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);

		// Counts screen openings in the application object; the rate dialog appears only on the
		// opening whose count equals reminderCount exactly, not on later ones.
		nkltApplication.rateCount++;
		if (nkltApplication.rateCount == nkltApplication.reminderCount) {
			Util.displayRateDialog(getActivity(), getString(R.string.rate_now));
		}

		btnsettingDeshboard = (Button) view.findViewById(R.id.deshbordsettin);
		btnsettingDeshboard.setOnClickListener(this);

		// for sharing
		file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_icon_imagePath)
				+ getString(R.string.app_icon));
		// The shared icon file is made from the app's icon when the storage does not hold it yet.
		if (!file.exists()) {
			// Creates any missing directories so that the FileOutputStream below can open the
			// file.
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Writes the checkd_icon drawable as a JPEG at full quality; an IOException is
				// only printed, and the file may then be missing when shared.
				BitmapFactory.decodeResource(getResources(), R.drawable.checkd_icon).compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		btnGooglePlus = (ImageButton) view.findViewById(R.id.settings_activity_btn_googleplus);
		btnGooglePlus.setOnClickListener(this);
		btnTwitter = (ImageButton) view.findViewById(R.id.settings_activity_btn_twitter);
		btnTwitter.setOnClickListener(this);
		btnFacebook = (ImageButton) view.findViewById(R.id.settings_activity_btn_facebook);
		btnFacebook.setOnClickListener(this);
		btnEmail = (ImageButton) view.findViewById(R.id.settings_activity_btn_gmail);
		btnEmail.setOnClickListener(this);
		btnInfo = (Button) view.findViewById(R.id.settings_activity_btn_info);
		btnInfo.setOnClickListener(this);

		// Row order matters: Done saves Util.getshortName(position) and onCreateView selects
		// Util.getPostionOfIndex(code), so this list and those helpers must agree on positions.
		ArrayList<LanguageSelectionModel> languageDataList = new ArrayList<LanguageSelectionModel>();

		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_arabic), "ar"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(
				R.string.language_chinese_simplified), "zh_CN"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(
				R.string.language_chinese_traditional), "zh_TW"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_danish), "da"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_english), "en"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_finnish), "fi"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_french), "fr"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_german), "de"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_hindi), "hi"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_italian), "it"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_latvian), "lv"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_lithuanian), "lt"));
		languageDataList
				.add(new LanguageSelectionModel(getResources().getString(R.string.language_norwegian), "nb"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_polish), "pl"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(
				R.string.language_portuguese_portugal), "pt"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(
				R.string.language_portuguese_brazil), "pt-rBR"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_romanian), "ro"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_russian), "ru"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_spanish), "es-rES"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(
				R.string.language_spanish_latin_amaerica), "es"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_swedish), "sv"));
		languageDataList.add(new LanguageSelectionModel(getResources().getString(R.string.language_turkish), "tr"));

		spinnerAdapter = new LanguageSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,
				languageDataList);
		spLanguage.setAdapter(spinnerAdapter);

		// Theme row indexes are what Done saves and what setTheme later checks, with row 0 meaning
		// the white background.
		final List<String> themeNames = Arrays.asList(getResources().getStringArray(R.array.theme_arrays));

		themeAdapter = new ThemeSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,
				themeNames);
		spTheme.setAdapter(themeAdapter);

		Log.v(TAG, "N0: " + spinnerAdapter.toString());

		// Show Admin only layout is logged in user is
		// company name or user is user and added by company then only show
		// companyname, type, change password fields.
		if (nkltApplication.getPreferences().getString(getActivity().getString(R.string.pref_key_user_type),
				"").equalsIgnoreCase("company")
				|| (nkltApplication.getPreferences()
						.getString(getActivity().getString(R.string.pref_key_user_type), "")
						.equalsIgnoreCase("user") && nkltApplication.getPreferences().getInt(
						getString(R.string.pref_key_is_added), -1) == 1)) {
			// The visibility set here is what Done later checks to decide which company name and
			// type to send.
			llAdminOnly.setVisibility(View.VISIBLE);
		} else {
			llAdminOnly.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends each button to its action; only Done, Facebook, email and Twitter check the network
	 * before acting, while Google+ checks inside checkGoogleAuth.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_activity_btn_cancel:
				onBackPressed();
				break;
			case R.id.settings_activity_btn_done:

				try {
					// Keeps the soft keyboard hidden while the save runs.
					getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Language and theme are stored before the network call, so they stay saved
					// even when there is no connection or the server refuses the save.
					nkltApplication.storeInSharedPreference(
							getActivity().getString(R.string.pref_key_language),
							Util.getshortName(positionLanguage));
					nkltApplication.storeInSharedPreference(
							getActivity().getString(R.string.pref_key_theme),
							String.valueOf(positionTheme));
					Util.setLanguage(getActivity());
					// Runs after Util.setLanguage so that the menu labels are read once the new
					// locale has been applied.
					languageChangeForDeskboard();
					// Call the web service when user is admin.
					if (llAdminOnly.getVisibility() == View.VISIBLE) {

						if (WebService.isNetworkAvailable(getActivity())) {
							// Admins send the edited company name and the type tag, for example
							// "ACME" and "1" for external.
							new UpdateSettingsTask(getActivity()).execute(
									edtCompanyName.getText().toString().trim(), btnType.getTag().toString());
						} else {
							Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
						}
					} else {
						// Call this web service otherwise.
						if (WebService.isNetworkAvailable(getActivity())) {
							// Non-admins resend the stored company name and always send type "0".
							new UpdateSettingsTask(getActivity()).execute(
									nkltApplication.getPreferences().getString(
											getActivity().getString(R.string.pref_key_company_name), ""), "0");
						} else {
							Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.deshbordsettin:

				startActivity(new Intent(getActivity(), DeskboardSettingActivity.class));

				break;
			// Flips the tag between 1 and 0 and swaps the button background; nothing is saved
			// until Done succeeds.
			case R.id.settings_activity_btn_Type:
				if (btnType.getTag().toString().equalsIgnoreCase("1")) {
					btnType.setTag(0);
					btnType.setBackgroundResource(R.drawable.internal_button);
				} else {
					btnType.setTag(1);
					btnType.setBackgroundResource(R.drawable.external_button);
				}
				break;

			case R.id.settings_activity_btn_info:
				startActivity(new Intent(getActivity(), InfoActivity.class));
				break;

			case R.id.fragment_change_password_btn_change_password:
				// Hides this fragment rather than replacing it, so popping the back stack shows
				// the settings again with their state intact.
				ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
				Bundle bundle = new Bundle();
				changePasswordFragment.setArguments(bundle);
				getFragmentManager()
						.beginTransaction()
						.hide(SettingsFragment.this)
						.add(R.id.content_frame, changePasswordFragment,
								ChangePasswordFragment.class.getSimpleName())
						.addToBackStack(SettingsFragment.class.getSimpleName())
						.commit();
				break;

			case R.id.settings_activity_btn_facebook:
				if (Util.isNetworkAvailable(getActivity())) {
					updateFacebookPost();
				} else {
					Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
				}
				break;

			case R.id.settings_activity_btn_twitter:
				shareWithTwitter();
				break;

			case R.id.settings_activity_btn_googleplus:
				checkGoogleAuth();
				break;

			case R.id.settings_activity_btn_gmail:
				if (Util.isNetworkAvailable(getActivity())) {
					emailSharing();
				} else {
					Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the active Facebook session so that login and permission
		// screens can finish; other request codes pass through this call as well.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	/**
	 * change language name for deskboard here.
	 */
	public void languageChangeForDeskboard() {
		// Rebuilds the labels in the order of menuActivity; for example codes ["2", "5"] become
		// the place and info labels in the current language.
		nkltApplication.menuName.clear();
		for (int i = 0; i < nkltApplication.menuActivity.size(); i++) {
			// Codes other than "0" to "7" add no label, so menuName can end up shorter than
			// menuActivity.
			if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("0")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_take_away));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("1")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_delivery));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("2")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_place));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("3")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_pickup));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("4")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_change_user));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("5")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_info));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("6")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_log));
			} else if (nkltApplication.menuActivity.get(i).toString().equalsIgnoreCase("7")) {
				nkltApplication.menuName.add(getString(R.string.deskboard_report_damage));
			}
		}

		// Shrinks the list's capacity to its new size.
		nkltApplication.menuName.trimToSize();

	}

	public void onBackPressed() {
		// Leaves the screen by popping the fragment back stack.
		getFragmentManager().popBackStack();
	}

	/**
	 * The Class UpdateSettingsTask is a AsyncTask which saves the settings
	 * and the deskboard setting in background using the web services.
	 */
	private class UpdateSettingsTask extends AsyncTask<String, Void, Void> {

		/** The progress dialog. */
		private ProgressDialog progressDialog;

		/** The context. */
		private Context context;

		/** The update settings web service. */
		private WSUpdateSettings wsUpdateSettings;

		/**
		 * Sends the deskboard layout held by the application in the same background run as the
		 * settings update.
		 */
		private WSDeskboardSetting wsDeskboardSetting;

		/**
		 * Instantiates a new update settings task web service task.
		 * 
		 * @param context
		 *            the context
		 */
		public UpdateSettingsTask(Context context) {
			this.context = context;
			wsUpdateSettings = new WSUpdateSettings(context);
			wsDeskboardSetting = new WSDeskboardSetting(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The two true flags make the dialog indeterminate and cancellable; touching outside
			// it is then disabled, so only the back key cancels.
			progressDialog = ProgressDialog.show(context, "",
					SettingsFragment.this.getString(R.string.please_wait), true, true);
			progressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task, which brings onCancelled and leaves the
			// screen.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					UpdateSettingsTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			// Registers for push messages before the two web service calls, all off the main
			// thread.
			Util.registerGCM(getActivity());
			wsUpdateSettings.executeWebservice(params[0], params[1]);
			// Both calls run in sequence, and only the first one's result decides what
			// onPostExecute does.
			wsDeskboardSetting.executeWebservice(nkltApplication.menuActivity,
					nkltApplication.menuTextColor, nkltApplication.menuColor);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// With the task cancelled, onPostExecute does not run, so nothing is written to the
			// company preferences.
			onBackPressed();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			// On success the company name is read from the edit field again, which for non-admins
			// still holds the stored name loaded in onCreateView.
			if (wsUpdateSettings.getSuccess() == 1) {
				// Store the saved values in preferences
				nkltApplication.storeInSharedPreference(
						context.getString(R.string.pref_key_company_name), edtCompanyName.getText()
								.toString().trim());
				// Maps the type tag to the "1" or "0" string that onCreateView later reads back.
				if (btnType.getTag().toString().equalsIgnoreCase("1")) {
					nkltApplication.storeInSharedPreference(
							context.getString(R.string.pref_key_isexternal), "1");
				} else {
					nkltApplication.storeInSharedPreference(
							context.getString(R.string.pref_key_isexternal), "0");
				}

				// When opened from adding equipment, that activity is brought back with CLEAR_TOP,
				// and this fragment is popped in both cases.
				if (isFromAddNewEquipment) {
					startActivity(new Intent(getActivity(), AddNewEquipmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					onBackPressed();
				} else {
					onBackPressed();
				}

				// Pushes the newly stored name into the side menu.
				LeftMenuFragment.setCompanyName(nkltApplication.getPreferences().getString(
						getActivity().getString(R.string.pref_key_company_name), ""));

			} else if (wsUpdateSettings.getIsLogout() == 1) {
				// A logout flag from the server shows the logout dialog with the server's message;
				// any other failure shows a plain dialog with that message.
				Util.displayLogoutDialog(context, wsUpdateSettings.getMessage(), true);
			} else {
				Util.displayDialog(getActivity(), wsUpdateSettings.getMessage(), false);
			}
		}
	}

	/**
	 * Shares to google plus, connecting first if not yet connected.
	 */
	public void checkGoogleAuth() {
		// A client that is connected, or still connecting, goes straight to sharing; otherwise a
		// new client is built if the network is up.
		if (mPlusClient != null) {
			if (mPlusClient.isConnected() || mPlusClient.isConnecting()) {
				shareToGooglePlus();
			} else {
				if (Util.isNetworkAvailable(getActivity())) {
					onClickGoogleLogin();
				} else {
					Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
				}
			}

		} else {
			if (Util.isNetworkAvailable(getActivity())) {
				// Play Services availability is checked only before the first client is built, and
				// an error dialog appears with request code 1 when it is missing.
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
				if (errorCode == ConnectionResult.SUCCESS) {
					onClickGoogleLogin();
				} else {
					// getErrorDialog can return null for an error it cannot show.
					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 1);
					errorDialog.show();
				}
			} else {
				Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Acts only while the progress dialog is showing, which means a sign-in this fragment
		// started is still in progress.
		if (mConnectionProgressDialog.isShowing()) {
			// The user clicked the sign-in button already.
			// Start to resolve connection errors. Once the user has resolved
			// the errors, then onConnected will be called again.
			if (mConnectionProgressDialog.isShowing()) {
				mConnectionProgressDialog.dismiss();
			}
			if (result.hasResolution()) {
				try {
					// The resolution result comes back through onActivityResult under
					// REQUEST_CODE_RESOLVE_ERR.
					result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, the client simply tries to connect
					// again.
					mPlusClient.connect();
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// A successful connection dismisses the wait dialog and goes straight on to sharing.
		if (mPlusClient != null && mPlusClient.isConnected()) {
			if (mConnectionProgressDialog.isShowing()) {
				mConnectionProgressDialog.dismiss();
			}
			shareToGooglePlus();
		}
	}

	@Override
	public void onDisconnected() {
		// A dropped connection only closes the wait dialog.
		if (mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}
	}

	/*
	 * For google plus sharing
	 */

	private void onClickGoogleLogin() {
		// Recoverable Play Services errors show a fix-up dialog with request code 0 instead of
		// connecting.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 0);
			errorDialog.show();
		} else {
			// Each call replaces any earlier client with a new one and shows a new wait dialog.
			mPlusClient = new PlusClient.Builder(getActivity(), this, this).build();
			mConnectionProgressDialog = new ProgressDialog(getActivity());
			mConnectionProgressDialog.setMessage(getString(R.string.please_wait));
			mConnectionProgressDialog.show();
			mPlusClient.connect();
		}
	}

	/**
	 * share selected image with google.
	 */
	private void shareToGooglePlus() {
		if (file != null) {
			try {
				// Copies the icon into the media store and uses the returned content URI as the
				// shared stream.
				String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
						file.getAbsolutePath(), null, null);
				// The share activity's result arrives under REQUEST_CODE_INTERACTIVE_POST; any
				// exception thrown here is only printed.
				Intent shareIntent = new PlusShare.Builder(getActivity()).setType("image/png")
						.setText(getString(R.string.sharing_message)).setStream(Uri.parse(path)).getIntent();
				startActivityForResult(shareIntent, REQUEST_CODE_INTERACTIVE_POST);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * share with selected image on email with attachment.
	 */
	private void emailSharing() {
		// Leaves the recipient list empty and offers every app that handles ACTION_SEND through a
		// chooser.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/jpeg");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sharing_message));
		// Attaches the icon file by its file URI.
		Uri uri = Uri.fromFile(file);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/*
	 * For facebook sharing
	 */

	private void updateFacebookPost() {
		// A closed or unopened session goes to login, and the post is then made by the status
		// callback.
		if (session.isOpened()) {
			// Within this branch the session is already open, so this test is false and the photo
			// is posted directly.
			if (!hasPublishPermission() && !session.isOpened() && !session.isClosed()) {
				// Permission not available, request them
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(getActivity(),
						PERMISSIONS_PUBLISH));
				Log.v("pareasfdsfdsfsfdaf", "sadfdsfdsfadfds");
			} else {
				postFacebookSharIcon(getActivity(), getActivity().getString(R.string.sharing_message));
				Log.v("paere else asfdsfdsfsfdaf", "sadfdsfdsfadfds");

			}
			Log.v("maind ifasfdsfdsfsfdaf", "sadfdsfdsfadfds");
		} else {
			onFacebookLogin();
		}
	}

	/**
	 * Refreshes the session field from the SDK's active session, then looks only for
	 * "publish_actions".
	 */
	private boolean hasPublishPermission() {
		session = Session.getActiveSession();
		Log.v(TAG, "sessions permissions :  " + session.getPermissions().size());
		return session != null && session.getPermissions().contains("publish_actions");
	}

	private void postFacebookSharIcon(final Context context, String message) {
		// Posts the bundled checkd_icon image rather than the file on external storage.
		Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.checkd_icon);
		// Uploads the photo on the active session; the callback shows a toast once the request
		// completes.
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), b, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Toast.makeText(context, context.getString(R.string.facebook_post_successfully), Toast.LENGTH_LONG)
						.show();
			}
		});

		// Adds the text as the photo's "message" parameter before sending the request
		// asynchronously.
		Bundle postParams = request.getParameters();
		postParams.putString("message", message);
		request.setParameters(postParams);
		request.executeAsync();
	}

	/**
	 * Attached to the active session in onStart and removed in onStop, and also passed to session
	 * opens and restores.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Posting happens only after onFacebookLogin has set the pending-share flag.
			if (session.isOpened()) {
				if (isFacebookSharing) {
					postFacebookSharIcon(getActivity(), getActivity().getString(R.string.sharing_message));
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the active session so that onCreateView can restore it from the bundle after the
		// fragment is recreated.
		session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Opens the facebook session for publishing and marks sharing as pending.
	 */
	private void onFacebookLogin() {
		session = Session.getActiveSession();
		// A session that has never been opened is opened for publishing with PERMISSIONS_PUBLISH;
		// a closed one is replaced through openActiveSession, which may show the login UI.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForPublish(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(
					PERMISSIONS_PUBLISH));
		} else {
			Session.openActiveSession(getActivity(), true, statusCallback);
		}
		// Set after the open call is made, and never cleared in this fragment.
		isFacebookSharing = true;
	}

	/**
	 * Register Base activity receiver. This method is responsible to register
	 * broadcast helper for the all activities.
	 */
	protected void registerBaseActivityReceiver() {
		// Util.INTENT_FILTER decides which broadcasts reach the receiver's onReceive.
		getActivity().registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	/**
	 * Un register Base activity receiver. This method is responsible to Un
	 * register broadcast helper for the all activities.
	 */
	protected void unRegisterBaseActivityReceiver() {
		getActivity().unregisterReceiver(baseActivityReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreateView.
		unRegisterBaseActivityReceiver();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with removeCallback in onStop, and Flurry's start with its end.
		Session.getActiveSession().addCallback(statusCallback);
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * twitter sharing.
	 **/
	private void shareWithTwitter() {
		if (Util.isNetworkAvailable(getActivity())) {
			// Sends the sharing message together with the icon file's path, and TwitterLogin
			// handles login and posting.
			twitter = new TwitterLogin(getActivity());
			nkltApplication.setTwitterLogin(twitter);
			twitter.checkLoginForTwitter(getActivity(), getString(R.string.sharing_message), file.getAbsolutePath());
		} else {
			Util.displayDialog(getActivity(), getString(R.string.val_internet_connection), false);
		}
	}

}

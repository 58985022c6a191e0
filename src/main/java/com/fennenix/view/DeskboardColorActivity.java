/*
 * Lets the user recolour one deskboard menu item. The item's background colour, label text colour,
 * image name and name arrive as intent extras and are shown in a preview, which is edited with a
 * ColorPicker and a pair of black/white text toggles. The item's index in the application's shared
 * menu lists is found in onCreate and used when Done writes the chosen colour, text colour and
 * matching image name back into those lists. Undo resets only the preview, from a local table of
 * default names, colours and white images. Done and Back both open DeskboardSettingActivity and
 * finish, and a broadcast receiver registered in onCreate and removed in onDestroy can also finish
 * the activity.
 */
package com.fennenix.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.ColorPicker;
import com.fennenix.util.Util;

import java.util.ArrayList;

public class DeskboardColorActivity extends Activity implements
		View.OnClickListener {

	private Button btnDone, btnBack;
	private RelativeLayout relativeLayout, relativeLayoutParent;
	/**
	 * Hold the extras as received; color only seeds the preview and picker, because Done saves
	 * colorPicker.getColor() instead.
	 */
	private int color, textColor;
	private String image, name;
	private TextView txtDeskboardItem, txtTitleSelectColor,
			txtBlack, txtWhite;
	private ImageView imgUndoButton;
	private NKLTApplication nkltApplication;
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	private ColorPicker colorPicker;
	/**
	 * True while the preview label is white; Done reads it to choose both the saved text colour
	 * and the white or black image variant, so the two stay consistent.
	 */
	private Boolean isWhite;
	/**
	 * Index into the application's menuName, menuColor, menuTextColor and menuImage lists, set by
	 * getPosition; a fresh instance keeps 0 when no name matches.
	 */
	private int position;
	/**
	 * Local default table filled by defaultName, where index i in each of the three lists
	 * describes the same item; keeping it apart from the application lists means undo changes only
	 * the preview.
	 */
	private ArrayList<Object> menuColor;
	private ArrayList<String> menuImage, menuName;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deskboard_color_activity);
		// init has to run first because the block below writes to the views it looks up.
		init();
		Intent intentimage = getIntent();
		if (intentimage != null) {
			color = intentimage.getIntExtra(
					this.getString(R.string.intent_item_color), 0);
			image = intentimage.getStringExtra(this
					.getString(R.string.intent_item_image));
			name = intentimage.getStringExtra(this
					.getString(R.string.intent_item_name));
			textColor = intentimage.getIntExtra(
					this.getString(R.string.intent_item_text_color), 0);
			relativeLayout.setBackgroundColor(color);
			txtDeskboardItem.setText(name);
			// image holds a name that Util.getResID turns into the resource used as the label
			// background.
			txtDeskboardItem.setBackgroundResource(Util.getResID(this, image));
			txtDeskboardItem.setTextColor(textColor);
			// The picker starts at the item's current colour, so pressing Done without touching it
			// saves the same colour back.
			colorPicker.setColor(color);
			// Only Color.BLACK counts as black text. Any other value, including 0 from a missing
			// extra, counts as white text. isWhite is true when the text is white, and only the
			// button for the other text colour is shown.
			if (textColor == Color.BLACK) {
				txtBlack.setVisibility(View.GONE);
				txtWhite.setVisibility(View.VISIBLE);
				isWhite = false;
			} else {
				txtBlack.setVisibility(View.VISIBLE);
				txtWhite.setVisibility(View.GONE);
				isWhite = true;
			}
			// Runs after the extras are read because it matches on name.
			getPosition();
		}
		// Registered whether or not an intent was present; onDestroy removes it.
		registerBaseActivityReceiver();
	}

	public void init() {
		relativeLayout = (RelativeLayout) findViewById(R.id.deskboard_color_activity_rel);
		relativeLayoutParent = (RelativeLayout) findViewById(R.id.deskboard_color_activity_parent);
		txtDeskboardItem = (TextView) findViewById(R.id.deskboard_acitivity_btn);
		txtTitleSelectColor = (TextView) findViewById(R.id.deskboard_color_activity_txt_selectcolor);
		imgUndoButton = (ImageView) findViewById(R.id.deskboard_color_activity_undo);
		txtBlack = (TextView) findViewById(R.id.view_black);
		txtWhite = (TextView) findViewById(R.id.view_white);
		nkltApplication = (NKLTApplication) getApplicationContext();
		colorPicker = (ColorPicker) findViewById(R.id.colorPicker);
		btnDone = (Button) findViewById(R.id.deskboard_color_activity_btn_done);
		btnBack = (Button) findViewById(R.id.deskboard_color_activity_btn_back);
		btnDone.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		imgUndoButton.setOnClickListener(this);
		txtBlack.setOnClickListener(this);
		txtWhite.setOnClickListener(this);
		menuName = new ArrayList<String>();
		menuImage = new ArrayList<String>();
		menuColor = new ArrayList<Object>();
	}

	/**
	 * Changes only the preview panel; the colour that is saved comes from the picker on Done.
	 */
	public void setItemColor(int color) {
		relativeLayout.setBackgroundColor(color);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Theme and language are applied on every resume, so a changed preference takes effect
		// when the activity comes back to the front.
		setTheme();
		Util.setLanguage(this);
	}

	private void setTheme() {
		// A stored theme of "0" selects the light look (white parent, black title style, black
		// undo icon); any other value, including the "" default when the key is unset, selects the
		// dark look.
		if (nkltApplication.getPreferences()
				.getString(getString(R.string.pref_key_theme), "")
				.equalsIgnoreCase("0")) {
			txtTitleSelectColor
					.setTextAppearance(this, R.style.AppTextSize_Normal_black);
			relativeLayoutParent.setBackgroundColor(getResources().getColor(
					R.color.white));
			imgUndoButton.setBackgroundResource(R.drawable.undo_black);
		} else {
			relativeLayoutParent.setBackgroundColor(getResources().getColor(
					R.color.black));
			txtTitleSelectColor
					.setTextAppearance(this, R.style.AppTextSize_Normal_white);
			imgUndoButton.setBackgroundResource(R.drawable.undo_white);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnDone) {
			// The name check guards position: if getPosition found no match, position may refer to
			// a different item, and then nothing is written. Example: a name found at index 2
			// gives position 2, and entry 2 of menuColor, menuTextColor and menuImage is replaced.
			if (name.equalsIgnoreCase(nkltApplication.menuName.get(position))) {
				nkltApplication.menuColor.set(position,
						colorPicker.getColor());
				if (isWhite == true) {
					nkltApplication.menuTextColor.set(position, Color.WHITE);
					imageColor(position,
							getString(R.string.color_take_away_white),
							getString(R.string.color_delivery_white),
							getString(R.string.color_place_white),
							getString(R.string.color_pick_up_white),
							getString(R.string.color_change_user_white),
							getString(R.string.color_info_white),
							getString(R.string.color_log_white),
							getString(R.string.color_report_demage_white));
				} else {
					nkltApplication.menuTextColor.set(position, Color.BLACK);
					imageColor(position,
							getString(R.string.color_take_away_black),
							getString(R.string.color_delivery_black),
							getString(R.string.color_place_black),
							getString(R.string.color_pick_up_black),
							getString(R.string.color_change_user_black),
							getString(R.string.color_info_black),
							getString(R.string.color_log_black),
							getString(R.string.color_report_demage_black));
				}
			}
			// Done navigates back even when the name check failed and nothing was saved.
			startActivity(new Intent(this, DeskboardSettingActivity.class));
			finish();
		} else if (v == btnBack) {
			startActivity(new Intent(this, DeskboardSettingActivity.class));
			finish();
		} else if (v == imgUndoButton) {
			// init creates all three lists, so this check passes; each undo press appends another
			// eight entries to every list, and the loop below stops at the first match, so the
			// first set is the one used.
			if (menuName != null && menuColor != null && menuImage != null) {
				defaultName();
			}
			// Undo restores the default colour with a white label in the preview only; the
			// application lists change only if Done is pressed afterwards, which then saves the
			// reset picker colour and the white variant.
			isWhite = true;
			for (int i = 0; i < menuName.size(); i++) {
				if (txtDeskboardItem.getText().toString()
						.equalsIgnoreCase(menuName.get(i))) {
					// menuColor is a list of Object holding Integer values, so the cast is needed
					// before the int is used.
					relativeLayout.setBackgroundColor((Integer) menuColor.get(i));
					colorPicker.setColor((Integer) menuColor.get(i));
					txtDeskboardItem.setTextColor(Color.WHITE);
					txtDeskboardItem.setBackgroundResource(Util.getResID(this,
							menuImage.get(i)));
					txtBlack.setVisibility(View.VISIBLE);
					txtWhite.setVisibility(View.GONE);
					break;
				}
			}
		} else if (v == txtBlack) {
			// The bound comes from menuTextColor while the body indexes menuName, so menuName
			// needs at least as many entries. The toggle acts only when the label matches an
			// application menu name and changes just the preview until Done.
			for (int i = 0; i < nkltApplication.menuTextColor.size(); i++) {
				if (txtDeskboardItem
						.getText()
						.toString()
						.equalsIgnoreCase(
								nkltApplication.menuName.get(i))) {
					txtDeskboardItem.setTextColor(getResources().getColor(
							R.color.black));
					getColorImage(txtDeskboardItem.getText().toString(), Color.BLACK);
					txtBlack.setVisibility(View.GONE);
					txtWhite.setVisibility(View.VISIBLE);
					isWhite = false;
					break;
				}
			}
		} else if (v == txtWhite) {
			// Mirror of the black toggle: white text, white image variant, and the black toggle
			// shown again.
			for (int i = 0; i < nkltApplication.menuTextColor.size(); i++) {
				if (txtDeskboardItem
						.getText()
						.toString()
						.equalsIgnoreCase(
								nkltApplication.menuName.get(i))) {
					txtDeskboardItem.setTextColor(getResources().getColor(
							R.color.white));
					getColorImage(txtDeskboardItem.getText().toString(), Color.WHITE);
					txtBlack.setVisibility(View.VISIBLE);
					txtWhite.setVisibility(View.GONE);
					isWhite = true;
					break;
				}
			}
		}
	}

	/**
	 * Writes into menuImage at position the argument whose item name equals the preview label,
	 * case-insensitively: the first argument for take away through the eighth for report damage,
	 * in the same order as defaultName. A label matching none of the eight leaves menuImage
	 * unchanged.
	 */
	public void imageColor(int i, String imageOne, String imageTwo,
			String imageThree, String imageFour, String imageFive,
			String imageSix, String imageSeven, String imageEight) {
		if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_take_away))) {
			nkltApplication.menuImage.set(position, imageOne);
		}// Position1 (TakeAway)
		else if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_delivery))) {
			nkltApplication.menuImage.set(position, imageTwo);
		}// Position2 (Delivery)
		else if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_place))) {
			nkltApplication.menuImage.set(position, imageThree);
		}// Position3 (Place)
		else if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_pickup))) {
			nkltApplication.menuImage.set(position, imageFour);
		}
		else if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_change_user))) {
			nkltApplication.menuImage.set(position, imageFive);
		}
		else if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_info))) {
			nkltApplication.menuImage.set(position, imageSix);
		}
		else if (txtDeskboardItem.getText().toString()
				.equalsIgnoreCase(getString(R.string.deskboard_log))) {
			nkltApplication.menuImage.set(position, imageSeven);
		}
		else if (txtDeskboardItem
				.getText()
				.toString()
				.equalsIgnoreCase(getString(R.string.deskboard_report_damage))) {
			nkltApplication.menuImage.set(position, imageEight);
		}
	}

	/**
	 * Appends eight entries to each list in one fixed order, so names, default colours and white
	 * image names line up by index; trimToSize only shrinks the spare capacity.
	 */
	public void defaultName() {
		menuName.add(this.getString(R.string.deskboard_take_away));
		menuName.add(this.getString(R.string.deskboard_delivery));
		menuName.add(this.getString(R.string.deskboard_place));
		menuName.add(this.getString(R.string.deskboard_pickup));
		menuName.add(this.getString(R.string.deskboard_change_user));
		menuName.add(this.getString(R.string.deskboard_info));
		menuName.add(this.getString(R.string.deskboard_log));
		menuName.add(this.getString(R.string.deskboard_report_damage));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_take_away)));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_delivery)));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_place)));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_pick_up)));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_change_use)));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_info)));
		menuColor
				.add(Integer.valueOf(getResources().getColor(R.color.color_log)));
		menuColor.add(Integer.valueOf(getResources().getColor(
				R.color.color_report_damage)));
		menuImage.add(getString(R.string.color_take_away_white));
		menuImage.add(getString(R.string.color_delivery_white));
		menuImage.add(getString(R.string.color_place_white));
		menuImage.add(getString(R.string.color_pick_up_white));
		menuImage.add(getString(R.string.color_change_user_white));
		menuImage.add(getString(R.string.color_info_white));
		menuImage.add(getString(R.string.color_log_white));
		menuImage.add(getString(R.string.color_report_demage_white));
		menuColor.trimToSize();
		menuImage.trimToSize();
		menuName.trimToSize();
	}

	/**
	 * Uses the filter from Util, which decides which broadcasts reach BaseActivityReceiver.
	 */
	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
	}

	/**
	 * Must be called once per registration; onDestroy does so.
	 */
	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}

	/**
	 * Every broadcast matching Util.INTENT_FILTER arrives here, but only the finish-all action
	 * string closes this activity.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent
					.getAction()
					.equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unRegisterBaseActivityReceiver();
	}

	/**
	 * Scans exactly indices 0 to 7 of the application's menuName, so that list needs at least
	 * eight entries; the first case-insensitive match wins, and with no match position keeps its
	 * previous value.
	 */
	private void getPosition() {
		for (int i = 0; i < 8; i++) {
			if (name.equalsIgnoreCase(nkltApplication.menuName.get(i))) {
				position = i;
				break;
			}
		} // get position of item selected
	}

	/**
	 * Sets the preview label background to the black variant of the named item's image when color
	 * equals Color.BLACK and to the white variant for any other value; a name matching none of the
	 * eight items leaves the background as it was. Only the preview changes; the saved image is
	 * chosen by imageColor on Done.
	 */
	private void getColorImage(String name, int color) {
		if (name.equalsIgnoreCase(this.getString(R.string.deskboard_take_away))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_take_away_black)));
			} else {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_take_away_white)));
			}
		}// Position1 (TakeAway)
		else if (name
				.equalsIgnoreCase(this.getString(R.string.deskboard_delivery))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_delivery_black)));
			} else {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_delivery_white)));
			}
		}// Position2 (Delivery)
		else if (name.equalsIgnoreCase(this.getString(R.string.deskboard_place))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_place_black)));
			} else {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_place_white)));
			}
		}// Position3 (Place)
		else if (name
				.equalsIgnoreCase(this.getString(R.string.deskboard_pickup))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_pick_up_black)));
			} else {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_pick_up_white)));
			}
		}
		else if (name.equalsIgnoreCase(this
				.getString(R.string.deskboard_change_user))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_change_user_black)));
			} else {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_change_user_white)));
			}
		}
		else if (name
				.equalsIgnoreCase(this.getString(R.string.deskboard_info))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_info_black)));
			} else {
				txtDeskboardItem.setBackgroundResource(Util.getResID(this,
						getString(R.string.color_info_white)));
			}
		}
		else if (name.equalsIgnoreCase(this.getString(R.string.deskboard_log))) {
			if (color == Color.BLACK) {
				txtDeskboardItem
						.setBackgroundResource(Util.getResID(this,
								getString(R.string.color_log_black)));
			} else {
				txtDeskboardItem.setBackgroundResource(Util.getResID(this,
						getString(R.string.color_log_white)));
			}
		}
		else if (name.equalsIgnoreCase(this
				.getString(R.string.deskboard_report_damage))) {
			if (color == Color.BLACK) {
				txtDeskboardItem.setBackgroundResource(Util.getResID(this,
						getString(R.string.color_report_demage_black)));
			} else {
				txtDeskboardItem.setBackgroundResource(Util.getResID(this,
						getString(R.string.color_report_demage_white)));
			}
		}

	}
}

/*
 * Lets the user rearrange and recolour the tiles of the desk board. The grid's adapter is filled
 * from five parallel menu lists kept on the application object. A long press starts drag editing,
 * and a tap opens DeskboardColorActivity for that tile. Done copies the adapter's current order
 * back into the shared lists, while Cancel closes without copying. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, closes the screen on a finish-all action.
 */
package com.fennenix.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennenix.R;
import com.fennenix.adapter.DeskboardSettingAdapter;
import com.fennenix.common.DynamicGridView;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

public class DeskboardSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    private DynamicGridView mDynamicGridView;
    /**
     * Created in init from onCreate, before onResume calls notifyDataSetChanged on it.
     */
    private DeskboardSettingAdapter adapter;
    private NKLTApplication nkltApplication;

    private Button btnCancel, btnDone;
    private RelativeLayout relativelayoutParent;
    /**
     * Built with the activity, so register and unregister always act on the same instance.
     */
    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deskboard_setting_activity);

        init();
        registerBaseActivityReceiver();
    }

    public void init() {
        mDynamicGridView = (DynamicGridView) findViewById(R.id.desboard_gridview_activity);
        nkltApplication = (NKLTApplication) getApplicationContext();
        btnCancel = (Button) findViewById(R.id.deskboard_new_activity_btn_cancel);
        btnDone = (Button) findViewById(R.id.deskboard_new_activity_btn_done);
        relativelayoutParent = (RelativeLayout) findViewById(R.id.deskboard_activity_rel_BG);

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        mDynamicGridView.setOnItemLongClickListener(this);
        mDynamicGridView.setOnItemClickListener(this);

        setDeskboard();

    }

    private void setDeskboard() {
        // The five lists are passed in the same order they are rebuilt in storeDeskBoard, so the
        // value at one index in each describes one tile.
        adapter = new DeskboardSettingAdapter(DeskboardSettingActivity.this,
                nkltApplication.menuName, nkltApplication.menuImage,
                nkltApplication.menuActivity, nkltApplication.menuColor,
                nkltApplication.menuTextColor, 2);
        mDynamicGridView.setAdapter(adapter);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so releasing the tile does not also tap it.
        mDynamicGridView.startEditMode();
        return true;
    }

    /**
     * Thay màu cho background và text khi click vào
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped tile's name, image, color and text color travel as extras keyed by string
        // resources. The activity then finishes, so Back from the colour screen does not return
        // here.
        Intent intentDeskboardColor = new Intent(DeskboardSettingActivity.this,
                DeskboardColorActivity.class);
        intentDeskboardColor.putExtra(getString(R.string.intent_item_name),
                adapter.getItemsName(position));
        intentDeskboardColor.putExtra(getString(R.string.intent_item_image),
                adapter.getItemsImage(position));
        intentDeskboardColor.putExtra(getString(R.string.intent_item_color),
                adapter.getItemsColor(position));
        intentDeskboardColor.putExtra(getString(R.string.intent_item_text_color),
                adapter.getItemsTextColor(position));
        startActivity(intentDeskboardColor);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the screen. Only Done writes the edited order back to the application
        // lists; Cancel leaves them as they were.
        if (v == btnCancel) {
            nkltApplication.isStoreMenu = false;
            finish();
        } else if (v == btnDone) {
            nkltApplication.isStoreMenu = true;
            storeDeskBoard();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language, theme and grid contents are reapplied on every resume, so changes made on
        // other screens show when the user comes back.
        Util.setLanguage(DeskboardSettingActivity.this);
        setTheme();
        adapter.notifyDataSetChanged();
    }

    private void setTheme() {
        // Only a stored theme value of "0", in any case, gives a white background; every other
        // value gives black.
        if (nkltApplication.getPreferences().
                getString(getString(R.string.pref_key_theme), "").equalsIgnoreCase("0")) {
            relativelayoutParent.setBackgroundColor(getResources().getColor(R.color.white));

        } else {
            relativelayoutParent.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, Util.INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Other actions reaching this receiver through Util.INTENT_FILTER are ignored.
            if (action.equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stays active only while the
        // activity exists.
        unRegisterBaseActivityReceiver();
    }

    /**
     * Lưu lại deskboard setting
     */
    public void storeDeskBoard() {
        NKLTApplication nkltApplication = (NKLTApplication) getApplicationContext();
        // All five lists are emptied before refilling, so no entry from the old order survives.
        nkltApplication.menuName.clear();
        nkltApplication.menuActivity.clear();
        nkltApplication.menuImage.clear();
        nkltApplication.menuColor.clear();
        nkltApplication.menuTextColor.clear();
        // Reads tiles in the adapter's current order. For example, if the third tile was dragged
        // to the front, index 0 of every list now holds that tile's values.
        for (int i = 0; i < adapter.getCount(); i++) {
            nkltApplication.menuName.add(adapter.getItem(i).toString());
            nkltApplication.menuImage.add(adapter.getItemImage(i).toString());
            nkltApplication.menuActivity.add(adapter.getItemActivity(i).toString());
            nkltApplication.menuColor.add(adapter.getItemColor(i));
            nkltApplication.menuTextColor.add(adapter.getItemTextColor(i));
        }
        // Releases any spare capacity the lists kept from their earlier contents.
        nkltApplication.menuActivity.trimToSize();
        nkltApplication.menuImage.trimToSize();
        nkltApplication.menuName.trimToSize();
        nkltApplication.menuColor.trimToSize();
        nkltApplication.menuTextColor.trimToSize();
        nkltApplication.isStoreMenu = false;
    }
}

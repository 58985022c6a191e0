package com.fennenix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennenix.R;
import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * TakeSignatureActiviy will allow the use to draw a signature and store
 * signature in the custom location and provide functionality to cancel and
 * store signature. It will keep record of how many time it has been used to
 * view rating app dialog.
 */
@SuppressLint("WrongCall")
public class TakeSignatureActivity extends Activity {

    private String TAG = TakeSignatureActivity.class.getSimpleName();

    // region Member Fields
    private Path mPath;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint, mBitmapPaint;
    private LinearLayout signatureArea;
    private Button btnBack, btnSave;
    private MyView view;
    private String signaturePath;
    private boolean isSign = false;

    private SharedPreferences sharedPreferences;

    // endregion

    // region Activity method

    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();


    /**
     * Called when the activity is starting.Initialize the properties and the views.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takesignature);

        initializeComponents();

        registerBaseActivityReceiver();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6);

        // Constructing MyView creates mBitmap, mCanvas and mPath, so it must happen before any
        // touch or save. mPaint is set up first because onDraw and the touch handlers use it.
        signatureArea.addView(view = new MyView(this));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Finish the current activity.
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSign becomes true only when a touch ends in touch_up. Saving with no stroke or
                // tap shows the validation dialog and returns no result.
                if (isSign) {
                    //If the signature is available then save the file
                    //and return back to the calling activity.
                    saveFile();

                    Intent in = new Intent();
                    // The extra holds the path saveFile wrote. A failed save leaves it null and
                    // returns no signature, so the caller shows its signature button again.
                    in.putExtra(getString(R.string.signature_path_intent_key), signaturePath);
                    setResult(signaturePath == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, in);

                    //finish the current activity.
                    finish();
                } else
                    //If the signature is not availabe then show the dialog box.
                    Util.displayDialog(TakeSignatureActivity.this, getString(R.string.signature_validation), false);
            }
        });
    }

    /**
     * Called when the activity will start interacting with the user and set
     * the language for the gui views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Util.setLanguage(this);
    }

    /**
     * Set the language option .
     */
    public void setLanguage() {
        String languageName = sharedPreferences.getString(getString(R.string.pref_key_languagename), "nb");

        Locale local;

        // The two Chinese codes map to the Locale constants because new Locale("zh_CN") would take
        // the whole string as a language code. Any other stored value, and the "nb" default, is
        // used directly as a language code.
        if (languageName.equals("zh_CN")) {
            local = Locale.SIMPLIFIED_CHINESE;
        } else if (languageName.equals("zh_TW")) {
            local = Locale.TRADITIONAL_CHINESE;
        } else {
            local = new Locale(languageName);
        }

        Configuration config = new Configuration();
        config.locale = local;
        getBaseContext().getResources().updateConfiguration(config, null);
    }


    /**
     * Initialization method of layout controls.
     */
    private void initializeComponents() {
        NKLTApplication nkltApplication;
        // The preferences file is named after the app_name string resource and is private to the
        // app.
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        //Check whether the current device is tablet or not.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // The isTablet resource picks a fixed orientation: portrait on tablets, landscape
        // otherwise.
        if (isTablet) {
            //If the screen is tablet then set to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //If the screen is mobile then set to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Get the controls by id.
        signatureArea = (LinearLayout) findViewById(R.id.signature_sign_llArea);

        btnBack = (Button) findViewById(R.id.signature_activity_btn_cancel);

        btnSave = (Button) findViewById(R.id.signature_activity_btn_done);

        nkltApplication = (NKLTApplication) getApplicationContext();
        // The count goes up each time this activity is created. The rate dialog appears only when
        // the count exactly equals reminderCount.
        nkltApplication.rateCount++;
        if (nkltApplication.rateCount == nkltApplication.reminderCount) {
            Util.displayRateDialog(this, getString(R.string.rate_now));
        }

    }

    /**
     * Save the signature which is drawn by user.
     */

    public void saveFile() {
        // Every save writes the same file name in the external cache directory and overwrites the
        // previous signature. A failed write is logged and clears signaturePath.
        try {
            //New file path by adding extension
            signaturePath = this.getExternalCacheDir() + File.separator + "nklt_signature.png";
            FileOutputStream mFileOutStream = new FileOutputStream(new File(signaturePath));

            //compress the image with the folder path
            if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mFileOutStream)) {
                signaturePath = null;
            }
            mFileOutStream.close();

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
            signaturePath = null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            signaturePath = null;
        }
    }


    /**
     * Finishes this activity when the finish-all broadcast is received.
     */
    public class BaseActivityReceiver extends BroadcastReceiver {
        /**
         * Receive the broadcast action and finish the current activity.
         *
         * @param context Context
         * @param intent  Intent object for broadcast receiver
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this action finishes the activity. The receiver gets every action that
            // Util.INTENT_FILTER lets through.
            if (intent.getAction().equals("com.nkltutstyr.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
                //Finish the current activity.
                finish();
            }
        }
    }

    /**
     * This method is responsible for registering the Broadcast Receiver to
     * receive the intent filter.
     */
    protected void registerBaseActivityReceiver() {
        IntentFilter filter = Util.INTENT_FILTER;
        // This registration in onCreate is paired with the unregister in onDestroy, once per
        // instance.
        registerReceiver(baseActivityReceiver, filter);
    }

    /**
     * Method to unregister base activity recevier.
     */
    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();

    }

    /**
     * Class which will provide the provide the functionality of drawing
     * touched gesture and clear it.
     */
    public class MyView extends View {
        private static final float TOUCH_TOLERANCE = 4;
        private float mX, mY, startX, startY;

        /**
         * Instantiates a new my view.
         *
         * @param c the context
         */
        public MyView(Context c) {
            super(c);
            Display display = getWindowManager().getDefaultDisplay();
            // The bitmap size is fixed here to the display width by the display height minus 75
            // dp. ARGB_8888 uses 4 bytes per pixel, so 1280 by 570 takes 1280 * 570 * 4 =
            // 2,918,400 bytes.
            mBitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight() - Util.convertDpToPixels(75, TakeSignatureActivity.this), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            // The white fill makes the saved PNG white behind the strokes instead of transparent.
            mCanvas.drawColor(Color.WHITE);
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }

        /**
         * This only delegates, so the bitmap keeps the size it was given in the constructor.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        /**
         * Method to modify the canvas after drawing points.
         *
         * @param canvas Canvas variable
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Layers go white first, then committed strokes from mBitmap, then the stroke still in
            // progress on top.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
        }

        /**
         * Get the touch coordinate.
         *
         * @param x float value of x coordinate
         * @param y float value of y coordinate
         */
        private void touch_start(float x, float y) {
            // Each new touch starts an empty path. Earlier strokes are already committed to
            // mBitmap.
            mPath.reset();
            mPath.moveTo(x, y);

            startX = x;
            startY = y;

            mX = x;
            mY = y;
        }

        /**
         * Draw curve for each point of touch
         *
         * @param x float value of x coordinate
         * @param y float value of y coordinate
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // Moves under 4 px on both axes are skipped. A curve through the last point to the
            // midpoint smooths the line: from (10,10), a move to (12,13) is skipped, while (10,16)
            // curves to (10,13).
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }

        /**
         * To draw line after finishing each touch curve.
         *
         * @param x float value of x coordinate
         * @param y float value of y coordinate
         */
        private void touch_up(float x, float y) {
            // Any finished touch counts as a signature, including a single tap.
            isSign = true;

            // Only identical down and up coordinates count as a tap. It draws a radius-2 dot,
            // stroked at width 6 because the paint style is STROKE.
            if (startX == x && startY == y) {
                mCanvas.drawCircle(startX, startY, 2, mPaint);
                mPath.reset();
            } else {
                // The path ends at the last accepted point, not the up position. It is drawn into
                // the bitmap and reset so onDraw does not draw it twice.
                mPath.lineTo(mX, mY);
                // commit the path to our offscreen
                mCanvas.drawPath(mPath, mPaint);
                // kill this so we don't double draw
                mPath.reset();
            }
        }

        /**
         * Draw touch inputs.
         *
         * @param event of touch
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up(x, y);
                    invalidate();
                    break;
            }
            // Returning true for every event keeps the MOVE and UP events of a gesture coming to
            // this view after DOWN.
            return true;
        }

        /**
         * Use to clear the canvas.
         */
        private void clearCanvas() {
            mCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            this.onDraw(mCanvas);
            signatureArea.invalidate();
            // After clearing, a new stroke is needed before Save accepts the signature.
            isSign = false;
        }
    }

    // endregion
}

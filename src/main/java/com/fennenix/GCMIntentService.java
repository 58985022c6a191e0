/*
 * Receives push messages through the GCM base service and shows each one to a signed-in user. The
 * message appears as a system-level alert dialog when the app's process is in the foreground, and
 * as a status-bar notification otherwise. onRegistered saves the registration token into private
 * preferences. onMessage first checks that the application object is present, that the intent
 * carries extras and that a non-zero user id is stored, then bumps the shared static counter
 * before choosing a path. The dialog is built on the main looper because the base IntentService
 * calls onMessage on a worker thread. The remaining callbacks only log or defer to the base class.
 */
package com.fennenix;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.fennenix.common.NKLTApplication;
import com.fennenix.util.Util;
import com.fennenix.view.MainActivity;
import com.fennenix.view.MapEquipmentActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Static, so it is shared by every instance and every message. onMessage increments it before
     * each shown message, so consecutive notifications get distinct ids: the first message uses id
     * 2 and the next uses id 3.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * Assigned only inside displayNotification, right before it is used.
     */
    private NotificationManager mNotificationManager;

    private final String TAG = getClass().getSimpleName();

    /**
     * Hands the sender id this service works with to the GCM base class.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered; stores the registration id in the preferences.
     *
     * @param context
     *            application's context.
     * @param gcmDeviceToken
     *            the device's registration id.
     */
    @Override
    protected void onRegistered(Context context, String gcmDeviceToken) {
        Log.e(TAG, "Device registered");
        // The preferences file is named by the app-name string and is private to this app. The
        // token is stored under the pref_device_token key, overwriting any earlier token.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.pref_device_token), gcmDeviceToken);
        // commit writes synchronously, so the token is persisted before the callback returns.
        editor.commit();
    }

    /**
     * Method called on device unregistered.
     *
     * @param context
     *            application's context.
     * @param gcmDeviceToken
     *            the device's registration id.
     */
    @Override
    protected void onUnregistered(Context context, String gcmDeviceToken) {
        // Both branches only log; the stored token is left untouched in preferences.
        Log.i(TAG, "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /**
     * Method called on Receiving a new message.
     *
     * @param context
     *            application's context.
     * @param intent
     *            intent containing message sent by your server application.
     */
    @Override
    protected void onMessage(final Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.e("TAG", "inside message recieved.." + (((NKLTApplication) getApplicationContext()) != null));
        Log.e("TAG", "inside message recieved.." + (bundle != null));
        Log.e("TAG", "inside message recieved.." + (((NKLTApplication) getApplicationContext()).getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0) != 0));
        // A stored user id of 0, which is also the default when the key is absent, makes the
        // method drop the message without any dialog or notification.
        if (((NKLTApplication) getApplicationContext()) != null && bundle != null && ((NKLTApplication) getApplicationContext()).getPreferences().getInt(context.getString(R.string.pref_key_user_id), 0) != 0) {

            // Incremented on the dialog path as well, so notification ids skip the values consumed
            // by dialogs.
            NOTIFICATION_ID++;
            boolean isForeground = isForeground(context);
            Log.e(TAG, " GCM  massage is  : " + bundle.toString());
            Log.e(TAG, " GCM  is foreground  : " + isForeground);
            if (isForeground) {
                // The dialog must be created and shown on the UI thread, so the work is posted to
                // the main looper instead of running on the service's worker thread.
                Handler h = new Handler(Looper.getMainLooper());

                h.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Not cancelable, so the user has to press one of the buttons to close it.
                        alertDialog.setCancelable(false);
                        // Without a message extra the dialog shows only its buttons.
                        if (intent.hasExtra("message")) {
                            alertDialog.setMessage(intent.getStringExtra("message").toString());
                        }
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // A phone number takes priority. When it is present and non-empty, only
                        // Call is added. Map appears only when the phone is missing or empty and
                        // both coordinates are non-empty.
                        if (intent.getStringExtra("phone") != null && !intent.getStringExtra("phone").equalsIgnoreCase("")) {
                            alertDialog.setNegativeButton("Call", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Util.call(context, intent.getStringExtra("phone"));

                                    dialog.dismiss();
                                }
                            });
                        } else if (intent.getStringExtra("latitude") != null && intent.getStringExtra("longitude") != null && !intent.getStringExtra("longitude").equalsIgnoreCase("") && !intent.getStringExtra("latitude").equalsIgnoreCase("")) {
                            alertDialog.setNegativeButton("Map", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentMap = new Intent(context, MapEquipmentActivity.class);
                                    // Coordinates arrive as strings and are parsed only when Map
                                    // is tapped; a non-numeric value makes Double.valueOf throw
                                    // NumberFormatException.
                                    intentMap.putExtra(getString(R.string.intent_lat), Double.valueOf(intent.getStringExtra("latitude")));
                                    intentMap.putExtra(getString(R.string.intent_lon), Double.valueOf(intent.getStringExtra("longitude")));
                                    intentMap.putExtra(getString(R.string.intent_id), intent.getStringExtra("equip_id"));
                                    intentMap.putExtra(getString(R.string.intent_name), intent.getStringExtra("equip_name"));
                                    // setFlags replaces any existing flags. NEW_TASK is then added
                                    // because the activity is started from the service rather than
                                    // from an activity.
                                    intentMap.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    intentMap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentMap);
                                    dialog.dismiss();
                                }
                            });
                        }
                        AlertDialog alert = alertDialog.create();
                        // The context comes from the service callback rather than an activity, so
                        // the dialog gets the system alert window type. That type needs the
                        // SYSTEM_ALERT_WINDOW permission to show.
                        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alert.show();
                    }
                });
            } else {
                // Background path. bundle.getString returns null when there is no message extra,
                // and that null becomes the notification text.
                displayNotification(context, bundle.getString("message"));
            }
        }
    }

    /**
     * This method is called on receiving message from GCM.
     *
     * @param mContext
     *            application's context.
     * @param message
     *            : message receive from server.
     */
    private void displayNotification(Context mContext, String message) {
        // Same user-id gate as in onMessage; with id 0 nothing is posted.
        if (((NKLTApplication) getApplicationContext()) != null && ((NKLTApplication) getApplicationContext()).getPreferences().getInt(mContext.getString(R.string.pref_key_user_id), 0) != 0) {
            if (((NKLTApplication) getApplicationContext()) != null) {
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("from", "notificationIntent");
                // Request code 0 with no flags, so every notification shares one PendingIntent
                // that opens MainActivity with from=notificationIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.row_notification);
                // Auto-cancel removes the notification when tapped, and BigTextStyle lets a long
                // message expand past one line.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setAutoCancel(true).setSmallIcon(R.drawable.checkd_icon).setContentIntent(contentIntent).setContentTitle(getString(R.string.app_name)).setContentText(message).setWhen(System.currentTimeMillis()).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                remoteViews.setImageViewResource(R.id.notifiation_image, R.drawable.checkd_icon);
                remoteViews.setTextViewText(R.id.notification_title, getString(R.string.app_name));
                remoteViews.setTextViewText(R.id.notification_text, message);
                Notification notification = mBuilder.build();
                // Adds the device's default sound, vibration and lights on top of what the builder
                // set.
                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Each call uses the current counter, so earlier notifications stay in place;
                // reusing an id would replace that notification instead.
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * This method is for check the application is on running or not.
     *
     * @param context
     *            application's context.
     * @return true if application is on running otherwise false.
     */
    public boolean isForeground(Context context) {
        Log.v("In Packege", "");
        // Asks how important this app's own process is: foreground while one of its activities
        // is on top.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Fills the given object in place with this process's state; no extra permission is
        // needed.
        ActivityManager.getMyMemoryState(process);
        // Only IMPORTANCE_FOREGROUND counts, so a process that is merely visible returns false.
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * This method is called on receiving message from GCM.
     *
     * @param mContext
     *            application's context.
     * @param message
     *            : message receive from server.
     */
    public void displayNotification2(Context mContext, String message) {
        if (((NKLTApplication) getApplicationContext()) != null && ((NKLTApplication) getApplicationContext()).getPreferences().getInt(mContext.getString(R.string.pref_key_user_id), 0) != 0) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Older Notification constructor: icon, the message as ticker text, and the current
            // time.
            Notification notification = new Notification(R.drawable.checkd_icon, message, System.currentTimeMillis());

            if (((NKLTApplication) getApplicationContext()) != null) {

                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("from", "notificationIntent");
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                // The message becomes the title and the body text is left empty.
                notification.setLatestEventInfo(mContext, message, "", contentIntent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Uses NOTIFICATION_ID without incrementing it, so this replaces whichever
                // notification last used that id.
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Method called on receiving a deleted message.
     *
     * @param context
     *            application's context.
     * @param total
     *            total number of collapsed messages
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error.
     *
     * @param context
     *            application's context.
     * @param errorId
     *            the error id.
     */
    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    /**
     * Method called on on recoverable Error.
     *
     * @param context
     *            application's context.
     * @param errorId
     *            the error id.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Returns the base class's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }
}

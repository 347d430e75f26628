/*
 * Receives Firebase Cloud Messaging pushes and shows each notification message either as an in-app
 * dialog or as a system notification. It also sends the device's registration token to the
 * backend. init must run first, because it stores the app context and main activity in static
 * fields that showAlert reads. ensureRegistrationId takes a token cached in shared preferences
 * only if it was saved with the current app version code. Otherwise it asks Firebase for a token
 * and posts it through ApiClient. onNewToken only updates the static field.
 */
package com.ixtadex.aicn.FMService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.Ixtadex.SchlossDankern.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtadex.aicn.MainActivity;

import api.ApiClient;

public class FMService extends FirebaseMessagingService {
    /**
     * Set by init and used directly by showAlert, so init must run before the first message
     * arrives.
     */
    private static MainActivity mainActivity;
    /**
     * The dialog of the latest message, kept per service instance so the next message can dismiss
     * it first.
     */
    AlertDialog alertDialog;
    private static Context appContext;

    /**
     * Last known token, shared by the static methods and the service instance. It is empty while
     * no valid cached id exists.
     */
    private static String registrationId;

    public static void ensureRegistrationId(Context context) {
        registrationId = getRegistrationId(context);
        // Fetching is asynchronous, so the log just below still prints the empty value. The token
        // only arrives later, in the completion listener.
        if (registrationId.isEmpty()) {
            fetchTokenAndRegister(context);
            Log.d("FMService", "Refreshed regid: " + registrationId);
        }
        else {
            Log.d("FMService", "send regid: " + registrationId);
        }
    }

    /**
     * The version code ties a cached token to one build. Failing to find the app's own package is
     * rethrown as an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        Log.d("FMService", "getAppVersion");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static String getRegistrationId(Context context)
    {
        Log.d("FMService", "getRegistrationId");
        String registeredId="";
        final SharedPreferences prefs = getPreferences(context);
        // The empty default makes a missing key and a stored empty string behave the same.
        registeredId = prefs.getString("gcm_registration_id", "");
        if (registeredId==null||registeredId.isEmpty())
        {
            return "";
        }
        // Integer.MIN_VALUE as the default never matches a real version code, so an id saved
        // without a version is rejected. Example: stored 12 and current 13 returns an empty
        // string.
        int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A stored id from another app version is no longer valid
        if (registeredVersion != currentVersion)
        {
            return "";
        }
        return registeredId;
    }

    private static SharedPreferences getPreferences(Context context)
    {
        String SETTINGS_KEY = "aicn_global";
        return context.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE);
    }

    /**
     * The activity is later used for dialogs and the context for notifications.
     */
    public static void init(Context context, MainActivity activity) {
        Log.d("FMService", "doFBM");
        appContext = context;
        mainActivity = activity;
    }

    /**
     * On failure this only logs and leaves registrationId unchanged. On success it stores the
     * token and posts it with doRegisterAgain.
     */
    private static void fetchTokenAndRegister(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("FMService", "getInstanceId failed", task.getException());
                    return;
                }

                registrationId = task.getResult().getToken();
                ApiClient apiClient = new ApiClient(context);
                Log.d("FMService", "send doRegisterAgain: " + registrationId);
                apiClient.doRegisterAgain(registrationId);
            }
        });
    }

    public void showAlert(final String title, final String message) {
        Activity activity = mainActivity;
        // isShown is true only when the root view and all its ancestors are visible and attached
        // to a window. This picks a dialog over a notification.
        if (activity.getWindow().getDecorView().getRootView().isShown()) {
            // Firebase delivers messages off the main thread, so the dialog is built and shown on
            // the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("FMService", "showAlert");
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // The localized button opens the news screen before closing the dialog.
                    builder.setPositiveButton(MainActivity.localize(mainActivity, "category_newsalert"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.showNewsFragment();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // A newer message replaces the dialog of an earlier one.
                    if (alertDialog != null)  {
                        alertDialog.dismiss();
                    }
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
        else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its data.
            // FLAG_IMMUTABLE keeps the receiver from altering it.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
            int requestCode = 1;
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode, intent, flags);
            // Out of sight the message is posted as a notification that opens the app.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "channel-01")
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            // requestCode doubles as the notification id, so each new message replaces the
            // previous notification instead of stacking. On Android 8 and later it only appears if
            // a channel named channel-01 exists.
            NotificationManagerCompat.from(appContext).notify(requestCode, builder.build());
            Log.d("FMService", "showAlert");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs the whole payload as intent extras, which also covers data-only messages.
        Log.d("FMService", "remoteMessage: "+remoteMessage.toIntent().getExtras());
        // Only messages carrying a notification part are shown. Data-only messages are just
        // logged.
        if (remoteMessage.getNotification() != null) {
            Log.d("FMService", "From: " + remoteMessage.getFrom());
            showAlert(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
        else {
            Log.d("FMService", "From: wat nu");

        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FMService", "Refreshed token: " + token);
        // Only replaces the in-memory token. It is neither cached nor sent to the server here.
        registrationId = token;
    }

}

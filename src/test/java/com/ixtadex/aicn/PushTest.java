/*
 * Robolectric tests for push messages. They cover a message handled by FMService while the app is
 * in view, one while it is out of sight, opening the app from a push intent, and registering a
 * token. message builds a RemoteMessage from a Bundle with the notification keys set, so
 * onMessageReceived sees a title and body. Backoffice lists record the confirmations and
 * registrations that the app sends.
 */
package com.ixtadex.aicn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtadex.aicn.FMService.FMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import api.ApiClient;
import host.AppTest;
import host.Host;

public class PushTest extends AppTest {

    private static RemoteMessage message(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        return new RemoteMessage(data);
    }

    @Test
    public void aMessageWithANotificationShowsTheAlertWhoseButtonOpensTheNews() {
        openMain();
        FMService service = Robolectric.buildService(FMService.class).create().get();
        // Two messages arrive in turn; the latest alert must show the second one.
        service.onMessageReceived(message("Pool closed", "Closed for cleaning."));
        Host.settle();
        service.onMessageReceived(message("Pool open", "The outdoor pool is open again."));
        Host.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pool open", shadowOf(alert).getTitle().toString());
        assertEquals("The outdoor pool is open again.", shadowOf(alert).getMessage().toString());
        // The alert's positive button opens the news screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(MainActivity.bulletinBoardFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).toString().contains("Zwembad open"));
    }

    @Test
    public void aMessageWhileTheAppIsOutOfSightIsPostedAsANotificationThatOpensIt() {
        openMain();
        // Pausing and stopping the activity takes it out of the foreground.
        controller.pause().stop();
        // What Android does with the window of an activity that is no longer seen.
        main.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        Robolectric.buildService(FMService.class).create().get().onMessageReceived(message("Pool open", "The outdoor pool is open again."));
        Host.settle();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Out of sight, the message becomes a notification whose content intent opens
        // MainActivity.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pool open", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void openingTheAppFromAPushConfirmsItAndShowsTheNews() {
        Intent push = new Intent("open_news");
        // WelcomeActivity is started with the push action and must pass it on as OPEN_NEWS.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();
        Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals("OPEN_NEWS", next.getAction());
        // The activity started from that intent replaces main for the checks that follow.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Opening from a push sends one confirmation to the backoffice and shows the news screen.
        Host.waitFor(() -> backoffice.pushConfirmations.size() == 1);
        assertEquals(MainActivity.bulletinBoardFragmentTag, current().getTag());
    }

    @Test
    public void aRegisteredTokenIsKeptWhereTheMessagingServiceLooks() {
        openMain();
        // Registering sends the token with appid 329 and stores it in the aicn_global preferences
        // under gcm_registration_id.
        new ApiClient(main).doRegisterAgain("token-1");
        Host.waitFor(() -> main.getSharedPreferences("aicn_global", Context.MODE_PRIVATE).contains("gcm_registration_id"));
        assertEquals("token-1", backoffice.registrations.get(0).optString("token"));
        assertEquals(329, backoffice.registrations.get(0).optInt("appid"));
        assertEquals("token-1", main.getSharedPreferences("aicn_global", Context.MODE_PRIVATE).getString("gcm_registration_id", ""));
    }
}

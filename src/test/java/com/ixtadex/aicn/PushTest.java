package com.ixtadex.aicn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtadex.aicn.FMService.FMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import api.ApiClient;
import host.AppTest;
import host.Host;

public class PushTest extends AppTest {

    @Test
    public void aMessageWithANotificationShowsTheAlertWhoseButtonOpensTheNews() {
        openMain();
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.notification.title", "Pool open");
        data.putString("gcm.notification.body", "The outdoor pool is open again.");
        Robolectric.buildService(FMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Host.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pool open", shadowOf(alert).getTitle().toString());
        assertEquals("The outdoor pool is open again.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(MainActivity.bulletinBoardFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).toString().contains("Zwembad open"));
    }

    @Test
    public void openingTheAppFromAPushConfirmsItAndShowsTheNews() {
        Intent push = new Intent("open_news");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();
        Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals("OPEN_NEWS", next.getAction());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitFor(() -> backoffice.pushConfirmations.size() == 1);
        assertEquals(MainActivity.bulletinBoardFragmentTag, current().getTag());
    }

    @Test
    public void aRegisteredTokenIsKeptWhereTheMessagingServiceLooks() {
        openMain();
        new ApiClient(main).doRegisterAgain("token-1");
        Host.waitFor(() -> main.getSharedPreferences("aicn_global", Context.MODE_PRIVATE).contains("gcm_registration_id"));
        assertEquals("token-1", backoffice.registrations.get(0).optString("token"));
        assertEquals(329, backoffice.registrations.get(0).optInt("appid"));
        assertEquals("token-1", main.getSharedPreferences("aicn_global", Context.MODE_PRIVATE).getString("gcm_registration_id", ""));
    }
}

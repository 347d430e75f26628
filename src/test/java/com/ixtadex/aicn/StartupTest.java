/*
 * Follows WelcomeActivity through four starts: first start online, a later start offline, first
 * start offline, and the licence login dialog. Each start begins from the launcher intent through
 * launch. Going offline clears the ConnectivityManager's active network in Robolectric but leaves
 * the backoffice running, so the later-start test also stops the server. That test must open the
 * main screen once first, so data is stored before the offline start.
 */
package com.ixtadex.aicn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import api.ApiClient;
import app.core.AppPreferences;
import app.core.ImageCache;
import app.data.AppDataStore;
import app.model.ScreenType;
import host.AppTest;
import host.Host;

public class StartupTest extends AppTest {

    /**
     * A null active network makes the app see no connection; the HTTP server keeps serving.
     */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void firstStartOnlineImportsContentAndOpensTheMainScreen() {
        WelcomeActivity welcome = launch();
        // The import runs on worker threads, so the test waits until the welcome screen has
        // started its next activity.
        Host.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        Context context = RuntimeEnvironment.getApplication();
        // Language id 1 is Dutch, so the translation and the category target arrive in Dutch.
        assertEquals("Bestemmingen", AppDataStore.getTranslation(context, "category_destinations"));
        assertEquals("Bestemmingen", AppDataStore.getCategoryTarget(context, ScreenType.Destinations));
        assertEquals(1, AppPreferences.getLanguageId(context));
        assertNotNull(AppPreferences.getLastUpdate(context));
        // The start image must already be downloaded into ImageCache when the main screen opens.
        assertTrue(ImageCache.isCached(context, AppPreferences.getStartImage(context)));
    }

    @Test
    public void laterStartOfflineOpensTheMainScreenWithEarlierData() {
        openMain();
        // The first main screen asked for leave to post notifications.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // With the server down and no network, the second start can only use what the first start
        // stored.
        backoffice.stop();
        goOffline();
        WelcomeActivity welcome = launch();
        // No wait here: offline, the welcome screen starts the main screen during setup itself.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Started by an intent with no action, as another app may start it.
        welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup().get();
        // The intent passed on to the main screen also carries no action.
        assertNull(shadowOf(welcome).getNextStartedActivity().getAction());
    }

    @Test
    public void firstStartOfflineShowsTheErrorAndCloses() {
        goOffline();
        WelcomeActivity welcome = launch();
        // With no stored data and no network, the welcome screen finishes, starts nothing and
        // leaves an alert dialog showing.
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theLicenceLoginChecksItsFieldsAndTheBackofficeRefuses() {
        // A negative app id is expected to make the welcome screen show the licence login dialog
        // instead of importing.
        ApiClient.backofficeAppId = -1;
        WelcomeActivity welcome = launch();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the code field first and the user field second.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        EditText code = (EditText) fields.getChildAt(0);
        EditText user = (EditText) fields.getChildAt(1);

        // Empty fields are refused with a toast before any request is made.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Vul code en naam in.", ShadowToast.getTextOfLatestToast());

        code.setText("ABC");
        user.setText("guest");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Asserted with no wait, so the short code is refused locally on the click itself.
        assertEquals("Ongeldige licentiecode.", ShadowToast.getTextOfLatestToast());

        // This longer code passes the local check and is sent to the backoffice, whose Login
        // always answers with an error. The toast is reset so that the wait sees only the new
        // toast.
        code.setText("ABCDE0300FGHIJ");
        user.setText("guest");
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ongeldige licentiecode.", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog stays open, the app id stays -1, no id is stored and the
        // main screen does not open.
        assertTrue(dialog.isShowing());
        assertEquals(-1, ApiClient.backofficeAppId);
        assertFalse(AppPreferences.getBackofficeAppId(welcome) > 0);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}

/*
 * Drives the message board through AppTest's view helpers. It creates an account, sees the login
 * form filled with its email and password, and logs in to an empty subject list. It then starts a
 * subject, adds a reply, signs out through the confirmation dialog, and tries a wrong and then the
 * right password. Finally it recreates the activity. Every step finds views by id in whatever
 * screen is current, so the steps only work in this order.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppTest;
import host.Host;

public class ChatTest extends AppTest {

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /**
     * Fills the login form and submits it. The caller checks the toast or the next screen.
     */
    private void logIn(String email, String password) {
        type(R.id.et_chat_email, email);
        type(R.id.et_chat_password, password);
        click(R.id.btn_chat_login);
    }

    @Test
    public void aNewAccountLogsInStartsASubjectPostsAndLogsOut() {
        openMain();
        tapTile("messageboard");
        click(R.id.btn_chat_create_account);
        type(R.id.et_chat_name, "Anna");
        type(R.id.et_chat_email, "anna@example.org");
        type(R.id.et_chat_password, "secret");
        type(R.id.et_chat_password_again, "secret");
        // On the create-account form this button submits the new account. The asserts below show
        // the login form coming back with the new email and password filled in.
        click(R.id.btn_chat_login);
        assertEquals("anna@example.org", this.<EditText>view(R.id.et_chat_email).getText().toString());
        assertEquals("secret", this.<EditText>view(R.id.et_chat_password).getText().toString());

        click(R.id.btn_chat_login);
        // The new account sees no subjects before it creates one.
        assertEquals(0, this.<ListView>view(R.id.lv_chat_subjects).getCount());
        click(R.id.btn_chat_newsubject);
        type(R.id.et_chat_newsubjecttitle, "Lost key");
        type(R.id.et_chat_newmessage, "Found a key at the pool.");
        click(R.id.btn_chat_createsubject);
        Host.settle();
        assertEquals(MainActivity.chatMessageFragmentTag, current().getTag());
        ListView messages = view(R.id.lv_chat_messages);
        assertEquals(1, messages.getCount());
        // Row views are built straight from the adapter, so the text is checked without scrolling
        // the list.
        assertTrue(texts(messages.getAdapter().getView(0, null, messages)).contains("Found a key at the pool."));

        // The same button is clicked before and after typing, and after settle the list counts two
        // messages.
        click(R.id.btn_chat_newmessage);
        // The text includes non-ASCII characters, so they must survive the round trip to the
        // backoffice.
        type(R.id.et_chat_newmessage, "Er liegt an der Rezeption, Grüße.");
        click(R.id.btn_chat_newmessage);
        Host.settle();
        messages = view(R.id.lv_chat_messages);
        assertEquals(2, messages.getCount());
        assertTrue(texts(messages.getAdapter().getView(1, null, messages)).contains("Er liegt an der Rezeption, Grüße."));

        back();
        assertEquals(1, this.<ListView>view(R.id.lv_chat_subjects).getCount());
        click(R.id.ib_chat_subjects_signout);
        // Signing out asks for confirmation first. The positive button confirms, and settle lets
        // the screen change finish before logging in again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        logIn("anna@example.org", "wrong");
        // A wrong password shows the chat_error_login_failed string as a toast.
        assertEquals(main.getString(R.string.chat_error_login_failed), ShadowToast.getTextOfLatestToast());
        logIn("anna@example.org", "secret");
        ListView subjects = view(R.id.lv_chat_subjects);
        assertEquals(1, subjects.getCount());

        // Turning the phone rebuilds the activity, and the subject's screen with it.
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        Host.settle();
        assertEquals(MainActivity.chatMessageFragmentTag, current().getTag());
        controller.recreate();
        // recreate makes a new activity instance, so main is read again from the controller before
        // current() and view() use it.
        main = controller.get();
        Host.settle();
        // After recreation the start screen is current, not the subject's message screen that was
        // open before.
        assertEquals(MainActivity.startFragmentTag, current().getTag());
    }
}

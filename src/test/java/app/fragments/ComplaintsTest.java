/*
 * Walks through the complaint form's checks in the order its toasts report them. A type with its
 * icon comes first, then all fields filled in, then a valid email, and finally the complaint
 * reaching the backoffice. The icon is chosen from a grid in a popup window that choosing a type
 * opens. Switching types requires an icon to be picked again.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.AppTest;
import host.Host;

public class ComplaintsTest extends AppTest {

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /**
     * The icon grid lives in the application's latest popup window, not in the fragment's view, so
     * it is reached through Robolectric's shadow.
     */
    private GridView iconPicker() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report_popup_gridview);
    }

    @Test
    public void aComplaintNeedsAnIconAndItsFieldsAndReachesTheBackoffice() {
        openMain();
        tapTile("complaints");
        assertEquals("Meld hier een storing in uw accommodatie.", this.<TextView>view(R.id.fragment_complaints_introtext_label).getText().toString());
        click(R.id.fragment_complaints_submit);
        assertEquals("Kies een type.", ShadowToast.getTextOfLatestToast());

        Spinner types = view(R.id.fragment_complaints_about_spinner);
        // Three entries are listed. Submitting while the first one is selected asks for a type.
        assertEquals(3, types.getCount());
        types.setSelection(1);
        // settle lets the selection listener run and open the icon popup.
        Host.settle();
        GridView icons = iconPicker();
        assertEquals(2, icons.getCount());
        View row = icons.getAdapter().getView(0, null, icons);
        // The view built for row 0 is passed back as the convertView for row 1. A recycled row
        // must then show only the second icon's text, Magnetron.
        assertEquals(Arrays.asList("Magnetron"), texts(icons.getAdapter().getView(1, row, icons)));
        // The item is clicked with a null view, so its position alone picks the first icon.
        icons.performItemClick(null, 0, 0);
        Host.settle();

        click(R.id.fragment_complaints_submit);
        assertEquals("Vul alle velden in.", ShadowToast.getTextOfLatestToast());
        type(R.id.fragment_complaints_firstname_input, "Ann");
        type(R.id.fragment_complaints_lastname_input, "Lee");
        type(R.id.fragment_complaints_phone_input, "0612345678");
        // Every field now has text, but the email has no @. That makes the email check the next
        // one to fail.
        type(R.id.fragment_complaints_email_input, "ann");
        type(R.id.fragment_complaints_location_input, "112");
        type(R.id.fragment_complaints_complaint_input, "The fridge is not cold.");
        click(R.id.fragment_complaints_submit);
        assertEquals("Ongeldig e-mailadres.", ShadowToast.getTextOfLatestToast());
        type(R.id.fragment_complaints_email_input, "ann@example.org");
        // Another type needs its own icon.
        types.setSelection(2);
        Host.settle();
        click(R.id.fragment_complaints_submit);
        assertEquals("Kies een type.", ShadowToast.getTextOfLatestToast());
        // Going back to the first type also needs the icon picked again before submit passes.
        types.setSelection(1);
        Host.settle();
        iconPicker().performItemClick(null, 0, 0);
        Host.settle();
        click(R.id.fragment_complaints_submit);
        // Sending is asynchronous. The test waits for the backoffice to hold the complaint, then
        // settles so the success toast and the return to the start screen have happened.
        Host.waitFor(() -> backoffice.complaints.size() == 1);
        Host.settle();
        JSONObject complaint = backoffice.complaints.get(0);
        // The first icon of that type has id 1019, the same as the first report icon AppDataStore
        // holds for category 1.
        assertEquals(1019, complaint.optInt("iconid"));
        assertEquals("The fridge is not cold.", complaint.optString("message"));
        assertEquals("112", complaint.optString("place"));
        assertEquals("Uw melding is verzonden.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.startFragmentTag, current().getTag());
    }
}

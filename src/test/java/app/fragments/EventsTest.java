/*
 * Robolectric tests that drive the events screens from the main activity: the events tile, one
 * event's week of time slots, the reservation popup and the event info page. The helpers find a
 * slot by its position across all day rows and fill the reservation form. The tests depend on the
 * test data: two events, a full second slot, and a first slot with two free places. The
 * reservation test must run its steps in order. The two reservations fill the slot, and that is
 * what makes the third person get refused.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import host.AppTest;
import host.Host;

public class EventsTest extends AppTest {

    /** The week's time slot cells, in order. */
    private View slot(int index) {
        // Numbering runs on across day rows rather than restarting per day. With days of 2 and 3
        // times, index 3 is the second time of the second day.
        LinearLayout dates = view(R.id.fragment_events_list);
        int n = 0;
        for (int d = 0; d < dates.getChildCount(); d++) {
            ViewGroup times = dates.getChildAt(d).findViewById(R.id.event_date_list_cell_timeslist);
            // n is compared before it is incremented, so the first cell checked matches index 0.
            for (int t = 0; t < times.getChildCount(); t++) if (n++ == index) return times.getChildAt(t);
        }
        // Reached when index is negative or not below the total slot count, so the test fails here
        // instead of getting null.
        throw new AssertionError("no slot " + index);
    }

    private void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Every field gets a fixed value except the first name, so two people differ only there.
     */
    private void person(View form, String first) {
        fill(form, R.id.popup_reserv_firstname_input, first);
        fill(form, R.id.popup_reserv_lastname_input, "Lee");
        fill(form, R.id.popup_reserv_age_input, "30");
        fill(form, R.id.popup_reserv_email_input, "ann@example.org");
        fill(form, R.id.popup_reserv_location_input, "112");
    }

    /**
     * The form is the latest popup Robolectric recorded for the application, so it must be read
     * right after this click and before another popup opens.
     */
    private View openForm(View slot) {
        slot.findViewById(R.id.event_date_list_time_cell_subscribe).performClick();
        Host.settle();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    @Test
    public void theWeekOfAnEventTakesReservationsUntilTheSlotIsFull() {
        openMain();
        tapTile("events");
        LinearLayout events = view(R.id.fragment_activities_list);
        assertEquals(2, events.getChildCount());
        // Child 1 is the second event; the info test uses child 0.
        events.getChildAt(1).findViewById(R.id.activity_button).performClick();
        Host.settle();
        assertEquals(MainActivity.eventsFragmentTag, current().getTag());
        // The period label is saved so the week arrows can later be shown to return to the same
        // week.
        String week = this.<TextView>view(R.id.fragment_events_list_period).getText().toString();
        assertTrue(texts(slot(0)).toString().contains("Wagon ride 15:00"));
        Button full = slot(1).findViewById(R.id.event_date_list_time_cell_subscribe);
        assertEquals("Vol", full.getText().toString());
        assertFalse(full.isEnabled());

        View form = openForm(slot(0));
        // Opening the form also shows a dialog with the free places, two here, which the third
        // person later runs into.
        assertEquals("Nog 2 plaatsen beschikbaar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        form.findViewById(R.id.popup_reserv_button_add).performClick();
        // With nothing filled in, Add adds nobody and shows a toast.
        assertEquals("Vul alle velden in.", ShadowToast.getTextOfLatestToast());
        person(form, "Ann");
        form.findViewById(R.id.popup_reserv_button_add).performClick();
        // Bob is only typed, not added; the count of two below shows that Next also takes the
        // person still in the fields.
        person(form, "Bob");
        // Without a network nothing is sent; Next once more sends each person once.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is saved first so it can be put back after the offline attempt.
        shadowOf(network).setActiveNetworkInfo(null);
        form.findViewById(R.id.popup_reserv_button_next).performClick();
        Host.settle();
        shadowOf(network).setActiveNetworkInfo(online);
        form.findViewById(R.id.popup_reserv_button_next).performClick();
        // Waits until the backoffice holds exactly two reservations, one per person, before
        // reading the confirmation dialog.
        Host.waitFor(() -> backoffice.reservations.size() == 2);
        Host.settle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("met 2 personen."));

        form = openForm(slot(0));
        person(form, "Cas");
        form.findViewById(R.id.popup_reserv_button_next).performClick();
        Host.settle();
        // The slot's two places are taken, so the third person is refused and the backoffice count
        // stays at two.
        assertEquals("Er zijn geen plaatsen meer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, backoffice.reservations.size());

        // One step forward and one back must cancel out and restore the saved period label.
        click(R.id.fragment_events_next);
        assertNotEquals(week, this.<TextView>view(R.id.fragment_events_list_period).getText().toString());
        click(R.id.fragment_events_prev);
        assertEquals(week, this.<TextView>view(R.id.fragment_events_list_period).getText().toString());
        // Back from the week leads to the events list, not to the start screen.
        back();
        assertEquals(MainActivity.eventsListFragmentTag, current().getTag());
    }

    @Test
    public void anEventsInfoShowsItsTextOnceWithALinkPerSection() throws Exception {
        openMain();
        tapTile("events");
        ((LinearLayout) view(R.id.fragment_activities_list)).getChildAt(0).findViewById(R.id.activity_button).performClick();
        Host.settle();
        slot(0).findViewById(R.id.event_date_list_time_cell_info).performClick();
        Host.settle();
        // The page HTML is what Robolectric recorded as last loaded into the WebView, URL-decoded
        // as UTF-8 before it is searched.
        String info = URLDecoder.decode(shadowOf((WebView) view(R.id.fragment_eventinfo_introtext)).getLastLoadData().data, "utf-8");
        // Matching first and last positions mean the text is not repeated by any section; the page
        // itself is the failure message.
        assertEquals(info, info.indexOf("Crafts and games."), info.lastIndexOf("Crafts and games."));
        assertTrue(info, info.contains("https://video.example.org/kids\">Video</a>"));
        // Each section adds its own link, and the page ends with the last one followed by the
        // closing tags.
        assertTrue(info, info.endsWith("\">Crafts video</a>\n<br /></body>\n</html>"));
    }
}

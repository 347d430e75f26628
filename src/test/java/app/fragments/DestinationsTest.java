/*
 * Follows the destinations from the list to one destination, then to its website and back.
 * Choosing a number of persons narrows the list. The detail screen shows texts, two slides and an
 * intro web view. The website screen keeps web links and hands other schemes to another app. Going
 * back returns through the destination to the list, whose fragment keeps the chosen persons in its
 * arguments.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.junit.Test;

import java.net.URLDecoder;

import host.AppTest;
import host.Host;

public class DestinationsTest extends AppTest {

    @Test
    public void theListFiltersOnPersonsAndATapOpensTheDestination() throws Exception {
        openMain();
        tapTile("destinations");
        LinearLayout list = view(R.id.fragment_destinations_list);
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Zoo Emmen", "Meppen")));

        // Tapping the list header shows the persons spinner with six choices.
        click(R.id.fragment_destinations_list_header_text);
        Spinner persons = view(R.id.fragment_destinations_personselect_spinner);
        assertEquals(View.VISIBLE, persons.getVisibility());
        assertEquals(6, persons.getCount());
        persons.setSelection(3);
        Host.settle();
        persons.setSelection(3);
        Host.settle();
        // With index 3, only Zoo Emmen remains. The list's arguments later hold selected_nops 4
        // for this index.
        assertEquals(java.util.Arrays.asList("Zoo Emmen"), texts(list));

        list.getChildAt(0).performClick();
        Host.settle();
        assertEquals(MainActivity.destinationFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).containsAll(java.util.Arrays.asList("Zoo Emmen", "Wildlands", "Opening hours", "Website")));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) view(R.id.fragment_destination_slideshow)).getAdapter().getCount());
        // The intro's own styles give way to the app's, and none of its text is lost.
        String intro = URLDecoder.decode(shadowOf((WebView) view(R.id.fragment_destination_introtext)).getLastLoadData().data, "utf-8");
        // After rewriting, each paragraph carries an inline font-size given in px.
        assertTrue(intro, intro.contains("A day among the animals.</p><p style=\"font-size: "));
        assertTrue(intro, intro.contains("px;\">Feed the goats.</p>"));

        // The website: web links stay in its web view, other links go to the app that takes them.
        click(R.id.destination_block_button);
        WebView web = view(R.id.fragment_web_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false keeps an https link inside the WebView. Returning true means the client
        // handled the link itself, here by starting an activity whose data has the whatsapp
        // scheme.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://zoo.example.org/tickets"));
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=https://zoo.example.org"));
        assertEquals("whatsapp", shadowOf(main).getNextStartedActivity().getData().getScheme());
        back();
        assertEquals(MainActivity.destinationFragmentTag, current().getTag());

        // The second back leaves the destination for the list, whose arguments store the persons
        // choice as selected_nops.
        back();
        assertEquals(MainActivity.destinationsFragmentTag, current().getTag());
        assertEquals(4, current().getArguments().getInt("selected_nops"));
    }
}

/*
 * Robolectric tests that walk the app's list screens from the start tiles. They cover facilities,
 * activities, videos, welcome and news, the animatie tile, the rules page behind the action bar
 * and the photo tile. Each test opens the main activity and taps through rows. It checks the shown
 * fragment by its MainActivity tag, then presses back and checks the tags again, so the back stack
 * is pinned as well as the content. Content checks compare visible texts, WebView data and
 * fragment arguments with fixed test data.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.Arrays;

import host.AppTest;
import host.Host;

public class ListScreensTest extends AppTest {

    /**
     * Clicks and then calls Host.settle, so the assertions that follow read the screen the click
     * leads to.
     */
    private void tap(View view) {
        view.performClick();
        Host.settle();
    }

    @Test
    public void facilitiesOpenSubFacilitiesOrTheFacilityAndBackWalksTheSameWay() throws Exception {
        openMain();
        tapTile("facilities");
        LinearLayout list = view(R.id.fragment_subfacilities_list);
        // Only texts 1 to 3 of the screen are compared, the heading and the two facility rows.
        assertEquals(Arrays.asList("Faciliteiten", "Zwemparadijs", "Supermarkt"), texts(current().getView()).subList(1, 4));
        // Row 0 has sub-facilities and opens a further list; row 1 opens its facility page
        // directly.
        tap(list.getChildAt(0));
        assertEquals(MainActivity.subFacilitiesFragmentTag, current().getTag());
        assertTrue(texts(view(R.id.fragment_subfacilities_list)).containsAll(Arrays.asList("Binnenbad", "Buitenbad")));
        tap(((ViewGroup) view(R.id.fragment_subfacilities_list)).getChildAt(0));
        assertEquals(MainActivity.subFacilityFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Binnenbad", "28 °C", "Hours", "Swimming lessons on Monday")));
        // The intro is read from the data last loaded into the WebView and URL-decoded as UTF-8.
        String intro = URLDecoder.decode(shadowOf((WebView) view(R.id.fragment_facility_introtext)).getLastLoadData().data, "utf-8");
        // The first paragraph carries an inline font size, so only the text on either side of the
        // number is checked.
        assertTrue(intro, intro.contains("<p style=\"font-size: ") && intro.contains("px;\">With slides.</p><p>Water at 28 degrees.</p>"));
        // Each back undoes one tap in reverse order: sub-facility, sub-facility list, facilities,
        // and then start.
        back();
        assertEquals(MainActivity.subFacilitiesFragmentTag, current().getTag());
        back();
        assertEquals(MainActivity.facilitiesFragmentTag, current().getTag());
        // Row 1 is the facility without sub-facilities, so it opens the facility page and not a
        // list.
        tap(((ViewGroup) view(R.id.fragment_subfacilities_list)).getChildAt(1));
        assertEquals(MainActivity.facilityFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Supermarkt", "Hours", "Leaflet")));
        back();
        assertEquals(MainActivity.facilitiesFragmentTag, current().getTag());
        back();
        assertEquals(MainActivity.startFragmentTag, current().getTag());
    }

    @Test
    public void activitiesOpenSubActivitiesOrTheActivityAndBackWalksTheSameWay() {
        openMain();
        tapTile("activities");
        LinearLayout list = view(R.id.fragment_activities_list);
        assertEquals(2, list.getChildCount());
        // Activity row 0 has sub-activities and opens their list.
        tap(list.getChildAt(0).findViewById(R.id.activity_button));
        assertEquals(MainActivity.subActivitiesFragmentTag, current().getTag());
        assertTrue(texts(view(R.id.fragment_activities_list)).toString().contains("Tennis"));
        tap(((ViewGroup) view(R.id.fragment_activities_list)).getChildAt(0).findViewById(R.id.activity_button));
        assertEquals(MainActivity.activityFragmentTag, current().getTag());
        // The opened page carries 30 under the parentactivityid argument.
        assertEquals(30, current().getArguments().getInt("parentactivityid"));
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Tennis", "4 courts", "Tennis banner")));
        ViewPager slideshow = view(R.id.fragment_facility_slideshow);
        assertEquals(2, slideshow.getAdapter().getCount());
        // With two slides, one step right reaches the last slide at index 1, where the right arrow
        // is hidden.
        click(R.id.right_button);
        assertEquals(1, slideshow.getCurrentItem());
        assertEquals(View.INVISIBLE, view(R.id.right_button).getVisibility());
        back();
        assertEquals(MainActivity.subActivitiesFragmentTag, current().getTag());
        back();
        assertEquals(MainActivity.activitiesFragmentTag, current().getTag());
        back();
        // After back, the tile is tapped again to reach the second top-level activity, which has
        // no sub-activities.
        tapTile("activities");
        tap(((ViewGroup) view(R.id.fragment_activities_list)).getChildAt(1).findViewById(R.id.activity_button));
        assertEquals(MainActivity.activityFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).contains("Fietsverhuur"));
        back();
        assertEquals(MainActivity.activitiesFragmentTag, current().getTag());
    }

    @Test
    public void videosListAndATapOpensTheVideoPage() {
        openMain();
        tapTile("videoimpression");
        LinearLayout list = view(R.id.fragment_videos_list);
        assertEquals(Arrays.asList("Het park", "Zwemparadijs"), texts(list));
        // The first video row opens the video page with videoid 1 in its arguments.
        tap(list.getChildAt(0).findViewById(R.id.video_button));
        assertEquals(MainActivity.videoFragmentTag, current().getTag());
        assertEquals(1, current().getArguments().getInt("videoid"));
        back();
        assertEquals(MainActivity.videosFragmentTag, current().getTag());
    }

    @Test
    public void theWelcomePageShowsItsSlideshowAndTheNewsItsItems() {
        openMain();
        tapTile("welcome");
        assertEquals(3, ((ViewPager) view(R.id.fragment_welcome_slideshow)).getAdapter().getCount());
        WebView text = view(R.id.fragment_welcome_text);
        // The WebView client's hook is called directly with a tel: link. It must claim the URL and
        // start a dial activity.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "tel:0591123456"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        back();
        tapTile("bulletinboard");
        // The news list shows both the title and the body text of an item.
        assertTrue(texts(view(R.id.fragment_activities_list)).toString().contains("Zwembad open"));
        assertTrue(texts(view(R.id.fragment_activities_list)).toString().contains("Broodjes vanaf 8:00."));
    }

    @Test
    public void animatieOpensTheIframePageForTheLanguageWhenTheModuleIsOn() {
        openMain();
        tapTile("animatie");
        // With the module off, the tile opens the events list.
        assertEquals(MainActivity.eventsListFragmentTag, current().getTag());
        back();
        // The static flag changes what the same tile opens; it stays set for the rest of this
        // test.
        api.ApiClient.iframeModule = true;
        tapTile("animatie");
        assertEquals(MainActivity.recreatheekFragmentTag, current().getTag());
        // The url ends with the language code, nl here.
        assertEquals("https://animatie.example.org/nl", current().getArguments().getString("url"));
        back();
        assertEquals(MainActivity.startFragmentTag, current().getTag());
    }

    @Test
    public void theVariablePageAndItsLinkAndThePhotoPage() {
        openMain();
        // The rules text in the action bar opens a page with a title, a body and a link button.
        click(R.id.map_actionbar_txt);
        assertEquals(MainActivity.webFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Huisregels", "Rust tussen 22:00 en 8:00.")));
        click(R.id.fragment_variablepage_button);
        // The link button opens a web page with the rules url in its arguments.
        assertEquals("https://rules.example.org", current().getArguments().getString("url"));
        back();
        assertEquals(MainActivity.startFragmentTag, current().getTag());
        tapTile("editoo");
        assertEquals("https://foto.editoo.nl/329", current().getArguments().getString("url"));
    }
}

/*
 * Checks the start screen that openMain reaches: the tile grid, the three bar labels, the
 * slideshow, that each tile and bar opens its screen with back returning to start, the switch to
 * another language through the flag picker, and the park menu. The tiles helper reads titles from
 * the grid adapter's DrawerItem objects, so it reports the grid's data rather than drawn views. It
 * is empty while nothing is loaded, which the waitFor conditions rely on. Each test gets a fresh
 * backoffice and cleared fragment statics from AppTest's setup.
 */
package com.ixtadex.aicn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.Ixtadex.SchlossDankern.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.DrawerItem;
import api.ApiClient;
import app.core.AppPreferences;
import host.AppTest;
import host.Host;

public class StartScreenTest extends AppTest {

    /**
     * Reads every adapter position through getItemAtPosition, so rows that are not laid out are
     * counted too.
     */
    private List<String> tiles() {
        GridView grid = main.findViewById(R.id.gridview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) titles.add(((DrawerItem) grid.getItemAtPosition(i)).getTitle());
        return titles;
    }

    @Test
    public void tilesBarsAndSlideshowComeFromTheBackofficeAndEachTileOpensItsScreen() {
        openMain();
        // Thirteen titles in grid order. The opens table below has twelve keys because the last
        // tile, "facebook", is the social tile; its button is checked further down.
        assertEquals(Arrays.asList("Welkom", "Bestemmingen", "Faciliteiten", "Activiteiten", "Video's", "Prikbord",
                "Evenementen", "Animatie", "Storingen", "Nieuws", "Camera", "Foto's bestellen", "facebook"), tiles());
        assertEquals("Bestellen", this.<android.widget.TextView>view(R.id.map_shopbar_txt).getText().toString());
        assertEquals("Plattegrond", this.<android.widget.TextView>view(R.id.map_servicebar_txt).getText().toString());
        assertEquals("Huisregels", this.<android.widget.TextView>view(R.id.map_actionbar_txt).getText().toString());
        ViewPager slideshow = view(R.id.fragment_start_slideshow);
        assertEquals(3, slideshow.getAdapter().getCount());
        // The slideshow starts on item 0, so one tap on the right button moves it to item 1.
        click(R.id.right_button);
        assertEquals(1, slideshow.getCurrentItem());

        // Each row pairs a tile key with the tag of the fragment it should open. tapTile adds the
        // "activity_start_button_" prefix to the key. Both events and animatie lead to
        // EventsListFragment.
        String[][] opens = {{"welcome", "WelcomeFragment"}, {"destinations", "DestinationsFragment"},
                {"facilities", "FacilitiesFragment"}, {"activities", "ActivitiesFragment"}, {"videoimpression", "VideosFragment"},
                {"messageboard", "ChatFragment"}, {"events", "EventsListFragment"}, {"animatie", "EventsListFragment"},
                {"complaints", "ComplaintsFragment"}, {"bulletinboard", "BulletinBoardFragment"}, {"camera", "CameraFragment"},
                {"editoo", "WebFragment"}};
        for (String[] open : opens) {
            tapTile(open[0]);
            // The key is the assertion message, so a failure names the tile that opened the wrong
            // screen.
            assertEquals(open[0], open[1], current().getTag());
            back();
            // Back must return to the start fragment, because the next tile is looked up in the
            // start screen's grid.
            assertEquals(MainActivity.startFragmentTag, current().getTag());
        }
        click(R.id.map_shopbar_txt);
        assertEquals(MainActivity.orderSelectShopFragmentTag, current().getTag());
        back();
        GridView grid = view(R.id.gridview);
        // Builds a new row view for the last position from the adapter and clicks its twitter
        // button there. It does not search the laid-out grid.
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.drawer_social_twbtn).performClick();
        // The click went straight to the view and not through the click helper, so settling has to
        // be done here.
        Host.settle();
        assertEquals(MainActivity.webFragmentTag, current().getTag());
        // The web screen gets its address as the "url" argument.
        assertEquals("https://twitter.example.org/park", current().getArguments().getString("url"));
        back();
        click(R.id.map_servicebar_txt);
        // The plan is a separate activity, not a fragment, so the check reads the intent recorded
        // by Robolectric's shadow.
        assertEquals(PlanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        back();
        // Back on the start screen, as the last screen left, finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTapOnAnotherFlagReloadsTheStartScreenInThatLanguage() {
        openMain();
        // Drawables are compared by the resource id they were made from, since each getDrawable
        // call gives a new object. On first start Dutch is selected.
        assertEquals(shadowOf(main.getDrawable(R.drawable.nl)).getCreatedFromResId(),
                shadowOf(this.<android.widget.ImageView>view(R.id.activity_start_language_selected).getDrawable()).getCreatedFromResId());
        click(R.id.activity_start_language_selected);
        // The other flags show only after the selected flag is tapped.
        assertEquals(View.VISIBLE, view(R.id.activity_start_language_en).getVisibility());
        click(R.id.activity_start_language_en);
        // The reload is asynchronous, so the test waits up to ten seconds for an English title.
        Host.waitFor(() -> tiles().contains("Destinations"));
        assertEquals("Welcome", tiles().get(0));
        // The backoffice maps language ids 1 to 4 to nl, en, de and fr, so 2 is English.
        assertEquals(2, AppPreferences.getLanguageId(main));
        assertEquals("Destinations", app.data.AppDataStore.getTranslation(main, "category_destinations"));
    }

    @Test
    public void theParkMenuListsTheParksAndAPickLoadsThatPark() {
        openMain();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        click(R.id.menu);
        // The menu grid gets its adapter only once the parks have loaded.
        Host.waitFor(() -> ((GridView) view(R.id.menugridview)).getAdapter() != null);
        GridView parks = view(R.id.menugridview);
        assertEquals(2, parks.getCount());
        assertTrue(texts(parks.getAdapter().getView(1, null, parks)).contains("Seepark"));
        // The pick leaves the screen free while the park's data loads.
        long start = System.currentTimeMillis();
        // Runs the click handler on the test thread, so any loading done inside it adds to the
        // measured time.
        parks.performItemClick(null, 1, 1);
        assertTrue(System.currentTimeMillis() - start < 1500);
        Host.settle();
        // AppTest resets selectedId to 0 before each test, so 330 can only come from this pick.
        // The same id is also kept under "id" in the default preferences.
        assertEquals(330, ApiClient.selectedId);
        assertEquals(330, PreferenceManager.getDefaultSharedPreferences(main).getInt("id", 0));
        assertEquals(MainActivity.startFragmentTag, current().getTag());
        // The new park's tiles load after the start fragment is back, hence the wait.
        Host.waitFor(() -> !tiles().isEmpty());
    }
}

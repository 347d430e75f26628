package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.junit.Test;

import host.AppTest;
import host.Host;

public class DestinationsTest extends AppTest {

    @Test
    public void theListFiltersOnPersonsAndATapOpensTheDestination() {
        openMain();
        tapTile("destinations");
        LinearLayout list = view(R.id.fragment_destinations_list);
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("Zoo Emmen", "Meppen")));

        click(R.id.fragment_destinations_list_header_text);
        Spinner persons = view(R.id.fragment_destinations_personselect_spinner);
        assertEquals(View.VISIBLE, persons.getVisibility());
        assertEquals(6, persons.getCount());
        persons.setSelection(3);
        Host.settle();
        persons.setSelection(3);
        Host.settle();
        assertEquals(java.util.Arrays.asList("Zoo Emmen"), texts(list));

        list.getChildAt(0).performClick();
        Host.settle();
        assertEquals(MainActivity.destinationFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).containsAll(java.util.Arrays.asList("Zoo Emmen", "Wildlands", "Opening hours", "Website")));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) view(R.id.fragment_destination_slideshow)).getAdapter().getCount());

        back();
        assertEquals(MainActivity.destinationsFragmentTag, current().getTag());
        assertEquals(4, current().getArguments().getInt("selected_nops"));
    }
}

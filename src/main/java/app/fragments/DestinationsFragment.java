/*
 * Shows the list of destinations as tappable cells, optionally shuffled and optionally filtered by
 * number of persons through a spinner that a search icon on the list header shows and hides.
 * onCreateView loads the destinations once; populateList fills the list with either all of them or
 * the result of filterByNops, and a spinner choice rebuilds it after removing the cells
 * populateList added before. The chosen count lives in selectedNops and in the "selected_nops"
 * argument, is read back when the view is created to preselect the spinner and filter, and is
 * handed to DestinationFragment when a cell is tapped.
 */
package app.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import app.config.AppConfig;
import app.config.DestinationOption;
import app.config.NopsOption;
import app.model.ScreenType;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.Destination;
import app.core.ImageLoader;
import app.core.ViewStyler;
import app.data.AppDataStore;

import java.util.ArrayList;
import java.util.Random;

public class DestinationsFragment extends BaseFragment
{
    public StartFragment startFragment;

    private FragmentActivity activity;

    private RelativeLayout rootView;

    /**
     * 0 means no filter, 2 to 16 are exact person counts, and 17 stands for the "more than
     * sixteen" option.
     */
    private int selectedNops;

    /**
     * Inflates one cell per destination into the list, tagging each with its id for click handling
     * and with the marker 42 so a later call with clearList can find and remove it.
     */
    private void populateList(final LinearLayout list, final Destination[] destinations, boolean clearList)
    {
        // Remove previously added destinations
        if (clearList)
        {
            int childCount = list.getChildCount();
            ArrayList<View> childrenToRemove = new ArrayList<View>();
            // Only children carrying the marker 42 are collected, so other views in the list, such
            // as a header, are kept.
            for (int i = 0; i < childCount; i++)
            {
                View v = list.getChildAt(i);
                int tag = 0;
                if (v.getTag(R.string.DestIdIntTag) != null)
                {
                    tag = (int) v.getTag(R.string.DestIdIntTag);
                }
                if (tag == 42)
                {
                    childrenToRemove.add(v);
                }
            }
            // Removal happens in a second loop because removing inside the first would shift the
            // indexes still being read.
            for (int i = 0; i < childrenToRemove.size(); i++)
            {
                list.removeView(childrenToRemove.get(i));
            }
        }

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int fg = AppPreferences.getTextColor(this.activity);

        for (int destinationIndex = 0; destinationIndex < destinations.length; destinationIndex++)
        {
            Destination d = destinations[destinationIndex];

            View curView = inflater.inflate(R.layout.destination_list_cell, list, false);
            curView.setLayoutParams(lp);
            // The id stored here is read back by the click listener, so the listener needs no
            // reference to the destination itself.
            curView.setTag(R.string.DestIdObjTag, d.id);
            curView.setTag(R.string.DestIdIntTag, 42);

            // Adjust listcell height
            LinearLayout imageLayout = (LinearLayout) curView.findViewById(R.id.layout_image);
            ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
            // Each cell's image area is the screen height divided by 3.8, for example 1900 / 3.8 =
            // 500 px.
            int height = (int) (getScreenHeight() / 3.8);
            layoutParams.height = height;
            imageLayout.setLayoutParams(layoutParams);

            // Check if there is an image to display
            ImageView iv = (ImageView) curView.findViewById(R.id.destinations_list_cell_image);
            if (iv != null)
            {
                // Titles drawn over an image are white; only layouts without the image view use
                // the preference text colour.
                ImageLoader.loadImageOrPlaceholder(this.activity, iv, d.listImage);

                TextView title = (TextView) curView.findViewById(R.id.destinations_list_cell_text);
                if (title != null)
                {
                    title.setText(d.title);
                    title.setTextColor(Color.WHITE);
                }
            }
            else
            {
                TextView title = (TextView) curView.findViewById(R.id.destinations_list_cell_text);

                if (title != null)
                {
                    title.setText(d.title);
                    title.setTextColor(fg);
                }
            }

            curView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Reads the id from the tapped view's tag, so one listener shape works for
                    // every cell.
                    int destId = (int) v.getTag(R.string.DestIdObjTag);

                    openDestination(destId);
                }
            });

            list.addView(curView);
        }
    }

    private void goBack()
    {
        MainActivity mainActivity = (MainActivity) this.getActivity();
        mainActivity.navigateBack();
    }
    /**
     * Replaces this list with the detail fragment and passes selectedNops on, so the filter choice
     * travels with the destination.
     */
    private void openDestination(int destinationId)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Replace the contents of the container with the new fragment
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        ft.replace(R.id.activity_main_content_frame, DestinationFragment.newInstance(destinationId, selectedNops), MainActivity.destinationFragmentTag);

        // Complete the changes added above
        ft.commit();
    }

    /**
     * Builds the spinner labels: the no-selection text first, then each person count enabled in
     * the config in rising order, then the "more than sixteen" text; the numeric labels are parsed
     * back with Integer.parseInt when chosen.
     */
    private ArrayList<String> buildNopsOptions(AppConfig config)
    {
        ArrayList<String> rv = new ArrayList<String>();
        rv.add(this.getResources().getString(R.string.destinations_noselection));

        if (config.hasNopsOption(NopsOption.Two)) rv.add("2");
        if (config.hasNopsOption(NopsOption.Three)) rv.add("3");
        if (config.hasNopsOption(NopsOption.Four)) rv.add("4");
        if (config.hasNopsOption(NopsOption.Five)) rv.add("5");
        if (config.hasNopsOption(NopsOption.Six)) rv.add("6");
        if (config.hasNopsOption(NopsOption.Seven)) rv.add("7");
        if (config.hasNopsOption(NopsOption.Eight)) rv.add("8");
        if (config.hasNopsOption(NopsOption.Nine)) rv.add("9");
        if (config.hasNopsOption(NopsOption.Ten)) rv.add("10");
        if (config.hasNopsOption(NopsOption.Eleven)) rv.add("11");
        if (config.hasNopsOption(NopsOption.Twelve)) rv.add("12");
        if (config.hasNopsOption(NopsOption.Thirteen)) rv.add("13");
        if (config.hasNopsOption(NopsOption.Fourteen)) rv.add("14");
        if (config.hasNopsOption(NopsOption.Fiveteen)) rv.add("15");
        if (config.hasNopsOption(NopsOption.Sixteen)) rv.add("16");
        if (config.hasNopsOption(NopsOption.MoreThanSixteen)) rv.add(this.getResources().getString(R.string.destinations_morethansixteen));

        return rv;
    }

    public static int getScreenHeight()
    {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Stores "selected_nops" and records the fragment in MainActivity's stack only if no
     * DestinationsFragment has been recorded before.
     */
    public static final DestinationsFragment newInstance(int selected_nops)
    {
        DestinationsFragment destinationsFragment = new DestinationsFragment();

        Bundle bundle = new Bundle(1);
        bundle.putInt("selected_nops", selected_nops);
        destinationsFragment.setArguments(bundle);

        if(MainActivity.fragmentClasses.contains(DestinationsFragment.class) == false)
        {
            MainActivity.fragmentStack.add(destinationsFragment);
            MainActivity.fragmentClasses.add(DestinationsFragment.class);
        }

        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);

        return destinationsFragment;
    }

    /**
     * Returns the input array itself when nops is 0; otherwise a new array with only the
     * destinations whose numberOfPersons equals nops, in their current order, which may be empty.
     */
    private Destination[] filterByNops(Destination[] destinations, int nops)
    {
        // No filter if no selection was made
        if (nops == 0) return destinations;

        // Collect destinations with matching nops
        ArrayList<Destination> filteredDestinations = new ArrayList<Destination>();
        for(Destination currentDestination : destinations)
        {
            if(currentDestination.numberOfPersons == nops)
            {
                filteredDestinations.add(currentDestination);
            }
        }

        // Convert to array
        Destination[] array = new Destination[filteredDestinations.size()];
        for(int i=0; i<filteredDestinations.size(); ++i)
        {
            array[i] = filteredDestinations.get(i);
        }

        return array;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.activity = super.getActivity();

        this.rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_destinations, container, false);

        // The config decides below whether the list is shuffled and whether the person filter is
        // offered.
        AppConfig config = AppConfig.load();

        Log.d("YOUR-TAG-NAME", "Destination");

        int cornerRadiusPx = AppUtils.dpToPx(this.activity, this.getResources().getInteger(R.integer.rounded_corner_radius));

        TypedValue typedValue = new TypedValue();
        this.getResources().getValue(R.dimen.global_alpha, typedValue, true);
        float globalAlpha = typedValue.getFloat();

        int argb_background = AppPreferences.getBackgroundColor(this.activity);
        int argb_textAndline = AppPreferences.getTextColor(this.activity);

        // Restores the filter from the arguments, which newInstance and the spinner listener both
        // write.
        this.selectedNops = getArguments().getInt("selected_nops");

        final Destination[] destinations = AppDataStore.getDestinations(this.activity);

        LinearLayout header_back = (LinearLayout) this.rootView.findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("YOUR-TAG-NAME", "id header_back: ");

                goBack();
            }
        });

        // Shuffles the array in place before any list is built, so both the full and the filtered
        // lists use the shuffled order.
        if (config.hasOption(DestinationOption.Randomize))
        {
            // Implementing Fisher–Yates shuffle
            Random rnd = new Random();
            for (int i = destinations.length - 1; i > 0; i--)
            {
                // Picks a slot from 0 to i inclusive; with 3 destinations, i = 2 draws from 0..2
                // and i = 1 from 0..1, giving each order equal chance.
                int index = rnd.nextInt(i + 1);

                Destination a = destinations[index];
                destinations[index] = destinations[i];
                destinations[i] = a;
            }
        }

        TextView listHeaderText = (TextView) this.rootView.findViewById(R.id.fragment_destinations_list_header_text);
        if(listHeaderText != null)
        {
            String categoryTarget = AppDataStore.getCategoryTarget(this.activity, ScreenType.Destinations);
            // The header keeps its layout text when no category target is found.
            if((categoryTarget != null) && (!categoryTarget.isEmpty()))
            {
                listHeaderText.setText(categoryTarget);
            }

            ViewStyler.applyLightStyle(listHeaderText,
                    argb_background, argb_textAndline,
                    cornerRadiusPx, globalAlpha);
        }

        // List which contains the views to be added
        final LinearLayout list = (LinearLayout) this.rootView.findViewById(R.id.fragment_destinations_list);
        if(list == null)
        {
            return this.rootView;
        }

        final Spinner nopsSpinner = (Spinner) this.rootView.findViewById(R.id.fragment_destinations_personselect_spinner);
        // The spinner and its label start hidden; the header click or a restored selection below
        // shows them.
        nopsSpinner.setVisibility(View.GONE);

        final TextView nopsText = (TextView) this.rootView.findViewById(R.id.fragment_destinations_personselect_text);

        nopsText.setVisibility(View.GONE);

        if (config.hasOption(DestinationOption.Selection))
        {
            if (listHeaderText != null)
            {
                // Add search icon
                listHeaderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search, 0);
                listHeaderText.setCompoundDrawablePadding(20);
                listHeaderText.setPadding(listHeaderText.getPaddingLeft(), listHeaderText.getPaddingTop(), 20, listHeaderText.getPaddingBottom());

                listHeaderText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Both views toggle together, driven by the spinner's current visibility.
                        int visibility = nopsSpinner.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;

                        nopsSpinner.setVisibility(visibility);
                        nopsText.setVisibility(visibility);
                    }
                });
            }

            // Build options dropdown
            final ArrayList<String> options = buildNopsOptions(config);

            {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity,
                        android.R.layout.simple_spinner_item, options);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                nopsText.setBackgroundColor(AppUtils.colorWithAlpha(globalAlpha, argb_background));
                nopsText.setTextColor(argb_textAndline);

                nopsSpinner.setAdapter(adapter);
                nopsSpinner.setBackgroundColor(AppUtils.colorWithAlpha(globalAlpha, argb_background));

                // The tag value 1 marks the first selection callback, which the spinner fires on
                // its own after the adapter is set.
                nopsSpinner.setTag(R.string.DestIdIntTag, 1);
                nopsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView,
                                               int position,
                                               long id)
                    {
                        // Ignore spinner state storing on view creation
                        if ((int) nopsSpinner.getTag(R.string.DestIdIntTag) == 1)
                        {
                            nopsSpinner.setTag(R.string.DestIdIntTag, 0);
                            return;
                        }

                        int selectedIndex = nopsSpinner.getSelectedItemPosition();
                        // The position indexes the same options list the adapter was built from,
                        // so labels and positions match.
                        String selectedOption = options.get(selectedIndex);

                        if (selectedOption.equalsIgnoreCase(getResources().getString(R.string.destinations_noselection)))
                        {
                            selectedNops = 0;
                        }
                        else
                        {
                            if (selectedOption.equalsIgnoreCase(getResources().getString(R.string.destinations_morethansixteen)))
                            {
                                // The "more than sixteen" label maps to 17, the value filterByNops
                                // then compares against numberOfPersons.
                                selectedNops = 17;
                            }
                            else
                            {
                                selectedNops = Integer.parseInt(selectedOption);
                            }
                        }

                        // Kept in the arguments too, so a rebuilt view shows the same filter.
                        getArguments().putInt("selected_nops", selectedNops);
                        Destination[] filtered = filterByNops(destinations, selectedNops);

                        // clearList is true here so the cells from the previous filter are removed
                        // before the new ones are added.
                        populateList(list, filtered, true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView)
                    {
                        selectedNops = 0;
                        // Shows the full list again with no filter.
                        populateList(list, destinations, true);
                    }
                });
            }
        }

        ScrollView sv = (ScrollView) this.rootView.findViewById(R.id.fragment_destinations_sv);
        ViewStyler.styleScrollBar(sv, argb_background);

        // A stored count is applied only when the selection option is enabled; otherwise the full
        // list is shown.
        if ((this.selectedNops != 0) && (config.hasOption(DestinationOption.Selection) == true))
        {
            Destination[] filtered = filterByNops(destinations, this.selectedNops);
            populateList(list, filtered, false);

            // Turns the stored number back into its spinner label: 17 becomes the "more than
            // sixteen" text and 4 becomes "4".
            String nops = this.selectedNops == 17 ? this.getResources().getString(R.string.destinations_morethansixteen) : String.valueOf(this.selectedNops);

            // The labels are rebuilt with the same config, so the index found here matches the
            // spinner's adapter.
            ArrayList<String> options = buildNopsOptions(config);
            for(int i = 0; i < options.size(); i++)
            {
                // If the stored count is not among the enabled options, the list stays filtered
                // but the spinner stays hidden.
                if (options.get(i).equalsIgnoreCase(nops))
                {
                    nopsText.setVisibility(View.VISIBLE);
                    nopsSpinner.setVisibility(View.VISIBLE);
                    // Selecting a position here can trigger the selection callback that the tag
                    // set above tells to skip.
                    nopsSpinner.setSelection(i);
                    break;
                }
            }
        }
        else
        {
            // clearList is false because the list holds no destination cells yet on view creation.
            populateList(list, destinations, false);
        }

        return this.rootView;
    }
}

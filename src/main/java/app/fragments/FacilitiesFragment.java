/*
 * Builds the facilities screen: a styled header, then one cell per top-level facility from
 * AppDataStore. Each cell is a third of the screen high and shows an image, a title and a
 * subtitle. Each cell keeps its facility id as its view tag. A tap reads the id back, and
 * openFacility swaps this fragment for either the sub-facility list or the facility's detail
 * screen, depending on whether the facility has sub-facilities.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ImageLoader;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

/**
 * Lists the park's top-level facilities as tall image cells. A facility with sub-facilities opens
 * their list, any other its detail screen.
 */
public class FacilitiesFragment extends BaseFragment {
    public StartFragment startFragment;
    private RelativeLayout rootView;
    private FragmentActivity activity;

    private void goBack() {
        MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }

    /**
     * Removes this fragment and replaces the main content frame with a fade. The choice rests on
     * the sub-facility count. A facility with, say, three sub-facilities opens
     * SubfacilitiesFragment, and one with none opens FacilityFragment with 0 as its first
     * argument.
     */
    private void openFacility(int facilityId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        if (AppDataStore.getSubFacilities(activity, facilityId).length > 0)
            ft.replace(R.id.activity_main_content_frame, SubfacilitiesFragment.newInstance(facilityId), MainActivity.subFacilitiesFragmentTag);
        else
            ft.replace(R.id.activity_main_content_frame, FacilityFragment.newInstance(0, facilityId), MainActivity.facilityFragmentTag);
        ft.commit();
    }

    /**
     * Uses the system's display metrics, so the result is the full screen height in pixels rather
     * than this fragment's own height.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Every call returns a new fragment. Only the first instance is registered with MainActivity's
     * fragment stack and class list.
     */
    public static final FacilitiesFragment newInstance() {
        FacilitiesFragment f = new FacilitiesFragment();
        if (!MainActivity.fragmentClasses.contains(FacilitiesFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(FacilitiesFragment.class);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_subfacilities, container, false);

        int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        TypedValue outValue = new TypedValue();
        this.getResources().getValue(R.dimen.global_alpha, outValue, true);
        float globalAlpha = outValue.getFloat();
        int backgroundColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);

        LinearLayout headerBar = (LinearLayout) rootView.findViewById(R.id.header_back);
        headerBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.fragment_subfacilities_background_image);
        // The background image view gets a plain white fill rather than an image.
        backgroundImage.setBackgroundColor(Color.WHITE);

        TextView title = (TextView) rootView.findViewById(R.id.fragment_subfacilities_list_header_text);
        title.setText(AppDataStore.getCategoryTarget(activity, ScreenType.Facilities));
        ViewStyler.applyLightStyle(title, backgroundColor, textColor, cornerRadius, globalAlpha);

        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.fragment_subfacilities_list);
        LayoutInflater inflater2 = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows hold the id at 0, title at 1, icon URL at 2 and subtitle at 3.
        for (Object item : AppDataStore.getMainFacilities(activity)) {
            final Object[] row = (Object[]) item;
            // The facility's own image URLs are looked up by the id in row[0], and the first of
            // them takes priority over the row's icon.
            String[] imageUrls = AppDataStore.getFacilityImageUrls(activity, (Integer) row[0]);
            View itemView = inflater2.inflate(R.layout.subfacility_list_cell, listLayout, false);
            itemView.setTag(row[0]);
            LinearLayout cellLayout = (LinearLayout) itemView.findViewById(R.id.subfacility_cell_layout);
            // Each cell is set to a third of the screen height, for example 640 px on a 1920 px
            // screen, so about three cells fill a screen.
            cellLayout.getLayoutParams().height = getScreenHeight() / 3;

            ImageView imageView = (ImageView) itemView.findViewById(R.id.subfacilities_list_cell_image);
            // When the facility has no images, the icon URL in row[2] is loaded instead.
            ImageLoader.loadImageOrPlaceholder(activity, imageView, imageUrls.length > 0 ? imageUrls[0] : (String) row[2]);
            TextView titleTextView = (TextView) itemView.findViewById(R.id.subfacility_title_text);
            titleTextView.setText((String) row[1]);
            TextView subtitleTextView = (TextView) itemView.findViewById(R.id.subfacility_subtitle_text);
            subtitleTextView.setText((String) row[3]);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id comes from the tag set above, so the listener needs no reference to
                    // the row.
                    openFacility((Integer) v.getTag());
                }
            });
            listLayout.addView(itemView);
        }
        return rootView;
    }
}

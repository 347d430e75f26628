/*
 * Builds the events screen. It shows a header with a back action and the Events category's title
 * and background, then one cell per event from AppDataStore. Each cell shows the event's first
 * image, if any, and a button titled with the event. A tap on the button calls openEvent, which
 * replaces this fragment with EventsFragment for that event's id and title.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import app.core.Event;
import app.core.ImageLoader;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

/** Lists the park's events; a tap opens the event's week of time slots. */
public class InfoFragment extends BaseFragment {
    private RelativeLayout rootView;
    private FragmentActivity activity;

    /**
     * Returns a new fragment on each call. It is added to MainActivity's fragment stack and class
     * list only when this class is not already listed.
     */
    public static final InfoFragment newInstance() {
        InfoFragment f = new InfoFragment();
        if (!MainActivity.fragmentClasses.contains(InfoFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(InfoFragment.class);
        }
        return f;
    }

    /**
     * Removes this fragment and puts EventsFragment in the main content frame with a fade, tagged
     * with MainActivity.eventsFragmentTag. The event's title is passed along with its id.
     */
    private void openEvent(Event event) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        ft.replace(R.id.activity_main_content_frame, EventsFragment.newInstance(event.id, false, event.title), MainActivity.eventsFragmentTag);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_activities, container, false);
        MainActivity.showFooterText(activity, rootView, 5, 0);

        // The corner radius is converted from dp to pixels and global_alpha is read as a float;
        // both are used only to style the header title.
        int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        TypedValue outValue = new TypedValue();
        this.getResources().getValue(R.dimen.global_alpha, outValue, true);
        float globalAlpha = outValue.getFloat();

        rootView.findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.fragment_activities_list_header_text);
        title.setText(AppDataStore.getCategoryTarget(activity, ScreenType.Events));
        ViewStyler.applyLightStyle(title, AppPreferences.getBackgroundColor(activity), AppPreferences.getTextColor(activity), cornerRadius, globalAlpha);
        MainActivity.setBackgroundForCategory(activity, rootView, ScreenType.Events);

        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.fragment_activities_list);
        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // event is declared final so the anonymous listener can capture it; each iteration's
        // listener keeps the event of its own cell.
        for (final Event event : AppDataStore.getEvents(activity)) {
            View itemView = inflater2.inflate(R.layout.activity_list_cell, listLayout, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.activity_list_cell_image);
            // Only the first image's URL is shown. With a null or empty image list, the image view
            // is set to GONE and the button takes the space.
            if (event.images != null && !event.images.isEmpty())
                ImageLoader.loadImageOrPlaceholder(activity, imageView, event.images.get(0).url);
            else
                imageView.setVisibility(View.GONE);
            Button button = (Button) itemView.findViewById(R.id.activity_button);
            button.setText(event.title);
            // Button text is always white over the background color from preferences. The header
            // instead uses the preference text color.
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(AppPreferences.getButtonBackgroundColor(activity));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEvent(event);
                }
            });
            listLayout.addView(itemView);
        }
        return rootView;
    }
}

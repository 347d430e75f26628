/*
 * Builds a list of the park's top-level activities from AppDataStore rows, one cell per row with a
 * third-of-screen image and a two-line button. Tapping the image or the button replaces this
 * fragment in the main content frame with the sub-activity list or the detail screen, depending on
 * the row's marker. The header bar goes back through MainActivity.navigateBack, and the title and
 * background follow the Activities category.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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
import app.core.ImageLoader;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

/**
 * Lists the park's top-level activities. An activity with sub-activities opens their list, any
 * other its detail screen.
 */
public class ActivitiesFragment extends BaseFragment {
    public StartFragment startFragment;
    private RelativeLayout rootView;
    private FragmentActivity activity;

    /**
     * Requires the host to be a MainActivity; any other host fails the cast.
     */
    private void goBack() {
        MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }

    // The import marks a top-level activity with -1 when it has sub-activities, -2 when not.
    private void openActivity(int activityId, int parentMarker) {
        // Removing this fragment and replacing the frame content happen in one transaction, with
        // fade animations.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        // Any marker other than -1 opens the detail screen, with 0 as the parent id.
        if (parentMarker == -1)
            ft.replace(R.id.activity_main_content_frame, SubActivitiesFragment.newInstance(activityId), MainActivity.subActivitiesFragmentTag);
        else
            ft.replace(R.id.activity_main_content_frame, ActivityDetailFactory.newInstance(0, activityId), MainActivity.activityFragmentTag);
        ft.commit();
    }

    public static int getScreenHeight() {
        // Uses the system display metrics, so this is the full display height in pixels, not the
        // fragment's own height.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static final ActivitiesFragment newInstance() {
        ActivitiesFragment f = new ActivitiesFragment();
        // Only an instance created while the class is absent from fragmentClasses joins
        // MainActivity's fragment stack; later instances are returned but not recorded.
        if (!MainActivity.fragmentClasses.contains(ActivitiesFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(ActivitiesFragment.class);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_activities, container, false);

        // The radius resource is in dp and converted to pixels; global_alpha is read as a float
        // through TypedValue.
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

        TextView title = (TextView) rootView.findViewById(R.id.fragment_activities_list_header_text);
        title.setText(AppDataStore.getCategoryTarget(activity, ScreenType.Activities));
        ViewStyler.applyLightStyle(title, backgroundColor, textColor, cornerRadius, globalAlpha);
        MainActivity.setBackgroundForCategory(activity, rootView, ScreenType.Activities);

        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.fragment_activities_list);
        LayoutInflater inflater2 = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows hold the id at 0, title at 1, list text at 2, list image at 3 and the marker at 5.
        for (Object item : AppDataStore.getActivityList(activity)) {
            final Object[] row = (Object[]) item;
            // Gallery images for the row's id; the first one is preferred, and the row's own list
            // image is used only when there are none.
            String[] images = AppDataStore.getActivityImageUrls(activity, (Integer) row[0]);
            View itemView = inflater2.inflate(R.layout.activity_list_cell, listLayout, false);
            LinearLayout imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_image);
            // Example: on a 1920-pixel-tall display each cell image is 640 pixels tall.
            imageLayout.getLayoutParams().height = getScreenHeight() / 3;
            ImageView imageView = (ImageView) itemView.findViewById(R.id.activity_list_cell_image);
            ImageLoader.loadImageOrPlaceholder(activity, imageView, images.length > 0 ? images[0] : (String) row[3]);

            // One listener serves both the image and the button, reading the id and the marker
            // from the row captured for this cell.
            OnClickListener open = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity((Integer) row[0], (Integer) row[5]);
                }
            };
            imageView.setOnClickListener(open);
            Button button = (Button) itemView.findViewById(R.id.activity_button);
            button.setTextColor(Color.WHITE);
            // row[2] is reduced from HTML to plain text before it goes inside small, so its own
            // tags are not nested in the button markup; the title keeps its HTML.
            button.setText(Html.fromHtml((String) row[1] + "<br/>" + "<small>"
                    + Html.fromHtml((String) row[2]).toString() + "</small>"));
            button.setOnClickListener(open);
            listLayout.addView(itemView);
        }
        return rootView;
    }
}

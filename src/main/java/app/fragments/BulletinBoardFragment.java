/*
 * Builds the bulletin board screen. It shows a header with a back action and the category's title,
 * then one list cell per bulletin from AppDataStore. Each cell has an optional image and a button
 * with the title in bold above the message. Colors, corner radius and alpha are read once from
 * preferences and resources before any cell is built.
 */
package app.fragments;

import android.content.Context;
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

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ImageLoader;
import app.core.ItemData;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

/** The park's news items: each with its title, message and image. */
public class BulletinBoardFragment extends BaseFragment {

    /**
     * Returns a new fragment on every call. It is registered in MainActivity's fragment stack and
     * class list only the first time this class is seen; later instances are never added to
     * either.
     */
    public static final BulletinBoardFragment newInstance() {
        BulletinBoardFragment f = new BulletinBoardFragment();
        if (!MainActivity.fragmentClasses.contains(BulletinBoardFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(BulletinBoardFragment.class);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = super.getActivity();
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_activities, container, false);

        // The corner radius resource is an integer in dp, so it is converted to pixels for this
        // device before the title is styled.
        int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        TypedValue outValue = new TypedValue();
        // global_alpha is read through a TypedValue with references resolved, so it can be taken
        // as a plain float for the title's alpha.
        this.getResources().getValue(R.dimen.global_alpha, outValue, true);
        float globalAlpha = outValue.getFloat();
        int textColor = AppPreferences.getTextColor(activity);

        rootView.findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.fragment_activities_list_header_text);
        title.setText(AppDataStore.getCategoryTarget(activity, ScreenType.BulletinBoard));
        ViewStyler.applyLightStyle(title, AppPreferences.getBackgroundColor(activity), textColor, cornerRadius, globalAlpha);
        MainActivity.setBackgroundForCategory(activity, rootView, ScreenType.BulletinBoard);

        LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.fragment_activities_list);
        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // name is the title, label the message and note the image URL.
        for (ItemData item : AppDataStore.getBulletins(activity)) {
            View itemView = inflater2.inflate(R.layout.activity_list_cell, listLayout, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.activity_list_cell_image);
            // A cell without an image URL, whether the note is null or empty, sets its image view
            // to GONE so the button takes that space.
            if (item.note != null && !item.note.isEmpty())
                ImageLoader.loadImageOrPlaceholder(activity, imageView, item.note);
            else
                imageView.setVisibility(View.GONE);
            Button button = (Button) itemView.findViewById(R.id.activity_button);
            button.setTextColor(textColor);
            // The markup shows the title bold on its own line above the message. For example,
            // title Pool and message Closed today show as a bold Pool with Closed today beneath
            // it.
            button.setText(Html.fromHtml("<b>" + item.name + "</b><br/>" + item.label));
            listLayout.addView(itemView);
        }
        return rootView;
    }
}

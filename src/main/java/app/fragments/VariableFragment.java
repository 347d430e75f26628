/*
 * Shows a category text page for the Variable screen type, where the title, body text and button
 * label all come from the data store's category entries. The title and button take their colours
 * from preferences. The button opens a WebFragment on the category's info URL in the main content
 * frame, and the back header calls MainActivity.navigateBack. newInstance stores its arguments and
 * registers the fragment once per class in MainActivity's static stack.
 */
package app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

public class VariableFragment extends BaseFragment {

    private RelativeLayout rootView;
    private FragmentActivity activity;
    
    private void goBack() {
        MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }

    // -------------------------------------------------------------------------
    // Instance Creation
    // -------------------------------------------------------------------------
    public static final VariableFragment newInstance(String url, 
    		String parent, int parentId, int selectedNops,int actId) {
    	
    	VariableFragment f = new VariableFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("url", url);
        bundle.putString("parent", parent);
        bundle.putInt("parentid", parentId);
        bundle.putInt("selected_nops", selectedNops);
        bundle.putInt("actid", actId);
        Log.d("YOUR-TAG-NAME", "VariableFragment url: " +url);
        f.setArguments(bundle);

        // Only the first instance of this class joins fragmentStack.
        if (!MainActivity.fragmentClasses
                .contains(VariableFragment.class)) {
        	MainActivity.fragmentStack.add(f);
        	MainActivity.fragmentClasses.add(VariableFragment.class);
        }
        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);
        return f;
    }
    
    // -------------------------------------------------------------------------
    // Fragment Lifecycle
    // -------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = super.getActivity();
        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_variablepage, container, false);
        // The background colour is chosen by the category before any content is filled in.
        MainActivity.setBackgroundColorForCategory(activity, rootView, ScreenType.Variable);
        MainActivity.showFooterText(activity, rootView, 0, 0);
        // Layout corner rounding
    	int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
    	// The global_alpha resource is a fraction, so it is read as a raw float through TypedValue
    	// rather than as a dimension.
    	TypedValue outValue = new TypedValue();
    	this.getResources().getValue(R.dimen.global_alpha, outValue, true);
    	float globalAlpha = outValue.getFloat();

    	// background color
    	int backgroundColor = AppPreferences.getBackgroundColor(activity);
    	int textColor = AppPreferences.getTextColor(activity);
    	
    	// title
    	TextView title = (TextView)rootView.findViewById(R.id.fragment_variablepage_list_header_text);
		// Each styled view is looked up and skipped if the layout lacks it.
		if (title != null) {
			String text = AppDataStore.getCategoryTarget(activity, ScreenType.Variable);
			// An empty or missing category target keeps the title from the layout.
			if (text != null && (!text.isEmpty())) {
				title.setText(text);
			}
			ViewStyler.applyLightStyle(title, backgroundColor, textColor, cornerRadius, globalAlpha);
		}

		// text
		TextView listText = (TextView)rootView.findViewById(R.id.fragment_variablepage_list_text);
		if (listText != null) {
			String text2 = AppDataStore.getCategoryText(activity, ScreenType.Variable);
			// Empty text keeps the layout's text; otherwise the text is trimmed, so stray line
			// breaks at the ends don't show.
			if (text2 != null && (!text2.isEmpty())) {
				text2 = text2.trim();
				listText.setText(text2);
			}
			// The body text uses a fixed white background and black text, not the preference
			// colours.
			ViewStyler.applyPlainStyle(listText,Color.WHITE, Color.BLACK, cornerRadius, globalAlpha);

		}

    	// button
    	Button button = (Button)rootView.findViewById(R.id.fragment_variablepage_button);
		if (button != null) {
			String buttonTitle = AppDataStore.getCategoryButtonTitle(activity, ScreenType.Variable);
			if (buttonTitle != null && (!buttonTitle.isEmpty())) {
				button.setText(buttonTitle);
			}
			// The button uses the same preference colours as the title.
			ViewStyler.applyButtonStyle(button, backgroundColor, textColor, globalAlpha);
			
			
			button.setOnClickListener(new View.OnClickListener() {

		    	@Override
		    	public void onClick(View v) {
		    		// The info URL is fetched at click time, so it reflects the category data at
		    		// that moment.
		    		String actPageUrl = AppDataStore.getCategoryInfo(activity, ScreenType.Variable);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    int in = R.anim.fragment_fadein;
                    int out = R.anim.fragment_fadeout;
                    ft.setCustomAnimations(in, out);
                    // Unlike the list screens, this transaction doesn't remove this fragment
                    // first; WebFragment gets variablePageFragmentTag as its parent and zeros for
                    // the ids.
                    ft.replace(R.id.activity_main_content_frame, WebFragment.newInstance(actPageUrl,MainActivity.variablePageFragmentTag, 0, 0,0), MainActivity.webFragmentTag);
                    ft.commit();

		    	}
		    });
		}
    	// The back header wiring comes after the button and doesn't depend on any of the data
    	// lookups.
    	LinearLayout headerBar = (LinearLayout)rootView.findViewById(R.id.header_back);
    	headerBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 Log.d("YOUR-TAG-NAME", "id ActivityFragment: ");
				goBack();
			}
    	});
    	
    	RelativeLayout titleLayout = (RelativeLayout)rootView.findViewById(R.id.fragment_variablepage_layout);
    	if (titleLayout == null) {
    		return rootView;
    	}
    	// The title area gets the preference background colour blended with the global alpha.
    	titleLayout.setBackgroundColor(AppUtils.colorWithAlpha(globalAlpha, backgroundColor));
    	return rootView;
    }

}

/*
 * Builds a list screen of the sub-facilities under one parent facility id passed in the arguments.
 * newInstance stores the id and registers the fragment once per class in MainActivity's static
 * stack. onCreateView checks that the parent facility exists, paints a white background, styles
 * the title and inflates one clickable cell per sub-facility row. A cell click reads the child id
 * from the cell's tag and calls openSubfacility, which replaces this fragment with the facility
 * screen.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class SubfacilitiesFragment extends BaseFragment {
    private RelativeLayout rootView;
    private FragmentActivity activity;
	
	/**
	 * Back navigation goes through the hosting MainActivity.
	 */
	private void goBack() {
        MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }
	
	/**
	 * Removes this fragment and shows FacilityFragment for the child in the main content frame
	 * with fade animations, tagged with subFacilityFragmentTag.
	 */
	private void openSubfacility(int parentFacilityId,int facilityId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
    	int in = R.anim.fragment_fadein;
    	int out = R.anim.fragment_fadeout;
    	ft.setCustomAnimations(in, out);
    	ft.remove(this);
        ft.replace(R.id.activity_main_content_frame, FacilityFragment.newInstance(parentFacilityId,facilityId), MainActivity.subFacilityFragmentTag);
        ft.commit();
	}
	
	/**
	 * Full display height in pixels from system resources; cells are sized to a third of it.
	 */
	public static int getScreenHeight(){
	    return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
    public static final SubfacilitiesFragment newInstance(int parentFacilityId) {
    	SubfacilitiesFragment f = new SubfacilitiesFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("parentfacilityid", parentFacilityId);
        f.setArguments(bundle);

        // Only the first instance of this class is pushed to fragmentStack; later ones are
        // returned but not added.
        if (!MainActivity.fragmentClasses
        .contains(SubfacilitiesFragment.class)) {
        	MainActivity.fragmentStack.add(f);
        	MainActivity.fragmentClasses.add(SubfacilitiesFragment.class);
        }

        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity = super.getActivity();
		rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_subfacilities, container, false);
		
		// Layout corner rounding
		int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
    	TypedValue outValue = new TypedValue();
    	this.getResources().getValue(R.dimen.global_alpha, outValue, true);
    	float globalAlpha = outValue.getFloat();

    	// background color
    	int backgroundColor = Color.WHITE;
    	// Text colour comes from preferences, while the title background stays white.
    	int textColor = AppPreferences.getTextColor(activity);

    	// button background color and text color
		int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
		int buttonTextColor = AppPreferences.getButtonTextColor(activity);

    	Bundle args = getArguments();
    	final int parentFacilityId = args.getInt("parentfacilityid");
		// The parent record is only tested for null; its fields aren't read on this screen.
		final Object[] facilitiesPageObject = AppDataStore.getFacility(activity, parentFacilityId);

    	LinearLayout headerBar = (LinearLayout)rootView.findViewById(R.id.header_back);
    	headerBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
    	});
		// A missing facility record returns the layout, with the back header working.
		if (facilitiesPageObject == null) {
			return rootView;
		}
		
		// background image
		ImageView backgroundImage = (ImageView)rootView.findViewById(R.id.fragment_subfacilities_background_image);
		// The screen background is always plain white; no image is loaded for the parent.
		backgroundImage.setBackgroundColor(Color.WHITE);

		// title
		TextView title = (TextView)rootView.findViewById(R.id.fragment_subfacilities_list_header_text);
		if (title != null) {
			ViewStyler.applyLightStyle(title, backgroundColor, textColor, cornerRadius, globalAlpha);
		}
    	
    	LinearLayout listLayout = (LinearLayout)rootView.findViewById(R.id.fragment_subfacilities_list);
		if (listLayout == null) {
			return rootView;
		}

		LayoutInflater inflater2 = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row holds the Integer id at 0, title at 1 and image URL at 2.
		final Object[] subfacilitiesPageObjects = AppDataStore.getSubFacilities(activity, parentFacilityId);
		for (int i = 0; i < subfacilitiesPageObjects.length; i++) {
			final Object[] row = (Object[])subfacilitiesPageObjects[i];
			// Gallery URLs for this sub-facility, looked up by its id.
			String[]  imageUrls=AppDataStore.getFacilityImageUrls(activity, (Integer)row[0]) ;
			View itemView = inflater2.inflate(R.layout.subfacility_list_cell, listLayout, false);
			// The id stored as the tag is what the click listener reads back.
			itemView.setTag(row[0]);
			LinearLayout cellLayout = (LinearLayout)itemView.findViewById(R.id.subfacility_cell_layout);
			ViewGroup.LayoutParams layoutParams =cellLayout.getLayoutParams();
			// For example, a 1920 px display makes each cell 640 px tall.
			layoutParams.height = getScreenHeight()/3;
			cellLayout.setLayoutParams(layoutParams);
			ImageView imageView = (ImageView)itemView.findViewById(R.id.subfacilities_list_cell_image);
			// With an image view, the cell loads row[2] and uses white text over it; without one,
			// the text is black.
			if (imageView != null) {
				ImageLoader.loadImageOrPlaceholder(activity, imageView, (String)row[2]);
				
				TextView titleTextView = (TextView)itemView.findViewById(R.id.subfacility_title_text);
				if (titleTextView != null) {
					titleTextView.setText((String)row[1]);
					titleTextView.setTextColor(Color.WHITE);
				}
				
				TextView subtitleTextView = (TextView)itemView.findViewById(R.id.subfacility_subtitle_text);
				if (subtitleTextView != null) {
					subtitleTextView.setTextColor(Color.WHITE);
				}
				Log.d("YOUR-TAG-NAME", "id String: " +(String) row[4]);
			}
			else {
				TextView titleTextView = (TextView)itemView.findViewById(R.id.subfacility_title_text);
				if (titleTextView != null) {
					titleTextView.setTextColor(Color.BLACK);
				}
			    
			    TextView subtitleTextView = (TextView)itemView.findViewById(R.id.subfacility_subtitle_text);
			    if (subtitleTextView != null) {
			    	subtitleTextView.setTextColor(Color.BLACK);
			    }
			}
			
			// The first gallery URL is loaded after row[2], so when present it replaces that
			// image.
			if(imageUrls.length>0){
				if (imageView != null) 
				{
					ImageLoader.loadImageOrPlaceholder(activity, imageView, imageUrls[0]);
				}
					
			}
			
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 
						// The whole cell is the click target, and v is the cell whose tag was set
						// above.
						openSubfacility(parentFacilityId, (Integer)v.getTag());
		    		}
			});
			
			listLayout.addView(itemView);
		}
		
		return rootView;
	}

}

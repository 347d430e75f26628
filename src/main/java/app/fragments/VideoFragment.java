/*
 * Builds a list screen of video buttons from the app data store and, on a tap, swaps itself for a
 * VideoFragment2 playing the chosen video. newInstance records at most one instance per class in
 * MainActivity's shared fragmentStack and fragmentClasses. onCreateView inflates the layout,
 * applies the category background and preference colours, and fills the header. It then inflates
 * one cell per entry of AppDataStore.getVideos, where each entry is an Object array holding the id
 * at index 0 and the title at index 1. The header back control calls MainActivity.navigateBack,
 * and a video button calls openVideo with that entry's id.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

public class VideoFragment extends BaseFragment {

	private RelativeLayout rootLayout;

        
	private FragmentActivity activity;

    

    private void navigateBack() {
        
        // The cast only holds while this fragment is attached to a MainActivity, since getActivity
        // returns null once the fragment is detached.
        final MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }
    
    private void openVideo(int videoid) {
		// The transaction fades out, removes this fragment and puts a new VideoFragment2 in the
		// content frame under videoFragmentTag. It adds no back-stack entry, so the fragment
		// manager alone cannot bring this list back.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
		transaction.remove(this);
		transaction.replace(R.id.activity_main_content_frame, VideoFragment2.newInstance( videoid ), MainActivity.videoFragmentTag);
		transaction.commit();
	}
    
    /**
	 * Returns a new instance of this fragment and registers it with the activity's fragment stack
	 */
	public static final VideoFragment newInstance() {
		// Create the Fragment
		final VideoFragment f = new VideoFragment();
		// Add the fragment to the Activity state
		if( !MainActivity.fragmentClasses.contains(VideoFragment.class)) {
			// The contains check keeps one entry per class: a later call still returns a fresh
			// fragment, but the stack keeps the first instance.
			MainActivity.fragmentStack.add(f);
			MainActivity.fragmentClasses.add(VideoFragment.class);
		}
		Log.d("YOUR-TAG-NAME","id viewControllers: "+MainActivity.fragmentStack);
		return f;
	}

	// ******************************************************************************
    // Lifecycle
 	// ******************************************************************************	
        
    /**
     * Creates the view
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.activity = super.getActivity();
        this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_videos, container, false);
    	
        // Set background
		MainActivity.setBackgroundColorForCategory(this.activity, rootLayout, ScreenType.VideoImpression);
        
		// Radius of angles
		int cornerRadius = AppUtils.dpToPx(this.activity, getResources().getInteger(R.integer.rounded_corner_radius));
        
        // Back button
        final LinearLayout header_back = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				navigateBack();
				
			}
		});
        
        // Alpha values
        TypedValue alphaValue = new TypedValue();
		// Passing true resolves resource references, and the value is read as a float opacity that
		// is used for the header and the buttons.
		getResources().getValue(R.dimen.global_alpha, alphaValue, true);
		float alpha = alphaValue.getFloat();
		
		// Style buttons according to preferences
		int bgcolor = AppPreferences.getBackgroundColor(this.activity);
		int textcolor = AppPreferences.getTextColor(this.activity);
		rootLayout.setBackgroundColor(bgcolor);
		int buttonbgcolor = AppPreferences.getButtonBackgroundColor(activity);
		int buttontextcolor = AppPreferences.getButtonTextColor(activity);
		
		// Header
		TextView headerText = ((TextView) rootLayout.findViewById(R.id.fragment_videos_list_header_text));
		if( headerText != null ) {
        	// A null or empty category target leaves the layout's own header text in place.
        	String title = AppDataStore.getCategoryTarget(activity, ScreenType.VideoImpression);
			if( title != null && !title.isEmpty() ) {
				headerText.setText(title);
			}
			ViewStyler.applyLightStyle(headerText, Color.WHITE, Color.BLACK, cornerRadius, alpha);
		}
		
		// Get video list
    	LinearLayout videolist = (LinearLayout) rootLayout.findViewById(R.id.fragment_videos_list);
    	// Without the list container, the screen still shows its header and back button but no
    	// videos.
    	if( videolist == null ) { return rootLayout; }
    	// Create layout inflater
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Create layout parameters for list cell
        LinearLayout.LayoutParams linearLayoutParamsFF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Add video buttons
        Object[] videos = AppDataStore.getVideos(this.activity);
        for (int i=0; i<videos.length; i++) {
        	// Each entry must be an Object array with an Integer id at 0 and a String title at 1;
        	// any other shape throws ClassCastException in the casts below.
        	final Object[] video = (Object[]) videos[i];
        	// Inflating with videolist as the parent and attachToRoot false resolves the cell's
        	// layout params against the LinearLayout; they are then replaced with full width and
        	// wrapped height.
        	View view = layoutInflater.inflate(R.layout.video_list_cell, videolist, false);
        	view.setLayoutParams(linearLayoutParamsFF);
        	view.setTag(video[0]);
        	
        	Button button = ((Button) view.findViewById(R.id.video_button));
    		if( button != null ) {
	            // style buttons
	            ViewStyler.applyButtonStyle(button, buttonbgcolor, buttontextcolor, alpha);
	        	// Set button title
        		button.setText((String) video[1]);
	            // Set button action
	            button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The final local video is captured per iteration, so tapping the second
						// cell opens the id in videos[1][0].
						openVideo((Integer) video[0]);
					}
				});
    		}
        	
        	// Cells are appended in the order getVideos returns, so the on-screen order matches
        	// the data.
        	videolist.addView(view);
        }
    
		return rootLayout;
	}
    
    
}

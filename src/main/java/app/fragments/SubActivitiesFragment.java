/*
 * Builds a list screen of the child activities under one parent activity id passed in the
 * arguments. newInstance stores the id and registers the fragment in MainActivity's shared static
 * stack. onCreateView reads the id back, styles the header, title and background from the parent
 * record, then inflates one cell per child row. Tapping a cell's image or button calls
 * openActivity, which swaps this fragment for the child's detail screen in the main content frame,
 * while the back header calls MainActivity.navigateBack instead.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

public class SubActivitiesFragment extends BaseFragment {
	private RelativeLayout rootView;
	private FragmentActivity activity;

	/**
	 * Delegates back navigation to the host; the cast throws if the host isn't a MainActivity.
	 */
	private void goBack() {
		MainActivity ma = (MainActivity) getActivity();
		ma.navigateBack();
	}

	/**
	 * Removes this fragment and puts the child's detail screen in the main content frame with fade
	 * animations, tagged with activityFragmentTag; this transaction adds no back-stack entry.
	 */
	private void openActivity(int parentActivityId, int activityId) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		int in = R.anim.fragment_fadein;
		int out = R.anim.fragment_fadeout;
		ft.setCustomAnimations(in, out);
		ft.remove(this);

		ft.replace(R.id.activity_main_content_frame,
				ActivityDetailFactory.newInstance(parentActivityId, activityId),
				MainActivity.activityFragmentTag);
		ft.commit();
	}

	/**
	 * Reads the full display height in pixels from system resources; each cell's image area uses a
	 * third of it.
	 */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static final SubActivitiesFragment newInstance(int parentActivityId) {
		SubActivitiesFragment f = new SubActivitiesFragment();
		Bundle bundle = new Bundle(1);
		// onCreateView reads the id back under this same key.
		bundle.putInt("parentactivityid", parentActivityId);
		f.setArguments(bundle);

		// Registration is per class: once one instance is in fragmentStack, later instances are
		// not added, even for another parent id.
		if (!MainActivity.fragmentClasses.contains(SubActivitiesFragment.class)) {
			MainActivity.fragmentStack.add(f);
			MainActivity.fragmentClasses.add(SubActivitiesFragment.class);
		}
		Log.d("YOUR-TAG-NAME", "id viewControllers: "
				+ MainActivity.fragmentStack);
		return f;
	}

	// -------------------------------------------------------------------------
	// Fragment Lifecycle
	// -------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = super.getActivity();

		rootView = (RelativeLayout) inflater.inflate(
				R.layout.fragment_activities, container, false);

		// The footer is set before the parent record is looked up, so it shows even when that
		// lookup returns null.
		MainActivity.showFooterText(activity, rootView, 3, getArguments()
				.getInt("parentactivityid"));
		// Layout corner rounding
		int cornerRadius = AppUtils.dpToPx(activity, getResources()
				.getInteger(R.integer.rounded_corner_radius));
		TypedValue outValue = new TypedValue();
		this.getResources().getValue(R.dimen.global_alpha, outValue, true);
		float globalAlpha = outValue.getFloat();
		int backgroundColor = AppPreferences.getBackgroundColor(activity);
		int textColor = AppPreferences.getTextColor(activity);

		// button background color and text color
		int buttonBackgroundColor = AppPreferences
				.getButtonBackgroundColor(activity);
		int buttonTextColor = AppPreferences.getButtonTextColor(activity);

		LinearLayout headerBar = (LinearLayout) rootView
				.findViewById(R.id.header_back);
		headerBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("YOUR-TAG-NAME", "id header_back: ");
				goBack();
			}
		});
		final int parentActivityId = getArguments().getInt("parentactivityid");

		final Object[] parentActivity = AppDataStore.getActivity(this.activity,
				parentActivityId);
		// A missing parent record leaves the bare layout, with the footer and back header already
		// wired.
		if (parentActivity == null) {
			return rootView;
		}

		// title
		TextView title = (TextView) rootView
				.findViewById(R.id.fragment_activities_list_header_text);
		if (title != null) {
			// Index 0 of the parent row is its title; if it is empty the Activities category
			// target is used, and if both are empty the layout's own text stays.
			String text = (String) parentActivity[0];
			String categoryTitle = AppDataStore.getCategoryTarget(this.activity,
					ScreenType.Activities);
			if (text != null && (!text.isEmpty())) {
				title.setText(text);
			} else {
				if (categoryTitle != null && (!categoryTitle.isEmpty())) {
					title.setText(categoryTitle);
				}
			}
			ViewStyler.applyLightStyle(title, backgroundColor, textColor,
					cornerRadius, globalAlpha);
		}

		// background image
		ImageView backgroundImage = (ImageView) rootView
				.findViewById(R.id.fragment_background_image);
		if (backgroundImage != null) {
			// Index 4 holds the background image URL, which takes priority over the colour hex at
			// index 5.
			String imageUrl = (String) parentActivity[4];
			if (imageUrl != null && (!imageUrl.isEmpty())) {
				ImageLoader.loadImageOrPlaceholder(this.activity,
						backgroundImage, imageUrl);
			} else {
				// An empty or missing hex falls back to white.
				String sHex = (String) parentActivity[5];
				if (sHex == null || sHex.isEmpty())
					sHex = "FFFFFF";

				backgroundImage.setBackgroundColor(AppUtils.parseColorHex(sHex));

			}
		}

		LinearLayout listLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_activities_list);
		if (listLayout == null) {
			return rootView;
		}

		LayoutInflater inflater2 = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One params object, full width and wrapped height, is shared by every cell.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		Object[] activities = AppDataStore.getActivities(this.activity,
				parentActivityId);
		for (int i = 0; i < activities.length; i++) {
			// Each row holds the child's Integer id at 0, title at 1, HTML subtitle at 2 and a
			// fallback image URL at 3.
			final Object[] row = (Object[]) activities[i];
			final String images[] = AppDataStore.getActivityImageUrls(this.activity, (Integer)row[0]);

			View itemView = inflater2.inflate(R.layout.activity_list_cell,
						listLayout, false);
				itemView.setLayoutParams(p);
				itemView.setTag(row[0]);
				LinearLayout imageLayout=(LinearLayout)itemView.findViewById(R.id.layout_image);
				ViewGroup.LayoutParams layoutParams =imageLayout.getLayoutParams();
				// For example, a 1920 px tall display gives a 640 px image area.
				layoutParams.height = getScreenHeight()/3;
				imageLayout.setLayoutParams(layoutParams);
				// The first gallery URL wins over the row's own image at index 3; the text turns
				// white only when one of them is loaded.
				if(images.length>0) {
					ImageView imageView = (ImageView) itemView.findViewById(R.id.activity_list_cell_image);
					if (imageView != null){ 
						ImageLoader.loadImageOrPlaceholder(
							this.activity, imageView, images[0]);
						}
					TextView text=(TextView)itemView.findViewById(R.id.activity_list_cell_text);
					text.setTextColor(Color.WHITE);
				}
				else{  
					Log.d("YOUR-TAG-NAME", "activity_list_cell_image" +row[3]);
					ImageView imageView = (ImageView) itemView.findViewById(R.id.activity_list_cell_image);
					String image=(String)row[3];
					if (image != null && (!image.isEmpty())) {
					ImageLoader.loadImageOrPlaceholder(
							this.activity, imageView, (String)row[3]);
					TextView text=(TextView)itemView.findViewById(R.id.activity_list_cell_text);
					text.setTextColor(Color.WHITE);
					}
				}
				// The image and the button both open the same child, using the id captured from
				// this row.
				ImageView imageView=(ImageView)itemView.findViewById(R.id.activity_list_cell_image);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						int id = (Integer) row[0];
						openActivity(parentActivityId,id);
					}
				});
			Button button = (Button) itemView.findViewById(R.id.activity_button);
			if (button != null) {
				button.setTextColor(Color.WHITE);
				// The subtitle is first run through Html.fromHtml and toString to drop its own
				// tags, then put on a second line in small text; for example a subtitle of
				// <b>Tour</b> shows as plain Tour below the title.
				button.setText(Html.fromHtml((String) row[1] + "<br/>" + "<small>"
						+ Html.fromHtml((String) row[2]).toString() + "</small>"));

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = (Integer) row[0];
						openActivity(parentActivityId,id);
						
					}
				});
			}
			// Cells are appended in the order the data store returns them.
			listLayout.addView(itemView);
			
			}
			 
		return rootView;

	}

}

/*
 * Builds the welcome screen: a header, an image slideshow with left and right arrows and a page
 * indicator, and an HTML welcome text whose links are routed. The pager, the arrows and the
 * page-change listener all use the image count from getWelcomeImages to set arrow visibility. The
 * left arrow is hidden on page 0 and the right arrow on the last page. Tel links open the dialer,
 * mailto links open a mail chooser, and any other link replaces this fragment with a WebFragment2.
 * The pager, indicator and navigation row are placed with translations derived from the display
 * height.
 */
package app.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.data.AppDataStore;
import app.model.ScreenType;
import adapters.ImagePagerAdapter;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.SlideshowActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WelcomeFragment extends BaseFragment {

	private RelativeLayout rootLayout;
	private FragmentActivity activity;
	private ViewPager viewPager;
	CirclePageIndicator indicator;
	public StartFragment startFragment;


    private void navigateBack() {
        
        final MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }
    
    private void openUrl(String url) {
		// The new WebFragment2 gets welcomeFragmentTag as its parent and zeros for parent id,
		// slide count and activity id. The transaction removes this fragment and replaces the
		// content frame without a back-stack entry.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
		transaction.remove(this);
		transaction.replace(R.id.activity_main_content_frame, WebFragment2.newInstance( url, MainActivity.welcomeFragmentTag,0,0,0), MainActivity.webFragmentTag);
		transaction.commit();
	}

	public static int getScreenHeight() {
		// The system resources report the whole display's metrics in the current orientation, not
		// the size of this fragment's window.
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

    /**
	 * Returns a new instance of this fragment and registers it with the activity's fragment stack
	 */
	public static final WelcomeFragment newInstance() {

		// Create the Fragment
		final WelcomeFragment f = new WelcomeFragment();

		// Only the first WelcomeFragment is recorded, because later instances fail the class
		// check.
		if( !MainActivity.fragmentClasses.contains(WelcomeFragment.class)) {
			MainActivity.fragmentStack.add(f);
			MainActivity.fragmentClasses.add(WelcomeFragment.class);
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
        this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_welcome, container, false);
    	
        // Set background
		MainActivity.setBackgroundColorForCategory(this.activity, rootLayout, ScreenType.Welcome);
        
		// Radius of angles
		int cornerRadius = AppUtils.dpToPx(this.activity, getResources().getInteger(R.integer.rounded_corner_radius));

		// Alpha values
		TypedValue alphaValue = new TypedValue();
		getResources().getValue(R.dimen.global_alpha, alphaValue, true);
		float alpha = alphaValue.getFloat();
    	
		// Style stuff according to preferences
		int bgcolor = AppPreferences.getBackgroundColor(this.activity);
		int textcolor = AppPreferences.getTextColor(this.activity);
		rootLayout.setBackgroundColor(bgcolor);
		
		// Header
		TextView headerText = ((TextView) rootLayout.findViewById(R.id.fragment_welcome_list_header_text));
		// The header text is always black and does not use the preference text colour.
		headerText.setTextColor(Color.BLACK);
		// A null or empty category target leaves the layout's default header text.
		String title = AppDataStore.getCategoryTarget(activity, ScreenType.Welcome);
		if( title != null && !title.isEmpty() ) {
			headerText.setText(title);
		}
		
		// Back button
        final LinearLayout header_back = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("YOUR-TAG-NAME", "id header_back: ");
				navigateBack();
				
			}

		});


		// The array is final because the listeners below read its length, which is fixed when the
		// view is created.
		final String[] welcomeImages = AppDataStore.getWelcomeImages(activity);
		viewPager = (ViewPager) rootLayout.findViewById(R.id.fragment_welcome_slideshow);


		indicator = (CirclePageIndicator) rootLayout.findViewById(R.id.fragment_welcome_slideshow_indicator);

		// With no images, both the pager and the indicator are hidden, so the slideshow takes no
		// space.
		if(welcomeImages.length<=0)
		{
			viewPager.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
		}
		else
		{
			if( viewPager != null && indicator != null ) {
				// Image slideshow
				viewPager.setBackgroundColor(bgcolor);
				// The adapter pages over the welcome image strings in array order.
				ImagePagerAdapter imageAdapter = new ImagePagerAdapter(activity, welcomeImages);
				viewPager.setAdapter(imageAdapter);

				// Binding the indicator makes its dots follow the pager's current page.
				indicator.setViewPager(viewPager);

				final GestureDetector mTapGestureHelper = new GestureDetector(this.activity, new TapGestureListener());

				// Show the arrow buttons only where there is a neighbouring page
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i1) {
					}

					@Override
					public void onPageSelected(int i) {
						// Both arrows are shown first and then hidden at the edges. With 3 images,
						// page 0 hides the left arrow, page 2 hides the right arrow, and page 1
						// shows both.
						Log.d("YOUR-TAG-NAME", "id currPos: " + viewPager.getCurrentItem());
						ImageView leftButton = (ImageView) rootLayout.findViewById(R.id.left_button);
						leftButton.setVisibility(View.VISIBLE);
						ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
						rightButton.setVisibility(View.VISIBLE);
						if(viewPager.getCurrentItem()==0)
						{
							leftButton.setVisibility(View.INVISIBLE);
						}
						if(welcomeImages.length-1==viewPager.getCurrentItem())
						{
							rightButton.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}
				});
			}


			if (Looper.myLooper() == null) {

				Looper.prepare();
				Handler h = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				};
				Looper.loop();
			}
		}
			((LinearLayout) rootLayout.findViewById(R.id.button_navigation)).setTranslationY(((getScreenHeight()/3)-90));

			// The pager is a third of the screen. On a 1920 px display it is 640 px tall, and the
			// navigation row moves down 640 − 90 = 550 px. The indicator is measured first, since
			// its height is still 0 before the first layout pass, and sits above the pager's edge.
			viewPager.getLayoutParams().height = getScreenHeight() / 3;
			// The 40 px shift is in raw pixels, so it is the same pixel distance on every screen
			// density.
			viewPager.setTranslationY(40);
			// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the indicator's
			// own preferred size.
			indicator.measure(0, 0);
			indicator.setTranslationY(((getScreenHeight()/3)-(indicator.getMeasuredHeight())));
			// requestLayout is needed to apply the height written straight into the pager's layout
			// params.
			viewPager.requestLayout();

		final ImageView leftButton = (ImageView) rootLayout.findViewById(R.id.left_button);
		// The left arrow starts GONE because the pager opens on page 0, and later page changes
		// switch it between VISIBLE and INVISIBLE.
		leftButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currPos=viewPager.getCurrentItem();
				Log.d("YOUR-TAG-NAME", "id getname: " + currPos);
				ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
				rightButton.setVisibility(View.VISIBLE);
				// ViewPager clamps an out-of-range item, so a request for -1 on page 0 stays on
				// page 0.
				viewPager.setCurrentItem(currPos-1);
				// setCurrentItem also fires onPageSelected, which sets the same visibility; this
				// check repeats it inside the click.
				if(viewPager.getCurrentItem()==0)
				{
					leftButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currPos=viewPager.getCurrentItem();
				Log.d("YOUR-TAG-NAME", "id getname: " + currPos);
				ImageView leftButton = (ImageView) rootLayout.findViewById(R.id.left_button);
				leftButton.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(currPos+1);
				// With 4 images, a tap on page 2 moves to page 3, which equals length − 1, so the
				// right arrow is hidden.
				if(welcomeImages.length-1==viewPager.getCurrentItem())
				{
					ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
					rightButton.setVisibility(View.INVISIBLE);
				}
			}
		});
    	// Center
    	RelativeLayout content = (RelativeLayout) rootLayout.findViewById(R.id.fragment_welcome_layout);
    	// Without this container, the welcome text and its link handling are not set up.
    	if( content == null ) { return rootLayout; }
    	
		
        
    	// Webtext and buttons
    	WebView textview = ((WebView) rootLayout.findViewById(R.id.fragment_welcome_text));
    	if( textview != null ) {
			// The text background uses the same preference colour as the root, so the page shows
			// no visible border.
			textview.setBackgroundColor(bgcolor);
			textview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			String welcomeText = AppPreferences.getWelcomeText(this.activity);
			try {
				// URLEncoder turns spaces into '+', and these are turned back into spaces; a
				// literal '+' is encoded first as %2B. For example, "a b+c" becomes "a+b%2Bc" and
				// then "a b%2Bc", which the WebView shows as "a b+c".
				textview.loadData(URLEncoder.encode(welcomeText, "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
			} catch (UnsupportedEncodingException e) {
				// If the encoding fails, the stack trace is printed and the text view stays empty.
				e.printStackTrace();
			}
			 textview.setWebViewClient(new WebViewClient() {
				 @Override
				 public boolean shouldOverrideUrlLoading(WebView view, String url) {
					 // intercept telephone links
					 if(url.startsWith("tel:")) {
						 // ACTION_DIAL opens the dialer with the number filled in but does not
						 // place the call.
						 Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
						 startActivity(intent);
						 return true;
					 }
					 else if (url.startsWith("mailto:")) {
						 // The address is the link's recipient, without any "?subject=" part or
						 // escapes.
						 String email = MailTo.parse(url).getTo();
						 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						 // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
						 emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
						 // The subject and body are sent empty, so only the recipient is filled
						 // in.
						 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
						 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						 // This MIME type narrows the chooser to apps that handle email items.
						 emailIntent.setType("vnd.android.cursor.item/email");
						 Intent mailer = Intent.createChooser(emailIntent, "E-Mail...");
						 startActivity(mailer);
						 return true;
					 }
					 // open all other links in the web fragment
					 openUrl(url);
					 // Returning true stops the welcome text view from navigating itself, because
					 // the link is shown in the WebFragment2 instead.
					 return true;
				 }
			 });
		}
        

    	
    	return rootLayout;
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override public boolean onSingleTapConfirmed(MotionEvent e) {
			// Opens the welcome slideshow activity at index 0, whatever page is showing; returning
			// false reports the tap as unhandled.
			MainActivity.openSlideshow(activity, SlideshowActivity.ContentType.Welcome, 0);
			return false;
		}
	}

}

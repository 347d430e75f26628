/*
 * Shows one activity's detail screen from the AppDataStore record and images chosen by the
 * activityid argument. newInstance stores the ids in the arguments bundle, and onCreateView builds
 * the header, a paged slideshow with arrows and an indicator, and a WebView holding the intro and
 * body HTML. Tapping a slide opens the full slideshow activity. Links in the text go through
 * switchToWeb.
 */
package app.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.SlideshowActivity;
import com.viewpagerindicator.CirclePageIndicator;

import adapters.ImagePagerAdapter;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;

/**
 * The detail screen of one activity: title, slideshow, intro and body text, and its footer banner.
 * Links inside the text open as web pages that come back here.
 */
public class ActivityDetailFactory extends BaseFragment {
    private FragmentActivity activity;
    private RelativeLayout layout;

    /**
     * As in the activity list, only an instance created while the class is absent from
     * fragmentClasses joins MainActivity's fragment stack.
     */
    public static final ActivityDetailFactory newInstance(int parentActivityId, int activityId) {
        ActivityDetailFactory f = new ActivityDetailFactory();
        Bundle bd = new Bundle(2);
        bd.putInt("parentactivityid", parentActivityId);
        bd.putInt("activityid", activityId);
        f.setArguments(bd);
        if (!MainActivity.fragmentClasses.contains(ActivityDetailFactory.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(ActivityDetailFactory.class);
        }
        return f;
    }

    private void switchToWeb(String url, int activityId) {
        // Any address containing https anywhere opens in WebFragment2, which is given this
        // screen's tag and activity id; other addresses go to whatever app handles ACTION_VIEW,
        // and startActivity throws if no app can.
        if (url.contains("https")) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            t.remove(this);
            t.replace(R.id.activity_main_content_frame, WebFragment2.newInstance(url, MainActivity.activityFragmentTag, activityId, 0, 0), MainActivity.webFragmentTag);
            t.commit();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_facility, container, false);
        // Needs the arguments bundle that newInstance sets; without it this line fails.
        final int activityId = getArguments().getInt("activityid");

        MainActivity.showFooterText(activity, layout, 3, activityId);
        int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, outValue, true);
        float transparency = outValue.getFloat();
        int backgroundColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);
        layout.setBackgroundColor(backgroundColor);

        layout.findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });

        // The record holds title, subtitle, intro, body, background image, background colour, banner.
        Object[] record = AppDataStore.getActivity(activity, activityId);
        // With no record, only the header, the back action, the footer and the background are set
        // up.
        if (record == null) {
            return layout;
        }
        TextView title = (TextView) layout.findViewById(R.id.fragment_facility_header_title);
        title.setText((String) record[0]);
        ViewStyler.applyTopRoundedStyle(title, Color.WHITE, Color.BLACK, cornerRadius, transparency);
        TextView subtitle = (TextView) layout.findViewById(R.id.fragment_facility_header_subtitle);
        // A blank or whitespace-only subtitle hides the view rather than showing empty space.
        if (((String) record[1]).trim().isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText((String) record[1]);
            ViewStyler.applyTextStyle(subtitle, backgroundColor, textColor, transparency);
        }

        final String[] images = AppDataStore.getActivityImageUrls(activity, activityId);
        final ViewPager slideshow = (ViewPager) layout.findViewById(R.id.fragment_facility_slideshow);
        CirclePageIndicator indicator = (CirclePageIndicator) layout.findViewById(R.id.fragment_facility_slideshow_indicator);
        final ImageView leftButton = (ImageView) layout.findViewById(R.id.left_button);
        final ImageView rightButton = (ImageView) layout.findViewById(R.id.right_button);
        if (images.length > 0) {
            slideshow.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
            slideshow.setAdapter(new ImagePagerAdapter(activity, images));
            indicator.setViewPager(slideshow);
            // Only a confirmed single tap, not a swipe, opens the full slideshow.
            final GestureDetector tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    MainActivity.openSlideshow(activity, SlideshowActivity.ContentType.Activity, activityId);
                    return true;
                }
            });
            slideshow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tapDetector.onTouchEvent(event);
                    // Returning false leaves the event to the ViewPager, so swiping keeps working
                    // while the detector watches for taps.
                    return false;
                }
            });
            // Each arrow shows only where there is a further page.
            ViewPager.SimpleOnPageChangeListener arrows = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    leftButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                    rightButton.setVisibility(position == images.length - 1 ? View.INVISIBLE : View.VISIBLE);
                }
            };
            slideshow.addOnPageChangeListener(arrows);
            // Called once by hand because the listener is not told about the page shown at start;
            // with one image both arrows end up hidden.
            arrows.onPageSelected(0);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideshow.setCurrentItem(slideshow.getCurrentItem() - 1);
                }
            });
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    slideshow.setCurrentItem(slideshow.getCurrentItem() + 1);
                }
            });
        } else {
            // Hiding button_navigation removes both arrows when there is nothing to page through.
            slideshow.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            layout.findViewById(R.id.button_navigation).setVisibility(View.GONE);
        }

        WebView text = (WebView) layout.findViewById(R.id.fragment_facility_introtext);
        // Alpha 1 of 255 makes the black almost fully transparent, so the layout background shows
        // through the text.
        text.setBackgroundColor(Color.argb(1, 0, 0, 0));
        text.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself.
                switchToWeb(url, activityId);
                return true;
            }
        });
        // The empty string turns + into string concatenation of the two Object values, giving the
        // intro followed by the body.
        text.loadDataWithBaseURL(null, record[2] + "" + record[3], "text/html", "utf-8", null);
        return layout;
    }
}

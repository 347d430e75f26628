/*
 * Builds the detail screen for one facility from the data store: a header with a title and an
 * optional subtitle, a paged image slideshow with arrow buttons and a dot indicator, an HTML intro
 * text, and a list of blocks. Each block has a title, an HTML body and an optional link button.
 * newInstance puts the facility id in the arguments, and onCreateView reads it back to fetch all
 * content through AppDataStore. In the HTML views, tel and mailto links open the dialler or an
 * email chooser, and every other link, like each block button, goes through switchToWeb.
 * switchToWeb opens https addresses in an in-app web fragment and all others through an external
 * view intent. The arrow visibility is kept in step both by the arrow clicks and by the pager's
 * page-selection listener.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import adapters.ImagePagerAdapter;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;

public class FacilityFragment extends BaseFragment {

    /**
     * Host activity, captured in onCreateView; the slideshow tap listener and the data-store,
     * preference and styling calls all use it.
     */
    private FragmentActivity activity;
    /**
     * Root view inflated in onCreateView; the page-change listener and the arrow click handlers
     * look up the arrow buttons in it each time they run.
     */
    private RelativeLayout layout;


    /**
     * Delegates to the host, which must be a MainActivity or the cast throws ClassCastException.
     */
    private void navigateBack() {
        ((MainActivity) getActivity()).navigateBack();
    }

    private void switchToWeb(String url, int facilityid) {
        Log.d("YOUR-TAG-NAME", "SwitchToWeb: " + url);

        if (url.contains("https")) {
            FragmentTransaction t = getFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            t.remove(this);
            t.replace(R.id.activity_main_content_frame, WebFragment2.newInstance(url, MainActivity.facilityFragmentTag, facilityid, 0, 0), MainActivity.webFragmentTag);
            t.commit();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Height in pixels of the whole display, taken from the system resources rather than this
     * fragment's context; onCreateView gives a third of it to the slideshow, so a 1920 px display
     * gives a 640 px pager.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * On a confirmed single tap, opens this facility's images through MainActivity.openSlideshow,
     * reading the facility id from the fragment arguments; returning false leaves the event
     * unconsumed.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Bundle args = getArguments();
            int facilityId = args.getInt("facilityid");
            MainActivity.openSlideshow(activity, SlideshowActivity.ContentType.Facility, facilityId);
            return false;
        }
    }

    /**
     * Stores both ids under "parentfacilityid" and "facilityid"; onCreateView and the tap listener
     * read only "facilityid". The fragment is pushed onto MainActivity.fragmentStack only while
     * FacilityFragment is absent from MainActivity.fragmentClasses, so while the class is listed,
     * further instances are returned without being recorded.
     */
    public static final FacilityFragment newInstance(int parentfacilityid, int facilityid) {
        FacilityFragment f = new FacilityFragment();
        Bundle bd = new Bundle(2);
        bd.putInt("parentfacilityid", parentfacilityid);
        bd.putInt("facilityid", facilityid);
        f.setArguments(bd);

        if (MainActivity.fragmentClasses.contains(FacilityFragment.class)) {
            // verhinder dubbele transacties
        } else {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(FacilityFragment.class);
        }

        Log.d("YOUR-TAG-NAME", "id FacilityFragment: " + MainActivity.fragmentStack);

        return f;
    }

    /**
     * Group 2 captures the tag name and group 3 the opening quote, which \3 requires to close the
     * style value, so that value may contain neither quote kind. Tags without a style, or whose
     * style lacks font-size, pass through unchanged. Example with font 20: <p class="a"
     * style="color:red;font-size:12px"> becomes <p style="font-size: 20px;">, while a plain <b> is
     * kept.
     */
    public String applyFontSize(String data, int textColor, int font) {
        // Replace every tag that carries an inline font-size style with a fixed font-size tag
        Pattern p = Pattern.compile("(<(\\w+)[^>]*style=\\s*(['\"])[^'\"]*?font-size[^'\"]*?\\3[^>]*>)");
        // The whole matched tag is replaced by one of the same name, so other attributes of that
        // tag are dropped.
        data = p.matcher(data).replaceAll("<$2 style=\"font-size: " + String.valueOf(font) + "px;\">");


        return data;
    }

    /**
     * Builds the whole screen in one pass and always returns the root. It returns early, with
     * whatever is already set up, when the data store has no facility for the id or the layout
     * lacks the blocks container; the back button is wired before either exit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        activity = super.getActivity();

        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_facility, container, false);
        final int facilityId = args.getInt("facilityid");

        MainActivity.showFooterText(activity, layout, 2, facilityId);
        // The corner radius resource is in dp and is converted to pixels for the title's rounded
        // top.
        int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));

        // R.dimen.global_alpha is read as a plain float through TypedValue rather than as a
        // dimension; it is the transparency passed to the title and subtitle styling.
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, outValue, true);
        float transparency = outValue.getFloat();


        final int backgroundColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);
        layout.setBackgroundColor(backgroundColor);

        int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        LinearLayout header_back = (LinearLayout) layout.findViewById(R.id.header_back);
        header_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("YOUR-TAG-NAME", "id header_back: ");
                navigateBack();
            }
        });

        // The facility array holds the title at index 0, the subtitle at 1 and the intro HTML at
        // 2. A null result ends the build here, leaving only the background, footer and back
        // button.
        Object[] facility = AppDataStore.getFacility(activity, facilityId);
        if (facility == null) {
            return layout;
        }
        // Header image
        ImageView header_image = (ImageView) layout.findViewById(R.id.fragment_facility_background_image);
        if (header_image != null) {
            // laad niet de fout plaatje maar achtergrond kleur.
            header_image.setBackgroundColor(backgroundColor);
        }

        // Header title
        TextView header_title = (TextView) layout.findViewById(R.id.fragment_facility_header_title);
        if (header_title != null) {
            header_title.setText((String) facility[0]);
            ViewStyler.applyTopRoundedStyle(header_title, Color.WHITE, Color.BLACK, cornerRadius, transparency);
        }

        // Header subtitle
        TextView header_subtitle = (TextView) layout.findViewById(R.id.fragment_facility_header_subtitle);
        if (header_subtitle != null) {
            // A subtitle made only of whitespace counts as empty and removes the view from the
            // layout with GONE.
            if (((String) facility[1]).trim().isEmpty())
                header_subtitle.setVisibility(View.GONE);
            else {
                header_subtitle.setText((String) facility[1]);
                ViewStyler.applyTextStyle(header_subtitle, backgroundColor, textColor, transparency);
            }
        }
        // Image URLs for the pager; their count picks the layout branch below and gives the last
        // index, at which the right arrow is hidden.
        final String[] slideshowImages = AppDataStore.getFacilityImageUrls(activity, facilityId);

        // The pager takes a third of the display height, and the arrow row is shifted down by that
        // height less 90 px: on a 1920 px display, a 640 px pager and a 550 px shift.
        final int pagerHeight = getScreenHeight() / 3;
        int navigationOffset = pagerHeight - 90;

        final ViewPager slideshow = (ViewPager) layout.findViewById(R.id.fragment_facility_slideshow);

        final CirclePageIndicator indicator = (CirclePageIndicator) layout.findViewById(R.id.fragment_facility_slideshow_indicator);
        LinearLayout buttonNavigation = (LinearLayout) layout.findViewById(R.id.button_navigation);
        buttonNavigation.setTranslationY(navigationOffset);

        // Three cases follow. With no images, the pager, indicator and arrows are hidden. With one
        // image, the pager shows and the arrow row is faded out. With more, both arrows are
        // controlled by the listener. Fading uses alpha 0, so the arrow row still takes its space.
        if (slideshowImages.length > 0) {
            // A single image has no page to go to: the arrows are faded out as with none.
            if (slideshowImages.length == 1) buttonNavigation.setAlpha(0);
            // The pager and indicator are set up only when both views exist in the layout.
            if (slideshow != null && indicator != null) {

                slideshow.setBackgroundColor(backgroundColor);

                ImagePagerAdapter adapter = new ImagePagerAdapter(activity, slideshowImages);
                slideshow.setAdapter(adapter);

                indicator.setViewPager(slideshow);

                GestureDetector gestureHelper = new GestureDetector(activity, new SingleTapListener());

                slideshow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    // Hide the arrow on the side where there is no further page
                    @Override
                    public void onPageSelected(int position) {
                        // Arrow visibility is recomputed on every page selection, so swipes and
                        // arrow taps stay in step. A single image selects no page; its arrows are
                        // faded out above.
                        int currPos = slideshow.getCurrentItem();
                        Log.d("YOUR-TAG-NAME", "id currPos: " + currPos);


                        final ImageView leftButton = (ImageView) layout.findViewById(R.id.left_button);
                        leftButton.setVisibility(View.VISIBLE);
                        final ImageView rightButton = (ImageView) layout.findViewById(R.id.right_button);
                        rightButton.setVisibility(View.VISIBLE);
                        // With three images, position 0 hides the left arrow, position 2 hides the
                        // right one, and position 1 shows both.
                        if (slideshow.getCurrentItem() == 0) {
                            leftButton.setVisibility(View.INVISIBLE);
                        }
                        if ((slideshowImages.length - 1) == slideshow.getCurrentItem()) {
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }
                });


            }
        } else {
            // With no images, the arrow row is faded out and the pager and indicator are removed
            // from the layout.
            buttonNavigation.setAlpha(0);
            slideshow.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        // These size settings run in all three cases, including when the pager is GONE: the height
        // becomes the third of the display computed above, the pager is pushed 40 px down, and
        // requestLayout makes the new height take effect.
        ViewGroup.LayoutParams params = slideshow.getLayoutParams();
        params.height = pagerHeight;
        slideshow.setTranslationY(40);
        indicator.setTranslationY(pagerHeight - indicator.getHeight());
        slideshow.requestLayout();

        // The left arrow starts GONE because a new pager opens on page 0; the right arrow keeps
        // its layout visibility until a page is selected.
        final ImageView leftButton = (ImageView) layout.findViewById(R.id.left_button);
        leftButton.setVisibility(View.GONE);
        // Shows the right arrow, steps back one page and hides the left arrow on reaching page 0;
        // ViewPager clamps the index, so a step back from 0 stays at 0.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentItem = slideshow.getCurrentItem();
                Log.d("YOUR-TAG-NAME", "id getname: " + currentItem);
                final ImageView rightButton = (ImageView) layout.findViewById(R.id.right_button);
                rightButton.setVisibility(View.VISIBLE);
                slideshow.setCurrentItem(currentItem - 1);

                if (slideshow.getCurrentItem() == 0) {
                    final ImageView leftButton = (ImageView) layout.findViewById(R.id.left_button);
                    leftButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        final ImageView rightButton = (ImageView) layout.findViewById(R.id.right_button);
        // Mirrors the left arrow: it steps forward and hides the right arrow on the last index.
        // With 3 images, a tap on page 1 moves to page 2, which equals length - 1, so the arrow is
        // hidden.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentItem = slideshow.getCurrentItem();
                Log.d("YOUR-TAG-NAME", "id getname: " + currentItem);
                final ImageView leftButton = (ImageView) layout.findViewById(R.id.left_button);
                leftButton.setVisibility(View.VISIBLE);
                slideshow.setCurrentItem(currentItem + 1);


                if ((slideshowImages.length - 1) == slideshow.getCurrentItem()) {
                    final ImageView rightButton = (ImageView) layout.findViewById(R.id.right_button);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Fill intro text (if available)
        LinearLayout blocks = (LinearLayout) layout.findViewById(R.id.fragment_facility_blocks);
        // Without the blocks container, neither the intro text nor the blocks are filled, though
        // the slideshow above is already set up.
        if (blocks == null)
            return layout;

        WebView intro_text = (WebView) layout.findViewById(R.id.fragment_facility_introtext);
        if (intro_text != null) {
            intro_text.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            intro_text.setBackgroundColor(backgroundColor);

            intro_text.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("tel://")) {
                        Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(myIntent);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        url = url.replace("mailto:", "");
                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        emailIntent.setType("vnd.android.cursor.item/email");
                        final Intent mailer = Intent.createChooser(emailIntent, "E-Mail...");
                        startActivity(mailer);
                        return true;
                    } else {
                        switchToWeb(url, facilityId);
                        return true;
                    }

                }
            });

            // URL-encode the HTML before handing it to loadData
            try {
                // Pixel size that applyFontSize writes into every styled tag of the intro.
                int fontSize = 20;
                String longSrcText = (String) facility[2];

                // URLEncoder writes spaces as '+', which are turned back into spaces, while a
                // literal '+' in the HTML has already become %2B and survives: "a b+c" becomes
                // "a+b%2Bc" and then "a b%2Bc". loadData decodes the percent escapes, so
                // characters such as # and % in the markup no longer break the data URL.
                String data = URLEncoder.encode(applyFontSize(longSrcText, textColor, fontSize), "utf-8").replaceAll("\\+", " ");
                intro_text.loadData(data, "text/html; charset=utf-8", "utf-8");
                Log.d("YOUR-TAG-NAME", "SwitchToWeb: " + longSrcText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intro_text.setBackgroundColor(Color.argb(1, 0, 0, 0)); // hierdoor lijkt ie transparant te zijn.
        }

        // Inflate the blocks (if available), inside scrollview
        final LayoutInflater blockInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single LayoutParams object, full width and content height, is shared by all inflated
        // blocks.
        LinearLayout.LayoutParams grid_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Each entry is itself an Object[] with the title at 0, the HTML body at 1, the button
        // label at 2 and the button URL at 3; an empty array adds no blocks.
        Object[] blockInfo = AppDataStore.getFacilityBlocks(activity, facilityId);
        for (int blocknr = 0; blocknr < blockInfo.length; blocknr++) {
            final Object[] block = (Object[]) blockInfo[blocknr];

            // Inflated against blocks only for its layout parameters and attached at the end of
            // the loop body, so the blocks appear in data-store order.
            View grid_block = blockInflater.inflate(R.layout.facility_block, blocks, false);
            grid_block.setLayoutParams(grid_params);

            // Fill title (if available)
            TextView title = (TextView) grid_block.findViewById(R.id.facility_block_title);
            if (title != null) {
                int fontSize = 20;

                // The title goes through the same font-size rewrite as the HTML bodies before it
                // is set as the view's text.
                title.setText(applyFontSize((String) block[0], textColor, fontSize));
                title.setTextColor(textColor);
            }

            // Fill body (if available)
            WebView body = (WebView) grid_block.findViewById(R.id.facility_block_body);
            if (body != null) {
                body.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // Routes links the same way as the intro text: to the dialler, to an email chooser
                // or to switchToWeb; the body WebView never follows a link itself.
                body.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("tel://")) {
                            Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(myIntent);
                            return true;
                        } else if (url.startsWith("mailto:")) {
                            url = url.replace("mailto:", "");
                            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            emailIntent.setType("vnd.android.cursor.item/email");
                            final Intent mailer = Intent.createChooser(emailIntent, "E-Mail...");
                            startActivity(mailer);
                            return true;
                        } else {
                            switchToWeb(url, facilityId);
                            return true;
                        }
                    }
                });
                // URL-encode the HTML before handing it to loadData
                try {
                    int fontSize = 20;

                    // Encoded like the intro text, so spaces stay spaces and '+' survives as %2B.
                    String data = URLEncoder.encode(applyFontSize((String) block[1], textColor, fontSize), "utf-8").replaceAll("\\+", " ");
                    body.loadData(data, "text/html; charset=utf-8", "utf-8");
                    body.getSettings().setJavaScriptEnabled(true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An alpha of 1 out of 255 leaves the body almost fully transparent over the
                // screen background, as for the intro text.
                body.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }

            // If availabe, do a click event to device browser (or internal browser if using entire website)
            Button b = (Button) grid_block.findViewById(R.id.facility_block_button);
            // The button is set up only when both its label and its URL are non-empty; otherwise
            // its visibility stays as the block layout defines it.
            if (b != null && !((String) block[2]).isEmpty() && !((String) block[3]).isEmpty()) {
                b.setVisibility(View.VISIBLE);
                b.setText((String) block[2]);
                b.setTextColor(buttonTextColor);
                b.setBackgroundColor(buttonBackgroundColor);
                ViewStyler.applyButtonStyle(b, buttonBackgroundColor, buttonTextColor, 1f);
                // block is a final local of this iteration, so each handler keeps its own row and
                // opens that row's URL through switchToWeb.
                b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToWeb((String) block[3], facilityId);
                    }
                });
            }

            // Attach
            blocks.addView(grid_block);
        }

        return layout;
    }
}

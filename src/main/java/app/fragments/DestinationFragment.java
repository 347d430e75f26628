package app.fragments;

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

import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.Destination;
import app.core.ViewStyler;
import app.data.AppDataStore;
import adapters.ImagePagerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DestinationFragment extends BaseFragment
{
    // Member Data

    private FragmentActivity activity;

    private RelativeLayout rootView;

    /**
     * Kept as fields because the page listener and both arrow click listeners read the pager's
     * current position after onCreateView has returned.
     */
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    // Member Functions

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cached before anything else, since every colour, inflater and data lookup below takes
        // the activity as its context.
        this.activity = super.getActivity();

        this.rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_destination, container, false);

        // The radius resource is an integer in dp and is converted to pixels here for the header's
        // rounded corners.
        int cornerRadiusPx = AppUtils.dpToPx(this.activity, this.getResources().getInteger(R.integer.rounded_corner_radius));

        TypedValue typedValue = new TypedValue();
        // The alpha is kept as a plain float resource, so it is read raw through TypedValue rather
        // than as a pixel dimension.
        this.getResources().getValue(R.dimen.global_alpha, typedValue, true);
        float globalAlpha = typedValue.getFloat();

        int argb_background = AppPreferences.getBackgroundColor(this.activity);
        int argb_textAndline = AppPreferences.getTextColor(this.activity);

        int argb_button_background = AppPreferences.getButtonBackgroundColor(this.activity);
        int argb_button_text = AppPreferences.getButtonTextColor(this.activity);

        // Only newInstance puts this key in place; a fragment built any other way has no arguments
        // and fails on this call.
        final int destinationId = this.getArguments().getInt("destinationid");

        final Destination destination = AppDataStore.getDestination(this.activity, destinationId);
        // For an unknown id the inflated layout is returned as it is: no texts, images, blocks or
        // listeners are set up.
        if(destination == null)
        {
            return this.rootView;
        }

        ImageView backgroundImageView = (ImageView)this.rootView.findViewById(R.id.fragment_destination_background_image);
        backgroundImageView.setBackgroundColor(argb_background);

        TextView headerTitle = (TextView)this.rootView.findViewById(R.id.fragment_destination_header_title);
        if (headerTitle != null)
        {
            headerTitle.setText(destination.title);
            ViewStyler.applyTopRoundedStyle(
                    headerTitle, Color.WHITE, Color.BLACK,
                    cornerRadiusPx, globalAlpha);
        }

        TextView headerSubtitle = (TextView)this.rootView.findViewById(R.id.fragment_destination_header_subtitle);
        if (headerSubtitle != null)
        {
            // A subtitle made only of spaces counts as empty, and its view is removed from layout
            // instead of showing a blank styled strip.
            if (destination.subtitle.trim().isEmpty())
            {
                // Hide subtitle if empty
                headerSubtitle.setVisibility(View.GONE);
            }
            else
            {
                headerSubtitle.setText(destination.subtitle);
                ViewStyler.applyTextStyle(
                        headerSubtitle, argb_background, argb_textAndline, globalAlpha);
            }
        }

        // The header's back area hands control to MainActivity through goBack.
        LinearLayout header_back = (LinearLayout) this.rootView.findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("YOUR-TAG-NAME", "id header_back: ");

                goBack();
            }
        });

        String[] destinationImages = AppDataStore.getDestinationImages(this.activity, destinationId);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.fragment_destination_slideshow);
        this.pageIndicator = (CirclePageIndicator) this.rootView.findViewById(R.id.fragment_destination_slideshow_indicator);
        final LinearLayout button_navigation = (LinearLayout) this.rootView.findViewById(R.id.button_navigation);

        int screenHeight = getScreenHeight();
        // Moves the arrow row down by a third of the screen height minus 90 pixels; a 1920 px tall
        // screen gives 640 - 90 = 550.
        button_navigation.setTranslationY(screenHeight / 3 - 90);

        if (destinationImages.length <= 0)
        {
            // This prevents the  Slideshow from being displayed when a destination is opened, if there is no image.
            button_navigation.setAlpha(0);
            this.viewPager.setVisibility(View.GONE);
            this.pageIndicator.setVisibility(View.GONE);
        }
        else
        {
            // *** Image Pager View START ***

            // A single image has no page to go to: the arrows are faded out as with none.
            if (destinationImages.length <= 1) button_navigation.setAlpha(0);
            // Both views must exist in the layout before the adapter and indicator are wired up.
            if ((this.viewPager != null) && (this.pageIndicator != null))
            {
                this.viewPager.setBackgroundColor(argb_background);

                ImagePagerAdapter adapter = new ImagePagerAdapter(this.activity, destinationImages);

                // The adapter is set before the indicator is attached, because the indicator takes
                // its page count from the pager's adapter.
                this.viewPager.setAdapter(adapter);

                this.pageIndicator.setViewPager(this.viewPager);

                GestureDetector helper = new GestureDetector(this.activity, new TapListener());

                // A final copy of the image list, so the anonymous listener can compare positions
                // against its length.
                final String[] imagesArray = destinationImages;

                // On each page change, both arrows are shown and then the one at an end is hidden.
                // Position 0 hides the left arrow, and position length-1 hides the right arrow.
                // A single image selects no page; its arrows are faded out above.
                this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int currPos)
                    {
                        Log.d("YOUR-TAG-NAME", "id currPos: " + viewPager.getCurrentItem());

                        ImageView left_button = (ImageView) rootView.findViewById(R.id.left_button);
                        left_button.setVisibility(View.VISIBLE);

                        ImageView right_button = (ImageView) rootView.findViewById(R.id.right_button);
                        right_button.setVisibility(View.VISIBLE);

                        if (viewPager.getCurrentItem() == 0)
                        {
                            left_button.setVisibility(View.INVISIBLE);
                        }

                        if (imagesArray.length - 1 == viewPager.getCurrentItem())
                        {
                            right_button.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2)
                    {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0)
                    {
                    }
                });
            }

            // *** Image Pager View END ***
        }

        // Applies the same offset again after the branch, for the no-image and the image cases
        // alike.
        button_navigation.setTranslationY(screenHeight / 3 - 90);

        ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
        // The pager gets a third of the display height, for example 1920 / 3 = 640 px.
        int height = screenHeight / 3;
        layoutParams.height = height;

        this.viewPager.setTranslationY(40);
        // Called before any layout pass, so the indicator's height is still 0 here and the offset
        // is the full third of the screen.
        this.pageIndicator.setTranslationY((screenHeight / 3) - pageIndicator.getHeight());

        // Needed so the height written into the layout params takes effect.
        this.viewPager.requestLayout();

        ImageView left_button = (ImageView) this.rootView.findViewById(R.id.left_button);
        // The left arrow starts hidden because the pager opens on its first page, where there is
        // nothing to go back to.
        left_button.setVisibility(View.GONE);
        left_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int currentItem = viewPager.getCurrentItem();

                Log.d("YOUR-TAG-NAME", "id getname: " + currentItem);

                ImageView right_button = (ImageView)rootView.findViewById(R.id.right_button);
                right_button.setVisibility(View.VISIBLE);

                // On the first page this asks for position -1, which ViewPager clamps to 0.
                viewPager.setCurrentItem(currentItem - 1);

                // Reads the position after the move, so the left arrow hides as soon as the first
                // page is reached.
                if (viewPager.getCurrentItem() == 0)
                {
                    left_button.setVisibility(View.INVISIBLE);
                }
            }
        });

        final String[] imagesArray = destinationImages;
        ImageView right_button = (ImageView) this.rootView.findViewById(R.id.right_button);
        right_button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int currentItem = viewPager.getCurrentItem();

                Log.d("YOUR-TAG-NAME", "id getname: " + currentItem);

                ImageView left_button = (ImageView)rootView.findViewById(R.id.left_button);
                left_button.setVisibility(View.VISIBLE);

                // Past the last page the requested position is clamped by ViewPager to the last
                // index.
                viewPager.setCurrentItem(currentItem + 1);

                // After the move, reaching index length - 1 hides the right arrow; with 5 images
                // that is index 4.
                if (imagesArray.length - 1 == viewPager.getCurrentItem())
                {
                    ImageView right_button = (ImageView)rootView.findViewById(R.id.right_button);
                    right_button.setVisibility(View.INVISIBLE);
                }

            }
        });

        // List which contains the views to be added
        final LinearLayout blocksList = (LinearLayout) this.rootView.findViewById(R.id.fragment_destination_blocks);

        // Without the blocks container neither the intro text nor any block is filled in.
        if(blocksList == null)
        {
            return this.rootView;
        }

        // Set IntroText of the Destination
        {
            WebView introTextField = (WebView) this.rootView.findViewById(R.id.fragment_destination_introtext);
            if (introTextField != null)
            {
                introTextField.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                // Intercepts every link tapped inside the intro HTML so none of them opens within
                // this small WebView.
                introTextField.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if (url.startsWith("tel://"))
                        {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                            return true;
                        }
                        else if (url.startsWith("mailto:"))
                        {
                            // Everything after the scheme text becomes the single recipient passed
                            // in EXTRA_EMAIL.
                            String strEmail = url.replace("mailto:", "");
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
                            email.putExtra(Intent.EXTRA_SUBJECT, "");
                            email.putExtra(Intent.EXTRA_TEXT, "");
                            // Prompts email clients only
                            email.setType("vnd.android.cursor.item/email");
                            Intent chooser = Intent.createChooser(email, "E-Mail...");
                            startActivity(chooser);
                            return true;
                        }
                        else
                        {
                            // Every branch returns true, so the WebView never loads the tapped URL
                            // itself.
                            switchToWeb(url, destinationId);
                            return true;
                        }
                    }
                });

                try
                {
                    // Load HTML string with fontSize 20
                    String modifiedData = styleHtml(destination.introText, argb_textAndline, 20);
                    // URLEncoder writes spaces as "+", which are turned back into spaces; a
                    // literal "+" in the text is already encoded as "%2B" and survives, while "%"
                    // and "#" stay escaped for loadData.
                    introTextField.loadData(URLEncoder.encode(modifiedData, "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                // Make webView background transparent.
                introTextField.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }
        }

        // A separate inflater from the system service is used for the block cells.
        LayoutInflater blockInflater = (LayoutInflater) this.activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        // One layout params object is shared by every block view: full width, height fitted to
        // content.
        final LinearLayout.LayoutParams blockLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each element is an Object[] whose indexes 0 to 3 are read below as the title, the HTML
        // body, the button label and the button URL.
        Object[] destinationBlocks = AppDataStore.getDestinationBlocks(this.activity, destinationId);

        // Set Blocks of the Destination
        for(int blockIndex=0; blockIndex<destinationBlocks.length; blockIndex++)
        {
            final Object[] block = (Object[]) destinationBlocks[blockIndex];

            // Inflated without attaching, so the params can be set first and the view added
            // explicitly at the end of the loop.
            final View curView = blockInflater.inflate(R.layout.destination_block, blocksList, false);
            curView.setLayoutParams(blockLayoutParams);

            TextView blockTitle = (TextView) curView.findViewById(R.id.destination_block_title);
            if (blockTitle != null)
            {
                blockTitle.setText((String) block[0]);
                blockTitle.setTextColor(argb_textAndline);
            }

            WebView blockBody = (WebView) curView.findViewById(R.id.destination_block_body);
            if (blockBody != null)
            {
                blockBody.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

                blockBody.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if (url.startsWith("tel://"))
                        {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                            return true;
                        }
                        else if (url.startsWith("mailto:"))
                        {
                            String strEmail = url.replace("mailto:", "");
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            email.putExtra(Intent.EXTRA_EMAIL  , new String[]{strEmail});
                            email.putExtra(Intent.EXTRA_SUBJECT, "");
                            email.putExtra(Intent.EXTRA_TEXT   , "");
                            // Prompts email clients only
                            email.setType("vnd.android.cursor.item/email");
                            Intent chooser = Intent.createChooser(email, "E-Mail...");
                            startActivity(chooser);
                            return true;
                        }
                        else
                        {
                            switchToWeb(url, destinationId);
                            return true;
                        }
                    }
                });

                try
                {
                    // Load HTML string with fontSize 20
                    String modifiedData = styleHtml((String) block[1], argb_textAndline, 20);
                    blockBody.loadData(URLEncoder.encode(modifiedData, "utf-8").replaceAll("\\+", " "), "text/html; charset=utf-8", "utf-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                // Make webView background transparent.
                blockBody.setBackgroundColor(Color.argb(1, 0, 0, 0));
            }

            Button blockButton = (Button) curView.findViewById(R.id.destination_block_button);
            // The button is shown only when both its label and its URL are non-empty; otherwise it
            // keeps the visibility set in the layout.
            if((blockButton != null) && (!((String) block[2]).isEmpty()) && (!((String) block[3]).isEmpty()))
            {
                blockButton.setVisibility(View.VISIBLE);
                blockButton.setText((String) block[2]);

                ViewStyler.applyButtonStyle(blockButton,
                        argb_button_background, argb_button_text, 1.0f);

                blockButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Block buttons always go through switchToWeb, so the same https check
                        // decides between in-app and external viewing.
                        switchToWeb((String) block[3], destinationId);
                    }
                });
            }

            // Add Items here
            blocksList.addView(curView);
        }

        return this.rootView;
    }

    /**
     * Opens the slideshow for the destination named in this fragment's arguments when a single tap
     * is confirmed, and returns false so the tap is not reported as consumed.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            final int destinationId = getArguments().getInt("destinationid");

            MainActivity.openSlideshow(activity, SlideshowActivity.ContentType.Destination, destinationId);

            return false;
        }
    }

    private void goBack()
    {
        // Assumes the host activity is MainActivity; any other host fails on this cast.
        MainActivity mainActivity = (MainActivity) this.getActivity();
        mainActivity.navigateBack();
    }

    private void switchToWeb(String url, int destinationId)
    {
        Log.d("YOUR-TAG-NAME", "SwitchToWeb: " + url);

        // The check is a substring test, so any URL containing "https" anywhere, not only at its
        // start, opens in-app.
        if (url.contains("https"))
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Replace the contents of the container with the new fragment
            ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            // This fragment is removed and the web fragment put into the main content frame in the
            // same transaction, with the fade animations applied to both.
            ft.remove(this);
            // The web fragment receives the URL, this screen's fragment tag, the destination id
            // and the stored "selected_nops" value, plus a final 0.
            ft.replace(R.id.activity_main_content_frame, WebFragment2.newInstance(url, MainActivity.destinationFragmentTag, destinationId, this.getArguments().getInt("selected_nops"), 0), MainActivity.webFragmentTag);

            // Complete the changes added above
            ft.commit();
        }
        else
        {
            // Non-matching URLs are passed to whatever app handles ACTION_VIEW for them.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }


    public static int getScreenHeight()
    {
        // Reads the full display height in pixels from the system resources, not the size of this
        // fragment's view.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Stores both "destinationid" and "selected_nops" in the arguments and records the fragment in
     * MainActivity's shared stack.
     */
    public static final DestinationFragment newInstance(int destinationId, int selected_nops)
    {
        DestinationFragment destinationFragment = new DestinationFragment();

        Bundle bundle = new Bundle(1);
        bundle.putInt("destinationid", destinationId);
        bundle.putInt("selected_nops", selected_nops);
        destinationFragment.setArguments(bundle);

        // Only the first DestinationFragment created is added to the stack; later ones are skipped
        // because the class is already in the set.
        if(MainActivity.fragmentClasses.contains(DestinationFragment.class) == false)
        {
            MainActivity.fragmentStack.add(destinationFragment);
            MainActivity.fragmentClasses.add(DestinationFragment.class);
        }

        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);

        return destinationFragment;
    }

    /**
     * Rewrites HTML so it matches the app colours: every six-digit hex colour becomes the text
     * colour, every background-color becomes transparent, and every opening tag whose style
     * attribute mentions font-size is replaced.
     */
    public String styleHtml(String html, int textColor, int textSize)
    {
        String replacedHtml = html;

        // Matches individual CSS hex colors (format = "#....")
        String hexColorRegex = "#[0-9A-Fa-f]{6}";
        // The alpha byte is masked off and the rest written as six upper-case hex digits; a text
        // colour of 0xFF336699 gives "#336699".
        replacedHtml = replacedHtml.replaceAll(hexColorRegex, String.format("#%06X", (0xFFFFFF & textColor)));

        // Matches individual CSS background-colors (format = "background-color:....;")
        String backgroundColorRegex = "background-color:[^;'\"]*;?";
        // A match stops at the first ';' or at the quote that ends the style, so only one
        // declaration is replaced at a time.
        replacedHtml = replacedHtml.replaceAll(backgroundColorRegex, "background-color:transparent;");

        // Matches font size regex in HTML style tags
        // Example: <p style="color: #5D254F; font-size: 30px;">
        String fontSizeRegex = "(<(\\w+)[^>]*style=\\s*(['\"])[^'\"]*?font-size[^'\"]*?\\3[^>]*>)";
        // The matched opening tag is rebuilt from its tag name alone with only a font-size style,
        // so its other attributes and styles are dropped; with size 20, <p style="color: #5D254F;
        // font-size: 30px;"> becomes <p style="font-size: 20px;">.
        replacedHtml = replacedHtml.replaceAll(fontSizeRegex, "<$2 style=\"font-size: " + String.valueOf(textSize) + "px;\">");

        return replacedHtml;
    }

}

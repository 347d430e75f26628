/*
 * Builds the app's start screen: a slideshow of welcome images at the top, a flag picker for the
 * language, an optional header image and badge, up to three bottom bars, and a two-column grid of
 * category buttons. A tap on a bar or grid item replaces the content frame with a sub-screen using
 * a fade transaction. onCreateView must run first. It stores the host activity in a field that the
 * navigation methods read, and it fills the slides and buttons lists that the pager arrows and the
 * grid click listener index into. Category order, menu flags, labels and targets all come from
 * AppDataStore. getInstance resets the static fragment stack on MainActivity so this fragment
 * becomes its only entry.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.PlanActivity;
import com.viewpagerindicator.CirclePageIndicator;

import adapters.DrawerAdapter;
import adapters.DrawerItem;
import adapters.ImagePagerAdapter;
import api.ApiClient;
import app.chat.ChatFragment;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ImageLoader;
import app.data.AppDataStore;
import app.order.BadgeView;
import app.order.OrderSelectShopFragment;
import app.model.ScreenType;

import java.util.ArrayList;

/**
 * Holds the view state that the listeners created in onCreateView share. Methods that read the
 * activity field get null if they run before that method has stored it.
 */
public class StartFragment extends BaseFragment {

    // Pager for images/videos
    private ViewPager pager;
    /**
     * Bound to the pager only when there is at least one welcome image. The header toggle fades it
     * through alpha 0 and 1 rather than changing its visibility.
     */
    private CirclePageIndicator indicator;
    /**
     * Created in onCreateView from the welcome image URLs. It stays null when that list is empty,
     * or when the layout lacks the pager or indicator, because the adapter is only built inside
     * those checks.
     */
    public ImagePagerAdapter adapter;

    // Header toggle state
    private boolean expanded;

    // Grid
    GridView gridView;
    /**
     * Built over the buttons list after padding. The grid's click positions index that same list,
     * so the adapter and buttons must describe the same items in the same order.
     */
    DrawerAdapter gridAdapter;

    // Root layout
    private RelativeLayout rootLayout;

    // Get screen height
    public static int getScreenHeight() {
        // Uses Resources.getSystem(), so it needs no context and ignores this fragment's own view
        // size. onCreateView sizes the pager and places the navigation panel from a third of this
        // value, e.g. 640 px on a 1920 px tall display.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    // Get screen width
    public static int getScreenWidth() {
        // Same source as getScreenHeight. onCreateView treats a third of this width below 170 px
        // as compact, e.g. 480 px gives 160 (compact) while 1080 px gives 360 (regular).
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Constructed in onCreateView just before ApiClient.showMenu is read. Everything else in this
     * class reads ApiClient's static fields, such as appName, backofficeAppId, iframeModule and
     * the iframe URLs.
     */
    private ApiClient apiClient;
    /**
     * Welcome image URLs, set in onCreateView. The page listener and the right arrow compare the
     * pager position with slides.length - 1 to spot the last slide, and the grid adapter receives
     * the array as its labels.
     */
    String[] slides;
    /**
     * Grid entries in display order. It is cleared and rebuilt on every onCreateView and then
     * padded, so a grid click position maps straight to an index in this list.
     */
    ArrayList<DrawerItem> buttons = new ArrayList();

    // Factory method
    public static final StartFragment getInstance() {
        // Both static lists on MainActivity are cleared before the contains check. The new
        // fragment therefore ends up as the only entry of fragmentStack, and its class as the only
        // entry of fragmentClasses, when it is returned.
        StartFragment fragment = new StartFragment();
        MainActivity.fragmentStack.clear();
        MainActivity.fragmentClasses.clear();
        // Check if the fragment is already in the stack
        if (MainActivity.fragmentClasses.contains(StartFragment.class)) {
            return (StartFragment) MainActivity.fragmentStack.get(0);
        }

        // Add the fragment to the stack and keep track of its class
        MainActivity.fragmentStack.add(fragment);
        MainActivity.fragmentClasses.add(StartFragment.class);
        Log.d("YOUR-TAG-NAME", "id StartFragment: "+MainActivity.fragmentStack);
        return fragment;
    }

    private String translate(String label) {
        // Treats label as a translation key and resolves it through AppDataStore with the host
        // activity. onCreateView uses it for the badge text, so the fragment must be attached when
        // it is called.
        return AppDataStore.getTranslation(super.getActivity(), label);
    }


    // Subview for activities
    private void showActivities() {
        // The activities screen, like destinations, facilities and welcome, receives a back
        // reference to this fragment. It is swapped in by replace alone, without the remove(this)
        // call that the other show methods add before replacing.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Every show method sets the fade animations before its remove or replace, because
        // setCustomAnimations only applies to operations added to the transaction after it.
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        ActivitiesFragment fragment = ActivitiesFragment.newInstance();

        fragment.startFragment = this;
        // replace removes the fragments currently added to the content frame, this one included,
        // and adds the new one under activitiesFragmentTag.
        fragmentTransaction.replace(R.id.activity_main_content_frame, fragment, MainActivity.activitiesFragmentTag);
        fragmentTransaction.commit();
    }

    /**
     * Captured at the start of onCreateView. openPlans, showIframe, showVariable, the language
     * buttons, the category loop and the grid click handler all read it, and would get null before
     * that point.
     */
    private FragmentActivity activity;

    // Subview for animatie: language specific iframe page or info page
    private void showIframe() {
        Log.d("YOUR-TAG-NAME", "id IFrameDEUrl:  "+ApiClient.iframeDeUrl);
        Log.d("YOUR-TAG-NAME", "id IFrameFRUrl:  "+ApiClient.iframeFrUrl);
        Log.d("YOUR-TAG-NAME", "id IFrameENUrl:  "+ApiClient.iframeEnUrl);
        Log.d("YOUR-TAG-NAME", "id IFrameNLUrl:  "+ApiClient.iframeNlUrl);
        // With the iframe module on, the stored language id picks the page: 0 or 1 uses the nl
        // URL, 2 en, 3 de and 4 fr. Any other id matches no branch, so no transaction is made and
        // the start screen stays in place.
        if (ApiClient.iframeModule) {
            int languageId = AppPreferences.getLanguageId(this.activity);
            if (languageId == 1 || languageId == 0) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                // All four language branches open a WebPageFragment under recreatheekFragmentTag,
                // with the same tag also passed into the factory. Only the URL differs between
                // them.
                WebPageFragment webFragment = WebPageFragment.newInstance(ApiClient.iframeNlUrl, MainActivity.recreatheekFragmentTag, 0, 0, 0);
                fragmentTransaction.replace(R.id.activity_main_content_frame, webFragment, MainActivity.recreatheekFragmentTag);
                fragmentTransaction.commit();
            }
            if (languageId == 2) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                WebPageFragment webFragment = WebPageFragment.newInstance(ApiClient.iframeEnUrl, MainActivity.recreatheekFragmentTag, 0, 0, 0);
                fragmentTransaction.replace(R.id.activity_main_content_frame, webFragment, MainActivity.recreatheekFragmentTag);
                fragmentTransaction.commit();
            }
            if (languageId == 3) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                WebPageFragment webFragment = WebPageFragment.newInstance(ApiClient.iframeDeUrl, MainActivity.recreatheekFragmentTag, 0, 0, 0);
                fragmentTransaction.replace(R.id.activity_main_content_frame, webFragment, MainActivity.recreatheekFragmentTag);
                fragmentTransaction.commit();
            }
            if (languageId == 4) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                WebPageFragment webFragment = WebPageFragment.newInstance(ApiClient.iframeFrUrl, MainActivity.recreatheekFragmentTag, 0, 0, 0);
                fragmentTransaction.replace(R.id.activity_main_content_frame, webFragment, MainActivity.recreatheekFragmentTag);
                fragmentTransaction.commit();
            }
        }
        else {
            // Without the iframe module, the animatie button falls back to the info screen, using
            // the same fragment and tag as showInfo.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            // Removes this fragment explicitly in the same transaction, before replace puts the
            // new screen into the content frame.
            fragmentTransaction.remove(this);
            InfoFragment infoFragment = InfoFragment.newInstance();
            fragmentTransaction.replace(R.id.activity_main_content_frame, infoFragment, MainActivity.eventsListFragmentTag);
            fragmentTransaction.commit();
        }
    }

    // Subview for camera
    private void showCamera() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        // The camera screen goes in under cameraFragmentTag, with the same fade and remove pattern
        // as the other sub-screens.
        CameraFragment cameraFragment = CameraFragment.newInstance();
        fragmentTransaction.replace(R.id.activity_main_content_frame, cameraFragment, MainActivity.cameraFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for messageboard
    private void showMessageBoard() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        // Built with its constructor rather than a newInstance factory, so no arguments are passed
        // to it from here.
        ChatFragment messageBoardFragment = new ChatFragment();
        fragmentTransaction.replace(R.id.activity_main_content_frame, messageBoardFragment, MainActivity.chatFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for complaints
    private void showComplaints() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        // Opens the complaints screen under complaintsFragmentTag. The grid reaches it only when
        // the complaints secure URL has no '#'.
        ComplaintsFragment complaintsFragment = ComplaintsFragment.newInstance();
        fragmentTransaction.replace(R.id.activity_main_content_frame, complaintsFragment, MainActivity.complaintsFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for destinations
    private void showDestinations() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        // The destinations factory takes 0 as its argument here. The new fragment is given its
        // back reference before the transaction is committed.
        DestinationsFragment destinationsFragment = DestinationsFragment.newInstance(0);
        // The destinations screen keeps a reference back to this fragment.
        destinationsFragment.startFragment = this;
        fragmentTransaction.replace(R.id.activity_main_content_frame, destinationsFragment, MainActivity.destinationsFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for info
    private void showInfo() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        // The info screen is registered under eventsListFragmentTag. Both the events grid button
        // and the animatie fallback in showIframe use that tag.
        InfoFragment infoFragment = InfoFragment.newInstance();
        fragmentTransaction.replace(R.id.activity_main_content_frame, infoFragment, MainActivity.eventsListFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for facilities
    private void showFacilities() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        // Like destinations, facilities gets a back reference and is placed by replace without a
        // separate remove(this).
        FacilitiesFragment facilitiesFragment = FacilitiesFragment.newInstance();
        facilitiesFragment.startFragment = this;
        fragmentTransaction.replace(R.id.activity_main_content_frame, facilitiesFragment, MainActivity.facilitiesFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for ordering
    private void showOrdering() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        // Reached from the grid's ordering button, and from the shop bar's text and arrow when
        // ordering has no grid label.
        OrderSelectShopFragment orderFragment = OrderSelectShopFragment.newInstance();
        fragmentTransaction.replace(R.id.activity_main_content_frame, orderFragment, MainActivity.orderSelectShopFragmentTag);
        fragmentTransaction.commit();
    }

    // Open plan viewer from here
    private void openPlans() {
        // Starts PlanActivity as a new activity instead of swapping the content frame, so no
        // fragment transaction is made. The activity field must already be set by onCreateView.
        FragmentActivity currentActivity = activity;
        Intent myIntent = new Intent(currentActivity, PlanActivity.class);
        currentActivity.startActivity(myIntent);
    }

    // Subview for videos
    private void showVideo() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        // Opens the video impression screen under videosFragmentTag. The grid reaches it when the
        // video secure URL has no '#'.
        VideoFragment videoFragment = VideoFragment.newInstance();
        fragmentTransaction.replace(R.id.activity_main_content_frame, videoFragment, MainActivity.videosFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for photos
    private void showPhotos() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        Log.d("YOUR-TAG-NAME", "id getname:  "+ApiClient.appName);
        String url = "";
        // If the app name contains any of the listed names, the page path is the app name with
        // spaces removed and lowercased, e.g. "My Park" becomes "mypark". Every other app uses its
        // numeric backofficeAppId as the path.
        if (ApiClient.appName.contains("Example Park One") || ApiClient.appName.contains("Example Park Two")  ||  ApiClient.appName.contains("Example Park Three")  ||  ApiClient.appName.contains("Example Park Four") || ApiClient.appName.contains("Example Park Five")|| ApiClient.appName.contains("Example Park Six")||ApiClient.appName.contains("Example Park Seven") || ApiClient.appName.contains("Example Park Eight") || ApiClient.appName.contains("Example Park Nine") || ApiClient.appName.contains("Example Park Ten") || ApiClient.appName.contains("Example Park Eleven") ){
            url = "https://foto.editoo.nl/"+ApiClient.appName.replace(" ","").toLowerCase();
        }else{
            url = "https://foto.editoo.nl/"+ApiClient.backofficeAppId;
        }
        // Receives editooFragmentTag as an argument but is registered in the transaction under
        // webFragmentTag.
        EditooFragment editooFragment = EditooFragment.newInstance(url, MainActivity.editooFragmentTag, 0, 0, 0);
        fragmentTransaction.replace(R.id.activity_main_content_frame, editooFragment, MainActivity.webFragmentTag);
        fragmentTransaction.commit();
    }

    // Subview for variable
     private void showVariable() {
        FragmentActivity currentActivity = activity;
        // When the Variable category is set up as a page, its category info goes to
        // VariableFragment as content. Otherwise the same info string is handed to a plain
        // WebFragment as its target. Both cases register under webFragmentTag.
        if (AppDataStore.isCategoryPage(currentActivity, ScreenType.Variable)) {
            String info = AppDataStore.getCategoryInfo(currentActivity, ScreenType.Variable);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            VariableFragment variableFragment = VariableFragment.newInstance(info, MainActivity.variableFragmentTag, 0, 0, 0);
            fragmentTransaction.replace(R.id.activity_main_content_frame, variableFragment, MainActivity.webFragmentTag);
            fragmentTransaction.commit();
        } else {
            String target = AppDataStore.getCategoryInfo(currentActivity, ScreenType.Variable);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            WebFragment webFragment = WebFragment.newInstance(target, MainActivity.variableFragmentTag, 0, 0, 0);
            fragmentTransaction.replace(R.id.activity_main_content_frame, webFragment, MainActivity.webFragmentTag);
            fragmentTransaction.commit();
        }
    }

    // Subview for welcome
    private void showWelcome() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        WelcomeFragment welcomeFragment = WelcomeFragment.newInstance();
        // The welcome screen receives a back reference to this fragment, as activities,
        // destinations and facilities do.
        welcomeFragment.startFragment = this;
        fragmentTransaction.replace(R.id.activity_main_content_frame, welcomeFragment, MainActivity.welcomeFragmentTag);
        fragmentTransaction.commit();
    }

    /**
     * Public, unlike the other show methods. Inside this class, the grid's bulletin board key
     * calls it when the bulletin board secure URL has no '#'.
     */
    public void showBulletinBoard() {
         Log.d("YOUR-TAG-NAME", "id SwitchToBulletinBoard: ");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);

        BulletinBoardFragment bulletinBoardFragment = BulletinBoardFragment.newInstance();
        fragmentTransaction.replace(R.id.activity_main_content_frame, bulletinBoardFragment, MainActivity.bulletinBoardFragmentTag);
        fragmentTransaction.commit();
    }

    //
    // Subview for weblink
    //
    void showWebPage(String target,String title) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
        // Opens target in a titled web page fragment. The grid passes the text after '#' in a
        // secure URL as target and the text before it as title.
        WebPageFragment webFragment = WebPageFragment.newInstanceWithTitle(target,title, MainActivity.recreatheekFragmentTag, 0, 0, 0);
        fragmentTransaction.replace(R.id.activity_main_content_frame, webFragment, MainActivity.recreatheekFragmentTag);
        fragmentTransaction.commit();
    }

    // Overrides superclass method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        activity = getActivity();
        // Inflated with attachToRoot false, since the fragment manager attaches the returned view
        // itself. The root is kept in a field because the listeners below look up arrows, bars and
        // flag buttons in it later.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_start, container, false);
        //Show background image
        MainActivity.setBackgroundForCategory(activity, rootLayout, ScreenType.Start);
        // Find activity bar and bottom layout
        LinearLayout activityBarPanel = (LinearLayout) rootLayout.findViewById(R.id.activity_bar_layout);
        // Its hidden children at positions 1, 3 and 5 are pruned near the end of this method,
        // after the category loop has decided which bars are visible.
        LinearLayout bottomLayout = (LinearLayout) rootLayout.findViewById(R.id.bottomlayout);
        // Opacity
        TypedValue opacityValue = new TypedValue();
        // Resolves the global_alpha dimension resource as a float, with references resolved. The
        // value is applied only to the header image further down.
        getResources().getValue(R.dimen.global_alpha, opacityValue, true);
        float opacity = opacityValue.getFloat();
        // Slideshow
        String[] welcomeImages = AppDataStore.getWelcomeImages(activity);
        // Kept in the slides field so the page listener, the arrow buttons and the grid adapter
        // can reach the same array.
        this.slides = welcomeImages;

        // Background and text color for active/inactive buttons
        int backgroundColor = AppPreferences.getBackgroundColor(activity);
        rootLayout.setBackgroundColor(backgroundColor);

        // Each new view starts collapsed, so the toggle's first tap always takes the !expanded
        // branch.
        expanded = false;
        ImageView menuButton = (ImageView) rootLayout.findViewById(R.id.menu);
        apiClient = new ApiClient(activity);
        // showMenu equal to 0 hides the menu button entirely. Any other value shows it and wires
        // it to replace this fragment with MenuFragment.
        if (ApiClient.showMenu == 0) {
            menuButton.setVisibility(View.GONE);
        } else {
            // Menu button
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the menu
                    Log.d("YOUR-TAG-NAME", "id list: ");
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein,R.anim.fragment_fadeout);
                    // Uses StartFragment.this because a bare this inside the anonymous listener
                    // would refer to the listener, not the fragment.
                    fragmentTransaction.remove(StartFragment.this);
                    MenuFragment menuFragment = MenuFragment.newInstance();
                    fragmentTransaction.replace(R.id.activity_main_content_frame, menuFragment, MainActivity.menuFragmentTag);
                    fragmentTransaction.commit();
                }
            });
        }
        LinearLayout headerToggle = (LinearLayout) rootLayout.findViewById(R.id.header_updown);
        // The listener reads pager and indicator, which are assigned further down in this method.
        // This works because a tap can only arrive after onCreateView has returned.
        headerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("YOUR-TAG-NAME", "id ActivityFragment: ");
                // First tap: fades out the dots, pushes the button navigation down by a third of
                // the screen and hides it, flips the arrow, and runs a 100 ms HeightAnimation on
                // the pager with arguments screenHeight/3 and 1. On a 1920 px display that is 640
                // and 1.
                if (!expanded) {

                    ImageView downImage = (ImageView) rootLayout.findViewById(R.id.updown);
                    expanded = true;

                    indicator.setAlpha(0f);
                    LinearLayout linearLayout = (LinearLayout) rootLayout.findViewById(R.id.button_navigation);
                    linearLayout.setTranslationY(StartFragment.getScreenHeight()/3);
                    linearLayout.setVisibility(View.INVISIBLE);
                    downImage.setRotationX(180);
                    Animation a = new HeightAnimation(pager, StartFragment.getScreenHeight()/3, 1);
                    a.setInterpolator(new AccelerateInterpolator());
                    a.setDuration(100);
                    // setAnimation and startAnimation are both called on the pager with the same
                    // animation object.
                    pager.setAnimation(a);
                    pager.startAnimation(a);
                } else {

                    // Second tap reverses the first: the arrow turns back, the pager animates from
                    // its current height to a third of the screen, and the navigation panel
                    // becomes visible at that offset with the dots opaque again.
                    ImageView downImage = (ImageView) rootLayout.findViewById(R.id.updown);
                    downImage.setRotationX(0);
                    expanded = false;
                    Animation a = new HeightAnimation(pager, pager.getHeight(), StartFragment.getScreenHeight()/3);
                    a.setInterpolator(new AccelerateInterpolator());
                    a.setDuration(100);
                    pager.setAnimation(a);
                    pager.startAnimation(a);
                    LinearLayout linearLayout = (LinearLayout) rootLayout.findViewById(R.id.button_navigation);
                    linearLayout.setTranslationY(StartFragment.getScreenHeight()/3);
                    linearLayout.setVisibility(View.VISIBLE);
                    indicator.setAlpha(1f);
                }
            }
        });

        Log.d("YOUR-TAG-NAME", "id viewControllers: "+MainActivity.fragmentClasses);
        // Assigned to fields so the header toggle, the page listener and the arrow buttons can
        // reach them after this method returns.
        pager = (ViewPager) rootLayout.findViewById(R.id.fragment_start_slideshow);
        indicator = (CirclePageIndicator) rootLayout.findViewById(R.id.fragment_start_slideshow_indicator);
        // With no welcome images, both views are hidden and no adapter or page listener is
        // attached. slides is then an empty array, and the grid adapter receives that array as its
        // labels.
        if (welcomeImages.length > 0) {
            if (pager != null && indicator != null) {
                pager.setBackgroundColor(Color.BLACK);
                adapter = new ImagePagerAdapter(activity, welcomeImages);
                pager.setAdapter(adapter);
                pager.setBackgroundColor(Color.WHITE);
                indicator.setViewPager(pager);
                // On each page change, both arrows are shown and then the left one is hidden on
                // the first slide and the right one on the last. With 3 slides, position 0 hides
                // left, position 2 hides right, and position 1 shows both.
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        Log.d("YOUR-TAG-NAME", "id currPos: "+pager.getCurrentItem());

                        ImageView leftButton = (ImageView) rootLayout.findViewById(R.id.left_button);
                        leftButton.setVisibility(View.VISIBLE);
                        ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
                        rightButton.setVisibility(View.VISIBLE);
                        if (pager.getCurrentItem() == 0){
                            leftButton.setVisibility(View.INVISIBLE);
                        }
                        if (slides.length-1 ==  pager.getCurrentItem()){
                            rightButton.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                });
            }
        } else {
            pager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
        LinearLayout linearLayout = (LinearLayout) rootLayout.findViewById(R.id.button_navigation);

        // Compact screens (a third of the width under 170 px) place the navigation panel 10 px
        // above a third of the screen height and shift the pager down 40 px. Other screens use 60
        // px for both. On a 1920 px tall display the panel lands at 630 or 580, and the pager
        // height is 640 either way.
        if (StartFragment.getScreenWidth()/3 < 170) {
            linearLayout.setTranslationY(StartFragment.getScreenHeight()/3 -10);
            pager.getLayoutParams().height = StartFragment.getScreenHeight()/3;
            pager.setTranslationY(40);
        } else {
            linearLayout.setTranslationY(StartFragment.getScreenHeight()/3 -60);
            pager.getLayoutParams().height = StartFragment.getScreenHeight()/3;
            pager.setTranslationY(60);
        }
        // Puts the dot indicator at the bottom edge of the one-third pager area by subtracting its
        // own height from that offset.
        indicator.setTranslationY(StartFragment.getScreenHeight()/3 -indicator.getHeight());
        // requestLayout is needed because the height was written straight into the pager's
        // existing layout params rather than set through setLayoutParams.
        pager.requestLayout();
        String imageLink = AppPreferences.getHeaderImage(activity);
        // With no header image URL (null or empty), the activity bar is shrunk to 40 px on compact
        // screens or 100 px otherwise. With a URL, the image is loaded into top_image, if the
        // layout has it, at the global opacity.
        if (imageLink == null || imageLink.isEmpty() == true) {
            ViewGroup.LayoutParams params = activityBarPanel.getLayoutParams();
            if (StartFragment.getScreenWidth()/3 < 170) {
                params.height = 40;
            } else {
                params.height = 100;
            }
            Log.d("YOUR-TAG-NAME", "id getHeight: "+params.height);
        } else {
            ImageView topImage = (ImageView) rootLayout.findViewById(R.id.top_image);
            if (topImage != null) {
                ImageLoader.loadImageOrPlaceholder(activity, topImage, imageLink);
                AppUtils.setViewAlpha(topImage, opacity);
            }
        }

        // InRichtApp badge
        RelativeLayout badgePanel = (RelativeLayout) rootLayout.findViewById(R.id.activity_start_badge);
        // The badge panel is optional in the layout. When present, it shows a BadgeView with the
        // translated global_inrichtapp text if the preference flag is set, and is hidden
        // otherwise.
        if (badgePanel != null) {
            boolean isInrichtApp = AppPreferences.getIsInrichtApp(activity);
            if (isInrichtApp == true) {
                // Show badge
                badgePanel.setVisibility(View.VISIBLE);
                new BadgeView(activity, translate("global_inrichtapp"), badgePanel, false);
            } else {
                // Hide badge
                badgePanel.setVisibility(View.GONE);
            }
        }

        // Language selection
        final ImageView languageSelected = (ImageView) rootLayout.findViewById(R.id.activity_start_language_selected);
        // Language ids map to flag drawables: 1 nl, 2 en, 3 de and 4 fr, except that id 4 shows dk
        // when backofficeAppId is 515. Any other id keeps the image set in the layout.
        int currentLanguageId = AppPreferences.getLanguageId(activity);
        if (currentLanguageId == 1) {
            languageSelected.setImageDrawable(getResources().getDrawable(R.drawable.nl));
        }
        if (currentLanguageId == 2) {
            languageSelected.setImageDrawable(getResources().getDrawable(R.drawable.en));
        }
        if (currentLanguageId == 3) {
            languageSelected.setImageDrawable(getResources().getDrawable(R.drawable.de));
        }
        if (currentLanguageId == 4) {
            if (515 == ApiClient.backofficeAppId) {
                languageSelected.setImageDrawable(getResources().getDrawable(R.drawable.dk));
            } else {
                languageSelected.setImageDrawable(getResources().getDrawable(R.drawable.fr));
            }
        }
        // The flag is always visible and tappable. A tap only reveals other flags when the data
        // store lists more than one language.
        languageSelected.setVisibility(View.VISIBLE);
        languageSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] languageIds = AppDataStore.getLanguageIds(activity);
                // Reading languageIds[0] for this log requires the array to hold at least one id.
                Log.d("YOUR-TAG-NAME", "id getLanguages: "+languageIds[0]);
                // For each configured id, the matching flag button is made visible and bound. Ids
                // with no button in the layout, or outside 1 to 4, are skipped. Choosing a flag
                // shows the loading mask first and then calls applyPageSettings with that id, e.g.
                // the de button passes 3.
                if (languageIds.length > 1) {
                    for (int index = 0; index < languageIds.length; index++) {
                        int languageId = languageIds[index];
                        if (languageId == 1) {
                            ImageView languageButton = (ImageView) rootLayout.findViewById(R.id.activity_start_language_nl);
                            if (languageButton == null) { continue; }
                            languageButton.setVisibility(View.VISIBLE);
                            languageButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    MainActivity.showLoadingMask(activity, activity);
                                    MainActivity.applyPageSettings(activity, activity, 1);
                                }
                            });
                            continue;
                        }
                        if (languageId == 2) {
                            ImageView languageButton = (ImageView) rootLayout.findViewById(R.id.activity_start_language_en);
                            if (languageButton == null) { continue; }
                            languageButton.setVisibility(View.VISIBLE);
                            languageButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    MainActivity.showLoadingMask(activity, activity);
                                    MainActivity.applyPageSettings(activity, activity, 2);
                                }
                            });
                            continue;
                        }
                        if (languageId == 3) {
                            ImageView languageButton = (ImageView) rootLayout.findViewById(R.id.activity_start_language_de);
                            if (languageButton == null) { continue; }
                            languageButton.setVisibility(View.VISIBLE);
                            languageButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    MainActivity.showLoadingMask(activity, activity);
                                    MainActivity.applyPageSettings(activity, activity, 3);
                                }
                            });
                            continue;
                        }
                        if (languageId == 4) {
                            // Id 4 uses the dk button when backofficeAppId is 515 and the fr
                            // button otherwise, matching the flag chosen above. Both pass 4 to
                            // applyPageSettings.
                            if (515 == ApiClient.backofficeAppId) {
                                ImageView languageButton = (ImageView) rootLayout.findViewById(R.id.activity_start_language_dk);
                                if (languageButton == null) { continue; }
                                languageButton.setVisibility(View.VISIBLE);
                                languageButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        MainActivity.showLoadingMask(activity, activity);
                                        MainActivity.applyPageSettings(activity, activity, 4);
                                    }
                                });
                            } else {
                                ImageView languageButton = (ImageView) rootLayout.findViewById(R.id.activity_start_language_fr);
                                if (languageButton == null) { continue; }
                                languageButton.setVisibility(View.VISIBLE);
                                languageButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        MainActivity.showLoadingMask(activity, activity);
                                        MainActivity.applyPageSettings(activity, activity, 4);
                                    }
                                });
                            }
                            continue;
                        }
                    }
                }
            }
        });

         LinearLayout grid = (LinearLayout) rootLayout.findViewById(R.id.activity_start_menulist);
        // Layouts without the menu list container return here. The bottom bars, slide arrows and
        // grid below are then never set up, and hideLoadingMask is not called.
        if (grid == null) return rootLayout;

        LinearLayout shopBarPanelList = (LinearLayout) rootLayout.findViewById(R.id.map_shopbar);
        // All three bottom bars start GONE. The category loop shows a bar only for an Ordering,
        // Plans or Variable category that is in the main menu and has no label.
        shopBarPanelList.setVisibility(View.GONE);
        LinearLayout actionBarPanelList = (LinearLayout) rootLayout.findViewById(R.id.map_actionbar);
        actionBarPanelList.setVisibility(View.GONE);
        LinearLayout serviceBarPanelList = (LinearLayout) rootLayout.findViewById(R.id.map_servicebar);
        serviceBarPanelList.setVisibility(View.GONE);

        // Spacers around the bottom bars. Their visibility is set from mapButtoncounter once the
        // loop has finished.
        Space spaceComponent1 = (Space) rootLayout.findViewById(R.id.space_left);
        Space spaceComponent2 = (Space) rootLayout.findViewById(R.id.space_1);
        Space spaceComponent3 = (Space) rootLayout.findViewById(R.id.space_2);
        Space spaceComponent4 = (Space) rootLayout.findViewById(R.id.space_right);

        // Background and text color for buttons
        int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Add buttons
        int[] categoryForType = AppDataStore.getCategoryOrder(activity);
        ArrayList<String> categoryLabelButtons = new ArrayList<String>();
        ArrayList<String> categoryFileButtons = new ArrayList<String>();
        ArrayList<String> categoryLabels = new ArrayList<String>();
        // Cleared so that rebuilding the view does not append a second set of buttons to the
        // field.
        buttons.clear();
        // Counts bottom bars shown in place of grid buttons. Ordering, Plans and Variable each add
        // one when they have no label, so the count is 0 to 3 with each type appearing once in the
        // order.
        int mapButtoncounter = 0;
        for (int categoryType : categoryForType) {
            ScreenType screenType = ScreenType.fromValue(categoryType);
            if (AppDataStore.isCategoryInMainMenu(activity, screenType) == false) continue;
            // Only the first element of the label array is used. A null label still gives a grid
            // button for most types, but turns Ordering, Plans and Variable into bottom bars.
            String categoryLabel = (String) AppDataStore.getCategoryLabels(activity, screenType)[0];
            if (categoryLabel != null) { categoryLabels.add(categoryLabel); }
            String filePath;
            // Each plain case stores the category target as the item's text and a fixed key that
            // the grid click handler matches later. Its label-or-null branches pass the same value
            // as categoryLabel itself.
            switch (screenType) {
                case Destinations:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Destinations);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_destinations", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_destinations", null));
                    }
                     break;
                case Events:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Events);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_events", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_events", null));
                    }
                    break;
                case Facilities:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Facilities);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_facilities", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_facilities", null));
                    }
                    break;
                case Activities:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Activities);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_activities", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_activities", null));
                    }
                    break;
                case VideoImpression:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.VideoImpression);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_videoimpression", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_videoimpression", null));
                    }
                    break;
                case MessageBoard:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.MessageBoard);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_messageboard", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_messageboard", null));
                    }
                    break;
                case Ordering:
                    if (categoryLabel != null) {
                        filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Ordering);
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_ordering", categoryLabel));
                        Log.d("YOUR-TAG-NAME", "id Ordering: "+categoryLabel);
                        // With a label, ordering becomes a grid button and the shop bar goes
                        // INVISIBLE, which keeps its space in the row rather than removing it like
                        // GONE.
                        shopBarPanelList.setVisibility(View.INVISIBLE);
                    } else {
                        mapButtoncounter += 1;
                        Object[] shops = AppDataStore.getShops(activity);
                        filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Ordering);
                        // Without a label, the shop bar appears only when there is at least one
                        // shop. It shows the ordering target as its text, and both the text and
                        // the arrow open showOrdering.
                        shopBarPanelList.setVisibility(shops.length > 0 ? View.VISIBLE : View.INVISIBLE);
                        TextView menuLabel = (TextView) rootLayout.findViewById(R.id.map_shopbar_txt);
                        menuLabel.setText(filePath);
                        menuLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOrdering();
                            }
                        });
                        ImageView rightArrow = (ImageView) rootLayout.findViewById(R.id.map_shopbar_btn);
                        rightArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOrdering();
                            }
                        });
                    }
                    break;
                case Plans:
                    if (categoryLabel != null) {
                        filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Plans);
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_plans", categoryLabel));
                        Log.d("YOUR-TAG-NAME", "id Plans: "+categoryLabel);
                        // Plans follows the same split as Ordering. Its unlabeled service bar is
                        // shown with no shop-style condition, and its text and arrow start
                        // PlanActivity through openPlans.
                        serviceBarPanelList.setVisibility(View.INVISIBLE);
                    } else {
                        mapButtoncounter += 1;
                        filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Plans);
                        serviceBarPanelList.setVisibility(View.VISIBLE);
                        TextView menuLabel = (TextView) rootLayout.findViewById(R.id.map_servicebar_txt);
                        menuLabel.setText(filePath);
                        menuLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPlans();
                            }
                        });
                        ImageView rightArrow = (ImageView) rootLayout.findViewById(R.id.map_servicebar_btn);
                        rightArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPlans();
                            }
                        });
                    }
                    break;
                case Variable:
                    if (categoryLabel != null) {
                        filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Variable);
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_variable", categoryLabel));
                        Log.d("YOUR-TAG-NAME", "id Plans: "+categoryLabel);
                        // Variable follows the same split for the action bar, which opens
                        // showVariable.
                        actionBarPanelList.setVisibility(View.INVISIBLE);
                    } else {
                        Log.d("YOUR-TAG-NAME", "id viewControllers: "+AppDataStore.getCategoryBackgroundImage(activity, ScreenType.MessageBoard));
                        mapButtoncounter += 1;

                        String target = AppDataStore.getCategoryInfo(activity, ScreenType.Variable);
                        filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Variable);
                        actionBarPanelList.setVisibility(View.VISIBLE);
                        TextView menuLabel = (TextView) rootLayout.findViewById(R.id.map_actionbar_txt);
                        menuLabel.setText(filePath);
                        menuLabel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showVariable();
                            }
                        });
                        ImageView rightArrow = (ImageView) rootLayout.findViewById(R.id.map_actionbar_btn);
                        rightArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showVariable();
                            }
                        });
                        // When the Variable category info is empty, the action bar is set to GONE
                        // after being shown above. mapButtoncounter has already been raised for
                        // it.
                        if (target.length() <= 0) {
                            actionBarPanelList.setVisibility(View.GONE);
                        }
                    }
                    break;
                case Welcome:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Welcome);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_welcome", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_welcome", null));
                    }
                    break;
                case Animatie:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Animatie);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_animatie", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_animatie", null));
                    }
                    break;
                case Complaints:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Complaints);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_complaints", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_complaints", null));
                    }
                    break;
                // The start screen itself never gets a grid button.
                case Start:
                    break;
                case BulletinBoard:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.BulletinBoard);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_bulletinboard", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_bulletinboard", null));
                    }
                    break;
                case Camera:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Camera);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_camera", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_camera", null));
                    }
                    break;
                case Editoo:
                    filePath = AppDataStore.getCategoryTarget(activity, ScreenType.Editoo);
                    if (categoryLabel != null) {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_editoo", categoryLabel));
                    } else {
                        buttons.add(new DrawerItem(null, filePath, "activity_start_button_editoo", null));
                    }
                    break;
            }
            Log.d("YOUR-TAG-NAME", "onCreateView: "+mapButtoncounter);
        }
        // Spacing of the map buttons depends on how many are shown
        if (mapButtoncounter == 1) {
            spaceComponent1.setVisibility(View.VISIBLE);
            spaceComponent2.setVisibility(View.INVISIBLE);
            spaceComponent3.setVisibility(View.INVISIBLE);
            spaceComponent4.setVisibility(View.VISIBLE);
        }
        if (mapButtoncounter == 2){
            spaceComponent1.setVisibility(View.VISIBLE);
            spaceComponent2.setVisibility(View.VISIBLE);
            spaceComponent3.setVisibility(View.VISIBLE);
            spaceComponent4.setVisibility(View.VISIBLE);
        }

        if (mapButtoncounter == 3){
            spaceComponent1.setVisibility(View.VISIBLE);
            spaceComponent2.setVisibility(View.VISIBLE);
            spaceComponent3.setVisibility(View.VISIBLE);
            spaceComponent4.setVisibility(View.VISIBLE);
        }
        // Remove hidden children at odd positions together with their predecessor
        ArrayList<View> viewList = new ArrayList();
        // getVisibility() > 0 is true for INVISIBLE (4) and GONE (8), since VISIBLE is 0. Removing
        // index i1 and then i1-1 shifts later children left by two while i1 still advances. For
        // example, with children 1 and 3 hidden, removing 1 and 0 moves the old child 3 to index
        // 1, which this pass has already passed.
        for (int i1 = 0; i1 < bottomLayout.getChildCount(); i1++) {
            View nextChild = bottomLayout.getChildAt(i1);
            if(nextChild.getVisibility() > 0)
            {
                Log.d("YOUR-TAG-NAME", "id nextChild: "+nextChild);
                if (i1 == 1 || i1 == 3 || i1 == 5){
                    bottomLayout.removeViewAt(i1);
                    bottomLayout.removeViewAt(i1-1);
                    viewList.add(nextChild);
                }
            }else{
                Log.d("YOUR-TAG-NAME", "id over: "+nextChild);
            }
        }
        // This identical second pass catches hidden children that the first pass stepped over
        // because of that shift. In the example, the old child 3 now sits at index 1 and is
        // removed together with the child before it. Hidden children at even positions are never
        // removed.
        for (int i1 = 0; i1 < bottomLayout.getChildCount(); i1++) {
            View nextChild = bottomLayout.getChildAt(i1);
            if(nextChild.getVisibility() > 0)
            {
                Log.d("YOUR-TAG-NAME", "id nextChild: "+nextChild);
                if (i1 == 1 || i1 == 3 || i1 == 5){
                    bottomLayout.removeViewAt(i1);
                    bottomLayout.removeViewAt(i1-1);
                    viewList.add(nextChild);
                }
            }else{
                Log.d("YOUR-TAG-NAME", "id over: "+nextChild);
            }
        }
        // The slide URLs are appended after the category labels in the local categoryLabels list.
        for (String slide : slides) {
            Log.d("YOUR-TAG-NAME", "id item: "+slide);
            categoryLabels.add(slide);
        }

        final ImageView leftbttnArrow = (ImageView) rootLayout.findViewById(R.id.left_button);
        // The left arrow starts GONE because the pager opens on the first slide. The right arrow
        // keeps its layout visibility until a page change or a tap.
        leftbttnArrow.setVisibility(View.GONE);
        leftbttnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one slide and shows the right arrow again. The left arrow hides
                // itself once the pager reports position 0, e.g. a tap on slide 1 moves to 0 and
                // the left arrow disappears.
                int number = pager.getCurrentItem();
                Log.d("YOUR-TAG-NAME", "id getname: "+number);

                ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
                rightButton.setVisibility(View.VISIBLE);
                pager.setCurrentItem(number - 1);
                if (pager.getCurrentItem() == 0){
                    leftbttnArrow.setVisibility(View.INVISIBLE);
                }
            }
        });

        ImageView rightbttnArrow = (ImageView) rootLayout.findViewById(R.id.right_button);
        rightbttnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one slide and shows the left arrow again. The right arrow hides
                // when the new position equals slides.length - 1, e.g. reaching position 2 of 3
                // slides.
                int number = pager.getCurrentItem();
                Log.d("YOUR-TAG-NAME", "id getname: "+number);

                ImageView leftButton = (ImageView) rootLayout.findViewById(R.id.left_button);
                leftButton.setVisibility(View.VISIBLE);
                pager.setCurrentItem(number + 1);
                if (slides.length-1 ==  pager.getCurrentItem()){
                    ImageView rightButton = (ImageView) rootLayout.findViewById(R.id.right_button);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Hides the loading mask that the language buttons show before applyPageSettings. The
        // activity is passed as both arguments, as in those calls.
        MainActivity.hideLoadingMask(activity, activity);

        // Initialize the grid view
        gridView = (GridView) rootLayout.findViewById(R.id.gridview);
        // Pad the grid to an even number of items, then add the facebook item
        if (buttons.size() % 2 == 0) {
            // With two columns, an even button count puts this closing item first in a new row. An
            // odd count first adds a placeholder with text Empty to fill the last row, e.g. 5
            // buttons become 7 items with the closing item at position 6 in the left column.
            // Neither added item's key matches a branch of the click handler.
            buttons.add(new DrawerItem(null, "facebook", "facebook", null));
        }else {
            buttons.add(new DrawerItem(null, "Empty", "facebook", null));
            buttons.add(new DrawerItem(null, "facebook", "facebook", null));
        }
        // The adapter gets the padded buttons list and the slides array as its labels.
        gridAdapter = new DrawerAdapter(getActivity(), R.layout.row_grid, buttons);
        // DrawerAdapter.startFragment is static, so it holds whichever StartFragment built its
        // view most recently.
        DrawerAdapter.startFragment = this;
        gridAdapter.labels = slides;
        gridView.setAdapter(gridAdapter);
        final String Display = String.valueOf(Build.DISPLAY);
        final String Manufacturer = String.valueOf(Build.MANUFACTURER);
        final String Model = String.valueOf(Build.MODEL);
        Log.d("YOUR-TAG-NAME", "Scrolled Right"+Model+" "+Display+" "+Manufacturer);
        // Fixed at two columns with a 300 px column width. The padding above places the closing
        // item relative to these two columns.
        gridView.setNumColumns(2);
        gridView.setColumnWidth(300);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only logs the grid's child count, item count and first visible position whenever
                // the scroll state changes.
                int visibleItemCount = gridView.getChildCount();
                int totalItemCount = gridView.getCount();
                int pastVisibleItems = gridView.getFirstVisiblePosition();
                Log.d("YOUR-TAG-NAME", "id visibleItemCount:  "+visibleItemCount);
                Log.d("YOUR-TAG-NAME", "id totalItemCount:  "+totalItemCount);
                Log.d("YOUR-TAG-NAME", "id pastVisibleItems:  "+pastVisibleItems);
                if (scrollState == 0) {
                    View firstVisibleChild = gridView.getChildAt(0);
                    if (firstVisibleChild != null) {
                        float scrollY = firstVisibleChild.getY();
                    }
                }
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public  void onItemClick ( AdapterView<?> parent, View view , int position, long id) {
                // Called when item in grid is clicked
                DrawerItem itemClicked = buttons.get(position);
                Log.d("YOUR-TAG-NAME", "id getDestination:  "+itemClicked.getKey());
                if(itemClicked.getKey() == "activity_start_button_destinations"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Destinations);
                    // A secure URL containing '#' is split into a title before it and a target
                    // after it, e.g. "Map#page" calls showWebPage("page", "Map"). Without '#', the
                    // category's own screen opens. Every branch except plans follows this pattern.
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showDestinations();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_facilities"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Facilities);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showFacilities();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_activities"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Activities);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showActivities();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_videoimpression"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.VideoImpression);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showVideo();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_messageboard"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.MessageBoard);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showMessageBoard();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_ordering"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Ordering);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        // Without '#', ordering opens the shop selection screen, the same screen
                        // the shop bar opens.
                        showOrdering();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_welcome"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Welcome);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showWelcome();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_plans"){
                    // Plans ignores the secure URL and always starts PlanActivity.
                    openPlans();
                }else if(itemClicked.getKey() == "activity_start_button_events"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Events);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        // Events has no screen of its own here and opens the info screen through
                        // showInfo.
                        showInfo();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_animatie"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Animatie);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        // Without '#', the animatie button goes through showIframe, which chooses
                        // between a language-specific web page and the info screen.
                        showIframe();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_complaints"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Complaints);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showComplaints();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_bulletinboard"){

                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.BulletinBoard);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showBulletinBoard();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_camera"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Camera);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        showCamera();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_editoo"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Editoo);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        // Without '#', the editoo key opens the photo web page whose path
                        // showPhotos builds from the app name or id.
                        showPhotos();
                    }
                }else if(itemClicked.getKey() == "activity_start_button_variable"){
                    String categoryUrl = AppDataStore.getCategorySecureUrl(activity, ScreenType.Variable);
                    if(categoryUrl.contains("#")){
                        String[] token = categoryUrl.split("#");
                        showWebPage(token[1],token[0]);
                    }else {
                        // Without '#', the variable key opens showVariable, which chooses between
                        // VariableFragment and WebFragment.
                        showVariable();
                    }
                }
            }
        });
        // Returned for the fragment manager to attach. All listeners above keep references to
        // rootLayout and to the fields set in this method.
        return rootLayout;
    }
}

/*
 * Hosts one content frame and swaps screens in and out of it by string tag; the static tag
 * constants below serve as FragmentManager tags and as the 'parent' values web pages carry back.
 * onCreate sets up shared state: the loading spinner, the notification channel, the repeated
 * welcome image names and the social buttons. It then shows the start screen, handles push-message
 * launch actions and asks for runtime permissions. Static helpers let fragments drive the loading
 * mask, banners, backgrounds and header, and loadRemoteData refreshes settings and translations
 * through one shared ApiClient. navigateBack maps the showing screen to its parent, and the
 * location client lives from onStart to onStop.
 */
package com.ixtadex.aicn;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixtadex.aicn.FMService.FMService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import api.ApiClient;
import app.chat.ChatFragment;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.ErrorDialog;
import app.core.ImageLoader;
import app.data.AppDataStore;
import app.fragments.ActivitiesFragment;
import app.fragments.ActivityDetailFactory;
import app.fragments.BulletinBoardFragment;
import app.fragments.DestinationFragment;
import app.fragments.DestinationsFragment;
import app.fragments.FacilitiesFragment;
import app.fragments.FacilityFragment;
import app.fragments.InfoFragment;
import app.fragments.StartFragment;
import app.fragments.SubActivitiesFragment;
import app.fragments.SubfacilitiesFragment;
import app.fragments.VideoFragment;
import app.fragments.WebFragment;
import app.config.AppConfig;
import app.model.ScreenType;
import app.order.OrderDetailsFragment;
import app.order.OrderHomeFragment;
import app.order.OrderSelectShopFragment;
import app.order.OrderSummaryFragment;
import app.order.Shop;

/**
 * Also receives the Google API connection callbacks for the location client built in
 * buildGoogleApiClient; onConnected copies the last known position into ApiClient's static
 * coordinates.
 */
public class MainActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static ArrayList<Fragment> fragmentStack = new ArrayList<>();
    /**
     * Read by navigateBack, where exactly four entries send the back step from an activity detail
     * to its sub-activity list instead of the main activities list.
     */
    public static ArrayList<Class> fragmentClasses = new ArrayList<>();
    /**
     * Filled in onCreate with the welcome image names repeated ten times; it is cleared there
     * first so a recreated activity does not append to the previous list.
     */
    public static ArrayList<String> pageNames = new ArrayList<String>();

    /**
     * Each tag names the screen held in activity_main_content_frame. navigateBack looks them up to
     * choose the parent screen, and WebFragment receives one as its 'parent' argument, so changing
     * a value here changes both lookups.
     */
    public static String startFragmentTag = "StartFragment";
    public static String destinationsFragmentTag = "DestinationsFragment";
    public static String facilitiesFragmentTag = "FacilitiesFragment";
    public static String subFacilitiesFragmentTag = "SubFacilitiesFragment";
    public static String activitiesFragmentTag = "ActivitiesFragment";
    public static String subActivitiesFragmentTag = "SubActivitiesFragment";
    public static String videosFragmentTag = "VideosFragment";
    public static String chatFragmentTag = "ChatFragment";
    public static String chatMessageFragmentTag = "ChatFragmentMessage";
    public static String chatNewSubjectFragmentTag = "ChatFragmentNewSubject";

    public static String destinationFragmentTag = "DestinationFragment";
    public static String subFacilityFragmentTag = "SubFacilityFragment";
    public static String facilityFragmentTag = "FacilityFragment";
    public static String activityFragmentTag = "ActivityFragment";
    public static String videoFragmentTag = "VideoFragment";
    public static String webFragmentTag = "WebFragment";

    public static String orderSelectShopFragmentTag = "OrderFragmentSelectShop";
    public static String orderStartFragmentTag = "OrderFragmentStart";
    public static String orderCategoriesFragmentTag = "OrderFragmentCategories";
    public static String orderArticlesFragmentTag = "OrderFragmentArticles";
    public static String orderSummaryFragmentTag = "OrderFragmentSummary";
    public static String orderDetailsFragmentTag = "OrderFragmentDetails";
    public static String orderConfirmFragmentTag = "OrderFragmentConfirm";
    public static String orderCompleteFragmentTag = "OrderFragmentComplete";
    public static String orderStatusFragmentTag = "OrderFragmentStatus";

    public static String variablePageFragmentTag = "VariablePageFragment";
    public static String welcomeFragmentTag = "WelcomeFragment";
    public static String menuFragmentTag = "MenuFragment";
    public static String plansFragmentTag = "PlansFragment";

    public static String eventsListFragmentTag = "EventsListFragment";
    public static String eventsFragmentTag = "EventsFragment";

    public static String complaintsFragmentTag = "ComplaintsFragment";
    public static String bulletinBoardFragmentTag = "BulletinBoardFragment";
    public static String cameraFragmentTag = "CameraFragment";
    public static String editooFragmentTag = "EditooFragment";
    public static String recreatheekFragmentTag = "RecreatheekFragment";

    public static String variableFragmentTag = "VariableFragment";
    /**
     * While true, navigateBack returns at once, so the back key leaves the current screen in place
     * and the keyboard is not hidden.
     */
    public static boolean backBlocked = false;
    /**
     * Gate for showSslWarning: true lets the next dialog appear. It is set false while a dialog is
     * up and stays false after the user proceeds; only the negative button sets it back to true.
     */
    public static boolean sslWarningShown = true;

    /**
     * One ApiClient at a time, shared by loadRemoteData and sendOpenedPushConfirmation. Each of
     * them starts by assigning a new client here, and their callbacks set it back to null when a
     * request ends.
     */
    private static ApiClient webService;
    /**
     * Built once in onCreate and reused by showLoadingMask, so the mask can only spin after an
     * activity instance has been created.
     */
    private static Animation loadingAnimation;
    private static MainActivity instance;
    /**
     * Returns the activity last assigned in onCreate, or null if none has been created yet; a
     * recreated activity replaces the previous one.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Closes the soft keyboard using the window token of the focused view. When nothing has focus,
     * a throwaway View is created so the call still has a view to ask for a token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(android.app.Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Undoes showLoadingMask by taking the mask out of layout with GONE and clearing the spinner's
     * animation. Both lookups are null-checked, so layouts without the mask are skipped.
     */
    public static void hideLoadingMask(final Context context, FragmentActivity activity) {
        // make sure the loading bar is hidden
        FrameLayout loadingMask = (FrameLayout) activity.findViewById(R.id.activity_main_loading_mask);
        if (loadingMask != null) loadingMask.setVisibility(View.GONE);
        ImageView loadingImage = (ImageView) activity.findViewById(R.id.activity_main_loading_image);
        if (loadingImage != null) loadingImage.setAnimation(null);
    }

    /**
     * Sends one request for the given language and handles the reply by its type. Settings are
     * stored and the start screen rebuilt; translations are imported and category titles rebuilt;
     * a skip reply changes nothing. A failure or error clears the shared client and shows an error
     * dialog titled with the localized 'global_error' text, using the fixed text 'Webservice
     * error' on failure and the server message on error.
     */
    private static void loadRemoteData(final Context context, final FragmentActivity activity, final int languageId) {
        webService = new ApiClient(context);
        webService.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                webService = null;
                ErrorDialog.show(context, MainActivity.localize(context, "global_error"), "Webservice error");
            }

            @Override
            public void onError(String type, String message) {
                webService = null;
                ErrorDialog.show(context, MainActivity.localize(context, "global_error"), message);
            }

            @Override
            public void onSuccess(String type, JSONObject result) {
                // Settings go to AppConfig first and are then saved to preferences and imported
                // into the data store, so the language id read back on the next lines comes from
                // preferences after saveSettings has run.
                if (type.equalsIgnoreCase(ApiClient.CALL_SETTINGS)) {

                    AppConfig.getInstance().apply(context, result);
                    AppPreferences.saveSettings(context, result);
                    AppDataStore.importData(context, result);
                    // The shared client is still referenced here, so it is cleared only after its
                    // language has been set.
                    webService.setLanguage(AppPreferences.getLanguageId(context));
                    // set last update time
                    Calendar cal = Calendar.getInstance();
                    AppPreferences.setLastUpdate(context, cal.getTime());

                    webService = null;

                    // Only a start screen that is already showing is swapped for a fresh
                    // StartFragment so it redraws with the new data; when any other screen is
                    // showing the transaction is never committed and that screen stays.
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag(MainActivity.startFragmentTag);
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                    if (fragment != null) {
                        ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
                    }
                } else {
                    // A skip reply needs no work, and unlike the other types it leaves the shared
                    // client in place.
                    if (type.equalsIgnoreCase(ApiClient.CALL_SKIP)) {

                    } else {
                        // The client is cleared first, then the new translations are imported and
                        // the category titles rebuilt from them.
                        if (type.equalsIgnoreCase(ApiClient.CALL_TRANSLATIONS)) {
                            webService = null;
                            AppDataStore.importTranslations(context, result);
                            MainActivity.buildCategoryTitles(context, activity);
                        }
                    }
                }
            }
        });
        webService.request(languageId);
    }

    /**
     * Builds a title list headed by the localized start title, followed by one entry per id in the
     * stored category order. Each entry is the category's configured target text when set,
     * otherwise a localized default for its screen type, and the localized welcome title when both
     * are empty.
     */
    private static void buildCategoryTitles(Context context, FragmentActivity activity) {

        List<String> categoryTitles = new ArrayList<String>();
        int[] categoryOrder = AppDataStore.getCategoryOrder(context);

        String startFragmentTitle = localize(context, "category_start");
        categoryTitles.add(startFragmentTitle);

        // categories variable
        for (int i = 0; i < categoryOrder.length; i++)
        {
            int item = categoryOrder[i];
            // ScreenType.fromValue turns the stored number into a screen. The switch below covers
            // fourteen screen types; any other type, for example Start, keeps its empty or null
            // title and falls through to the welcome default.
            ScreenType screen = ScreenType.fromValue(item);
            String title = "";
            title = AppDataStore.getCategoryTarget(context, screen);

            if (title == null || title.isEmpty())
            {
                switch(screen)
                {
                    case Destinations:
                        title = localize(context, "category_destinations");
                        break;
                    case Facilities:
                        title = localize(context, "category_facilities");
                        break;
                    case Activities:
                        title = localize(context, "category_activities");
                        break;
                    case VideoImpression:
                        title = localize(context, "category_videos");
                        break;
                    case MessageBoard:
                        title = localize(context, "category_chat");
                        break;
                    case Ordering:
                        title = localize(context, "category_ordering");
                        break;
                    case Welcome:
                        title = localize(context, "category_welcome");
                        break;
                    case Plans:
                        title = localize(context, "category_plans");
                        break;
                    case Events:
                        title = localize(context, "category_events");
                        break;
                    case Animatie:
                        title = localize(context, "category_animatie");
                        break;
                    case Complaints:
                        title = localize(context, "category_complaints");
                        break;
                    case BulletinBoard:
                        title = localize(context, "category_bulletinboard");
                        break;
                    case Camera:
                        title = localize(context, "category_camera");
                        break;
                    case Editoo:
                        title = localize(context, "category_editoo");
                        break;
                }
            }
            // Final fallback for screens without a default key in the switch and for translations
            // that come back null or empty.
            if (title == null || title.isEmpty())
                title = localize(context, "category_welcome");
            categoryTitles.add(title);
        }

    }

    /**
     * Shows the scrolling footer banner for a screen. Per the case comments, parent picks the
     * source (1 welcome, 2 facility, 3 activity, 4 shop, 5 events), and parentId picks the record
     * for codes 2 to 4. Nothing is shown when banners are disabled, the code is unknown, the
     * record is missing or the text is empty.
     */
    public static void showFooterText(Context context, RelativeLayout parentLayout, int parent, int parentId) {
        if (!AppPreferences.getEnableBanners(context))
            return;

        String bannerText = "";

        switch (parent) {
            case 1: // welcome
                bannerText = AppPreferences.getWelcomeBanner(context);
                break;
            case 2: // info
                Object[] facility = AppDataStore.getFacility(context, parentId);
                // Facility and activity records are untyped arrays; index 6 is read as the banner
                // text.
                if (facility != null) bannerText = (String)facility[6];
                break;
            case 3: // activity
                Object[] activity = AppDataStore.getActivity(context, parentId);
                if (activity != null) bannerText = (String)activity[6];
                break;
            case 4: // shop
                Shop shop = AppDataStore.getShop(context, parentId);
                if (shop != null) bannerText = shop.banner;
                break;
            case 5: // events
                bannerText = AppDataStore.getEventBanner(context);
                break;
        }
        // if empty, don't show
        if (bannerText.isEmpty()) return;

        // show
        final RelativeLayout footer = parentLayout.findViewById(R.id.footer_layout);
        // The footer is made visible only here, just before the animation starts, so it stays
        // hidden on every early return above.
        footer.setVisibility(View.VISIBLE);
        startBannerAnimation(context, parentLayout, bannerText);
    }

    /**
     * A configured image wins over a colour and is loaded into fragment_background_image.
     * Otherwise the view gets a solid colour parsed from a hex string, white 'FFFFFF' by default.
     * The start screen reads both values from preferences; every other screen reads its category
     * labels, where index 0 is the image and index 1 the colour.
     */
    public static void setBackgroundForCategory(Activity context, RelativeLayout parentLayout, ScreenType parent) {
        ImageView background = (ImageView)parentLayout.findViewById(R.id.fragment_background_image);
        if (background == null)
            return;

        String image = null;
        String color = "FFFFFF";

        if (parent == ScreenType.Start) {
            image = AppPreferences.getStartBackgroundImage(context);
            if (image != null && !image.isEmpty()) {
                ImageLoader.loadImageOrPlaceholder(context, background, image);
                return;
            }
            // no image, get the color
            color = AppPreferences.getStartBackgroundColor(context);
            if (color == null || color.isEmpty()) color = "FFFFFF";
        } else {
            // When the category has no labels, the white default set above is kept.
            Object[] cat = AppDataStore.getCategoryLabels(context, parent);
            if (cat != null) {
                image = (String)cat[0];
                if (image != null && !image.isEmpty()) {
                    ImageLoader.loadImageOrPlaceholder(context, background, image);
                    return;
                }
                color = (String)cat[1];
                if (color.isEmpty()) color = "FFFFFF";
            }
        }
        // The hex string, for example the default 'FFFFFF', is turned into a colour int by
        // AppUtils.parseColorHex and set as the view's background.
        int backgroundColor = AppUtils.parseColorHex(color);
        background.setBackgroundColor(backgroundColor);
    }

    /**
     * Paints the background view with the button background colour from preferences, whatever
     * parent is; the view lookup is null-checked, so layouts without it are left alone.
     */
    public static void setBackgroundColorForCategory(Activity context, RelativeLayout parentLayout, ScreenType parent) {
        ImageView background = (ImageView)parentLayout.findViewById(R.id.fragment_background_image);
        if (background == null)
            return;
        int buttonColor = AppPreferences.getButtonBackgroundColor(context);
        int textColor   = AppPreferences.getButtonTextColor(context);
        if (parent == ScreenType.Start) {
            String bg_color = AppPreferences.getStartBackgroundColor(context);
            if (bg_color == null || bg_color.isEmpty())
            {
            }
        }
        background.setBackgroundColor(buttonColor);
    }

    /**
     * Loads the configured header image into activity_main_header_image and dims it by the
     * global_alpha resource. With no header image set, or no such view inside rl, nothing changes.
     */
    public static void loadHeaderImage(Activity activity, RelativeLayout rl) {

        TypedValue value = new TypedValue();
        // The dimen is read through a TypedValue so its float value can be taken directly as the
        // alpha.
        activity.getResources().getValue(R.dimen.global_alpha, value, true);
        float alpha = value.getFloat();

        String src = AppPreferences.getHeaderImage(activity);
        if (src != null && !src.isEmpty()) {
            ImageView view = (ImageView)rl.findViewById(R.id.activity_main_header_image);
            if (view != null) {
                ImageLoader.loadImageOrPlaceholder(activity, view, src);
                AppUtils.setViewAlpha(view, alpha);
                // Registering a listener makes the image clickable, so taps on it are consumed
                // here and do nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    /**
     * Order matters: the language id is saved and the locale switched before loadRemoteData sends
     * its request for that same id.
     */
    public static void applyPageSettings(Context context, FragmentActivity activity, int languageId) {
        AppPreferences.setLanguageId(context, languageId);
        AppUtils.setLocale(context, languageId);
        loadRemoteData(context, activity, languageId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts on 'channel-01', the channel created in onCreate on Android 8 and later. The fixed id
     * 1 means each call replaces the previous notification instead of adding another.
     */
    private void showNotification(String title, String content) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "channel-01")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Gets the notification manager
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Builds the notification and issues it.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Hands the url to ImageActivity through its static field, which is set before the activity
     * starts; a later call overwrites it.
     */
    public static void openImage(final Context context, String imageUrl) {
        ImageActivity.imageUrl = imageUrl;
        Intent intent = new Intent(context, ImageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows the full-screen mask and spins the loading image with the shared rotation built in
     * onCreate. The spinner is started only when the mask exists; hideLoadingMask reverses both
     * steps.
     */
    public static void showLoadingMask(final Context context, FragmentActivity activity) {

        FrameLayout loadingMask = (FrameLayout) activity.findViewById(R.id.activity_main_loading_mask);

        if (loadingMask != null) {
            loadingMask.setVisibility(View.VISIBLE);
            ImageView loadingImage = (ImageView) activity.findViewById(R.id.activity_main_loading_image);
            if (loadingImage != null) {
                loadingImage.startAnimation(loadingAnimation);
            }
        }
    }

    /**
     * Passes the content type and id through SlideshowActivity's static fields, set before
     * startActivity so the new activity can read them.
     */
    public static void openSlideshow(final Context context, SlideshowActivity.ContentType contentType, int contentId) {
        SlideshowActivity.contentType = contentType;
        SlideshowActivity.contentId = contentId;
        Intent intent = new Intent(context, SlideshowActivity.class);
        context.startActivity(intent);
    }

    /**
     * Scrolls the banner text from right to left across the full screen width in an endless loop.
     * It starts 100 px past the right edge and ends 100 px past the text's measured width on the
     * left, so it fully enters and leaves; on a 1080 px wide screen with 500 px of text it travels
     * from 1180 to -600.
     */
    private static void startBannerAnimation(Context context, RelativeLayout parentLayout, String text) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final Paint paint = new Paint();
        // 14 is scaled by screen density into pixels, for example 42 px at density 3, to estimate
        // how wide the banner text will be.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        float textWidth = paint.measureText(text);

        TextView textView = (TextView) parentLayout.findViewById(R.id.activity_main_banner_text);
        textView.setText(text);

        TranslateAnimation animation = new TranslateAnimation(metrics.widthPixels + 100, -textWidth - 100, 0, 0);
        // Speed setting 0 gives 17500 ms per pass, 1 gives 10000 ms and 2 gives 5000 ms; any other
        // value keeps the 10000 ms default. The duration is per pass, so longer banners move more
        // pixels per second.
        int animationSpeed = 10000;
        switch (AppPreferences.getBannerSpeed(context)) {
            case 0: animationSpeed = 35000 / 2; break;      // slow
            case 1: animationSpeed = 10000; break;      // normal
            case 2: animationSpeed = 5000; break;       // fast
            default : break;
        }
        animation.setDuration(animationSpeed);
        animation.setInterpolator(new LinearInterpolator());
        // LinearInterpolator keeps a constant pace, and INFINITE restarts each pass from the right
        // edge.
        animation.setRepeatCount(Animation.INFINITE);
        textView.startAnimation(animation);
    }

    /**
     * Static translation lookup by key, so fragments and callbacks can use it without an activity
     * instance; localizeKey is the instance form used in onCreate.
     */
    public static String localize(final Context context, final String key) {
        return AppDataStore.getTranslation(context, key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView; Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // FMService gets the application context and this activity here; onConnected later asks it
        // to ensure a registration id.
        FMService.init(getApplicationContext(), this);

        // Fetches the Firebase instance id asynchronously; the outcome is only logged, a failure
        // together with its exception and a success with a fixed message.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {

                        if (!task.isSuccessful()) {
                            Log.w("YOUR-TAG-NAME", "getInstanceId failed", task.getException());
                            return;
                        }
                        Log.w("YOUR-TAG-NAME", "addOnCompleteListener");
                    }
                });
        // Published after the layout is set, so getInstance callers get an activity whose views
        // exist.
        instance = this;

        // One turn from 0 to 350 degrees around the image centre each second, repeated forever;
        // showLoadingMask reuses this single instance.
        loadingAnimation = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(1000);

        // Notification channels exist only from Android 8. The id must match the 'channel-01' used
        // in showNotification, and the visible channel name is ApiClient.appName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = ApiClient.appName;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("channel-01", name, importance);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Same title construction as buildCategoryTitles, with an extra Variable case; the list is
        // local to this method.
        List<String> categoryTitles = new ArrayList<String>();
        int[] categoryOrder = AppDataStore.getCategoryOrder(this);

        String startFragmentTitle = localizeKey("category_start");
        categoryTitles.add(startFragmentTitle);

        // Each welcome image name is appended ten times in order, so three names give thirty
        // entries with the same three names cycling.
        String[] names = AppDataStore.getWelcomeImages(this);
        pageNames.clear();
        for (int i = 0; i < 10; i++) {
            for(int p = 0; p < names.length; p++)
                pageNames.add(names[p]);
        }

        // categories variable
        for (int i = 0; i < categoryOrder.length; i++)
        {
            int item = categoryOrder[i];
            ScreenType screen = ScreenType.fromValue(item);
            String title = "";
            title = AppDataStore.getCategoryTarget(this, screen);
            if (title == null || title.isEmpty())
            {
                switch(screen)
                {
                    case Destinations:
                        title = localizeKey("category_destinations");
                        break;
                    case Facilities:
                        title = localizeKey("category_facilities");
                        break;
                    case Activities:
                        title = localizeKey("category_activities");
                        break;
                    case VideoImpression:
                        title = localizeKey("category_videos");
                        break;
                    case MessageBoard:
                        title = localizeKey("category_chat");
                        break;
                    case Ordering:
                        title = localizeKey("category_ordering");
                        break;
                    case Welcome:
                        title = localizeKey("category_welcome");
                        break;
                    case Plans:
                        title = localizeKey("category_plans");
                        break;
                    case Events:
                        title = localizeKey("category_events");
                        break;
                    case Animatie:
                        title = localizeKey("category_animatie");
                        break;
                    case Complaints:
                        title = localizeKey("category_complaints");
                        break;
                    case BulletinBoard:
                        title = localizeKey("category_bulletinboard");
                        break;
                    case Camera:
                        title = localizeKey("category_camera");
                        break;
                    case Editoo:
                        title = localizeKey("category_editoo");
                        break;
                    case Variable:
                        title = localizeKey("category_variable");
                        break;
                }
            }
            if (title == null || title.isEmpty())
                title = localizeKey("category_welcome");
            categoryTitles.add(title);
        }

        int buttonColor = AppPreferences.getButtonBackgroundColor(this);
        int textColor   = AppPreferences.getButtonTextColor(this);

        // The social row exists only in some layouts. When all three social URLs from ApiClient
        // are empty, the whole row is removed with GONE. Otherwise each empty one is made
        // INVISIBLE, so the remaining buttons keep their places, and each filled one opens its URL
        // through switchToWeb.
        final RelativeLayout social = (RelativeLayout)findViewById(R.id.drawer_social);
        if (social != null) {
            final ImageButton facebook = (ImageButton)findViewById(R.id.drawer_social_fbbtn);
            final ImageButton twitter = (ImageButton)findViewById(R.id.drawer_social_twbtn);
            final ImageButton instagram = (ImageButton)findViewById(R.id.drawer_social_igbtn);

            final String facebookUrl = ApiClient.facebookUrl;
            final String twitterUrl = ApiClient.socialTwitterUrl;
            final String instagramUrl = ApiClient.socialInstagramUrl;

            if (facebookUrl.isEmpty() && twitterUrl.isEmpty() && instagramUrl.isEmpty()) {
                social.setVisibility(View.GONE);
            } else {
                if (facebookUrl.isEmpty()) {
                    facebook.setVisibility(View.INVISIBLE);
                } else {
                    facebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToWeb(facebookUrl);
                        }
                    });
                }
                if (twitterUrl.isEmpty()) {
                    twitter.setVisibility(View.INVISIBLE);
                } else {
                    twitter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToWeb(twitterUrl);
                        }
                    });
                }
                if (instagramUrl.isEmpty()) {
                    instagram.setVisibility(View.INVISIBLE);
                } else {
                    instagram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchToWeb(instagramUrl);
                        }
                    });
                }
            }
        }
        // Shown before the launch action is read, so a push action below replaces the start screen
        // with the bulletin board.
        showStartFragment();

        Intent intent = getIntent();
        if (intent.getExtras() != null)
            Log.w("YOUR-TAG-NAME", "getExtras = " + intent.getExtras());
        if (intent.getAction() != null)
            Log.w("YOUR-TAG-NAME", "getAction = " + intent.getAction());

        // Both push actions do the same: report through ApiClient that the message was opened,
        // then show the bulletin board.
        String action = intent.getAction();

        ApiClient.log("Action: " + action);

        // opened from a push message
        if (action != null) {
            if (action.equals("OPEN_NEWS")) {
                sendOpenedPushConfirmation(this);
                showNewsFragment();
            }
            if (action.equals("MAINACTIVITY")) {
                sendOpenedPushConfirmation(this);
                showNewsFragment();
            }
        }
        // runtime permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera and storage access is requested with code 123 only when the category order
            // contains a Camera screen; onRequestPermissionsResult asks for location again once
            // that answer arrives.
            for (int i = 0; i < categoryOrder.length; i++)
            {
                ScreenType screen = ScreenType.fromValue(categoryOrder[i]);
                switch (screen) {
                    case Camera:
                        String[] CAMERAPERMS = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        };
                        if (!hasPermissions(CAMERAPERMS)) {
                            requestPermissions(CAMERAPERMS, 123);
                        }
                        break;
                }
            }
            // Coarse location is requested with code 321; onConnected needs it to read the last
            // known position.
            String[] LOCATPERMS = {
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (!hasPermissions(LOCATPERMS)) {
                requestPermissions(LOCATPERMS, 321);
            }
            {
                // If notification permission is missing and the user has declined before, a dialog
                // matching language id 1 to 4 offers to open settings, and other ids show no
                // dialog. Language 4 switches to different text when ApiClient.backofficeAppId is
                // 515. If the user was not asked before, the permission is requested with code 1.
                int languageId = AppPreferences.getLanguageId(this);
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // Don't have permission to post notifications.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        // Show a message that this permission is needed to show notifications.
                        if (languageId == 1){
                            showNotificationDialog("Let op", "Verander instellingen om berichten te ontvangen");
                        }
                        if (languageId == 2){
                            showNotificationDialog("Watch out!", " Change settings to receive messages");
                        }
                        if (languageId == 3){
                            showNotificationDialog("Achtung", "Einstellungen ändern, um Nachrichten zu erhalten");
                        }
                        if (languageId == 4) {
                            String title = "Attention";
                            String desc = "Changer les paramètres pour recevoir les messages";
                            if (ApiClient.backofficeAppId == 515)
                            {
                                title = "Var försiktig!";
                                desc = "Ändra inställningar för att ta emot meddelanden";
                            }
                            showNotificationDialog(title, desc);
                        }
                    } else {
                        // Not asked before: the user is asked now
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }

                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is swallowed and back is routed to navigateBack. Returning true for both stops the
        // default handling, so back does not fall through to the default finish; only
        // navigateBack's start-screen case closes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                navigateBack();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        // Request codes match those used in onCreate: 123 camera and storage, 321 location, 1
        // notifications.
        switch (permsRequestCode) {

            case 123:
                // Once the camera answer arrives, location is asked for again if it is still not
                // granted.
                String[] LOCATPERMS = {
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                if (!hasPermissions(LOCATPERMS)) {
                    requestPermissions(LOCATPERMS, 321);
                }

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    int[] categoryOrder = AppDataStore.getCategoryOrder(this);
                    for (int i = 0; i < categoryOrder.length; i++)
                    {
                        ScreenType screen = ScreenType.fromValue(categoryOrder[i]);
                        switch (screen) {
                            case Camera:
                                break;
                        }
                    }
                }
                break;

            case 321:

                if (grantResults.length > 0) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {

                    }

                }

                break;
            case 1:

            {
                // A denial shows the same per-language settings dialog as onCreate. Only
                // grantResults[0] is checked, and an empty result array, which Android returns
                // when the request is interrupted, counts as a denial.
                int languageId = AppPreferences.getLanguageId(this);

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    if (languageId == 1){
                        showNotificationDialog("Let op", "Verander instellingen om berichten te ontvangen");
                    }
                    if (languageId == 2){
                        showNotificationDialog("Watch out!", " Change settings to receive messages");
                    }
                    if (languageId == 3){
                        showNotificationDialog("Achtung", "Einstellungen ändern, um Nachrichten zu erhalten");
                    }
                    if (languageId == 4) {
                        String title = "Attention";
                        String desc = "Changer les paramètres pour recevoir les messages";
                        if (ApiClient.backofficeAppId == 515)
                        {
                            title = "Var försiktig!";
                            desc = "Ändra inställningar för att ta emot meddelanden";
                        }
                        showNotificationDialog(title, desc);
                    }
                }

            }

        }


    }

    /**
     * Returns true below Android 6 and for a null or empty array; otherwise it returns false as
     * soon as one permission is not granted, so camera granted with storage denied gives false.
     */
    protected boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Google Play

    protected GoogleApiClient googleApiClient;
    protected Location lastLocation;

    /**
     * Creates a new client on each call, registers this activity for connection and failure
     * callbacks and adds only the location API; onStart calls it and then connects.
     */
    protected synchronized void buildGoogleApiClient() {

        this.googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks whether to load a page despite an SSL error and reports the answer to handler. Proceed
     * calls handler.proceed and leaves the gate closed, so later SSL errors return here without a
     * dialog. Don't proceed only reopens the gate, and dismissing the dialog with back leaves it
     * closed.
     */
    public void showSslWarning(String errorMessage, final SslErrorHandler handler) {

        if (!sslWarningShown) return;
        sslWarningShown = false;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("let op");
        alertDialog.setMessage(errorMessage);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                handler.proceed();
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Don't proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sslWarningShown = true;
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Offers to open this app's notification settings. The positive button, labelled with the
     * translation of key category_complaints, starts the settings screen as a new task and passes
     * the package both as plain extras and as Settings.EXTRA_APP_PACKAGE; Ok just closes the
     * dialog.
     */
    public void showNotificationDialog(String title, String content) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(content);
        alert.setPositiveButton(localize(this, "category_complaints"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);

                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                startActivity(intent);
            }
        });

        alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.create().show();
    }

    /**
     * Reports an opened push message through the shared static client, replacing any client stored
     * there before. Each outcome is only logged and clears the client, so the user sees nothing
     * either way.
     */
    private static void sendOpenedPushConfirmation(final Context context) {

        webService = new ApiClient(context);
        webService.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                webService = null;
                ApiClient.log("Webservice Error (SendOpenedPushMessageConfirmation)");
            }

            @Override
            public void onError(String type, String message) {
                webService = null;
                ApiClient.log(message + "  (SendOpenedPushMessageConfirmation)");
            }

            @Override
            public void onSuccess(String type, JSONObject result) {
                webService = null;

                ApiClient.log("(SendOpenedPushMessageConfirmation) -- Success!! " + result.toString());
            }
        });
        webService.sendPushConfirmation();
    }

    /**
     * Adds the start screen only when none is tagged yet, for example after the FragmentManager
     * has restored it when the activity was recreated, so no second copy fades in.
     */
    private void showStartFragment() {

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(startFragmentTag);

        if (fragment == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            ft.replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            hideKeyboard(this);
        }
    }

    /**
     * Instance shortcut for the same translation lookup as localize.
     */
    private String localizeKey(final String key) {
        return AppDataStore.getTranslation(this, key);
    }

    // navigation

    public void navigateBack() {

        // Back navigation goes by tag: each tag below is looked up in turn, and a fragment found
        // under it is removed and replaced by its parent screen through the shared transaction ft.
        if (backBlocked) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        Fragment fragment;

        Log.d("YOUR-TAG-NAME","url viewControllers: " + fragmentClasses.size());

        try {
            // On the start screen, back closes the activity with the activity fade transition.
            fragment = fragmentManager.findFragmentByTag(startFragmentTag);
            if (fragment != null) {
                finish();
                overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
            }
            // Top-level lists such as destinations, facilities, activities, videos and chat all go
            // back to the start screen.
            fragment = fragmentManager.findFragmentByTag(destinationsFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(facilitiesFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(activitiesFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(videosFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(chatFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            // The chat message and new-subject screens return to the chat list rather than to
            // start.
            fragment = fragmentManager.findFragmentByTag(chatMessageFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, new ChatFragment(), chatFragmentTag).commit();
            }

            fragment = fragmentManager.findFragmentByTag(chatNewSubjectFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, new ChatFragment(), chatFragmentTag).commit();
            }

            // The destination detail's selected_nops argument is passed on, so the destinations
            // list reopens with the same value.
            fragment = fragmentManager.findFragmentByTag(destinationFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, DestinationsFragment.newInstance(fragment.getArguments().getInt("selected_nops")), destinationsFragmentTag).commit();
            }
            // Sub-facility lists and facility details return to the facilities list, while a
            // single sub-facility returns to the sub-facility list for its parentfacilityid.
            fragment = fragmentManager.findFragmentByTag(subFacilitiesFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, FacilitiesFragment.newInstance(), facilitiesFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(facilityFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, FacilitiesFragment.newInstance(), facilitiesFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(subFacilityFragmentTag);
            if (fragment != null) {
                int parentFacilityId = fragment.getArguments().getInt("parentfacilityid");
                ft.remove(fragment).replace(R.id.activity_main_content_frame, SubfacilitiesFragment.newInstance(parentFacilityId), subFacilitiesFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(activityFragmentTag);
            if (fragment != null)
            {
                // With exactly four entries in fragmentClasses, an activity detail returns to the
                // sub-activity list for its parentactivityid; with any other count it returns to
                // the main activities list.
                if (fragmentClasses.size() == 4)
                {
                    int parentActivityId = fragment.getArguments().getInt("parentactivityid");
                    ft.remove(fragment).replace(R.id.activity_main_content_frame, SubActivitiesFragment.newInstance(parentActivityId), subActivitiesFragmentTag).commit();
                }
                else
                    ft.remove(fragment).replace(R.id.activity_main_content_frame, ActivitiesFragment.newInstance(), activitiesFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(subActivitiesFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, ActivitiesFragment.newInstance(), activitiesFragmentTag).commit();

            fragment = fragmentManager.findFragmentByTag(videoFragmentTag);
            if (fragment != null)
            {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, VideoFragment.newInstance(), videosFragmentTag).commit();
            }
            // A web page returns to the screen named by its 'parent' argument, rebuilt from
            // parentid: destination, facility, activity detail or events list. Any other parent,
            // including the start tag that switchToWeb sets, goes to the start screen. If the
            // arguments or the parent string are missing, the exception is caught below and the
            // screen stays.
            fragment = fragmentManager.findFragmentByTag(webFragmentTag);
            if (fragment != null) {

                String parent = fragment.getArguments().getString("parent");
                int parentId = fragment.getArguments().getInt("parentid");
                Log.d("YOUR-TAG-NAME","url parent: " + parent);
                        if (parent.equalsIgnoreCase(destinationFragmentTag))
                            ft.remove(fragment).replace(R.id.activity_main_content_frame, DestinationFragment.newInstance(parentId, fragment.getArguments().getInt("selected_nops")), destinationFragmentTag).commit();
                        else if (parent.equalsIgnoreCase(facilityFragmentTag))
                            ft.remove(fragment).replace(R.id.activity_main_content_frame, FacilityFragment.newInstance(0, parentId), facilityFragmentTag).commit();
                        else if (parent.equalsIgnoreCase(activityFragmentTag))
                            ft.remove(fragment).replace(R.id.activity_main_content_frame, ActivityDetailFactory.newInstance(0, parentId), activityFragmentTag).commit();
                        else if (parent.equalsIgnoreCase(eventsListFragmentTag))
                            ft.remove(fragment).replace(R.id.activity_main_content_frame, InfoFragment.newInstance(), eventsListFragmentTag).commit();
                        else
                            ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();

            }
            // Ordering goes back one step at a time: shop selection to start, order start and
            // categories to shop selection, articles and summary to the categories home, details
            // to summary and confirm to details.
            fragment = fragmentManager.findFragmentByTag(orderSelectShopFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            fragment = fragmentManager.findFragmentByTag(orderStartFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, OrderSelectShopFragment.newInstance(), orderSelectShopFragmentTag).commit();
            fragment = fragmentManager.findFragmentByTag(orderCategoriesFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, OrderSelectShopFragment.newInstance(), orderSelectShopFragmentTag).commit();
            fragment = fragmentManager.findFragmentByTag(orderArticlesFragmentTag);
            if (fragment != null)
            {
                ft.remove(fragment)
                        .replace(R.id.activity_main_content_frame, OrderHomeFragment.newInstance(), orderCategoriesFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(orderSummaryFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, OrderHomeFragment.newInstance(), orderCategoriesFragmentTag).commit();
            fragment = fragmentManager.findFragmentByTag(orderDetailsFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, OrderSummaryFragment.newInstance(), orderSummaryFragmentTag).commit();
            fragment = fragmentManager.findFragmentByTag(orderConfirmFragmentTag);
            if (fragment != null)
                ft.remove(fragment).replace(R.id.activity_main_content_frame, OrderDetailsFragment.newInstance(), orderDetailsFragmentTag).commit();
            // Welcome, the events list and the other category screens return to start, while a
            // single event returns to the events list shown by InfoFragment.
            fragment = fragmentManager.findFragmentByTag(welcomeFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(eventsListFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(eventsFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, InfoFragment.newInstance(), eventsListFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(complaintsFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(bulletinBoardFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(cameraFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(editooFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(recreatheekFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
            fragment = fragmentManager.findFragmentByTag(variableFragmentTag);
            if (fragment != null) {
                ft.remove(fragment).replace(R.id.activity_main_content_frame, StartFragment.getInstance(), startFragmentTag).commit();
            }
        } catch (Exception ex) {
            // An exception from any lookup or argument read is only printed; the keyboard is still
            // hidden afterwards.
            ex.printStackTrace();
        }

        hideKeyboard(this);
    }

    @Override
    public void onConnected(Bundle bundle) {

        // The last known position, if any, is copied into ApiClient's static latitude and
        // longitude; a SecurityException, raised when location access was refused, is logged
        // instead. The registration id check below runs after either outcome.
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                ApiClient.log("Got LocServ.: LO: " + String.valueOf(lastLocation.getLongitude()) + " LA: " + String.valueOf(lastLocation.getLatitude()));
                ApiClient.latitude = lastLocation.getLatitude();
                ApiClient.longitude = lastLocation.getLongitude();
            } else {
                ApiClient.log("Failed to get LocServ");
            }
        } catch (SecurityException ex) {
            ApiClient.log("User denied location access");
        }
        FMService.ensureRegistrationId(this.getApplicationContext());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures and suspensions are only logged; no retry is made here.
        ApiClient.log("Connection to LocServ. failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        ApiClient.log("Connection to LocServ. suspended: " + String.valueOf(i));
    }

    @Override
    protected void onStart() {
        // A new client is built and connected on every start to match the disconnect in onStop, so
        // the position is read again each time the activity becomes visible.
        super.onStart();
        buildGoogleApiClient();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a client that is connected or still connecting is disconnected.
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Replaces whatever is in the content frame with the bulletin board without checking the
     * current tag; navigateBack leads from it back to start.
     */
    public void showNewsFragment()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.replace(R.id.activity_main_content_frame, BulletinBoardFragment.newInstance(), bulletinBoardFragmentTag).commit();
    }

    public void switchToWeb(String url) {

        Log.d("YOUR-TAG-NAME","SwitchToWeb: " + url);
        // Any address containing 'https' anywhere opens inside the app in a WebFragment whose
        // parent is the start tag, with zero ids, so back returns to the start screen. Other
        // addresses, such as plain http ones, are handed to another app through ACTION_VIEW.
        if (url.contains("https")) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            ft.replace(R.id.activity_main_content_frame, WebFragment.newInstance(url, startFragmentTag, 0, 0, 0), webFragmentTag);
            ft.commit();
        } else {
            Uri data = Uri.parse(url);
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, data);
            startActivity(intent);
        }
    }

}

/*
 * Shows one event as a detail page: a title and subtitle from the event JSON, an HTML body in a
 * WebView, and an image slideshow with a circle indicator and left/right arrows. The event JSON
 * travels as a string argument and is reparsed in onCreateView; newInstance also keeps it and the
 * events list fragment in static fields, and the back button uses the latter to put the list back.
 * Body text and slideshow images come from AppDataStore, matched to the JSON through its image
 * URL, and the body is rewritten with video links or recoloring and URL-encoded before loadData.
 */
package app.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import adapters.ImagePagerAdapter;
import app.core.AppPreferences;
import app.core.BaseFragment;
import app.core.Event;
import app.core.TypedEntry;
import app.data.AppDataStore;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfoFragment extends BaseFragment {

    /**
     * Static, so each newInstance call overwrites these for every instance, and the back button
     * returns to whichever events fragment was stored last.
     */
    private static EventsFragment eventsFragment;
    private static JSONObject eventJson;
    private static JSONArray eventArray;
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    private ViewPager slideshowPager;
    private CirclePageIndicator pageIndicator;

    /**
     * Removes this fragment and puts the stored events fragment back into the main content frame
     * under MainActivity's events-list tag, fading between them.
     */
    private void showInContentFrame() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Set custom animations
        transaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        transaction.remove(this);
        // Put the events fragment into the main content frame
        transaction.replace(R.id.activity_main_content_frame, eventsFragment, MainActivity.eventsListFragmentTag);
        // Commit changes
        transaction.commit();
    }

    /**
     * Height in pixels of the default display from the system resources, not of this fragment's
     * container.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The fragment is pushed onto MainActivity.fragmentStack only when EventInfoFragment is not
     * yet recorded in fragmentClasses.
     */
    public static final EventInfoFragment newInstance(EventsFragment eventsFragment, JSONObject event, JSONArray eventArr) {
        EventInfoFragment f = new EventInfoFragment();
        EventInfoFragment.eventsFragment = eventsFragment;
        eventJson = event;
        eventArray = eventArr;
        Bundle bundle = new Bundle(1);
        bundle.putString("event", event.toString());
        f.setArguments(bundle);

        if(!MainActivity.fragmentClasses.contains(EventInfoFragment.class)){
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(EventInfoFragment.class);
        }
        return f;
    }

    public String buildHtmlSection(String html, String section, String link) {

        String textTag = "<h1></h1>\n" +
                "<a href=\"" + link + "\">" + section + "</a>\n";

        return (html + textTag);
    }

    /**
     * Three regex passes: every # plus six hex digits becomes the text color's RGB, so textcolor
     * 0xFF336699 masks to 0x336699 and writes #336699; each background-color value up to its first
     * semicolon becomes transparent; then each opening tag whose attributes have style=" followed
     * later by color is deleted, including any with background-color, so <span
     * style="color:red">Hi</span> leaves Hi</span>.
     */
    public String stripInlineColors(String html, int textcolor, int fontsize) {

    /* Replace fixed hex colors with the text color */
        html = html.replaceAll(
                "#[0-9A-Fa-f]{6}",
                String.format("#%06X", (0xFFFFFF & textcolor))
        );

    /* Make background colors transparent */
        html = html.replaceAll(
                "background-color:.*?;",
                "background-color:transparent;"
        );

    /* Strip tags whose style sets a color */
        html = html.replaceAll(
                "<[^>]*style=\"[^>]*color[^>]*>",
                ""
        );



        return html;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = super.getActivity();
        // Inflate the layout for this fragment
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_eventinfo, container, false);

        int backgroundColor = AppPreferences.getBackgroundColor(this.activity);
        int textColor = AppPreferences.getTextColor(this.activity);

        //  ================= Custom Colors =========================
        rootLayout.setBackgroundColor(backgroundColor);

        LinearLayout back_button = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("YOUR-TAG-NAME", "id ActivitiesFragment: " + eventJson);
                showInContentFrame();
            }});

        // The event comes from the arguments, which outlive the process; the static field may not.
        try {
            eventJson = new JSONObject(getArguments().getString("event"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both lookups tolerate a missing key: no Image object leaves the URL empty, and missing
        // text fields become empty strings.
        JSONObject image = eventJson.optJSONObject("Image");
        Log.d("YOUR-TAG-NAME", "id ActivitiesFragment: " + eventJson);

        String eventImageUrl = "";

        if (image != null) {
            eventImageUrl = image.optString("url", "");
        }

        TextView sectionName = (TextView) rootLayout.findViewById(R.id.fragment_eventinfo_header_title);
        String nameText = eventJson.optString("Text1", "");
        sectionName.setText(nameText);

        String date = eventJson.optString("Time", "");
        String location = eventJson.optString("Text2", "");

        TextView sectionDesc = (TextView) rootLayout.findViewById(R.id.fragment_eventinfo_header_subtitle);
        // Subtitle reads name and time on one line with the location below, e.g. "Gala 19:00" then
        // "Great Hall".
        sectionDesc.setText(nameText + " " + date + "\n" + location);
        sectionDesc.setTextColor(textColor);
        sectionDesc.setPadding(10,10,30,10);

        // The stored event is found by image URL rather than id: each stored event whose image
        // list holds the JSON's image URL writes its id and body into the intro view, so the last
        // match wins and id stays 0 when none matches.
        Event[] events = AppDataStore.getEvents(this.activity);

        int id = 0;

        String htmldata = "";

        for(int k = 0; k < events.length; k++) {
            for (int i = 0; i < events[k].images.size(); i++) {

                if (events[k].images.get(i).url.equals(eventImageUrl)){
                    id = events[k].id;
                    WebView intro = (WebView) rootLayout.findViewById(R.id.fragment_eventinfo_introtext);
                    intro.setBackgroundColor(backgroundColor);

                    try {

                        // Events with videos get one link per video, labelled video.label and
                        // pointing at video.type; only the others go through stripInlineColors.
                        if (events[k].videos != null && !events[k].videos.isEmpty() && events[k].videos.size() > 0  ) {

                            htmldata = events[k].bodyText;

                            // only content that closes its body gets the section links, in front
                            // of its closing tag
                            int bodyEnd = htmldata.lastIndexOf("</body>");
                            // Body text without a closing body tag passes unchanged, with no
                            // links. With one, "<body>Hi</body>" and a video labelled Tour becomes
                            // "<body>Hi<h1></h1>", the Tour link, "<br /></body>".
                            if (bodyEnd >= 0) {
                                String section = htmldata.substring(0, bodyEnd);
                                for (TypedEntry video : events[k].videos) {
                                    Log.d("YOUR-TAG-NAME","for events: "+ video);
                                    section = buildHtmlSection(section, video.label, video.type);

                                }

                                section = section + "<br />";
                                htmldata = section + htmldata.substring(bodyEnd);
                            }

                            // URLEncoder writes spaces as '+', which the replace turns back into
                            // spaces; a literal '+' was already encoded as %2B and survives, so
                            // loadData receives percent-encoded markup.
                            htmldata = URLEncoder.encode(htmldata, "utf-8").replaceAll("\\+", " ");

                        }else {
                            htmldata = events[k].bodyText;
                            htmldata = stripInlineColors(htmldata, textColor, 20);
                            htmldata = URLEncoder.encode(htmldata, "utf-8").replaceAll("\\+", " ");
                        }

                        intro.loadData(htmldata, "text/html; charset=utf-8", "utf-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        String[] imageUrls = AppDataStore.getEventImageUrls(this.activity, id);
        Log.d("YOUR-TAG-NAME","for events: "+imageUrls);

        this.slideshowPager = (ViewPager) rootLayout.findViewById(R.id.fragment_eventinfo_slideshow);
        this.pageIndicator = (CirclePageIndicator) rootLayout.findViewById(R.id.fragment_eventinfo_slideshow_indicator);
        LinearLayout button_nav = (LinearLayout) rootLayout.findViewById(R.id.button_navigation);
        button_nav.setTranslationY((getScreenHeight() / 3) - 90);

        // With no images the pager, indicator and arrow bar are hidden; with exactly one, only the
        // arrow bar is made fully transparent and the single page still shows.
        if (imageUrls.length <= 0) {
            button_nav.setAlpha(0);
            this.slideshowPager.setVisibility(View.GONE);
            this.pageIndicator.setVisibility(View.GONE);
        }else{
            if (imageUrls.length <=1) {
                button_nav.setAlpha(0);
            }
            if (this.slideshowPager != null && this.pageIndicator != null) {


                slideshowPager.setBackgroundColor(backgroundColor);
                ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this.activity, imageUrls);

                this.slideshowPager.setAdapter(imagePagerAdapter);
                this.pageIndicator.setViewPager(this.slideshowPager);

                slideshowPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                        Log.d("YOUR-TAG-NAME","id currPos: "+ slideshowPager.getCurrentItem());


                        // hide if current position is 0
                        ImageView prev_button = (ImageView) rootLayout.findViewById(R.id.left_button);
                        prev_button.setVisibility(View.VISIBLE);

                        // hide on the last page
                        ImageView next_button = (ImageView) rootLayout.findViewById(R.id.right_button);
                        next_button.setVisibility(View.VISIBLE);

                        // With three images, page 0 hides the left arrow and page 2 hides the
                        // right one; page 1 shows both.
                        if (slideshowPager.getCurrentItem() == 0) {
                            prev_button.setVisibility(View.INVISIBLE);
                        }

                        if (imageUrls.length - 1 == slideshowPager.getCurrentItem()) {
                            next_button.setVisibility(View.INVISIBLE);
                        }


                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

            }
        }

        button_nav.setTranslationY((getScreenHeight() / 3) - 90);
        slideshowPager.getLayoutParams().height = getScreenHeight() / 3;
        slideshowPager.setTranslationY(40);

        // During onCreateView the indicator has not been laid out, so getHeight returns 0 and the
        // offset is effectively a full third of the screen height.
        pageIndicator.setTranslationY((getScreenHeight() / 3) - pageIndicator.getHeight());

        slideshowPager.requestLayout();

        return rootLayout;
    }
}

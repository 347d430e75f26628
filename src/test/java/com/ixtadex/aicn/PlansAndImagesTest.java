/*
 * Robolectric tests for the plan screen and the image activities started from the main activity.
 * Each started intent is taken from an activity's shadow and used to build the next activity by
 * hand, because Robolectric records started activities instead of launching them. The plan test
 * waits for image cache entries to tell which plan part has loaded. The slideshow test opens each
 * content type in turn and counts its cells.
 */
package com.ixtadex.aicn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.Classes.SlideshowImageView;
import com.ixtadex.aicn.Classes.TouchImageView;
import com.ixtadex.aicn.Classes.ZoomPanImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.ImageCache;
import host.AppTest;
import host.Host;

public class PlansAndImagesTest extends AppTest {

    @Test
    public void thePlanLoadsAndAPlaceNumberLoadsItsPart() {
        openMain();
        click(R.id.map_servicebar_txt);
        // The service bar starts PlanActivity; its controller is kept for the rotation later.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<PlanActivity> planController = Robolectric.buildActivity(PlanActivity.class, intent).setup();
        PlanActivity plan = planController.get();
        // The first part is in the cache once the plan has loaded; place 150 must then bring in
        // the second part.
        Host.waitFor(() -> ImageCache.isCached(plan, "plan.jpg?app=1"));
        Host.settle();
        assertTrue(plan.findViewById(R.id.plan_image) instanceof ZoomPanImage);
        EditText place = plan.findViewById(R.id.plan_editlocation);
        place.setText("150");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.waitFor(() -> ImageCache.isCached(plan, "plan.jpg?app=2"));
        // An unknown place number shows an alert instead of loading a part.
        place.setText("999");
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle();
        assertEquals("Unknown place number 999", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Turned sideways, the screen keeps its back button.
        Configuration sideways = new Configuration(plan.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        planController.configurationChange(sideways);
        Host.settle();
        // The same instance after the change means the activity was not recreated for the
        // rotation.
        assertEquals(plan, planController.get());
        plan.findViewById(R.id.header_back).performClick();
        assertTrue(plan.isFinishing());
    }

    @Test
    public void aSlideshowImageOpensTheImageViewerAndTheSlideshowListsAllImages() {
        openMain();
        tapTile("destinations");
        ((LinearLayout) view(R.id.fragment_destinations_list)).getChildAt(0).performClick();
        Host.settle();
        ViewPager pager = view(R.id.fragment_destination_slideshow);
        // Tapping the first slide starts ImageActivity with the image.
        pager.getChildAt(0).performClick();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle();
        TouchImageView picture = image.findViewById(R.id.theimageview);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        image.findViewById(R.id.header_back).performClick();
        assertTrue(image.isFinishing());

        for (SlideshowActivity.ContentType type : SlideshowActivity.ContentType.values()) {
            // Ids per type come from the test data; types not named fall back to 1.
            int id = type == SlideshowActivity.ContentType.Destination ? 1 : type == SlideshowActivity.ContentType.Facility ? 11
                    : type == SlideshowActivity.ContentType.Activity ? 31 : type == SlideshowActivity.ContentType.Article ? 100 : 1;
            MainActivity.openSlideshow(main, type, id);
            SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            Host.settle();
            // The expected cell counts are three for Welcome, none for Article, one for Event and
            // two for every other type.
            int expected = type == SlideshowActivity.ContentType.Welcome ? 3 : type == SlideshowActivity.ContentType.Article ? 0 : type == SlideshowActivity.ContentType.Event ? 1 : 2;
            LinearLayout cells = slideshow.findViewById(R.id.activity_slideshow_layout);
            // The type name is the assertion message, so a failure shows which type broke.
            assertEquals(type.name(), expected, cells.getChildCount());
            if (expected > 0) assertTrue(cells.getChildAt(0).findViewById(R.id.slideshow_cell_image) instanceof SlideshowImageView);
        }
    }
}

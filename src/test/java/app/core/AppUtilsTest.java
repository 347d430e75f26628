/*
 * Checks AppUtils' helpers under Robolectric with a plain Application, so the app's own
 * application class does not start.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppUtilsTest {

    @Test
    public void imageUrlsGiveTheIdAndTypeTheyAreCachedUnder() {
        // The id is read from a query parameter that depends on the file name: app for plan, w for
        // pframe, id for the others. A plan with only id, an id with no value, or no query at all
        // gives -1.
        assertEquals(12, AppUtils.parseIdFromUrl("plan.jpg?app=12&x=1"));
        assertEquals(7, AppUtils.parseIdFromUrl("icon.png?id=7"));
        assertEquals(7, AppUtils.parseIdFromUrl("icon.png?id=7&x=1"));
        assertEquals(3, AppUtils.parseIdFromUrl("pframe.png?w=3&h=4"));
        assertEquals(5, AppUtils.parseIdFromUrl("simg.jpg?id=5&lang=1"));
        assertEquals(-1, AppUtils.parseIdFromUrl("plan.jpg?id=12"));
        assertEquals(-1, AppUtils.parseIdFromUrl("icon.png?id"));
        assertEquals(-1, AppUtils.parseIdFromUrl("img.jpg"));
        // Known name prefixes map to cache type names, and any other name gives an empty string.
        assertEquals("PlanImage", AppUtils.imageTypeFromName("plan.jpg?app=12"));
        assertEquals("ArticleImages", AppUtils.imageTypeFromName("siimage.jpg?id=1"));
        assertEquals("ShopStartImage", AppUtils.imageTypeFromName("ssimage.jpg?id=1"));
        assertEquals("", AppUtils.imageTypeFromName("other.jpg"));
    }

    @Test
    public void coloursTimesAndTextChecks() {
        // Six hex digits get full alpha. An alpha of 0.5f gives 0x7F, since 0.5 * 255 = 127.5 ends
        // as 127.
        assertEquals(0xFF00FF00, AppUtils.parseColorHex("00FF00"));
        assertEquals(0x7F00FF00, AppUtils.colorWithAlpha(0.5f, 0xFF00FF00));
        // 930 is read as hours times 100 plus minutes: 930 / 100 = 9 hours and 930 % 100 = 30
        // minutes.
        assertEquals(9, AppUtils.parseTimeOfDay(930).get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, AppUtils.parseTimeOfDay(930).get(java.util.Calendar.MINUTE));
        assertFalse(AppUtils.isMeaningfulText("  "));
        // isValidEmail ignores surrounding spaces, and a string without an @ fails it.
        assertTrue(AppUtils.isValidEmail(" a@b.nl "));
        assertFalse(AppUtils.isValidEmail("ab.nl"));
    }
}

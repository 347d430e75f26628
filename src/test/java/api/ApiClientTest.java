/*
 * Each test starts the backoffice through Host before it runs and stops it afterwards. ApiClients
 * are built with a callback that records every success action, error and failure in one list.
 * Tests wait on that list's size, so the list also fixes the order in which replies are checked.
 * Settings replies are fed to AppConfig, AppPreferences and AppDataStore, and translation replies
 * to AppDataStore. The data layer's getters and tables are then read back.
 */
package api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.config.DestinationOption;
import app.config.NopsOption;
import app.core.AppPreferences;
import app.core.Event;
import app.core.PopupItem;
import app.core.TypeItem;
import app.data.AppDataStore;
import app.data.DatabaseHelper;
import app.model.ScreenType;
import app.order.Shop;
import backoffice.Backoffice;
import host.Host;

/** ApiClient against the stand-in backoffice, and what the data layer makes of its replies. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private Backoffice backoffice;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so this list starts empty in each one. Every
     * callback adds exactly one entry, which is what the waits count.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backoffice = Host.startBackoffice();
    }

    @After
    public void stop() {
        backoffice.stop();
    }

    /**
     * Each call gives a new client, but all of them write to the same list.
     */
    private ApiClient client() {
        ApiClient client = new ApiClient(context);
        client.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String action, JSONObject result) {
                calls.add(action);
                // A settings reply goes first to AppConfig, then to the saved preferences, then to
                // the data store import.
                if (action.equals(ApiClient.CALL_SETTINGS)) {
                    AppConfig.getInstance().apply(context, result);
                    AppPreferences.saveSettings(context, result);
                    AppDataStore.importData(context, result);
                }
                if (action.equals(ApiClient.CALL_TRANSLATIONS)) AppDataStore.importTranslations(context, result);
            }

            @Override
            public void onError(String action, String message) {
                calls.add("error " + action + " " + message);
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });
        return client;
    }

    @Test
    public void contentThenTranslationsArriveAndTheDataLayerHoldsThem() {
        // request(2) is answered with settings and then translations. The test waits for two
        // entries and asserts that order.
        client().request(2);
        Host.waitFor(() -> calls.size() == 2);
        assertEquals(List.of(ApiClient.CALL_SETTINGS, ApiClient.CALL_TRANSLATIONS), calls);

        assertEquals("Destinations", AppDataStore.getTranslation(context, "category_destinations"));
        // A key with no translation comes back as the key wrapped in braces, not as null.
        assertEquals("{no_such_key}", AppDataStore.getTranslation(context, "no_such_key"));
        assertArrayEquals(new int[]{7, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15}, AppDataStore.getCategoryOrder(context));
        assertEquals("Welcome", AppDataStore.getCategoryTarget(context, ScreenType.Welcome));
        assertEquals(2, AppDataStore.getDestinations(context).length);
        assertEquals("Old town", AppDataStore.getDestination(context, 2).subtitle);
        assertEquals(2, AppDataStore.getMainFacilities(context).length);
        assertEquals(2, AppDataStore.getSubFacilities(context, 10).length);
        Object[] activities = AppDataStore.getActivityList(context);
        // The sixth field of the first two activity rows holds -1 and -2.
        assertEquals(-1, ((Object[]) activities[0])[5]);
        assertEquals(-2, ((Object[]) activities[1])[5]);
        assertEquals(2, AppDataStore.getActivities(context, 30).length);
        assertEquals(2, AppDataStore.getVideos(context).length);
        Event[] events = AppDataStore.getEvents(context);
        assertEquals("img.jpg?id=601", events[0].images.get(0).url);
        assertEquals("Disco every night!", AppDataStore.getEventBanner(context));
        assertEquals("Pool open", AppDataStore.getBulletins(context)[0].name);
        TypeItem[] types = AppDataStore.getReportCategories(context);
        assertEquals("Kitchen", types[0].label);
        PopupItem[] icons = AppDataStore.getReportIcons(context, 1);
        assertEquals(1019, icons[0].iconId);
        assertArrayEquals(new int[]{1, 2, 4, 5, 6}, AppDataStore.getShownFields(context, 1));

        Shop shop = AppDataStore.getShop(context, 1);
        assertTrue(shop.allPostcodes);
        assertTrue(shop.discountEnabled);
        assertFalse(shop.postcodeCheck);
        assertEquals(10, shop.discountAmount);
        assertEquals(30, shop.minimalMinutesBefore);

        // AppConfig.load() is read after apply has run, so the options from the settings reply
        // must show through it.
        assertTrue(AppConfig.load().hasOption(DestinationOption.Selection));
        assertFalse(AppConfig.load().hasOption(DestinationOption.Randomize));
        assertTrue(AppConfig.load().hasNopsOption(NopsOption.Six));
        assertFalse(AppConfig.load().hasNopsOption(NopsOption.Seven));
        assertEquals(1, ApiClient.showMenu);
        assertEquals("https://twitter.example.org/park", ApiClient.socialTwitterUrl);
    }

    /**
     * longForQuery reads the first column of the first row, which is the single value a count
     * query yields.
     */
    private static long count(SQLiteDatabase db, String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    /**
     * Runs two full imports in a row. The shop tables still hold 1 postcode row and 18 order-time
     * rows with 18 distinct ids, so the second import replaced the rows rather than adding to
     * them.
     */
    @Test
    public void aNewImportReplacesTheShopsTablesAndTheCartLinesClear() {
        client().request(2);
        Host.waitFor(() -> calls.size() == 2);
        client().request(2);
        Host.waitFor(() -> calls.size() == 4);
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(1, count(db, "select count(*) from shoppcclist"));
        assertEquals(18, count(db, "select count(distinct id) from shopordertimes"));
        assertEquals(18, count(db, "select count(*) from shopordertimes"));

        // A line is inserted with plain SQL, so clearOrderLines is checked against a table that is
        // known not to be empty.
        db.execSQL("insert into orderlines (id, name, price, count) values (100, 'Friet', 2.5, 1)");
        AppDataStore.clearOrderLines(context);
        assertEquals(0, count(db, "select count(*) from orderlines"));
    }

    @Test
    public void aServerErrorReachesOnErrorWithItsActionAndNoServerReachesOnFailure() {
        // The backoffice answers this login with the error login_alert_license, which reaches
        // onError together with ACTION_LOGIN.
        client().login("ABCDE0300FGHIJ", 342, "guest");
        Host.waitFor(() -> calls.size() == 1);
        assertEquals("error " + ApiClient.ACTION_LOGIN + " login_alert_license", calls.get(0));
        // With the server stopped, the plan request cannot connect, and that ends in onFailure,
        // which carries no action.
        backoffice.stop();
        client().requestPlan("default");
        Host.waitFor(() -> calls.size() == 2);
        assertEquals("failure", calls.get(1));
    }
}

/*
 * Keeps the app's downloaded content in a local SQLite database and hands it back to screens as
 * model objects or loosely typed Object arrays. Read methods each call openDatabase, run one
 * query, map cursor columns by their position in the matching DatabaseHelper column array, then
 * call closeDatabase. Several read methods call other read methods per row, and each of those
 * opens and closes a connection of its own through the same static fields. The three import
 * methods open the database, start a transaction and hand a parsed JSON payload to saveAllData,
 * saveShopData or saveTranslations, which empty tables and insert fresh rows through small private
 * clear and insert helpers. Those private helpers use the static database field directly, so they
 * may only run after openDatabase, as the import methods and clearOrderLines(Context) arrange.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ItemData;
import app.core.Destination;
import app.core.Event;
import app.core.EventImage;
import app.core.PopupItem;
import app.core.TypeItem;
import app.core.StringPair;
import app.core.TypedEntry;

import app.order.ArticleData;
import app.order.ArticleOption;
import app.order.NamedEntity;
import app.order.Shop;
import app.order.UnitType;

import app.model.ScreenType;

public class AppDataStore {

    /**
     * Shared by every method in the class. openDatabase overwrites both fields, so they only ever
     * point at the most recently opened helper and connection, and a nested read that opens its
     * own connection replaces whatever the caller had.
     */
    private static DatabaseHelper helper;
    private static SQLiteDatabase database;

    /**
     * Looks the key up with a bound argument and returns the second projected column. For a key
     * with no row the result is the key wrapped in braces, so a missing "title" comes back as
     * "{title}" rather than null.
     */
    public static String getTranslation(Context context, String key) {
        openDatabase(context);

        String where = "key = ?";
        Cursor cursor = database.query("translations", DatabaseHelper.translationColumns, where, new String[]{key}, null, null, null);
        // The empty-result branch closes both the cursor and the database itself, because the
        // normal path further down is never reached.
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDatabase();
            return "{" + key + "}";
        }

        cursor.moveToFirst();
        String _key = cursor.getString(0);
        String _value = cursor.getString(1);

        StringPair item = new StringPair(_key, _value);

        cursor.close();
        closeDatabase();
        return item.value;
    }

    /**
     * Returns column 15 of the first settings row. A settings row must exist: on an empty table
     * moveToFirst finds nothing and getString throws. saveSettings writes exactly one row per
     * import that carries a "settings" object.
     */
    public static String getStartImage(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("settings", DatabaseHelper.settingsColumns, null, null, null, null, null);
        cursor.moveToFirst();

        String result = cursor.getString(15);
        cursor.close();

        closeDatabase();

        return result;
    }


    /**
     * Returns an eight-slot array in a fixed order that callers index into: columns 1, 2, 3 and 5
     * as strings, column 6 as an Integer, columns 7 and 9 as strings, and finally column 0 read as
     * a string. An unknown id yields null instead of an array.
     */
    public static Object[] getFacility(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("facilities", DatabaseHelper.facilityColumns, "id = " + id, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        // Slot order differs from column order. Slot 3 holds column 5 and slot 7 holds column 0,
        // so a caller reading slot n must follow this mapping rather than the table layout.
        Object[] result = new Object[8];
        result[0] = cursor.getString(1);
        result[1] = cursor.getString(2);
        result[2] = cursor.getString(3);
        result[3] = cursor.getString(5);
        result[4] = cursor.getInt(6);
        result[5] = cursor.getString(7);
        result[6] = cursor.getString(9);
        result[7] = cursor.getString(0);

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Closes any previous connection first, so every public read starts from a newly built helper
     * and connection. A writable handle is requested even for pure reads.
     */
    private static void openDatabase(Context context) {

        // Without this call the previous helper and connection would stay open while the fields
        // were overwritten, and nothing could close them afterwards.
        closeDatabase();

        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Closes the helper and then the connection if it is still open. The fields are not cleared,
     * so after this call they still refer to closed objects until the next openDatabase replaces
     * them.
     */
    private static void closeDatabase() {
        if (helper != null) {
            helper.close();
        }
        // The isOpen check lets this run a second time, for example when a nested read has already
        // closed the connection, without closing it twice.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Builds one Event per events row. For each row it runs two more lookups, getEventImages and
     * getEventVideos, which open and close their own connection through the shared fields while
     * this method's cursor is still being walked. On an empty table the cursor is after-last at
     * once, so the result is an empty array.
     */
    public static Event[] getEvents(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("events", DatabaseHelper.eventColumns, null, null, null, null, null);
        // Every list-reading method in this class follows the same loop: moveToFirst, size the
        // result array from getCount, then fill slot pos until isAfterLast.
        cursor.moveToFirst();

        Event[] result = new Event[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Event element = new Event();
            // The id is read into a local first because it is needed three times: for the event
            // itself and as the key for its images and videos.
            int id = cursor.getInt(3);

            element.id = id;
            element.title = cursor.getString(4);
            element.bodyText = cursor.getString(2);
            element.backgroundImage = cursor.getString(1);
            element.backgroundColor = cursor.getString(0);

            // Each event costs two extra queries, so loading n events runs 1 + 2n queries with a
            // fresh connection for each.
            element.images = getEventImages(context, id);
            element.videos = getEventVideos(context, id);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Lists top-level activities only. saveAllData stores them with parentactivityid -1 when they
     * have sub-activities and -2 when they do not, while children carry their parent's id, so the
     * "< 0" filter keeps exactly the top level.
     */
    public static Object[] getActivityList(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("activities", DatabaseHelper.activityColumns, "parentactivityid < 0", null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            // Six slots: the id as an Integer, columns 1, 3, 6 and 10 as strings, and column 9 as
            // an Integer. getActivities builds the same first five slots without the sixth.
            Object[] element = new Object[6];

            element[0] = cursor.getInt(0);
            element[1] = cursor.getString(1);
            element[2] = cursor.getString(3);
            element[3] = cursor.getString(6);
            element[4] = cursor.getString(10);
            element[5] = cursor.getInt(9);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Fills only the fields that a list needs: id, title, list image and number of persons. The
     * other Destination fields keep their defaults, and getDestination reads the full record.
     */
    public static Destination[] getDestinations(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("destinations", DatabaseHelper.destinationColumns, null, null, null, null, null);
        cursor.moveToFirst();

        // The array length equals the row count, so with no destinations stored the caller
        // receives an empty array, never null.
        Destination[] result = new Destination[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Destination element = new Destination();

            element.id = cursor.getInt(0);
            element.title = cursor.getString(1);
            element.listImage = cursor.getString(4);
            element.numberOfPersons = cursor.getInt(7);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Maps bulletinboard columns 0 to 3 onto index, name, label and note in that order, one
     * ItemData per row.
     */
    public static ItemData[] getBulletins(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("bulletinboard", DatabaseHelper.bulletinBoardColumns, null, null, null, null, null);
        cursor.moveToFirst();

        ItemData[] result = new ItemData[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            ItemData element = new ItemData();

            element.index = cursor.getInt(0);
            element.name = cursor.getString(1);
            element.label = cursor.getString(2);
            element.note = cursor.getString(3);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Each element is a two-slot array: the id from column 0 as an Integer and column 1 as a
     * string.
     */
    public static Object[] getVideos(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("videos", DatabaseHelper.videoColumns, null, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[2];

            element[0] = cursor.getInt(0);
            element[1] = cursor.getString(1);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns a one-slot array holding column 2, or null when no video has that id.
     */
    public static Object[] getVideo(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("videos", DatabaseHelper.videoColumns, "id = " + id, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        Object[] result = new Object[1];
        result[0] = cursor.getString(2);

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Each element pairs the shop id (column 0, Integer) with column 1 as a string. Use getShop
     * for the full record of one shop.
     */
    public static Object[] getShops(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("shops", DatabaseHelper.shopColumns, null, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[2];

            element[0] = cursor.getInt(0);
            element[1] = cursor.getString(1);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns the children of one facility. saveAllData writes the grouping facility's id into
     * each sub-facility, -1 into the grouping row and 0 into standalone facilities, so an id of 0
     * here matches the standalone rows.
     */
    public static Object[] getSubFacilities(Context context, int id) {
        openDatabase(context);

        // Five slots per child: the id as an Integer, then columns 1, 4, 8 and 2 as strings in
        // that order.
        Cursor cursor = database.query("facilities", DatabaseHelper.facilityColumns, "parentfacilityid = " + id, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[5];

            element[0] = cursor.getInt(0);
            element[1] = cursor.getString(1);
            element[2] = cursor.getString(4);
            element[3] = cursor.getString(8);
            element[4] = cursor.getString(2);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Each block is four strings from columns 1 to 4 and comes back in the order the rows are
     * returned. saveAllData inserts blocks in their JSON order.
     */
    public static Object[] getFacilityBlocks(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("facilityblocks", DatabaseHelper.facilityBlockColumns, "facilityid = " + id, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[4];

            element[0] = cursor.getString(1);
            element[1] = cursor.getString(2);
            element[2] = cursor.getString(3);
            element[3] = cursor.getString(4);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns one string per image row from column 1, or an empty array when the facility has
     * none.
     */
    public static String[] getFacilityImageUrls(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("facilityimages", DatabaseHelper.facilityImageColumns, "facilityid = " + id, null, null, null, null);
        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            result[pos++] = cursor.getString(1);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Reads every facility and filters in Java rather than in the query. It keeps rows whose
     * column 6 is zero or negative, so both the -1 grouping rows and the 0 standalone rows written
     * by saveAllData come back.
     */
    public static Object[] getMainFacilities(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("facilities", DatabaseHelper.facilityColumns, null, null, null, null, null);
        cursor.moveToFirst();

        // A list is used because the number of rows that pass the filter is only known after the
        // loop ends.
        List<Object> result = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[4];

            // Only top-level facilities (no parent)
            if (cursor.getInt(6) <= 0) {
                element[0] = cursor.getInt(0);
                element[1] = cursor.getString(1);
                element[2] = cursor.getString(8);
                element[3] = cursor.getString(2);

                result.add(element);
            }

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        // Converts the list into an array sized exactly to the kept rows. When no row passes the
        // filter the array is empty.
        return result.toArray(new Object[result.size()]);
    }

    /**
     * Returns the sub-activities whose parentactivityid equals parentId. Each has the same five
     * slots as getActivityList but lacks the sixth slot.
     */
    public static Object[] getActivities(Context context, int parentId) {
        openDatabase(context);

        Cursor cursor = database.query("activities", DatabaseHelper.activityColumns, "parentactivityid = " + parentId, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[5];

            element[0] = cursor.getInt(0);
            element[1] = cursor.getString(1);
            element[2] = cursor.getString(3);
            element[3] = cursor.getString(6);
            element[4] = cursor.getString(10);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns seven strings from columns 1, 2, 4, 5, 7, 8 and 11, in that order, or null for an
     * unknown id.
     */
    public static Object[] getActivity(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("activities", DatabaseHelper.activityColumns, "id = " + id, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        // A detail view uses a different column set from the list methods, so slot numbers here do
        // not line up with getActivities.
        Object[] result = new Object[7];
        result[0] = cursor.getString(1);
        result[1] = cursor.getString(2);
        result[2] = cursor.getString(4);
        result[3] = cursor.getString(5);
        result[4] = cursor.getString(7);
        result[5] = cursor.getString(8);
        result[6] = cursor.getString(11);

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns column 0 of the first eventbanner row. A row must exist, otherwise getString throws.
     * saveAllData inserts one whenever the payload has an "events" object, even if it holds no
     * events.
     */
    public static String getEventBanner(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("eventbanner", DatabaseHelper.eventBannerColumns, null, null, null, null, null);
        cursor.moveToFirst();

        String result = cursor.getString(0);
        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Returns the category codes sorted by catorder, which SQLite sorts ascending by default.
     * insertCategory fills catorder from the JSON "order" value.
     */
    public static int[] getCategoryOrder(Context context) {
        openDatabase(context);

        // Only the ordering column is passed here. The other query arguments are null, so every
        // category row is read.
        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, null, null, null, null, "catorder");
        cursor.moveToFirst();

        int[] result = new int[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            result[pos++] = cursor.getInt(0);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    // type 1: complaint fields, 2: event fields, otherwise: order fields
    public static int[] getShownFields(Context context, int type) {
        openDatabase(context);

        Cursor cursor;
        // Any type other than 1 or 2 reads the order-field table. saveSettings stores order fields
        // under type 3, so 3, 0 or any other value all return the same list.
        if (type == 1) {
            cursor = database.query("showncomplaintfields", DatabaseHelper.shownComplaintFieldColumns, null, null, null, null, null);
        } else if (type == 2) {
            cursor = database.query("showneventfields", DatabaseHelper.shownEventFieldColumns, null, null, null, null, null);
        } else {
            cursor = database.query("shownorderfields", DatabaseHelper.shownOrderFieldColumns, null, null, null, null, null);
        }
        cursor.moveToFirst();

        // The values come back in table order. saveSettings stores -1 for any shown-field entry
        // that was not an integer, so callers may see -1.
        int[] result = new int[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            result[pos++] = cursor.getInt(0);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns column 0 of every welcomeimages row. saveWelcome inserts one row per URL in JSON
     * order.
     */
    public static String[] getWelcomeImages(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("welcomeimages", DatabaseHelper.welcomeImageColumns, null, null, null, null, null);
        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            result[pos++] = cursor.getString(0);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Looks the row up by the screen type's numeric code and returns columns 1 and 2 as a two-slot
     * array. When no row exists for that code, null is returned.
     */
    public static Object[] getCategoryLabels(Context context, ScreenType category) {
        openDatabase(context);

        // If an import stored several rows with the same category code, only the first row
        // returned is used.
        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + category.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        Object[] result = new Object[2];
        result[0] = cursor.getString(1);
        result[1] = cursor.getString(2);

        cursor.close();

        closeDatabase();

        return result;
    }


    /**
     * Fills every Destination field from columns 0 to 7, unlike getDestinations, and returns null
     * for an unknown id.
     */
    public static Destination getDestination(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("destinations", DatabaseHelper.destinationColumns, "id = " + id, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        Destination result = new Destination();
        result.id = cursor.getInt(0);
        result.title = cursor.getString(1);
        result.subtitle = cursor.getString(2);
        result.introText = cursor.getString(3);
        result.listImage = cursor.getString(4);
        result.backgroundImage = cursor.getString(5);
        result.backgroundColor = cursor.getString(6);
        result.numberOfPersons = cursor.getInt(7);

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Flattens getEventImages into URL strings. Returns null rather than an empty array when the
     * event has no images, so callers must check for null.
     */
    public static String[] getEventImageUrls(Context context, int id) {
        ArrayList<EventImage> images = getEventImages(context, id);
        if (images == null || images.isEmpty() || images.size() <= 0)
            return null;

        String[] result = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            EventImage image = images.get(i);
            // A null or empty URL becomes "", so the array never holds null slots and keeps one
            // slot per image row.
            result[i] = image.url != null && !image.url.isEmpty() ? image.url : "";
        }

        return result;
    }

    /**
     * Blocks for one destination, four strings from columns 1 to 4 each, in the order the rows are
     * returned.
     */
    public static Object[] getDestinationBlocks(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("destinationblocks", DatabaseHelper.destinationBlockColumns, "destinationid = " + id, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[4];

            element[0] = cursor.getString(1);
            element[1] = cursor.getString(2);
            element[2] = cursor.getString(3);
            element[3] = cursor.getString(4);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns column 1 of each destinationimages row for the destination, or an empty array when
     * it has none.
     */
    public static String[] getDestinationImages(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("destinationimages", DatabaseHelper.destinationImageColumns, "destinationid = " + id, null, null, null, null);
        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {

            result[pos++] = cursor.getString(1);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Opens and closes its own connection. Called from inside getEvents, it replaces the shared
     * fields while that method's cursor is still open.
     */
    private static ArrayList<EventImage> getEventImages(Context context, int id) {
        openDatabase(context);

        // String.format has no format specifiers to fill here, so the result is the concatenated
        // text, with the id written as a quoted literal.
        String where = String.format("eventid = '" + id + "'");
        Cursor cursor = database.query("eventimages", DatabaseHelper.eventImageColumns, where, null, null, null, null);
        cursor.moveToFirst();

        ArrayList<EventImage>list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            // Column 1 is read as a string and columns 2 and 3 as ints. saveEvent stores 42 for
            // either number when the JSON lacks it.
            EventImage vo = new EventImage(cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
            list.add(vo);
            cursor.moveToNext();
        }
        cursor.close();

        closeDatabase();
        return list;
    }

    /**
     * Same pattern as getEventImages. Each TypedEntry takes column 0 as an int and columns 2 and 3
     * as strings.
     */
    private static ArrayList<TypedEntry> getEventVideos(Context context, int id) {
        openDatabase(context);

        String where = String.format("eventid = '" + id + "'");
        Cursor cursor = database.query("eventvideos", DatabaseHelper.eventVideoColumns, where, null, null, null, null);
        cursor.moveToFirst();

        ArrayList<TypedEntry> list = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            // The list stays in row order, and saveEvent inserts videos in their JSON order.
            TypedEntry item = new TypedEntry(cursor.getInt(0), cursor.getString(2), cursor.getString(3));
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();

        closeDatabase();
        return list;
    }

    /**
     * Reads the article-to-option link rows and resolves each linked option with getShopOption.
     * The result length equals the number of links, and a link to an option id that does not exist
     * makes getShopOption throw.
     */
    public static ArticleOption[] getArticleOptions(Context context, int id) {
        openDatabase(context);

        String where = String.format("shopitemid = '" + id + "'");
        Cursor cursor = database.query("shoparticleoptions", DatabaseHelper.shopArticleOptionColumns, where, null, null, null, null);
        cursor.moveToFirst();

        ArticleOption[] result = new ArticleOption[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            // getShopOption opens and closes a connection of its own while this cursor is still
            // being walked, just as the event helpers do inside getEvents.
            ArticleOption element = getShopOption(context, cursor.getInt(1));
            result[pos++] = element;
            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns column 1 of each activityimages row, or an empty array when the activity has none.
     */
    public static String[] getActivityImageUrls(Context context, int id) {
        openDatabase(context);

        Cursor cursor = database.query("activityimages", DatabaseHelper.activityImageColumns, "activityid = " + id, null, null, null, null);
        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {

            result[pos++] = cursor.getString(1);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Maps the whole shops row by fixed column index. Each weekday uses three columns: a flag, a
     * from value and a to value. Sunday takes 3 to 5 and each following day shifts by three, so
     * Saturday takes 21 to 23. Returns null for an unknown id.
     */
    public static Shop getShop(Context context, int shopId) {
        openDatabase(context);

        Cursor cursor = database.query("shops", DatabaseHelper.shopColumns, "id = " + shopId, null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        Shop result = new Shop();
        // The id comes from the argument, not from column 0, which is safe to do because the query
        // matched on that id.
        result.id = shopId;
        result.name = cursor.getString(1);
        result.minimalMinutesBefore = cursor.getInt(2);
        // Flags are stored as integers, and only the value 1 counts as true. ContentValues writes
        // Java booleans as 1 or 0.
        result.canOrderSunday = cursor.getInt(3) == 1;
        result.sundayFrom = cursor.getInt(4);
        result.sundayTo = cursor.getInt(5);
        result.canOrderMonday = cursor.getInt(6) == 1;
        result.mondayFrom = cursor.getInt(7);
        result.mondayTo = cursor.getInt(8);
        result.canOrderTuesday = cursor.getInt(9) == 1;
        result.tuesdayFrom = cursor.getInt(10);
        result.tuesdayTo = cursor.getInt(11);
        result.canOrderWednesday = cursor.getInt(12) == 1;
        result.wednesdayFrom = cursor.getInt(13);
        result.wednesdayTo = cursor.getInt(14);
        result.canOrderThursday = cursor.getInt(15) == 1;
        result.thursdayFrom = cursor.getInt(16);
        result.thursdayTo = cursor.getInt(17);
        result.canOrderFriday = cursor.getInt(18) == 1;
        result.fridayFrom = cursor.getInt(19);
        result.fridayTo = cursor.getInt(20);
        result.canOrderSaturday = cursor.getInt(21) == 1;
        result.saturdayFrom = cursor.getInt(22);
        result.saturdayTo = cursor.getInt(23);

        result.canDeliver = cursor.getInt(24) == 1;
        result.canPickup = cursor.getInt(25) == 1;
        result.enableCash = cursor.getInt(26) == 1;
        result.enableIdeal = cursor.getInt(27) == 1;
        // saveShop stores delivery costs as a double, and they are read back here as a float.
        result.deliveryCosts = cursor.getFloat(28);
        result.startText = cursor.getString(29);
        result.banner = cursor.getString(30);
        result.isCafetaria = cursor.getInt(31) == 1;
        result.isExtendedShop = cursor.getInt(32) == 1;
        result.isPosSynced = cursor.getInt(33) == 1;
        result.isPosSyncOnline = cursor.getInt(34) == 1;
        result.startImage = cursor.getString(35);
        result.cartColor = cursor.getInt(36);
        result.allPostcodes = cursor.getInt(40) == 1;

        // Columns are read by position, so the order of these statements does not matter: 38 holds
        // the amount, 37 the enabled flag and 39 the postcode check.
        result.discountAmount = cursor.getInt(38);
        result.discountEnabled = cursor.getInt(37) == 1;

        result.postcodeCheck = cursor.getInt(39) == 1;

        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Each element pairs the category id (column 0, Integer) with column 2 as a string, for every
     * category of the shop.
     */
    public static Object[] getShopCategories(Context context, int shopId) {
        openDatabase(context);

        Cursor cursor = database.query("shopcategories", DatabaseHelper.shopCategoryColumns, "shopid = " + shopId, null, null, null, null);
        cursor.moveToFirst();

        Object[] result = new Object[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            Object[] element = new Object[2];

            element[0] = cursor.getInt(0);
            element[1] = cursor.getString(2);

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Has no empty-result check. An unknown categoryId leaves the cursor with no row, and the
     * first getInt throws.
     */
    public static NamedEntity getShopCategory(Context context, int categoryId) {
        openDatabase(context);

        Cursor cursor = database.query("shopcategories", DatabaseHelper.shopCategoryColumns, "id = " + categoryId, null, null, null, null);
        // Column 1 goes into quantity and column 2 into label.
        cursor.moveToFirst();

        NamedEntity result = new NamedEntity();
        result.itemId = cursor.getInt(0);
        result.quantity = cursor.getInt(1);
        result.label = cursor.getString(2);

        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Returns one slot per link row of the category, in link-table order. A slot stays null when
     * its article is missing or has a non-zero parentshopitemid, so callers must skip nulls. Only
     * portion articles get their children attached. Children are loaded with fewer fields than
     * top-level articles: no L, M and S prices, no select-portion or portion-article flag.
     */
    public static ArticleData[] getShopArticles(Context context, int categoryId) {
        // The first pass only collects article ids from the link table and closes the connection.
        // Each article is then loaded with its own connection, because the helpers it calls close
        // the shared one.
        openDatabase(context);

        Cursor cursor = database.query("shoparticlecategories", DatabaseHelper.articleCategoryColumns, "categoryid = " + categoryId, null, null, null, null);
        cursor.moveToFirst();

        // Ids are kept in link-table order, and that order decides the slot order of the result.
        int[] articleIds = new int[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            articleIds[pos++] = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();

        closeDatabase();

        // One slot per link row, so an empty category gives an empty array rather than null.
        ArticleData[] result = new ArticleData[articleIds.length];
        for (pos = 0; pos < articleIds.length; pos++) {
            int articleId = articleIds[pos];

            // Reopened on every pass because the image, icon and option helpers called below close
            // the shared connection before control returns here.
            openDatabase(context);

            // Only top-level articles match here. Portions imported by saveShopData carry their
            // parent's id in parentshopitemid and are reached through the portion-article branch
            // below.
            String where = "id = " + articleId + " and parentshopitemid= 0";
            cursor = database.query("shoparticles", DatabaseHelper.articleColumns, where, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                ArticleData element = new ArticleData();
                element.id = cursor.getInt(0);
                element.shopId = cursor.getInt(1);
                element.name = cursor.getString(2);
                element.description = cursor.getString(3);
                element.iconUrl = cursor.getString(4);
                element.imageUrl = cursor.getString(5);
                element.price = cursor.getFloat(6);
                element.priceL = cursor.getFloat(7);
                element.priceM = cursor.getFloat(8);
                element.priceS = cursor.getFloat(9);
                element.saleActive = cursor.getInt(10) == 1;
                element.selectPortion = cursor.getInt(11) == 1;
                element.portionArticle = cursor.getInt(15) == 1;
                // The stored integer code is turned back into a UnitType by UnitType.fromCode.
                element.unitType = UnitType.fromCode(cursor.getInt(13));
                element.unitLabel = cursor.getString(14);

                element.imageUrls = getShopArticleImageUrls(context, element.id);
                element.iconUrls = getShopArticleIconUrls(context, element.id);
                element.options = getArticleOptions(context, element.id);

                result[pos] = element;

                // Get the children of this parent (portion) article
                if (element.portionArticle) {
                    // Reopened again because getShopArticleImageUrls, getShopArticleIconUrls and
                    // getArticleOptions above each closed the connection.
                    openDatabase(context);

                    where = "parentshopitemid = " + element.id;
                    Cursor childCursor = database.query("shoparticles", DatabaseHelper.articleColumns, where, null, null, null, null);
                    if (childCursor.getCount() > 0) {
                        childCursor.moveToFirst();

                        while (!childCursor.isAfterLast()) {

                            ArticleData child = new ArticleData();
                            child.id = childCursor.getInt(0);
                            child.shopId = childCursor.getInt(1);
                            child.name = childCursor.getString(2);
                            child.description = childCursor.getString(3);
                            child.iconUrl = childCursor.getString(4);
                            child.imageUrl = childCursor.getString(5);
                            child.price = childCursor.getFloat(6);
                            child.saleActive = childCursor.getInt(10) == 1;
                            child.unitType = UnitType.fromCode(childCursor.getInt(13));
                            child.unitLabel = childCursor.getString(14);

                            child.imageUrls = getShopArticleImageUrls(context, child.id);
                            child.iconUrls = getShopArticleIconUrls(context, child.id);
                            child.options = getArticleOptions(context, child.id);

                            // Children are appended in row order. saveShopData inserts the
                            // portions of an article in their JSON order.
                            element.children.add(child);
                            childCursor.moveToNext();
                        }
                    }
                    childCursor.close();
                    closeDatabase();
                }
            }
            // The outer cursor is closed whether or not a matching article row was found.
            cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * Unlike getShopArticles, this matches any article, including portions. It fills portionSize
     * from column 12 and leaves the portion-article flag and children unset. Returns null for an
     * unknown id.
     */
    public static ArticleData getShopArticle(Context context, int articleId) {

        openDatabase(context);

        String where = "id = " + articleId;
        Cursor cursor = database.query("shoparticles", DatabaseHelper.articleColumns, where, null, null, null, null);
        // An unknown id returns null instead of an article.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        ArticleData result = new ArticleData();
        result.id = cursor.getInt(0);
        result.shopId = cursor.getInt(1);
        result.name = cursor.getString(2);
        result.description = cursor.getString(3);
        result.iconUrl = cursor.getString(4);
        result.imageUrl = cursor.getString(5);
        result.price = cursor.getFloat(6);
        result.priceL = cursor.getFloat(7);
        result.priceM = cursor.getFloat(8);
        result.priceS = cursor.getFloat(9);
        result.saleActive = cursor.getInt(10) == 1;
        result.selectPortion = cursor.getInt(11) == 1;
        // portionSize comes from column 12, which getShopArticles does not read at all.
        result.portionSize = cursor.getInt(12);
        result.unitType = UnitType.fromCode(cursor.getInt(13));
        result.unitLabel = cursor.getString(14);

        result.imageUrls = getShopArticleImageUrls(context, result.id);
        result.iconUrls = getShopArticleIconUrls(context, result.id);
        result.options = getArticleOptions(context, result.id);

        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Returns column 2 of each shoparticleimages row for the article. Rows are not sorted by the
     * stored position index, so the order is whatever the table returns.
     */
    public static String[] getShopArticleImageUrls(Context context, int id) {
        openDatabase(context);

        String where = String.format("shopitemid = '" + id + "'");
        Cursor cursor = database.query("shoparticleimages", DatabaseHelper.shopArticleImageColumns, where, null, null, null, null);
        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            // The array is sized from getCount, so an article without images gets an empty array.
            result[pos++] = cursor.getString(2);
            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Same as getShopArticleImageUrls, but for the shoparticleicons table, again taking column 2.
     */
    public static String[] getShopArticleIconUrls(Context context, int id) {
        openDatabase(context);

        String where = String.format("shopitemid = '" + id + "'");
        Cursor cursor = database.query("shoparticleicons", DatabaseHelper.shopArticleIconColumns, where, null, null, null, null);
        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            result[pos++] = cursor.getString(2);
            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns seven order flags, Sunday at index 0 through Saturday at 6, which is the same day
     * numbering insertOrderTimes uses. Returns null when getShop finds no shop.
     */
    public static boolean[] getShopFlags(Context context, int shopId) {
        Shop shop = getShop(context, shopId);
        if (shop == null)
            return null;

        return new boolean[]{
                shop.canOrderSunday, shop.canOrderMonday, shop.canOrderTuesday, shop.canOrderWednesday,
                shop.canOrderThursday, shop.canOrderFriday, shop.canOrderSaturday
        };
    }

    /**
     * Returns fourteen values: indexes 0 to 6 are the from values Sunday to Saturday and indexes 7
     * to 13 the matching to values. Wednesday's to value, for example, sits at 7 + 3 = 10.
     */
    public static int[] getShopNumbers(Context context, int shopId) {
        Shop shop = getShop(context, shopId);
        if (shop == null)
            return null;

        // Built from a full getShop read, so every call costs one complete shops row lookup.
        return new int[]{
                shop.sundayFrom, shop.mondayFrom, shop.tuesdayFrom, shop.wednesdayFrom, shop.thursdayFrom, shop.fridayFrom, shop.saturdayFrom,
                shop.sundayTo, shop.mondayTo, shop.tuesdayTo, shop.wednesdayTo, shop.thursdayTo, shop.fridayTo, shop.saturdayTo
        };
    }

    /**
     * Returns the icons of one report category, ordered by label. Each PopupItem is built from
     * columns 0 and 1 as ints and columns 2 and 3 as strings.
     */
    public static PopupItem[] getReportIcons(Context context, int catId) {
        openDatabase(context);

        // The last argument is the ORDER BY clause, so the sort happens in the database.
        Cursor cursor = database.query("reporticons", DatabaseHelper.reportIconColumns, "catid = " + catId, null, null, null, "label");
        cursor.moveToFirst();

        PopupItem[] result = new PopupItem[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {

            PopupItem element = new PopupItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3));

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns all report categories ordered by id. Each TypeItem takes column 0 as an int and
     * columns 1 and 2 as strings.
     */
    public static TypeItem[] getReportCategories(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("reporticoncategories", DatabaseHelper.reportIconCategoryColumns, null, null, null, null, "id");
        cursor.moveToFirst();

        TypeItem[] result = new TypeItem[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {

            TypeItem element = new TypeItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2));

            result[pos++] = element;

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }


    /**
     * Has no empty-result check. An id with no option row leaves the cursor empty, and getInt(0)
     * throws.
     */
    public static ArticleOption getShopOption(Context context, int id) {
        openDatabase(context);

        // The format call builds a quoted literal, so id 7 becomes the text id = '7'.
        String where = String.format("%s = '%s'", "id", id);
        Cursor cursor = database.query("shopoptions", DatabaseHelper.shopOptionColumns, where, null, null, null, null);
        cursor.moveToFirst();

        ArticleOption result = new ArticleOption(cursor.getInt(0), cursor.getFloat(1), cursor.getString(2));

        cursor.close();

        closeDatabase();
        return result;
    }


    /**
     * Returns column 0 of every languages row in table order. saveAllData refills the table on
     * each import.
     */
    public static int[] getLanguageIds(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("languages", DatabaseHelper.languageColumns, null, null, null, null, null);

        cursor.moveToFirst();

        int[] result = new int[cursor.getCount()];
        int pos = 0;
        while (!cursor.isAfterLast()) {
            result[pos++] = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return result;
    }

    /**
     * Returns the stored language-update marker, or 0 when the table is empty. saveSettings writes
     * a single row with id 1 whose second column holds lastlanguageupdate.
     */
    public static int getTranslationUpdate(Context context) {
        openDatabase(context);

        Cursor cursor = database.query("translationupdate", DatabaseHelper.translationUpdateColumns, null, null, null, null, null);

        cursor.moveToFirst();

        // Calling moveToFirst before this count check is harmless: on an empty cursor it just
        // returns false, and the method exits here.
        if (cursor.getCount() <= 0) {
            cursor.close();
            closeDatabase();
            return 0;
        }

        int update = cursor.getInt(1);
        cursor.close();

        closeDatabase();
        return update;

    }

    /**
     * Returns column 3 of the category row, cut at the first '#'. For example "page.html#top"
     * gives "page.html", and a value starting with '#' gives "". Null when there is no row.
     */
    public static String getCategoryTarget(Context context, ScreenType screenType) {
      openDatabase(context);

      Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
      if (cursor.getCount() <= 0) {
          cursor.close();
          return null;
      }
      cursor.moveToFirst();

      String result = cursor.getString(3);
      cursor.close();

      closeDatabase();

      // Values without '#' are returned unchanged.
      if (result.contains("#")){
          return result.split("#")[0];
      } else {
          return result;
      }
  }

    /**
     * Reads the same column as getCategoryTarget but keeps the fragment. Only when the value
     * contains '#' is every "http:" replaced by "https:". A value with no '#' comes back exactly
     * as stored.
     */
    public static String getCategorySecureUrl(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        String result = cursor.getString(3);
        cursor.close();

        closeDatabase();

          // replace changes every occurrence, not just the one at the start of the value.
          if (result.contains("#")){
              return result.replace("http:", "https:");
          } else {
              return result;
          }
  }

    /**
     * Returns column 7 of the category row for the screen type as stored, without trimming, or
     * null when there is no row.
     */
    public static String getCategoryText(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        String result = cursor.getString(7);
          Log.d("YOUR-TAG-NAME", "id text: *"+result+"*");
        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Returns column 8 of the category row with surrounding whitespace removed. insertCategory
     * stores the JSON "text" value in the info column.
     */
    public static String getCategoryInfo(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        String result = cursor.getString(8);
          // The trim makes a value that holds only spaces come back as an empty string.
          result = result.trim();
        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Returns column 6, trimmed, for the category row of the screen type, or null when there is no
     * row.
     */
    public static String getCategoryButtonTitle(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        String result = cursor.getString(6);
          result = result.trim();
          Log.d("YOUR-TAG-NAME", "id getCategoryButtonTitle: *"+result+"*");
        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Returns column 7 of the category row untrimmed, or null when the screen type has no row.
     */
    public static String getCategoryBackgroundImage(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();

        Log.d("YOUR-TAG-NAME", "getCategoryBackgroundImage: "+screenType);

        String result = cursor.getString(7);
        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * True only when column 5 of the category row holds 1. A screen type with no row gives false,
     * not an exception.
     */
    public static boolean isCategoryInMainMenu(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.moveToFirst();

        // insertCategory stores the boolean with ContentValues, which SQLite keeps as 1 or 0.
        boolean result = cursor.getInt(5) == 1;

        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Has no empty-result check, unlike the other category readers: a screen type with no row
     * makes the getString call in the log line throw.
     */
    public static boolean isCategoryPage(Context context, ScreenType screenType) {
        openDatabase(context);

        Cursor cursor = database.query("showcategories", DatabaseHelper.showCategoryColumns, "category = " + screenType.getCode(), null, null, null, null);
        cursor.moveToFirst();

        Log.d("YOUR-TAG-NAME", "id page: "+" "+cursor.getString(9));
        // Column 9 holds 1 or 0. insertCategory fills the page column from the JSON "available"
        // flag.
        boolean result = cursor.getInt(9) == 1;
        cursor.close();

        closeDatabase();

        return result;
    }

    /**
     * Refreshes all general content in one transaction through saveAllData, so readers see either
     * the whole new data set or the old one.
     */
    public static void importData(Context context, JSONObject data) {
        openDatabase(context);

        try {
            // database.insert reports a failed row by returning -1 instead of throwing, so a
            // single rejected insert does not reach the catch below and does not undo the import.
            database.beginTransaction();

            saveAllData(context, data);

            // Reached only if saveAllData returns normally. Any exception skips it.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran. Otherwise every clear
            // and insert made by saveAllData is rolled back and the previous content stays.
            // Exceptions other than SQLException still propagate to the caller after this
            // rollback.
            database.endTransaction();
        }

        closeDatabase();
    }

    /**
     * Same transaction pattern as importData, wrapping saveShopData, so the catalogue tables are
     * emptied and refilled together or not at all.
     */
    public static void importShopData(Context context, JSONObject data) {
        openDatabase(context);

        try {
            database.beginTransaction();

            saveShopData(context, data);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        closeDatabase();
    }

    /**
     * Same transaction pattern again, wrapping saveTranslations, so a failure leaves the previous
     * translations in place.
     */
    public static void importTranslations(Context context, JSONObject data) {
        openDatabase(context);

        try {
            database.beginTransaction();

            saveTranslations(context, data);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        closeDatabase();
    }

    /**
     * Rebuilds each content section in turn: it clears that section's tables, then inserts from
     * the matching JSON key. The arrays languages, categories, destinations, newsitems,
     * facilities, activities, videos and shops are used without a null check, so the payload must
     * contain every one. Welcome, settings, events, startpage and reports are optional, but their
     * tables are cleared even when they are absent.
     */
    private static void saveAllData(Context context, JSONObject allData) {
        JSONObject item;

        // Clearing before inserting replaces the whole table rather than merging rows, so entries
        // removed on the server disappear locally.
        clearLanguages();
        // optJSONArray returns null for a missing key, and the length call in the next line would
        // then throw and roll back the whole import.
        JSONArray languages = allData.optJSONArray("languages");
        for (int i = 0; i < languages.length(); i++) {
            item = languages.optJSONObject(i);
            insertLanguage(item.optInt("id"), item.optString("name"));
        }

        clearCategories();
        JSONArray categories = allData.optJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            item = categories.optJSONObject(i);
            JSONObject backgroundImage = item.optJSONObject("backgroundimage");

            // getUrlOf gives null when the image object is missing, so the column stores null. The
            // optString calls give "" for missing strings instead.
            insertCategory(item.optInt("category"), getUrlOf(backgroundImage), item.optString("backgroundcolor"),
                    item.optString("title"), item.optInt("order"), item.optBoolean("showinmainmenu"),
                    item.optString("buttontitle"), item.optString("text"), item.optString("url"),
                    item.optBoolean("available"));
        }

        clearDestinations();
        JSONArray destinations = allData.optJSONArray("destinations");
        for (int i = 0; i < destinations.length(); i++) {
            item = destinations.optJSONObject(i);
            JSONObject backgroundImage = item.optJSONObject("backgroundimage");
            JSONObject listImage = item.optJSONObject("listimage");

            // The destination id is read again from the JSON for each block and image row below,
            // which ties them to this destination.
            insertDestination(item.optInt("id"), item.optString("title"), item.optString("subtitle"),
                    item.optString("introtext"), getUrlOf(listImage),
                    getUrlOf(backgroundImage), item.optString("backgroundcolor"), item.optInt("numberofpersons"));

            // Each destination must carry "blocks" and "images" arrays, even if they are empty.
            JSONArray blocks = item.optJSONArray("blocks");
            for (int j = 0; j < blocks.length(); j++) {
                JSONObject block = blocks.optJSONObject(j);
                insertDestinationBlock(item.optInt("id"), block.optString("title"), block.optString("body"),
                        block.optString("linktitle"), block.optString("link"));
            }

            JSONArray images = item.optJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.optJSONObject(j);
                insertDestinationImage(item.optInt("id"), getUrlOf(image));
            }
        }

        clearBulletins();
        JSONArray bulletins = allData.optJSONArray("newsitems");
        for (int i = 0; i < bulletins.length(); i++) {
            item = bulletins.optJSONObject(i);
            JSONObject image = item.optJSONObject("image");
            // For bulletins a missing image is stored as "", unlike the getUrlOf fields elsewhere,
            // which store null.
            insertBulletin(item.optInt("id"), item.optString("title"), item.optString("message"), image != null ? image.optString("url") : "");
        }

        clearFacilities();
        JSONArray facilities = allData.optJSONArray("facilities");
        for (int i = 0; i < facilities.length(); i++) {
            item = facilities.optJSONObject(i);
            JSONObject backgroundImage = item.optJSONObject("backgroundimage");
            JSONArray subFacilities = item.optJSONArray("subfacilities");

            // A facility with a "subfacilities" array, even an empty one, is stored as a grouping
            // row. It gets an empty subtitle, intro and list image and parent -1, and its own
            // blocks and images are not read. Without that array it becomes a standalone row with
            // parent 0.
            if (subFacilities != null) {
                insertFacility(item.optInt("id"), item.optString("title"), "", "", "",
                        getUrlOf(backgroundImage), -1, item.optString("backgroundcolor"), item.optString("icon"), item.optString("banner"));

                // Each sub-facility must carry "blocks" and "images" arrays, because both are used
                // without a null check.
                for (int j = 0; j < subFacilities.length(); j++) {
                    JSONObject subFacility = subFacilities.optJSONObject(j);
                    JSONObject listImage = subFacility.optJSONObject("listimage");
                    backgroundImage = subFacility.optJSONObject("backgroundimage");
                    // The grouping facility's id goes into parentfacilityid, which is what
                    // getSubFacilities queries on.
                    insertFacility(subFacility.optInt("id"), subFacility.optString("title"), subFacility.optString("subtitle"),
                            subFacility.optString("introtext"), getUrlOf(listImage),
                            getUrlOf(backgroundImage), item.optInt("id"), subFacility.optString("backgroundcolor"), subFacility.optString("icon"), subFacility.optString("banner"));
                    JSONArray blocks = subFacility.optJSONArray("blocks");
                    for (int m = 0; m < blocks.length(); m++) {
                        JSONObject block = blocks.optJSONObject(m);
                        insertFacilityBlock(subFacility.optInt("id"), block.optString("title"), block.optString("body"),
                                block.optString("linktitle"), block.optString("link"));
                    }

                    JSONArray images = subFacility.optJSONArray("images");
                    for (int m = 0; m < images.length(); m++) {
                        JSONObject image = images.optJSONObject(m);
                        insertFacilityImage(subFacility.optInt("id"), getUrlOf(image));
                    }
                }
            } else {
                // Standalone facilities store "" as the list image, since only sub-facilities read
                // a "listimage" object.
                insertFacility(item.optInt("id"), item.optString("title"), item.optString("subtitle"),
                        item.optString("introtext"), "",
                        getUrlOf(backgroundImage), 0, item.optString("backgroundcolor"), item.optString("icon"), item.optString("banner"));

                JSONArray blocks = item.optJSONArray("blocks");
                for (int j = 0; j < blocks.length(); j++) {
                    JSONObject block = blocks.optJSONObject(j);
                    insertFacilityBlock(item.optInt("id"), block.optString("title"), block.optString("body"),
                            block.optString("linktitle"), block.optString("link"));
                }

                JSONArray images = item.optJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    JSONObject image = images.optJSONObject(j);
                    insertFacilityImage(item.optInt("id"), getUrlOf(image));
                }
            }
        }

        clearActivities();
        JSONArray activities = allData.optJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            item = activities.optJSONObject(i);
            JSONObject backgroundImage = item.optJSONObject("backgroundimage");
            JSONObject listImage = item.optJSONObject("listimage");
            JSONArray subActivities = item.optJSONArray("subactivities");
            // Marks top-level activities. -1 means the activity has at least one sub-activity and
            // -2 means none, whether the array is missing or empty. Both are negative, so
            // getActivityList finds either kind.
            int parentMarker = subActivities != null && subActivities.length() > 0 ? -1 : -2;
            insertActivity(item.optInt("id"), item.optString("title"), item.optString("subtitle"),
                    item.optString("listtext"), item.optString("introtext"), item.optString("body"),
                    getUrlOf(listImage),
                    getUrlOf(backgroundImage), item.optString("backgroundcolor"), parentMarker, item.optString("icon"), item.optString("banner"));

            JSONArray images = item.optJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.optJSONObject(j);
                insertActivityImage(item.optInt("id"), getUrlOf(image));
            }

            // A missing "subactivities" array is allowed here, but each activity and each
            // sub-activity must still carry an "images" array.
            if (subActivities != null) {
                for (int j = 0; j < subActivities.length(); j++) {
                    JSONObject subActivity = subActivities.optJSONObject(j);
                    backgroundImage = subActivity.optJSONObject("backgroundimage");
                    listImage = subActivity.optJSONObject("listimage");
                    // Sub-activities store their parent's id in parentactivityid, which
                    // getActivities(parentId) selects on.
                    insertActivity(subActivity.optInt("id"), subActivity.optString("title"), subActivity.optString("subtitle"),
                            subActivity.optString("listtext"), subActivity.optString("introtext"), subActivity.optString("body"),
                            getUrlOf(listImage), getUrlOf(backgroundImage), subActivity.optString("backgroundcolor"),
                            item.optInt("id"), subActivity.optString("icon"), subActivity.optString("banner"));

                    images = subActivity.optJSONArray("images");
                    for (int k = 0; k < images.length(); k++) {
                        JSONObject image = images.optJSONObject(k);
                        insertActivityImage(subActivity.optInt("id"), getUrlOf(image));
                    }
                }
            }
        }

        clearVideos();
        JSONArray videos = allData.optJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            item = videos.optJSONObject(i);
            insertVideo(item.optInt("id"), item.optString("title"), item.optString("link"));
        }

        // Every shop object needs the seven weekday objects and a "settings" object. saveShop
        // dereferences them without a null check.
        clearShops();
        JSONArray shops = allData.optJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            saveShop(shops.optJSONObject(i));
        }

        // Both welcome tables are emptied even when the payload has no "welcome" object, so they
        // then stay empty.
        clearWelcomeImages();
        clearWelcome();
        JSONObject welcome = allData.optJSONObject("welcome");
        if (welcome != null) {
            saveWelcome(welcome);
        }

        // The settings section owns six tables: settings, translationupdate, modules and the three
        // shown-field tables. All six are cleared together, so a settings object without modules
        // or shownfields leaves those tables empty.
        clearSettings();
        clearTranslationUpdate();
        clearModules();
        clearComplaintFields();
        clearOrderFields();
        clearEventFields();
        // With no "settings" object the settings table stays empty, and getStartImage then has no
        // row to read.
        JSONObject settings = allData.optJSONObject("settings");
        if (settings != null) {
            saveSettings(settings);
        }

        clearEvents();
        clearEventImages();
        clearEventVideos();
        JSONObject events = allData.optJSONObject("events");
        if (events != null) {
            JSONArray eventsArray = events.optJSONArray("events");
            // The banner row is written whenever an "events" object exists, with "" when
            // bannertext is missing. This keeps getEventBanner supplied with a row.
            insertEventBanner(events.optString("bannertext", ""));
            if (eventsArray != null) {
                for (int i = 0; i < eventsArray.length(); i++) {
                    saveEvent(eventsArray.optJSONObject(i));
                }
            }
        }

        clearStartPage();
        JSONObject startpage = allData.optJSONObject("startpage");
        if (startpage != null) {
            saveStartPage(startpage);
        }

        clearReportIcons();
        clearReportCategories();
        JSONObject reports = allData.optJSONObject("reports");
        // The report tables are cleared above in all cases. A reports object that is missing or
        // empty leaves both tables empty.
        if (reports != null && reports.length() > 0) {
            JSONArray array = reports.optJSONArray("categories");
            if (array != null && array.length() > 0)
                saveReportCategories(array);

            array = reports.optJSONArray("icons");
            if (array != null && array.length() > 0)
                saveReportIcons(array);
        }
    }

    /**
     * Entries that are not JSON objects are skipped. The TypeItem constructor decides how each
     * object is read.
     */
    private static void saveReportCategories(JSONArray categories) {
        if (categories == null || categories.length() <= 0)
            return;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject item = categories.optJSONObject(i);
            if (item == null)
                continue;
            insertReportCategory(new TypeItem(item));
        }
    }

    /**
     * As with categories, non-object entries are skipped, and PopupItem builds each icon from its
     * object.
     */
    private static void saveReportIcons(JSONArray reportIcons) {
        if (reportIcons == null || reportIcons.length() <= 0)
            return;
        for (int i = 0; i < reportIcons.length(); i++) {
            JSONObject item = reportIcons.optJSONObject(i);
            if (item == null)
                continue;
            insertReportIcon(new PopupItem(item));
        }
    }

    /**
     * Replaces the whole translations table with the entries of the "d" object. That object is
     * required: without it, the keys call throws and the transaction rolls back.
     */
    private static void saveTranslations(Context context, JSONObject allData) {
        clearTranslations();

        JSONObject dictionary = allData.optJSONObject("d");
        // One row per key. optString returns non-string values in their text form.
        Iterator<String> iterator = dictionary.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            insertTranslation(key, dictionary.optString(key));
        }
    }

    /**
     * Returns null when the image object is missing, and "" when the object exists but has no
     * "url".
     */
    private static String getUrlOf(JSONObject item) {
        if (item == null)
            return null;
        return item.optString("url");
    }

    /**
     * Writes a single startpage row. Missing image objects and a missing colour are stored as "",
     * not null.
     */
    private static void saveStartPage(JSONObject item) {
        JSONObject headerImage = item.optJSONObject("headerimage");
        JSONObject backgroundImage = item.optJSONObject("backgroundimage");
        JSONObject image = item.optJSONObject("image");

        ContentValues values = new ContentValues();

        values.put("headerimage", headerImage != null ? headerImage.optString("url", "") : "");
        values.put("backgroundcolor", item.optString("backgroundcolor", ""));
        values.put("backgroundimage", backgroundImage != null ? backgroundImage.optString("url", "") : "");
        values.put("image", image != null ? image.optString("url", "") : "");

        database.insert("startpage", null, values);
    }

    /**
     * Writes one banner and text row, then one welcomeimages row per entry. The "welcomeimages"
     * array is required and each entry must be an object, since neither is null-checked.
     */
    private static void saveWelcome(JSONObject welcome) {
        ContentValues values = new ContentValues();

        values.put("banner", welcome.optString("welcomebanner", ""));
        values.put("text", welcome.optString("welcometext", ""));

        database.insert("welcome", null, values);

        JSONArray images = welcome.optJSONArray("welcomeimages");
        // Images are inserted in JSON order, and getWelcomeImages returns them in table order.
        for (int i = 0; i < images.length(); i++) {
            insertWelcomeImage(images.optJSONObject(i).optString("url"));
        }
    }

    /**
     * Writes one events row, then its image and video rows keyed by the event id. Entries that are
     * not objects are skipped, and missing arrays are allowed.
     */
    private static void saveEvent(JSONObject event) {
        JSONObject backgroundImage = event.optJSONObject("backgroundimage");
        JSONArray images = event.optJSONArray("images");
        JSONArray videos = event.optJSONArray("videos");

        ContentValues values = new ContentValues();

        // Missing values fall back to fixed defaults: colour "FFFFFF", empty strings, and id -1.
        values.put("backgroundcolor", event.optString("backgroundcolor", "FFFFFF"));
        values.put("backgroundimage", backgroundImage != null ? backgroundImage.optString("url", "") : "");
        values.put("bodytext", event.optString("bodytext", ""));
        // An event without an id is stored as -1, and its images and videos are attached to -1 as
        // well, so several such events share one key.
        values.put("id", event.optInt("id", -1));
        values.put("title", event.optString("title", ""));

        database.insert("events", null, values);

        // Missing width or height values are stored as 42.
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                if (image != null) {
                    insertEventImage(event.optInt("id", -1), image.optString("url", ""), image.optInt("width", 42),
                            image.optInt("heigth", 42));
                }
            }
        }
        if (videos != null) {
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.optJSONObject(i);
                if (video != null) {
                    insertEventVideo(event.optInt("id", -1), video.optInt("id", -1), video.optString("link", ""),
                            video.optString("title", ""));
                }
            }
        }
    }

    /**
     * Writes the single settings row, the translation-update marker, the optional modules row and
     * the shown-field lists. Social fields become "" when the "social" object is missing.
     */
    private static void saveSettings(JSONObject settings) {
        JSONObject modules = settings.optJSONObject("modules");
        JSONObject social = settings.optJSONObject("social");
        JSONObject shownFields = settings.optJSONObject("shownfields");

        ContentValues values = new ContentValues();

        values.put("activitieslisttype", settings.optInt("activitieslisttype", 0));
        values.put("backgroundcolor", settings.optString("backgroundcolor", ""));
        values.put("bannerspeed", settings.optInt("bannerspeed", 0));
        values.put("buttonbackgroundcolor", settings.optString("buttonbackgroundcolor", ""));
        values.put("buttontextcolor", settings.optString("buttontextcolor", ""));
        values.put("destinationssearchlist", settings.optInt("destinationsearchlist", 0));
        values.put("enablebanners", settings.optBoolean("enablebanners", false));
        values.put("facilitieslisttype", settings.optInt("facilitieslisttype", 0));
        values.put("lastlanguageupdate", settings.optInt("lastlanguageupdate", 0));
        values.put("numberofplans", settings.optInt("numberofplans", 42));
        values.put("textcolor", settings.optString("textcolor", ""));

        values.put("facebookimageurl", social != null ? social.optString("facebookimageurl", "") : "");
        values.put("facebookurl", social != null ? social.optString("facebookurl", "") : "");
        values.put("socialfacebookurl", social != null ? social.optString("socialfacebookurl", "") : "");
        values.put("socialtwitterurl", social != null ? social.optString("socialtwitterurl", "") : "");
        values.put("socialinstagramurl", social != null ? social.optString("socialinstagramurl", "") : "");

        values.put("reportstarttext", settings.optString("reportstarttext", ""));

        database.insert("settings", null, values);

        // Always stored as row id 1, and getTranslationUpdate reads the value back from this row.
        insertTranslationUpdate(1, settings.optInt("lastlanguageupdate", 0));

        if (modules != null)
            saveModules(modules);

        // Type codes 1, 2 and 3 select the complaint, event and order tables in insertShownField.
        // Array entries that are not integers are stored as -1.
        if (shownFields != null) {
            JSONArray array = shownFields.optJSONArray("complaintfields");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    insertShownField(1, array.optInt(i, -1));
                }
            }
            array = shownFields.optJSONArray("eventfields");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    insertShownField(2, array.optInt(i, -1));
                }
            }
            array = shownFields.optJSONArray("orderfields");
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    insertShownField(3, array.optInt(i, -1));
                }
            }
        }
    }

    /**
     * Writes one row of module flags, each false when its key is missing from the JSON.
     */
    private static void saveModules(JSONObject modules) {
        ContentValues values = new ContentValues();

        values.put("bulletinboardmodule", modules.optBoolean("bulletinboardmodule", false));
        values.put("cafetariamodule", modules.optBoolean("cafetariamodule", false));
        values.put("complaintsmodule", modules.optBoolean("complaintsmodule", false));
        values.put("extendedshopmodule", modules.optBoolean("extendedshopmodule", false));
        values.put("idealmodule", modules.optBoolean("idealmodule", false));
        values.put("ordermodule", modules.optBoolean("ordermodule", false));
        values.put("randomizemodule", modules.optBoolean("randomizemodule", false));
        values.put("selectionmodule", modules.optBoolean("selectionmodule", false));
        values.put("postcodecheckmodule", modules.optBoolean("postcodecheckmoduel", false));

        database.insert("modules", null, values);
    }

    /**
     * Writes one shop row. The seven weekday objects and the settings object are required, since
     * each optXxx call on a missing one throws. Order times and postcode costs for this shop are
     * deleted first because clearShops empties only the shops table, so re-importing would
     * otherwise add them again. The shops row itself is inserted last, after its order times and
     * postcode costs.
     */
    private static void saveShop(JSONObject shop) {
        // One ContentValues collects the whole shops row while the order-time rows are written
        // along the way. The row is only inserted at the very end.
        ContentValues values = new ContentValues();

        JSONObject sunday = shop.optJSONObject("sunday");
        JSONObject monday = shop.optJSONObject("monday");
        JSONObject tuesday = shop.optJSONObject("tuesday");
        JSONObject wednesday = shop.optJSONObject("wednesday");
        JSONObject thursday = shop.optJSONObject("thursday");
        JSONObject friday = shop.optJSONObject("friday");
        JSONObject saturday = shop.optJSONObject("saturday");

        JSONObject settings = shop.optJSONObject("settings");

        int id = shop.optInt("id");
        // Both deletes use the same shop id that the inserts below use, so the shop's old time and
        // postcode rows are gone before the new ones arrive.
        deleteOrderTimes(id);
        database.delete("shoppcclist", "shopid = ?", new String[]{String.valueOf(id)});

        values.put("id", id);
        values.put("name", shop.optString("name"));
        values.put("minimalminutesbefore", settings.optInt("minimalminutesbefore"));

        values.put("canordersunday", sunday.optBoolean("canorder"));
        values.put("sundayfrom", sunday.optInt("orderfrom"));
        values.put("sundayto", sunday.optInt("orderto"));
        // Day numbers run from 0 for Sunday to 6 for Saturday, matching the order of getShopFlags
        // and getShopNumbers.
        insertOrderTimes(sunday.optJSONArray("ordertimes"), id, 0);

        values.put("canordermonday", monday.optBoolean("canorder"));
        values.put("mondayfrom", monday.optInt("orderfrom"));
        values.put("mondayto", monday.optInt("orderto"));
        insertOrderTimes(monday.optJSONArray("ordertimes"), id, 1);

        values.put("canordertuesday", tuesday.optBoolean("canorder"));
        values.put("tuesdayfrom", tuesday.optInt("orderfrom"));
        values.put("tuesdayto", tuesday.optInt("orderto"));
        insertOrderTimes(tuesday.optJSONArray("ordertimes"), id, 2);

        values.put("canorderwednesday", wednesday.optBoolean("canorder"));
        values.put("wednesdayfrom", wednesday.optInt("orderfrom"));
        values.put("wednesdayto", wednesday.optInt("orderto"));
        insertOrderTimes(wednesday.optJSONArray("ordertimes"), id, 3);

        values.put("canorderthursday", thursday.optBoolean("canorder"));
        values.put("thursdayfrom", thursday.optInt("orderfrom"));
        values.put("thursdayto", thursday.optInt("orderto"));
        insertOrderTimes(thursday.optJSONArray("ordertimes"), id, 4);

        values.put("canorderfriday", friday.optBoolean("canorder"));
        values.put("fridayfrom", friday.optInt("orderfrom"));
        values.put("fridayto", friday.optInt("orderto"));
        insertOrderTimes(friday.optJSONArray("ordertimes"), id, 5);

        values.put("canordersaturday", saturday.optBoolean("canorder"));
        values.put("saturdayfrom", saturday.optInt("orderfrom"));
        values.put("saturdayto", saturday.optInt("orderto"));
        insertOrderTimes(saturday.optJSONArray("ordertimes"), id, 6);

        values.put("candeliver", settings.optBoolean("candeliver"));
        values.put("canpickup", settings.optBoolean("canpickup"));
        values.put("enablecash", settings.optBoolean("enablecash"));
        values.put("enableideal", settings.optBoolean("enableideal"));
        // optDouble without a fallback returns NaN when "deliverycosts" is missing, and that is
        // what gets stored.
        values.put("deliverycosts", settings.optDouble("deliverycosts"));
        values.put("starttext", settings.optString("starttext"));
        values.put("banner", settings.optString("banner"));
        values.put("iscafetaria", settings.optBoolean("iscafetaria"));
        values.put("isextendedshop", settings.optBoolean("isextendedshop"));
        values.put("startimage", settings.optString("startimage"));
        values.put("cartcolor", settings.optInt("cartcolor"));

        values.put("allpostcodes", settings.optBoolean("allpostcodes"));

        values.put("discountenabled", settings.optBoolean("discountenabled"));
        values.put("discountamount", settings.optInt("discountamount"));

        values.put("postcodecheck", settings.optBoolean("postcodecheck"));

        // Empty or non-object entries are skipped. start and end default to 0, and costs and
        // threshold to 0.0.
        JSONArray pcList = settings.optJSONArray("postcodelist");
        if (pcList != null && pcList.length() > 0) {
            for (int i = 0; i < pcList.length(); ++i) {
                JSONObject item = pcList.optJSONObject(i);
                if (item != null && item.length() > 0) {
                    insertPostcodeCost(id, item.optInt("start", 0), item.optInt("end", 0),
                            item.optDouble("costs", 0.0), item.optDouble("threshold", 0.0));
                }
            }
        }

        // If this insert fails, database.insert returns -1 and the order times and postcode rows
        // written above still stay.
        database.insert("shops", null, values);
    }


    /**
     * Rebuilds the shop catalogue. It clears every catalogue table, updates the POS flags on the
     * shop row, then inserts categories, options and articles together with their portions and
     * link rows. The "categories", "options" and "articles" arrays are required.
     */
    private static void saveShopData(Context context, JSONObject allData) {
        // The order lines are cleared with the catalogue, so any stored order lines are lost
        // whenever catalogue data is imported.
        clearOrderLines();
        clearShopCategories();
        clearArticles();
        clearArticleCategories();
        clearArticleIcons();
        clearArticleImages();
        clearArticleOptions();
        clearShopOptions();

        JSONArray categories = allData.optJSONArray("categories");
        int shopId = allData.optInt("shopid", 0);

        // The update changes only the two POS columns of an existing shops row. If no row with
        // that id exists, no row is changed.
        if (shopId > 0) {
            ContentValues values = new ContentValues();
            values.put("ispossynced", allData.optBoolean("ispossynced", false));
            values.put("ispossynconline", allData.optBoolean("possynconline", false));
            database.update("shops", values, "id = " + shopId, null);
        }

        // Categories are stored as given. Their ids are what the article "categories" arrays refer
        // to.
        for (int i = 0; i < categories.length(); i++) {
            JSONObject item = categories.optJSONObject(i);
            insertShopCategory(item.optInt("id"), item.optInt("shopid"), item.optString("name"));
            if (shopId == 0)
                shopId = item.optInt("shopid");
        }

        // Options go into their own table. Articles and portions link to them by id through
        // insertArticleOption.
        JSONArray shopOptions = allData.optJSONArray("options");
        for (int i = 0; i < shopOptions.length(); i++) {
            JSONObject item = shopOptions.optJSONObject(i);
            insertShopOption(item.optInt("id"), item.optDouble("price"), item.optString("name"));
        }

        // Each article needs "categories", "images" and "icons" arrays. Its "options" array is
        // optional, and so is "portions".
        JSONArray articles = allData.optJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject item = articles.optJSONObject(i);

            // JSON booleans are stored as 1 or 0, matching the "== 1" checks on read.
            int saleactive = item.optBoolean("saleactive") ? 1 : 0;
            int itemId = item.optInt("id");
            // parentshopitemid defaults to 0, and that value is what getShopArticles requires
            // before it lists an article as top-level.
            insertShopArticle(itemId, item.optInt("shopid"), item.optString("name"),
                    item.optString("description"), item.optString("icon"), item.optString("image"),
                    item.optDouble("price"), item.optString("unit"), item.optInt("unittype"),
                    item.optDouble("pricel"), item.optDouble("pricem"), item.optDouble("prices"),
                    saleactive, item.optBoolean("selectportion", false) ? 1 : 0, item.optBoolean("portionarticle", false) ? 1 : 0,
                    item.optInt("parentshopitemid", 0));

            // Getting portions of this item and insert them as individual articles
            JSONArray portions = item.optJSONArray("portions");
            if (portions != null && portions.length() > 0) {
                for (int p = 0; p < portions.length(); ++p) {
                    JSONObject portion = portions.optJSONObject(p);
                    if (portion == null) continue;
                    // Insert the portion as a new article
                    saleactive = portion.optBoolean("saleactive", false) ? 1 : 0;
                    // A portion is stored with zero L, M and S prices and zero selectportion and
                    // portionarticle flags. Its parent defaults to the enclosing article: a
                    // portion of article 40 without parentshopitemid is stored with 40. Each
                    // portion must carry "options", "images" and "icons" arrays.
                    insertShopArticle(portion.optInt("id"), portion.optInt("shopid"), portion.optString("name"),
                            portion.optString("description"), portion.optString("icon"), portion.optString("image"),
                            portion.optDouble("price"), portion.optString("unit"), portion.optInt("unittype"),
                            0.0, 0.0, 0.0,
                            saleactive, 0, 0, portion.optInt("parentshopitemid", itemId));
                    // Options of this portion
                    JSONArray portionOptions = portion.optJSONArray("options");
                    // Portion option arrays are used without a null check, unlike the article's
                    // own options further down.
                    for (int pi = 0; pi < portionOptions.length(); pi++) {
                        int optionId = portionOptions.optInt(pi);
                        insertArticleOption(portion.optInt("id"), optionId);
                    }
                    // Images of portions
                    JSONArray portionImages = portion.optJSONArray("images");
                    for (int ii = 0; ii < portionImages.length(); ii++) {
                        JSONObject portionImage = portionImages.optJSONObject(ii);
                        insertArticleImage(portion.optInt("id"), ii, portionImage.optString("url"));
                    }
                    // Icons of portion
                    JSONArray portionIcons = portion.optJSONArray("icons");
                    for (int ii = 0; ii < portionIcons.length(); ii++) {
                        JSONObject portionIcon = portionIcons.optJSONObject(ii);
                        insertArticleIcon(portion.optInt("id"), ii, portionIcon.optString("url"));
                    }
                }
            }

            // Only the top-level article gets category link rows. Portions have none, so they can
            // only be reached through their parent.
            JSONArray articleCategories = item.optJSONArray("categories");
            for (int j = 0; j < articleCategories.length(); j++) {
                int categoryId = articleCategories.optInt(j);
                insertArticleCategory(itemId, categoryId);
            }

            // The null and length check lets an article come without an "options" array.
            JSONArray articleOptions = item.optJSONArray("options");
            if (articleOptions != null && articleOptions.length() > 0) {
                for (int j = 0; j < articleOptions.length(); j++) {
                    int optionId = articleOptions.optInt(j);
                    insertArticleOption(item.optInt("id"), optionId);
                }
            }

            // The loop index j is stored as the image's position, so the first image gets 0.
            JSONArray images = item.optJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.optJSONObject(j);
                insertArticleImage(item.optInt("id"), j, image.optString("url"));
            }

            JSONArray icons = item.optJSONArray("icons");
            for (int j = 0; j < icons.length(); j++) {
                JSONObject icon = icons.optJSONObject(j);
                insertArticleIcon(item.optInt("id"), j, icon.optString("url"));
            }
        }
    }

    /**
     * Inserts one language row. saveAllData clears the table beforehand, so rows do not pile up
     * across imports.
     */
    private static void insertLanguage(int id, String name) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("name", name);

        database.insert("languages", null, values);
    }

    /**
     * The text parameter goes into the info column, order into catorder and page into page. Both
     * booleans are stored as 1 or 0 by ContentValues.
     */
    private static void insertCategory(int category, String backgroundimage, String backgroundcolor, String title, int order,
                                       boolean showinmainmenu, String buttontitle, String text, String url, boolean page) {
        ContentValues values = new ContentValues();

        values.put("category", category);
        values.put("backgroundimage", backgroundimage);
        values.put("backgroundcolor", backgroundcolor);
        values.put("title", title);
        values.put("catorder", order);
        values.put("buttontitle", buttontitle);
        values.put("url", url);
        values.put("info", text);
        values.put("page", page);
        values.put("showinmainmenu", showinmainmenu);

        database.insert("showcategories", null, values);
    }

    /**
     * listimage and backgroundimage may be null when the JSON lacked the image object.
     */
    private static void insertDestination(int id, String title, String subtitle, String introtext,
                                          String listimage, String backgroundimage, String backgroundcolor, int numberofpersons) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("introtext", introtext);
        values.put("listimage", listimage);
        values.put("backgroundimage", backgroundimage);
        values.put("backgroundcolor", backgroundcolor);
        values.put("numberofpersons", numberofpersons);

        database.insert("destinations", null, values);
    }

    /**
     * parentfacilityid holds -1 for a grouping facility, 0 for a standalone one, or the id of the
     * grouping facility for a sub-facility.
     */
    private static void insertFacility(int id, String title, String subtitle, String introtext, String listimage,
                                       String backgroundimage, int parentfacilityid, String backgroundcolor, String icon, String banner) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("introtext", introtext);
        values.put("listimage", listimage);
        values.put("backgroundimage", backgroundimage);
        values.put("parentfacilityid", parentfacilityid);
        values.put("backgroundcolor", backgroundcolor);
        values.put("icon", icon);
        values.put("banner", banner);

        database.insert("facilities", null, values);
    }

    /**
     * parentactivityid holds -1 or -2 for top-level activities, or the parent's id for
     * sub-activities, as saveAllData sets it.
     */
    private static void insertActivity(int id, String title, String subtitle, String listtext, String introtext, String body,
                                       String listimage, String backgroundimage, String backgroundcolor, int parentactivityid,
                                       String icon, String banner) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", title);
        values.put("subtitle", subtitle);
        values.put("listtext", listtext);
        values.put("introtext", introtext);
        values.put("body", body);
        values.put("listimage", listimage);
        values.put("backgroundimage", backgroundimage);
        values.put("backgroundcolor", backgroundcolor);
        values.put("parentactivityid", parentactivityid);
        values.put("icon", icon);
        values.put("banner", banner);

        database.insert("activities", null, values);
    }

    /**
     * Inserts one shop category row with its id, shop id and name.
     */
    private static void insertShopCategory(int id, int shopid, String name) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("shopid", shopid);
        values.put("name", name);

        database.insert("shopcategories", null, values);
    }

    /**
     * The prices are stored as doubles and are read back as floats. parentid goes into
     * parentshopitemid, which separates top-level articles (0) from portions.
     */
    private static void insertShopArticle(int id, int shopid, String name, String description, String icon, String image,
                                          double price, String unit, int unittype, double pricel, double pricem,
                                          double prices, int saleactive, int selectportion, int portionarticle, int parentid) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("shopid", shopid);
        values.put("name", name);
        values.put("description", description);
        values.put("icon", icon);
        values.put("image", image);
        values.put("price", price);
        values.put("unit", unit);
        values.put("unittype", unittype);

        values.put("priceL", pricel);
        values.put("priceM", pricem);
        values.put("priceS", prices);
        values.put("saleactive", saleactive);

        values.put("selectportion", selectportion);
        values.put("portionarticle", portionarticle);
        values.put("parentshopitemid", parentid);

        database.insert("shoparticles", null, values);
    }

    /**
     * Adds one link row between an article and a category. getShopArticles reads these rows to
     * decide which articles a category contains.
     */
    private static void insertArticleCategory(int itemid, int catid) {
        ContentValues values = new ContentValues();

        values.put("articleid", itemid);
        values.put("categoryid", catid);

        database.insert("shoparticlecategories", null, values);
    }

    /**
     * Adds one link row between an article and an option. getArticleOptions resolves each of them
     * through getShopOption.
     */
    private static void insertArticleOption(int itemid, int optionid) {
        ContentValues values = new ContentValues();

        values.put("shopitemid", itemid);
        values.put("shopoptionid", optionid);

        database.insert("shoparticleoptions", null, values);
    }

    /**
     * Inserts one option row with its id, price and name, as getShopOption reads it back.
     */
    private static void insertShopOption(int id, double price, String name) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("price", price);
        values.put("name", name);

        database.insert("shopoptions", null, values);
    }

    /**
     * Stores one row per time string for one weekday. dayOfWeek runs from 0 for Sunday to 6 for
     * Saturday, as saveShop passes it. The row id is shopId * 1000 + dayOfWeek * 100 + i; for
     * example, shop 12 and its third time (i = 2) on Tuesday (2) give 12202. Nothing is stored for
     * a null or empty array.
     */
    private static void insertOrderTimes(JSONArray array, int shopId, int dayOfWeek) {
        // A null or empty array returns right away, leaving no rows for that day.
        if (array == null || array.length() <= 0)
            return;
        for (int i = 0; i < array.length(); ++i) {
            ContentValues values = new ContentValues();
            String time = array.optString(i);
            if (time == null || time.length() < 0) continue;
            int id = shopId * 1000 + dayOfWeek * 100 + i;
            values.put("id", id);
            values.put("shopid", shopId);
            values.put("day", dayOfWeek);
            values.put("time", time);
            database.insert("shopordertimes", null, values);
        }
    }

    /**
     * Removes every time row of the shop, for all days, so a re-import does not keep the earlier
     * times next to the new ones.
     */
    private static void deleteOrderTimes(int shopId) {
        database.delete("shopordertimes", "shopid = " + shopId, null);
    }

    /**
     * Rows carry no id of their own, so without the delete by shopid in saveShop they would pile
     * up with every import.
     */
    private static void insertPostcodeCost(int shopId, int start, int end, double costs, double threshold) {
        ContentValues values = new ContentValues();

        values.put("shopid", shopId);
        values.put("start", start);
        values.put("end", end);
        values.put("costs", costs);
        values.put("threshold", threshold);

        database.insert("shoppcclist", null, values);
    }

    /**
     * The event id given here is the one saveEvent read, -1 when the event had none.
     */
    private static void insertEventImage(int eventid, String slideshowimage, int width, int height) {
        ContentValues values = new ContentValues();

        values.put("eventid", eventid);
        values.put("slideshowimage", slideshowimage);
        values.put("width", width);
        values.put("heigth", height);

        database.insert("eventimages", null, values);
    }


    /**
     * Stores the video's own id beside the owning event id, and getEventVideos selects on the
     * event id.
     */
    private static void insertEventVideo(int eventid, int id, String link, String title) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("eventid", eventid);
        values.put("link", link);
        values.put("title", title);

        database.insert("eventvideos", null, values);
    }

    /**
     * image is "" when the bulletin had no image object.
     */
    private static void insertBulletin(int id, String title, String message, String image) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", title);
        values.put("message", message);
        values.put("image", image);

        database.insert("bulletinboard", null, values);
    }

    /**
     * Adds one block row keyed by the destination id, holding title, body, link title and link.
     */
    private static void insertDestinationBlock(int destinationid, String title, String body, String linktitle, String link) {
        ContentValues values = new ContentValues();

        values.put("destinationid", destinationid);
        values.put("title", title);
        values.put("body", body);
        values.put("linktitle", linktitle);
        values.put("link", link);

        database.insert("destinationblocks", null, values);
    }

    /**
     * A type other than 1, 2 or 3 inserts nothing.
     */
    private static void insertShownField(int type, int fieldid) {
        ContentValues values = new ContentValues();
        switch (type) {
            case 1:
                values.put("fieldid", fieldid);
                database.insert("showncomplaintfields", null, values);
                break;
            case 2:
                values.put("fieldid", fieldid);
                database.insert("showneventfields", null, values);
                break;
            case 3:
                values.put("fieldid", fieldid);
                database.insert("shownorderfields", null, values);
                break;
        }

    }

    /**
     * image may be null when getUrlOf found no image object.
     */
    private static void insertDestinationImage(int destinationid, String image) {
        ContentValues values = new ContentValues();

        values.put("destinationid", destinationid);
        values.put("slideshowimage", image);

        database.insert("destinationimages", null, values);
    }

    /**
     * Same layout as destination blocks, keyed by facility id.
     */
    private static void insertFacilityBlock(int facilityid, String title, String body, String linktitle, String link) {
        ContentValues values = new ContentValues();

        values.put("facilityid", facilityid);
        values.put("title", title);
        values.put("body", body);
        values.put("linktitle", linktitle);
        values.put("link", link);

        database.insert("facilityblocks", null, values);
    }

    private static void insertFacilityImage(int facilityid, String image) {
        ContentValues values = new ContentValues();

        values.put("facilityid", facilityid);
        values.put("slideshowimage", image);

        database.insert("facilityimages", null, values);
    }

    private static void insertActivityImage(int activityid, String image) {
        ContentValues values = new ContentValues();

        values.put("activityid", activityid);
        values.put("slideshowimage", image);

        database.insert("activityimages", null, values);
    }

    /**
     * index is the image's position in its JSON array, and it is stored so the position is kept
     * alongside the URL.
     */
    private static void insertArticleImage(int id, int index, String image) {
        ContentValues values = new ContentValues();

        values.put("shopitemid", id);
        values.put("shopimageid", index);
        values.put("url", image);

        database.insert("shoparticleimages", null, values);
    }

    /**
     * Same layout as insertArticleImage, but for icons.
     */
    private static void insertArticleIcon(int id, int index, String icon) {
        ContentValues values = new ContentValues();
        values.put("shopitemid", id);
        values.put("shopiconid", index);
        values.put("url", icon);

        database.insert("shoparticleicons", null, values);
    }

    /**
     * A single row is written per import, and clearEvents removes it again.
     */
    private static void insertEventBanner(String banner) {
        ContentValues values = new ContentValues();

        values.put("banner", banner);

        database.insert("eventbanner", null, values);
    }

    /**
     * saveSettings always passes id 1, so only one marker row exists after each import.
     */
    private static void insertTranslationUpdate(int id, int update) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("lastupdate", update);

        database.insert("translationupdate", null, values);
    }

    /**
     * Each call adds one row. saveWelcome calls it once per URL.
     */
    private static void insertWelcomeImage(String image) {
        ContentValues values = new ContentValues();

        values.put("slideshowimage", image);

        database.insert("welcomeimages", null, values);
    }

    /**
     * Adds one video row, which getVideos and getVideo read back by id.
     */
    private static void insertVideo(int id, String title, String link) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("title", title);
        values.put("link", link);

        database.insert("videos", null, values);
    }

    /**
     * Copies the PopupItem fields iconId, categoryId, type and label into one row. getReportIcons
     * selects on catid.
     */
    private static void insertReportIcon(PopupItem item) {
        ContentValues values = new ContentValues();

        values.put("iconid", item.iconId);
        values.put("catid", item.categoryId);
        values.put("type", item.type);
        values.put("label", item.label);

        database.insert("reporticons", null, values);
    }

    /**
     * Copies id, type and label, and getReportCategories reads them back sorted by id.
     */
    private static void insertReportCategory(TypeItem item) {
        ContentValues values = new ContentValues();

        values.put("id", item.id);
        values.put("type", item.type);
        values.put("label", item.label);

        database.insert("reporticoncategories", null, values);
    }

    /**
     * Keys are not checked for duplicates here, and getTranslation uses the first matching row.
     */
    private static void insertTranslation(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        database.insert("translations", null, values);
    }

    /**
     * Every private clear helper deletes all rows of its tables and needs an open database.
     */
    private static void clearLanguages() {
        database.delete("languages", null, null);
    }

    private static void clearCategories() {
        database.delete("showcategories", null, null);
    }

    /**
     * Destination blocks and images are emptied along with the destinations, so no rows are left
     * pointing at removed destinations.
     */
    private static void clearDestinations() {
        database.delete("destinations", null, null);
        database.delete("destinationblocks", null, null);
        database.delete("destinationimages", null, null);
    }

    /**
     * Blocks and images are cleared together with the facilities themselves.
     */
    private static void clearFacilities() {
        database.delete("facilities", null, null);
        database.delete("facilityblocks", null, null);
        database.delete("facilityimages", null, null);
    }

    /**
     * Clears activity images as well, but there is no separate block table for activities.
     */
    private static void clearActivities() {
        database.delete("activities", null, null);
        database.delete("activityimages", null, null);
    }

    private static void clearVideos() {
        database.delete("videos", null, null);
    }

    /**
     * Only the shops table is emptied here. saveShop removes each shop's order times and postcode
     * rows itself.
     */
    private static void clearShops() {
        database.delete("shops", null, null);
    }

    /**
     * Also removes the event banner, which saveAllData inserts again whenever an "events" object
     * exists.
     */
    private static void clearEvents() {
        database.delete("events", null, null);
        database.delete("eventbanner", null, null);
    }

    private static void clearEventImages() {
        database.delete("eventimages", null, null);
    }

    private static void clearBulletins() {
        database.delete("bulletinboard", null, null);
    }

    private static void clearEventVideos() {
        database.delete("eventvideos", null, null);
    }

    private static void clearWelcome() {
        database.delete("welcome", null, null);
    }

    private static void clearWelcomeImages() {
        database.delete("welcomeimages", null, null);
    }

    private static void clearSettings() {
        database.delete("settings", null, null);
    }

    private static void clearModules() {
        database.delete("modules", null, null);
    }

    /**
     * Used both by saveShopData and by the public clearOrderLines(Context), which supplies the
     * open connection.
     */
    private static void clearOrderLines() {
        database.delete("orderlines", null, null);
    }

    private static void clearOrderFields() {
        database.delete("shownorderfields", null, null);
    }

    private static void clearShopCategories() {
        database.delete("shopcategories", null, null);
    }

    private static void clearArticles() {
        database.delete("shoparticles", null, null);
    }

    private static void clearArticleCategories() {
        database.delete("shoparticlecategories", null, null);
    }

    private static void clearShopOptions() {
        database.delete("shopoptions", null, null);
    }

    private static void clearComplaintFields() {
        database.delete("showncomplaintfields", null, null);
    }

    private static void clearEventFields() {
        database.delete("showneventfields", null, null);
    }

    private static void clearTranslations() {
        database.delete("translations", null, null);
    }

    private static void clearTranslationUpdate() {
        database.delete("translationupdate", null, null);
    }

    private static void clearArticleImages() {
        database.delete("shoparticleimages", null, null);
    }

    private static void clearArticleIcons() {
        database.delete("shoparticleicons", null, null);
    }

    private static void clearArticleOptions() {
        database.delete("shoparticleoptions", null, null);
    }

    private static void clearReportIcons() {
        database.delete("reporticons", null, null);
    }

    private static void clearReportCategories() {
        database.delete("reporticoncategories", null, null);
    }

    /**
     * Opens and closes around the private helper. Since this runs outside a transaction, the
     * delete takes effect immediately.
     */
    public static void clearOrderLines(Context context) {
        openDatabase(context);

        clearOrderLines();

        closeDatabase();
    }

    /**
     * Deletes the order line with that id, and an unknown id deletes nothing.
     */
    public static void deleteOrderLine(Context context, int id) {
        openDatabase(context);

        database.delete("orderlines", "id = " + id, null);

        closeDatabase();
    }

    /**
     * saveAllData calls this before writing the new start page row, so at most one row is left
     * after an import.
     */
    private static void clearStartPage() {
        database.delete("startpage", null, null);
    }

}

/*
 * Defines the app's local SQLite schema and rebuilds it through Android's SQLiteOpenHelper. Each
 * table is described by a public array of column names and a private create statement, which
 * String.format builds from that array when the class is initialized. onCreate runs every create
 * statement on a new database file. onUpgrade drops each of those tables and calls onCreate, so
 * any raise of DATABASE_VERSION discards all stored rows and leaves an empty schema. No create
 * statement declares a primary key or any other constraint, so uniqueness and links between id
 * columns depend only on the code that writes the rows.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade lazily, the first time a readable or writable
 * database is requested, not when this object is constructed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name picks the database on the device. Changing it makes the helper open a new,
     * empty file and leaves the previous file where it is, without migrating or dropping it.
     */
    private static final String DATABASE_NAME = "aicn_data_v31.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. A higher value
     * here triggers onUpgrade, which wipes every table. A lower value reaches the default
     * onDowngrade, which throws. If a create statement changes without this value being raised,
     * existing installs keep their old layout, because onCreate does not run again on an existing
     * file.
     */
    private static final int DATABASE_VERSION = 65;
    
    /**
     * Entry order is the column order of the created table: element 0 fills the first placeholder
     * after the table name. Reordering or inserting entries changes the table, and the placeholder
     * types must move with them.
     */
    public static final String[] reportIconColumns = { "iconid", "catid", "type", "label" };

    /**
     * The format has one placeholder for the table name plus one per column. A missing argument
     * throws MissingFormatArgumentException during class initialization, which makes every use of
     * the helper fail. An extra argument is silently ignored.
     */
    private static final String reportIconsTableSql = String.format("create table %s (%s integer, %s integer, %s text, %s text);", 
            "reporticons",
            reportIconColumns[0], reportIconColumns[1], reportIconColumns[2], reportIconColumns[3]
    );

    /**
     * Follows the same pattern as the report icons table. Because id carries no unique constraint,
     * duplicate category rows are kept as inserted.
     */
    public static final String[] reportIconCategoryColumns = { "id", "type", "label" };

    private static final String reportIconCategoriesTableSql = String.format("create table %s (%s integer, %s text, %s text);", 
            "reporticoncategories",
            reportIconCategoryColumns[0], reportIconCategoryColumns[1], reportIconCategoryColumns[2]
    );

    /**
     * The modules table gets nine integer columns. bulletinboardmodule, cafetariamodule and
     * complaintsmodule come from string literals in the argument list, and moduleColumns[2]
     * through [7] fill the other six. The create statement never reads moduleColumns[0] or [1],
     * and complaintsmodule exists as a table column but not as an entry of this eight-entry array.
     */
    public static final String[] moduleColumns = { "bulletinboardmodule", "cafetariamodule", "extendedshopmodule", "idealmodule", "ordermodule", "randomizemodule", "selectionmodule", "postcodecheckmodule" };

    // The format has nine column placeholders, so the trailing "iframemodule" argument is not used.
    private static final String modulesTableSql = String.format("create table %s (%s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer);", 
            "modules",
            "bulletinboardmodule", "cafetariamodule", "complaintsmodule", moduleColumns[2], moduleColumns[3], moduleColumns[4], moduleColumns[5], moduleColumns[6], moduleColumns[7], "iframemodule"
    );

    /**
     * The showncomplaintfields, shownorderfields and showneventfields tables each hold a single
     * integer fieldid column. Each table has its own array, so renaming the column in one array
     * changes only that table.
     */
    public static final String[] shownComplaintFieldColumns = { "fieldid" };

    private static final String shownComplaintFieldsTableSql = String.format("create table %s (%s integer);", 
            "showncomplaintfields",
            shownComplaintFieldColumns[0]
    );

    public static final String[] shownOrderFieldColumns = { "fieldid" };

    private static final String shownOrderFieldsTableSql = String.format("create table %s (%s integer);", 
            "shownorderfields",
            shownOrderFieldColumns[0]
    );

    public static final String[] shownEventFieldColumns = { "fieldid" };

    private static final String shownEventFieldsTableSql = String.format("create table %s (%s integer);", 
            "showneventfields",
            shownEventFieldColumns[0]
    );
    
    /**
     * Holds seventeen columns of one settings record. Nothing limits the table to a single row, so
     * a second insert adds another row instead of replacing the first.
     */
    public static final String[] settingsColumns = { "enablebanners", "activitieslisttype", "backgroundcolor", "buttonbackgroundcolor", "buttontextcolor", "bannerspeed", "destinationssearchlist", "facebookimageurl", "facebookurl", "facilitieslisttype", "lastlanguageupdate", "numberofplans", "socialfacebookurl", "socialtwitterurl", "socialinstagramurl", "reportstarttext", "textcolor" };
    
    /**
     * Placeholder types line up by index as follows: 0 and 1 integer, 2 and 3 text, 4 to 6
     * integer, 7 and 8 text, 9 to 11 integer, 12 to 16 text. SQLite treats these declared types
     * only as affinities, so a value of another kind is converted where possible and otherwise
     * stored as given.
     */
    private static final String settingsTableSql = String.format("create table %s (%s integer, %s integer, %s text, %s text, %s integer, %s integer, %s integer, %s text, %s text, %s integer, %s integer, %s integer, %s text, %s text, %s text, %s text, %s text);", 
            "settings",
            settingsColumns[0], settingsColumns[1], settingsColumns[2], settingsColumns[3], settingsColumns[4], settingsColumns[5], settingsColumns[6], settingsColumns[7], settingsColumns[8], settingsColumns[9], settingsColumns[10], settingsColumns[11], settingsColumns[12], settingsColumns[13], settingsColumns[14], settingsColumns[15], settingsColumns[16]
    );

    /**
     * languages pairs an integer id with a text name, and nothing enforces one row per id.
     */
    public static final String[] languageColumns = { "id", "name" };

    private static final String languagesTableSql = String.format("create table %s (%s integer, %s text);", 
            "languages",
            languageColumns[0], languageColumns[1]
    );

    /**
     * Both key and value are text columns. Because key has no unique constraint, rows with the
     * same key can coexist, and a lookup by key may return more than one row.
     */
    public static final String[] translationColumns = { "key", "value" };

    private static final String translationsTableSql = String.format("create table %s (%s text, %s text);", 
            "translations",
            translationColumns[0], translationColumns[1]
    );

    /**
     * lastupdate has integer affinity, so a numeric string written to it is stored as an integer.
     * For example, "42" is read back as 42.
     */
    public static final String[] translationUpdateColumns = { "id", "lastupdate" };

    private static final String translationUpdateTableSql = String.format("create table %s (%s integer, %s integer );", 
            "translationupdate",
            translationUpdateColumns[0], translationUpdateColumns[1]
    );
    
    
    public static final String[] showCategoryColumns = { "category", "backgroundimage", "backgroundcolor", "title", "catorder", "showinmainmenu", "buttontitle", "info", "url", "page" };
    
    /**
     * Columns at indices 0, 4, 5 and 9 (category, catorder, showinmainmenu, page) are integer, and
     * the other six are text. The extra space before the last placeholder does not change the
     * resulting SQL.
     */
    private static final String showCategoriesTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text, %s integer, %s integer, %s text, %s text, %s text,  %s integer);", 
            "showcategories",
            showCategoryColumns[0], showCategoryColumns[1], showCategoryColumns[2], showCategoryColumns[3], showCategoryColumns[4], showCategoryColumns[5], showCategoryColumns[6], showCategoryColumns[7], showCategoryColumns[8], showCategoryColumns[9]
    );

    public static final String[] eventBannerColumns = { "banner" };

    private static final String eventBannerTableSql = String.format("create table %s (%s text);", 
            "eventbanner",
            eventBannerColumns[0]
    );

    /**
     * id sits at index 3 and is the only integer column of events. The other four columns are
     * text, including backgroundcolor.
     */
    public static final String[] eventColumns = { "backgroundcolor", "backgroundimage", "bodytext", "id", "title" };

    private static final String eventsTableSql = String.format("create table %s (%s text, %s text, %s text, %s integer, %s text);",
            "events",
            eventColumns[0], eventColumns[1], eventColumns[2], eventColumns[3], eventColumns[4]
    );

    /**
     * eventid ties an image row to an event only by equal values, with no foreign key. width and
     * heigth are integer columns, and slideshowimage is text.
     */
    public static final String[] eventImageColumns = { "eventid", "slideshowimage", "width", "heigth" };

    private static final String eventImagesTableSql = String.format("create table %s (%s integer, %s text, %s integer, %s integer);", 
            "eventimages",
            eventImageColumns[0], eventImageColumns[1], eventImageColumns[2], eventImageColumns[3]
    );

    /**
     * eventvideos carries its own id as well as the eventid it belongs to, so one event can have
     * several video rows.
     */
    public static final String[] eventVideoColumns = { "id", "eventid", "link", "title" };

    private static final String eventVideosTableSql = String.format("create table %s (%s integer, %s integer, %s text, %s text);", 
            "eventvideos",
            eventVideoColumns[0], eventVideoColumns[1], eventVideoColumns[2], eventVideoColumns[3]
    );

    /**
     * id (index 0) and numberofpersons (index 7) are integer, and the six columns between them are
     * text.
     */
    public static final String[] destinationColumns = { "id", "title", "subtitle", "introtext", "listimage", "backgroundimage", "backgroundcolor", "numberofpersons" };

    private static final String destinationsTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text, %s text, %s text, %s text, %s integer);", 
            "destinations",
            destinationColumns[0], destinationColumns[1], destinationColumns[2], destinationColumns[3], destinationColumns[4], destinationColumns[5], destinationColumns[6], destinationColumns[7]
    );

    /**
     * destinationid links a block to destinations.id by value. One destination can have any number
     * of blocks. No column stores their order, so the order of returned rows comes from the query
     * that reads them.
     */
    public static final String[] destinationBlockColumns = { "destinationid", "title", "body", "linktitle", "link" };

    private static final String destinationBlocksTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text, %s text);", 
            "destinationblocks",
            destinationBlockColumns[0], destinationBlockColumns[1], destinationBlockColumns[2], destinationBlockColumns[3], destinationBlockColumns[4]
    );

    public static final String[] destinationImageColumns = { "destinationid", "slideshowimage" };

    private static final String destinationImagesTableSql = String.format("create table %s (%s integer, %s text);", 
            "destinationimages",
            destinationImageColumns[0], destinationImageColumns[1]
    );

    /**
     * parentfacilityid at index 6 is a plain integer with no foreign key, so SQLite accepts a
     * parent id that matches no facility row. Its placeholder in facilitiesTableSql must stay
     * integer if columns are moved.
     */
    public static final String[] facilityColumns = { "id", "title", "subtitle", "introtext", "listimage", "backgroundimage", "parentfacilityid", "backgroundcolor", "icon", "banner" };

    private static final String facilitiesTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text, %s text, %s text, %s integer, %s text, %s text, %s text);", 
            "facilities",
            facilityColumns[0], facilityColumns[1], facilityColumns[2], facilityColumns[3], facilityColumns[4], facilityColumns[5], facilityColumns[6], facilityColumns[7], facilityColumns[8], facilityColumns[9]
    );

    public static final String[] facilityBlockColumns = { "facilityid", "title", "body", "linktitle", "link" };

    private static final String facilityBlocksTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text, %s text);", 
            "facilityblocks",
            facilityBlockColumns[0], facilityBlockColumns[1], facilityBlockColumns[2], facilityBlockColumns[3], facilityBlockColumns[4]
    );

    public static final String[] facilityImageColumns = { "facilityid", "slideshowimage" };

    private static final String facilityImagesTableSql = String.format("create table %s (%s integer, %s text);", 
            "facilityimages",
            facilityImageColumns[0], facilityImageColumns[1]
    );

    /**
     * Of the twelve columns, only id (index 0) and parentactivityid (index 9) are integer. The
     * rest are text, and the placeholders in activitiesTableSql follow that order.
     */
    public static final String[] activityColumns = { "id", "title", "subtitle", "listtext", "introtext", "body", "listimage", "backgroundimage", "backgroundcolor", "parentactivityid", "icon", "banner" };

    private static final String activitiesTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s integer, %s text, %s text);", 
            "activities",
            activityColumns[0], activityColumns[1], activityColumns[2], activityColumns[3], activityColumns[4], activityColumns[5], activityColumns[6], activityColumns[7], activityColumns[8], activityColumns[9], activityColumns[10], activityColumns[11]
    );

    public static final String[] activityImageColumns = { "activityid", "slideshowimage" };

    private static final String activityImagesTableSql = String.format("create table %s (%s integer, %s text);", 
            "activityimages",
            activityImageColumns[0], activityImageColumns[1]
    );

    /**
     * videos stores an integer id with a text title and link.
     */
    public static final String[] videoColumns = { "id", "title", "link" };

    private static final String videosTableSql = String.format("create table %s (%s integer, %s text, %s text);", 
            "videos",
            videoColumns[0], videoColumns[1], videoColumns[2]
    );

    
    /**
     * bulletinboard stores an integer id followed by title, message and image as text.
     */
    public static final String[] bulletinBoardColumns = { "id", "title", "message", "image" };

    private static final String bulletinBoardTableSql = String.format("create table %s (%s integer, %s text, %s text, %s text);", 
            "bulletinboard",
            bulletinBoardColumns[0],bulletinBoardColumns[1],bulletinBoardColumns[2],bulletinBoardColumns[3]
    );

    /**
     * Each weekday takes three consecutive entries, starting at index 3 for Sunday: a can-order
     * flag, then from and to values. Monday is therefore 6 to 8 and Saturday 21 to 23. Inserting
     * an entry before index 40 shifts every later index, and shopsTableSql lists all 41 arguments
     * by index.
     */
    public static final String[] shopColumns = { "id", "name", "minimalminutesbefore", "canordersunday", "sundayfrom", "sundayto", "canordermonday", "mondayfrom", "mondayto", "canordertuesday", "tuesdayfrom", "tuesdayto", "canorderwednesday", "wednesdayfrom", "wednesdayto", "canorderthursday", "thursdayfrom", "thursdayto", "canorderfriday", "fridayfrom", "fridayto", "canordersaturday", "saturdayfrom", "saturdayto", "candeliver", "canpickup", "enablecash", "enableideal", "deliverycosts", "starttext", "banner", "iscafetaria", "isextendedshop", "ispossynced", "ispossynconline", "startimage", "cartcolor", "discountenabled", "discountamount", "postcodecheck", "allpostcodes" };

    /**
     * Types by index are: 0 integer, 1 text, 2 to 27 integer, 28 float for deliverycosts, 29 and
     * 30 text, 31 to 34 integer, 35 text for startimage, and 36 to 40 integer. The day flags and
     * times are therefore integers, and float gives deliverycosts REAL affinity so fractional
     * amounts are kept.
     */
    private static final String shopsTableSql = String.format("create table %s (%s integer, %s text, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer, %s float, %s text, %s text, %s integer, %s integer, %s integer, %s integer, %s text, %s integer, %s integer, %s integer, %s integer, %s integer );", 
            "shops",
            shopColumns[0], shopColumns[1], shopColumns[2], shopColumns[3], shopColumns[4], shopColumns[5], shopColumns[6], shopColumns[7], shopColumns[8], shopColumns[9], shopColumns[10], shopColumns[11], shopColumns[12], shopColumns[13], shopColumns[14], shopColumns[15], shopColumns[16], shopColumns[17], shopColumns[18], shopColumns[19], shopColumns[20], shopColumns[21], shopColumns[22], shopColumns[23], shopColumns[24], shopColumns[25], shopColumns[26], shopColumns[27], shopColumns[28], shopColumns[29],  shopColumns[30], shopColumns[31], shopColumns[32], shopColumns[33], shopColumns[34], shopColumns[35], shopColumns[36], shopColumns[37], shopColumns[38], shopColumns[39], shopColumns[40]
    );

    /**
     * Each row ties a day, stored as an integer, and a time, stored as text, to a shop through
     * shopid. A shop can have many rows.
     */
    public static final String[] shopOrderTimeColumns = { "id", "shopid", "day", "time" };

    private static final String shopOrderTimesTableSql = String.format("create table %s (%s integer, %s integer, %s integer, %s text);", 
            "shopordertimes",
            shopOrderTimeColumns[0], shopOrderTimeColumns[1], shopOrderTimeColumns[2], shopOrderTimeColumns[3]
    );

    /**
     * shopcategories links a named category to its shop through shopid.
     */
    public static final String[] shopCategoryColumns = { "id", "shopid", "name" };

    private static final String shopCategoriesTableSql = String.format("create table %s (%s integer, %s integer, %s text);", 
            "shopcategories",
            shopCategoryColumns[0], shopCategoryColumns[1], shopCategoryColumns[2]
    );

    /**
     * shoparticleimages and shoparticleicons share this shape: an item id, an image or icon id,
     * and a text url. Any number of rows may exist per item.
     */
    public static final String[] shopArticleImageColumns = { "shopitemid", "shopimageid", "url" };

    private static final String shopArticleImagesTableSql = String.format("create table %s (%s integer, %s integer, %s text);", 
            "shoparticleimages",
            shopArticleImageColumns[0], shopArticleImageColumns[1], shopArticleImageColumns[2]
    );

    public static final String[] shopArticleIconColumns = { "shopitemid", "shopiconid", "url" };

    private static final String shopArticleIconsTableSql = String.format("create table %s (%s integer, %s integer, %s text);", 
            "shoparticleicons",
            shopArticleIconColumns[0], shopArticleIconColumns[1], shopArticleIconColumns[2]
    );

    /**
     * In shopoptions, price is declared float and so has REAL affinity. shoparticleoptions maps
     * item ids to these option ids.
     */
    public static final String[] shopOptionColumns = {"id", "price", "name"};

    private static final String shopOptionsTableSql = String.format("create table %s (%s integer, %s float, %s text);", 
            "shopoptions",
            shopOptionColumns[0], shopOptionColumns[1], shopOptionColumns[2]
    );


    /**
     * price, priceL, priceM and priceS (indices 6 to 9) are float. unit (index 14) is the only
     * text column after index 5. parentshopitemid (index 16) refers to another item only by value.
     */
    public static final String[] articleColumns = { "id", "shopid", "name", "description", "icon", "image", "price", "priceL", "priceM", "priceS", "saleactive", "selectportion", "portionsize" ,"unittype","unit","portionarticle","parentshopitemid"};

    /**
     * The seventeen placeholder types run in this order: two integer, four text, four float, four
     * integer, one text, two integer. Moving an entry in articleColumns requires moving its type
     * here.
     */
    private static final String articlesTableSql = String.format("create table %s (%s integer, %s integer, %s text, %s text, %s text, %s text, %s float, %s float, %s float, %s float, %s integer, %s integer, %s integer, %s integer, %s text, %s integer, %s integer);", 
            "shoparticles",
            articleColumns[0], articleColumns[1], articleColumns[2], articleColumns[3], articleColumns[4], articleColumns[5], articleColumns[6], articleColumns[7], articleColumns[8], articleColumns[9],articleColumns[10],articleColumns[11],articleColumns[12],articleColumns[13],articleColumns[14], articleColumns[15], articleColumns[16]
    );

    
    /**
     * Stores start and end as integers and costs and threshold as float, per shopid. SQLite
     * enforces no relation between start and end, and nothing stops several rows for one shop.
     */
    public static final String[] shopPccListColumns = { "shopid", "start", "end", "costs", "threshold" };

    private static final String shopPccListTableSql = String.format("create table %s (%s integer, %s integer, %s integer, %s float, %s float);",
            "shoppcclist",
            shopPccListColumns[0], shopPccListColumns[1], shopPccListColumns[2], shopPccListColumns[3], shopPccListColumns[4]
    );



    /**
     * A two-integer join table between shop items and options. Without a constraint, the same pair
     * can be inserted more than once.
     */
    public static final String[] shopArticleOptionColumns = {"shopitemid", "shopoptionid"};

    private static final String shopArticleOptionsTableSql = String.format("create table %s (%s integer, %s integer);", 
            "shoparticleoptions",
            shopArticleOptionColumns[0], shopArticleOptionColumns[1]
    );

    /**
     * The table created from this array is named shoparticlecategories. It links article ids to
     * category ids, and one article can appear in several categories.
     */
    public static final String[] articleCategoryColumns = { "articleid", "categoryid" };

    private static final String articleCategoriesTableSql = String.format("create table %s (%s integer, %s integer);", 
            "shoparticlecategories",
            articleCategoryColumns[0], articleCategoryColumns[1]
    );

    /**
     * orderlines declares price as float and count as integer. With these affinities a price such
     * as 2.5 keeps its fraction, while a count written as "3" is stored as the integer 3.
     */
    public static final String[] orderLineColumns = { "id", "name", "price", "count" };

    private static final String orderLinesTableSql = String.format("create table %s (%s integer, %s text, %s float, %s integer);", 
            "orderlines",
            orderLineColumns[0], orderLineColumns[1], orderLineColumns[2], orderLineColumns[3]
    );

    /**
     * welcome holds a text banner and a text body.
     */
    public static final String[] welcomeColumns = { "banner", "text" };

    private static final String welcomeTableSql = String.format("create table %s (%s text, %s text);", 
            "welcome",
            welcomeColumns[0], welcomeColumns[1]
    );

    public static final String[] welcomeImageColumns = { "slideshowimage" };

    private static final String welcomeImagesTableSql = String.format("create table %s (%s text);", 
            "welcomeimages",
            welcomeImageColumns[0]
    );

    /**
     * startpage holds four text columns, so backgroundcolor is stored as text here just as in
     * events and destinations.
     */
    public static final String[] startPageColumns = { "headerimage", "backgroundimage", "image", "backgroundcolor" };

    private static final String startPageTableSql = String.format("create table %s (%s text, %s text, %s text, %s text);", 
            "startpage",
            startPageColumns[0], startPageColumns[1], startPageColumns[2], startPageColumns[3]
    );
    


    /**
     * The constructor does not open or create the file; that happens on the first database
     * request.
     */
    public DatabaseHelper(Context context) {
        // Passing null as the cursor factory makes SQLite use its default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file has no tables yet, inside a transaction opened by
     * SQLiteOpenHelper. An exception from any statement therefore rolls back the tables created
     * before it. onUpgrade also calls it directly.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// No table references another through a constraint, so creation order does not matter. A
    	// plain "create table" fails if the table already exists, which is why onUpgrade must drop
    	// each table before calling this.
    	db.execSQL(settingsTableSql);
    	db.execSQL(reportIconsTableSql);
    	db.execSQL(reportIconCategoriesTableSql);
    	db.execSQL(shownComplaintFieldsTableSql);
    	db.execSQL(shownEventFieldsTableSql);
    	db.execSQL(shownOrderFieldsTableSql);
    	db.execSQL(welcomeTableSql);
    	db.execSQL(modulesTableSql);
    	db.execSQL(eventsTableSql);
        db.execSQL(eventBannerTableSql);
    	db.execSQL(eventImagesTableSql);
    	db.execSQL(eventVideosTableSql);
    	db.execSQL(startPageTableSql);
    	db.execSQL(languagesTableSql);
    	db.execSQL(showCategoriesTableSql);
    	db.execSQL(destinationsTableSql);
    	db.execSQL(destinationBlocksTableSql);
    	db.execSQL(destinationImagesTableSql);
    	db.execSQL(facilitiesTableSql);
    	db.execSQL(facilityBlocksTableSql);
    	db.execSQL(facilityImagesTableSql);
    	db.execSQL(activitiesTableSql);
    	db.execSQL(activityImagesTableSql);
    	db.execSQL(videosTableSql);
    	db.execSQL(shopsTableSql);
        db.execSQL(shopCategoriesTableSql);
        db.execSQL(articlesTableSql);
        db.execSQL(articleCategoriesTableSql);
        db.execSQL(orderLinesTableSql);
        db.execSQL(welcomeImagesTableSql);
        db.execSQL(bulletinBoardTableSql);
        db.execSQL(translationsTableSql);
        db.execSQL(translationUpdateTableSql);
        db.execSQL(shopArticleOptionsTableSql);
        db.execSQL(shopOptionsTableSql);
        db.execSQL(shopArticleIconsTableSql);
        db.execSQL(shopArticleImagesTableSql);
        db.execSQL(shopOrderTimesTableSql);
        // Every table added to this list also needs a drop statement in onUpgrade. Without it, the
        // next upgrade's call to onCreate fails on a table that still exists.
        db.execSQL(shopPccListTableSql);
    }

    /**
     * Neither version argument is checked, so every upgrade takes the same drop-and-recreate path.
     * For example, going from 64 to 65 and going from 1 to 65 both end with empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The warning is only logged. The data loss it reports happens in the drops below whatever
        // the log level is.
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // "if exists" lets the drop succeed for tables that an older schema never had. The names
        // here must match the literal table names in the create statements exactly.
        db.execSQL("drop table if exists languages");
        db.execSQL("drop table if exists settings");
        db.execSQL("drop table if exists reporticons");
        db.execSQL("drop table if exists reporticoncategories");
        db.execSQL("drop table if exists showncomplaintfields");
        db.execSQL("drop table if exists showneventfields");
        db.execSQL("drop table if exists shownorderfields");
        db.execSQL("drop table if exists welcome");
        db.execSQL("drop table if exists modules");
        db.execSQL("drop table if exists events");
        db.execSQL("drop table if exists eventbanner");
        db.execSQL("drop table if exists eventimages");
        db.execSQL("drop table if exists eventvideos");
        db.execSQL("drop table if exists startpage");
        db.execSQL("drop table if exists showcategories");
        db.execSQL("drop table if exists destinations");
        db.execSQL("drop table if exists destinationblocks");
        db.execSQL("drop table if exists destinationimages");
        db.execSQL("drop table if exists facilities");
        db.execSQL("drop table if exists facilityblocks");
        db.execSQL("drop table if exists facilityimages");
        db.execSQL("drop table if exists activities");
        db.execSQL("drop table if exists activityimages");
        db.execSQL("drop table if exists videos");
        db.execSQL("drop table if exists shops");
        db.execSQL("drop table if exists shopcategories");
        db.execSQL("drop table if exists shoparticles");
        db.execSQL("drop table if exists shoparticlecategories");
        db.execSQL("drop table if exists orderlines");
        db.execSQL("drop table if exists welcomeimages");
        db.execSQL("drop table if exists bulletinboard");
        db.execSQL("drop table if exists translations");
        db.execSQL("drop table if exists translationupdate");
        db.execSQL("drop table if exists shopoptions");
        db.execSQL("drop table if exists shoparticleoptions");
        db.execSQL("drop table if exists shoparticleimages");
        db.execSQL("drop table if exists shoparticleicons");
        db.execSQL("drop table if exists shopordertimes");
        // The 39 drops here match the 39 tables created in onCreate one for one, so onCreate below
        // starts without any of its tables present.
        db.execSQL("drop table if exists shoppcclist");
        // The drops and the re-creation run in the same upgrade transaction. If a create statement
        // throws, the drops roll back too, and SQLiteOpenHelper does not record the new version.
        onCreate(db);
    }
}

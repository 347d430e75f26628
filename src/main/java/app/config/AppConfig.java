/*
 * Holds three backoffice options: whether the randomize and selection destination modules are on,
 * and a bit mask of person counts for the destination search. getInstance creates the single
 * instance lazily and, when BaseApplication has a context, fills it from the local database. apply
 * or applySettings later overwrite all three from a settings JSON.
 */
package app.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import app.data.DatabaseHelper;
import base.BaseApplication;

/**
 * The destination modules of the backoffice settings. Applied from the settings document, and read
 * back from the imported settings and modules tables on a start without one.
 */
public class AppConfig {
    private static AppConfig instance;

    private boolean randomize;
    private boolean selection;
    private int nopsMask;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            if (BaseApplication.getContext() != null) instance.read(BaseApplication.getContext());
        }
        return instance;
    }

    public static AppConfig load() {
        return getInstance();
    }

    public void apply(Context context, JSONObject document) {
        JSONObject settings = document.optJSONObject("settings");
        if (settings != null) applySettings(context, settings);
    }

    public void applySettings(Context context, JSONObject settings) {
        JSONObject modules = settings.optJSONObject("modules");
        // A missing modules object turns both options off rather than keeping earlier values.
        randomize = modules != null && modules.optBoolean("randomizemodule", false);
        selection = modules != null && modules.optBoolean("selectionmodule", false);
        nopsMask = settings.optInt("destinationsearchlist", 0);
    }

    public boolean hasOption(DestinationOption option) {
        // Any option other than Randomize reads selection.
        return option == DestinationOption.Randomize ? randomize : selection;
    }

    public boolean hasNopsOption(NopsOption option) {
        // Tests the bit at the option's ordinal: Four has ordinal 2, so a mask of 5 (binary 101)
        // enables Two and Four but not Three.
        return (nopsMask & (1 << option.ordinal())) != 0;
    }

    private void read(Context context) {
        try (DatabaseHelper helper = new DatabaseHelper(context); SQLiteDatabase database = helper.getReadableDatabase()) {
            try (Cursor cursor = database.rawQuery("select randomizemodule, selectionmodule from modules", null)) {
                // Only the first row is read; an empty table keeps the current values.
                if (cursor.moveToFirst()) {
                    randomize = cursor.getInt(0) == 1;
                    selection = cursor.getInt(1) == 1;
                }
            }
            try (Cursor cursor = database.rawQuery("select destinationssearchlist from settings", null)) {
                if (cursor.moveToFirst()) nopsMask = cursor.getInt(0);
            }
        } catch (Exception e) {
            // A failing read leaves false and 0, or whatever the modules query already set.
            e.printStackTrace();
        }
    }
}

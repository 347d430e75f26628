/*
 * Persists app-wide settings in a single private SharedPreferences file, with one static getter or
 * setter per key and one bulk import. saveSettings reads a server settings object and turns colour
 * hex strings into ints through AppUtils.parseColorHex. It writes layout, image and banner values
 * through one editor and copies social links into static ApiClient fields, which are held in
 * memory and not written to the file. Getters return a fixed default when a key was never written,
 * so they can be called before saveSettings runs. Every write ends with commit, which writes
 * synchronously before returning.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import api.ApiClient;

public class AppPreferences {

    /**
     * Returns null both when no time was ever stored (default 0) and when setLastUpdate stored -1
     * for a null date; any positive millisecond value is rebuilt into a Date through Calendar.
     */
    public static Date getLastUpdate(Context context) {
        long last = getPrefs(context).getLong(lastUpdateKey, 0);
        if (last <= 0) return null;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(last);
        return c.getTime();
    }

    /**
     * A null date is stored as -1 so that getLastUpdate reads it back as null rather than as the
     * epoch.
     */
    public static void setLastUpdate(Context context, Date lastUpdate) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(lastUpdateKey, lastUpdate == null ? -1 : lastUpdate.getTime());
        editor.commit();
    }

    public static void setLanguageId(Context context, int languageId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(languageIdKey, languageId);
        editor.commit();
    }

    /**
     * All accessors go through this one file name with MODE_PRIVATE, so every key below lives in
     * the same store and only this app can read it.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to 1 when unset, but saveSettings stores 0 when the server omits
     * activitieslisttype, because optInt returns 0 for a missing key.
     */
    public static int getActivitiesListType(Context context) {
        return getPrefs(context).getInt(activitiesListTypeKey, 1);
    }

    public static int getBackgroundColor(Context context) {
        return getPrefs(context).getInt(backgroundColorKey, 0);
    }

    /**
     * The -1 default marks that setBackofficeAppId has not stored an id yet.
     */
    public static int getBackofficeAppId(Context context) {
        return getPrefs(context).getInt(backofficeAppIdKey, -1);
    }

    public static int getBannerSpeed(Context context) {
    	return getPrefs(context).getInt(bannerSpeedKey, 1);
    }

    public static int getButtonBackgroundColor(Context context) {
        return getPrefs(context).getInt(buttonBackgroundColorKey, 0);
    }

    public static int getButtonTextColor(Context context) {
        return getPrefs(context).getInt(buttonTextColorKey, 0);
    }

    public static int getCurrentShop(Context context) {
        return getPrefs(context).getInt(currentShopKey, 0);
    }

    public static boolean getEnableBanners(Context context) {
        return getPrefs(context).getBoolean(enableBannersKey, false);
    }

    public static int getFacilitiesListType(Context context) {
    	return getPrefs(context).getInt(facilitiesListTypeKey, 1);
    }

    public static String getHeaderImage(Context context) {
        return getPrefs(context).getString(headerImageKey, "");
    }

    /**
     * Defaults to 0 when unset; AppUtils.setLocale maps 0, like any id other than 2, 3 or 4, to
     * Dutch.
     */
    public static int getLanguageId(Context context) {
        return getPrefs(context).getInt(languageIdKey, 0);
    }

    public static int getLastTranslationUpdate(Context context) {
        return getPrefs(context).getInt(lastTranslationUpdateKey, 0);
    }

    /**
     * Returns 42 only while the key is absent; after saveSettings the stored value is whatever
     * numberofplans held, or 0 if the server left it out.
     */
    public static int getNumberOfPlans(Context context) {
        return getPrefs(context).getInt(numberOfPlansKey, 42);
    }

    public static String getStartBackgroundColor(Context context) {
        return getPrefs(context).getString(startBackgroundColorKey, "");
    }

    public static String getStartBackgroundImage(Context context) {
        return getPrefs(context).getString(startBackgroundImageKey, "");
    }

    public static String getStartImage(Context context) {
        return getPrefs(context).getString(startImageKey, "");
    }

    public static int getTextColor(Context context) {
        return getPrefs(context).getInt(textColorKey, 0);
    }

    /**
     * Unlike the int colour getters, which default to 0, the hex form defaults to black text when
     * saveSettings has not run.
     */
    public static String getTextColorHex(Context context) {
        return getPrefs(context).getString(textColorHexKey, "#000000");
    }

    /**
     * Generates a random UUID on first use and commits it at once, so later calls return the same
     * id; a stored empty string counts as absent and is replaced.
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String uuid = prefs.getString(uuidKey, "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(uuidKey, uuid);
            editor.commit();
        }
        return uuid;
    }

    public static String getWelcomeBanner(Context context) {
        return getPrefs(context).getString(welcomeBannerKey, "");
    }

    public static String getWelcomeText(Context context) {
        return getPrefs(context).getString(welcomeTextKey, "");
    }

    public static boolean getIsInrichtApp(Context context) {
    	return getPrefs(context).getBoolean(isInrichtAppKey, false);
    }

    /**
     * Expects settings to hold settings, startpage and welcome objects, plus a social object
     * inside settings; each is dereferenced without a null check. Colour fields must be hex digits
     * without '#'. parseColorHex prepends the '#', and an empty or malformed value makes
     * Color.parseColor throw before commit, so nothing from this call is saved.
     */
    public static void saveSettings(Context context, JSONObject settings) {
        JSONObject s = settings.optJSONObject("settings");
        JSONObject sp = settings.optJSONObject("startpage");
        JSONObject welcome = settings.optJSONObject("welcome");

        JSONObject sa = s.optJSONObject("social");

        SharedPreferences.Editor editor = getPrefs(context).edit();

        // For example backgroundcolor "336699" is stored both as the int from
        // Color.parseColor("#336699") and as the string "#336699".
        editor.putInt(backgroundColorKey, AppUtils.parseColorHex(s.optString("backgroundcolor")));
        editor.putString(backgroundColorHexKey, "#" + s.optString("backgroundcolor"));

        editor.putInt(textColorKey, AppUtils.parseColorHex(s.optString("textcolor")));
        editor.putString(textColorHexKey, "#" + s.optString("textcolor"));

        editor.putInt(buttonBackgroundColorKey, AppUtils.parseColorHex(s.optString("buttonbackgroundcolor")));
        editor.putInt(buttonTextColorKey, AppUtils.parseColorHex(s.optString("buttontextcolor")));

        // Each image is an optional object with a url; when the object is absent an empty string
        // is stored, which the getters report the same way as before any import.
        JSONObject image = sp.optJSONObject("image");
        editor.putString(startImageKey, image != null ? image.optString("url") : "");

        JSONObject header = sp.optJSONObject("headerimage");
        editor.putString(headerImageKey, header != null ? header.optString("url") : "");

        JSONObject background = sp.optJSONObject("backgroundimage");
        editor.putString(startBackgroundImageKey, background != null ? background.optString("url") : "");

        editor.putString(startBackgroundColorKey, sp.optString("backgroundcolor"));
        editor.putString(welcomeTextKey, welcome.optString("welcometext"));
        // Missing flags and numbers fall back to optBoolean's false and optInt's 0, and these
        // overwrite any earlier stored value.
        editor.putBoolean(enableBannersKey, s.optBoolean("enablebanners"));
        editor.putInt(facilitiesListTypeKey, s.optInt("facilitieslisttype"));
        editor.putInt(activitiesListTypeKey, s.optInt("activitieslisttype"));
        editor.putString(welcomeBannerKey, welcome.optString("welcomebanner"));
        editor.putInt(bannerSpeedKey, s.optInt("bannerspeed"));
        editor.putInt(numberOfPlansKey, s.optInt("numberofplans"));

        // Social links go into static fields on ApiClient rather than into the preferences file,
        // so they hold only for the current process and are set again only by a later saveSettings
        // call.
        ApiClient.facebookUrl = sa.optString("facebookurl");
        ApiClient.facebookImageUrl = sa.optString("facebookimageurl");
        ApiClient.socialFacebookUrl = sa.optString("socialfacebookurl");
        ApiClient.socialTwitterUrl = sa.optString("socialtwitterurl");
        ApiClient.socialInstagramUrl = sa.optString("socialinstagramurl");

        // One commit applies all the editor writes together; the ApiClient fields above are
        // already updated even though this line runs last.
        editor.commit();
    }

    /**
     * Argument order here is id then context, the reverse of setCurrentShop.
     */
    public static void setBackofficeAppId(int appId, Context context) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(backofficeAppIdKey, appId);
        editor.commit();
    }

    public static void setCurrentShop(Context context, int shopId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(currentShopKey, shopId);
        editor.commit();
    }

    public static void setIsInrichtApp(boolean isInrichtApp, Context context) {
    	SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(isInrichtAppKey, isInrichtApp);
        editor.commit();
    }

    /**
     * Name of the preferences file; changing it would leave previously stored values behind in the
     * old file.
     */
    private static String prefName = "aicn_gastgemakapp_layout_2_global";

    /**
     * Key strings are the stored identifiers; renaming one makes its getter return the default
     * until the value is written again.
     */
    private static String languageIdKey = "global_selected_language_id";
    private static String lastUpdateKey = "global_last_update";
    private static String backgroundColorKey = "global_background_color";
    private static String backgroundColorHexKey = "global_background_color_hex";
    private static String textColorKey = "global_text_color";
    private static String textColorHexKey = "global_text_color_hex";
    private static String buttonBackgroundColorKey = "global_button_background_color";
    private static String buttonTextColorKey = "global_button_text_color";
    private static String startImageKey = "global_start_image";
    private static String headerImageKey = "global_header_image";
    private static String startBackgroundImageKey = "global_start_background_image";
    private static String startBackgroundColorKey = "global_start_background_color";
    private static String welcomeTextKey = "welcome_text";
    private static String currentShopKey = "current_shop";
    private static String uuidKey = "uuid";

    private static String enableBannersKey = "enable_banners";
    private static String facilitiesListTypeKey = "facilities_list_type";
    private static String activitiesListTypeKey = "activities_list_type";

    private static String welcomeBannerKey = "welcome_banner";
    private static String bannerSpeedKey = "banner_speed";
    private static String numberOfPlansKey = "number_of_plans";

    private static String lastTranslationUpdateKey = "last_translation_update";

    private static String backofficeAppIdKey = "Backoffice_App_ID";
    private static String isInrichtAppKey = "Is_Inricht_App";

}

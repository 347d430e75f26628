/*
 * Sends each backoffice request on a new worker thread and hands the outcome back on the UI
 * thread. Request methods build a Params body, which always starts with the app id, the current
 * language and the device id. Most then pass it to call, which runs post and then deliver;
 * request, doRegisterAgain, loadMenu and requestForm run post themselves. An instance keeps one
 * callback and one language id, and later calls overwrite both. The public static fields hold
 * settings shared by the whole app.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import adapters.ParkItem;
import app.core.AppPreferences;
import app.core.ComplaintRequest;
import app.core.Reservation;
import app.fragments.EventsFragment;
import app.fragments.MenuFragment;
import app.order.Cart;
import app.order.OrderDraftHolder;

/**
 * The app's road to its backoffice. Each request is a POST of a JSON object to
 * {@code <base>/AppSvc.asmx/<Method>}, as the chat does with its ChatSvc.asmx, made on a worker
 * thread; the reply's "d" object goes to the callback on the UI thread. A "d" with success false
 * is a server error and gives onError(action, message); no reply gives onFailure().
 */
public class ApiClient {
    private static final String logTag = "ApiClient";

    public static final String CALL_SETTINGS = "CallSettings";
    public static final String CALL_TRANSLATIONS = "CallTranslations";
    public static final String CALL_SKIP = "CallSkip";
    public static final String ACTION_SETTINGS = "GetContent";
    public static final String ACTION_CONTENT = "GetTranslations";
    public static final String ACTION_LOGIN = "Login";
    public static final String ACTION_PLAN = "GetPlan";
    public static final String EVENTS_ACTION = "GetEvents";
    public static final String RESERVATION_ACTION = "AddReservation";
    public static final String COMPLAINT_SERVICE = "SendComplaint";
    public static final String SP_GET_SHOP = "GetShop";
    public static final String SP_SUBMIT_ORDER = "SubmitOrder";
    public static final String SP_SUBMIT_ORDER_ALT = "SubmitOrderAlt";
    public static final String CHECKOUT_ACTION = "Checkout";
    public static final String PRICES_ACTION = "CheckPrices";
    public static final String ORDER_TIMES_ACTION = "GetOrderTimes";

    /** The backoffice address, without a trailing slash; a run points it at its server. */
    public static String baseUrl = System.getProperty("backoffice.url", "http://localhost:8080");

    /**
     * Starts at -1 and is used as the appid of a request whenever selectedId is 0 or less.
     */
    public static int backofficeAppId = -1;
    /**
     * The picked park's app id; 0 means none, so backofficeAppId is sent instead.
     */
    public static int selectedId = 0;
    /**
     * Set by deliver when a successful settings reply carries a settings object; 0 if that object
     * lacks showmenu.
     */
    public static int showMenu = 0;
    public static String appName = "";
    public static boolean debugEnabled = false;
    public static String authUser = "";
    public static String authPassword = "";
    public static String siteHash = "";
    public static String iframeNlUrl = "";
    public static String iframeDeUrl = "";
    public static String iframeEnUrl = "";
    public static String iframeFrUrl = "";
    public static boolean iframeModule = false;
    public static String facebookUrl = "";
    public static String facebookImageUrl = "";
    public static String socialFacebookUrl = "";
    public static String socialTwitterUrl = "";
    public static String socialInstagramUrl = "";
    public static double latitude;
    public static double longitude;

    /**
     * Bound to the main looper so deliver can run callbacks on the UI thread from any worker
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Read once per reply in deliver; while it is null, replies are dropped after deliver's own
     * bookkeeping.
     */
    private ApiCallback callback;
    /**
     * Sent as languageid; methods that take a language store it here before the body is built, so
     * the body carries it.
     */
    private int languageId;

    /**
     * What a request reports. ApiClient calls onSuccess, onError(action, message) and onFailure();
     * a caller may take them instead as onResponse, onFailure(action, message) and onError().
     */
    public abstract static class ApiCallback {
        /**
         * Overriding onSuccess, onError or onFailure() replaces that bridge, so the matching
         * second name is then no longer called.
         */
        public void onSuccess(String action, JSONObject result) {
            onResponse(action, result);
        }

        public void onError(String action, String message) {
            onFailure(action, message);
        }

        public void onFailure() {
            onError();
        }

        public void onResponse(String action, JSONObject result) {
        }

        public void onFailure(String action, String message) {
        }

        public void onError() {
        }
    }

    public ApiClient(Context context) {
        this.context = context;
    }

    public void setCallback(ApiCallback callback) {
        this.callback = callback;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Adds HTTP Basic authorization only when both authUser and authPassword are non-empty; if
     * either is empty, no header is sent.
     */
    public static void applyHeaders(URLConnection connection) {
        if (!authUser.isEmpty() && !authPassword.isEmpty()) {
            // NO_WRAP keeps the Base64 text on one line, since a line break would end the header
            // value.
            String credentials = Base64.encodeToString((authUser + ":" + authPassword).getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + credentials);
        }
    }

    public static void log(String message) {
        Log.d(logTag, message);
    }

    public static void logError(String message) {
        Log.e(logTag, message);
    }

    /** Settings and content, then the translations, for a language or park switch. */
    public void request(final int languageId) {
        // Stored before the thread starts, but params() runs inside the thread, so a setLanguage
        // that comes first changes the language sent.
        this.languageId = languageId;
        new Thread(new Runnable() {
            public void run() {
                // Translations are asked for only when the settings reply was a success; otherwise
                // the callback gets just the settings outcome.
                if (!deliver(CALL_SETTINGS, post(ACTION_SETTINGS, params()))) return;
                JSONObject translations = post(ACTION_CONTENT, params());
                // CALL_SKIP when the reply exists but holds no nested d object; a null reply still
                // goes out as CALL_TRANSLATIONS and so ends in onFailure().
                deliver(translations != null && translations.optJSONObject("d") == null ? CALL_SKIP : CALL_TRANSLATIONS, translations);
            }
        }).start();
    }

    public void setLanguage(int languageId) {
        this.languageId = languageId;
    }

    public void loadContent(int languageId) {
        this.languageId = languageId;
        call(ACTION_SETTINGS, params());
    }

    public void fetchAllContent(int languageId) {
        this.languageId = languageId;
        call(ACTION_CONTENT, params());
    }

    public void login(String licenseCode, int appId, String userName) {
        call(ACTION_LOGIN, params().put("licensecode", licenseCode).put("appid", appId).put("username", userName));
    }

    public void sendPushConfirmation() {
        call("ConfirmPush", params().put("token", getPushPreferences().getString("gcm_registration_id", "")));
    }

    /** Registers the push token and, once the backoffice has it, stores it where FMService looks. */
    public void doRegisterAgain(final String token) {
        // Built on the calling thread, so the latitude and longitude are the values at call time.
        final Params params = params().put("token", token).put("platform", "android")
                .put("latitude", latitude).put("longitude", longitude);
        new Thread(new Runnable() {
            public void run() {
                JSONObject reply = post("RegisterDevice", params);
                // A reply without a success field counts as success; only then is the token saved,
                // so a failed registration keeps the previous token.
                if (reply != null && reply.optBoolean("success", true)) {
                    // commit writes synchronously on this worker thread; the app version is stored
                    // next to the token.
                    getPushPreferences().edit().putString("gcm_registration_id", token)
                            .putInt("app_version", getAppVersion()).commit();
                }
            }
        }).start();
    }

    public void requestPlan(String location) {
        call(ACTION_PLAN, params().put("location", location));
    }

    /** Fills the fragment's park list from the backoffice and has it shown. */
    public void loadMenu(int languageId, final MenuFragment fragment) {
        this.languageId = languageId;
        final Params params = params();
        new Thread(new Runnable() {
            public void run() {
                JSONObject reply = post("GetParks", params);
                // A missing reply or parks array ends the load silently: the fragment is not told
                // and no callback runs.
                JSONArray parks = reply == null ? null : reply.optJSONArray("parks");
                if (parks == null) return;
                ArrayList<ParkItem> items = new ArrayList<>();
                for (int i = 0; i < parks.length(); i++) {
                    JSONObject park = parks.optJSONObject(i);
                    String image = park.optString("image", "");
                    items.add(new ParkItem(park.optInt("id"), park.optString("title"), park.optString("subtitle"),
                            image.isEmpty() ? null : image, park.optString("destination")));
                }
                // Both the list assignment and loadMenuItems run on this worker thread, not
                // through mainHandler.
                fragment.menuList = items;
                fragment.loadMenuItems();
            }
        }).start();
    }

    /** Remembers the language for the requests after a park was picked. */
    public void loadData(int languageId) {
        this.languageId = languageId;
    }

    public void fetchEvents(int eventId, int dayOffset, int languageId, boolean useDataView) {
        this.languageId = languageId;
        call(EVENTS_ACTION, params().put("eventid", eventId).put("offset", dayOffset).put("dataview", useDataView));
    }

    /** Tells the fragment how many seats the slot has left. */
    public void requestForm(int slotId, int uStart, final EventsFragment fragment) {
        final Params params = params().put("slotid", slotId).put("ustart", uStart);
        new Thread(new Runnable() {
            public void run() {
                JSONObject reply = post("GetSeats", params);
                // Only a reply with a seats field shows the dialog, and showSeatsLeftDialog is
                // called from this worker thread.
                if (reply != null && reply.has("seats")) {
                    fragment.showSeatsLeftDialog("Still " + reply.optInt("seats") + " tickets left");
                }
            }
        }).start();
    }

    /** One request, and one RESERVATION_ACTION reply, per reservation. */
    public void submitReservations(Reservation[] reservations, int languageId) {
        this.languageId = languageId;
        // Each reservation gets its own call and thread, so replies can reach the callback in any
        // order; an empty array sends nothing.
        for (Reservation r : reservations) {
            call(RESERVATION_ACTION, params().put("deviceid", r.deviceId).put("eventid", r.eventId)
                    .put("ustart", r.uStart).put("uend", r.uEnd).put("firstname", r.firstName)
                    .put("lastname", r.lastName).put("name", r.name).put("age", r.age).put("phone", r.phone)
                    .put("email", r.email).put("location", r.location).put("address", r.address)
                    .put("zipcode", r.zipCode).put("city", r.city).put("remarks", r.remarks));
        }
    }

    public void sendComplaint(ComplaintRequest r) {
        call(COMPLAINT_SERVICE, params().put("sitehash", r.siteHash).put("deviceid", r.deviceId)
                .put("firstname", r.firstName).put("lastname", r.lastName).put("name", r.name)
                .put("givenname", r.givenName).put("email", r.email).put("phone", r.phone)
                .put("address", r.address).put("postalcode", r.postalCode).put("city", r.city)
                .put("iconid", r.iconId).put("message", r.message).put("place", r.place));
    }

    public void requestShop(int shopId, int languageId) {
        this.languageId = languageId;
        call(SP_GET_SHOP, params().put("shopid", shopId));
    }

    public void checkout(int shopId, long orderTime, int revision) {
        // The cart is read on the calling thread at call time; checkout and sendOrder send it
        // through toJsonWithExtra, and checkPrices through toJsonSimple.
        call(CHECKOUT_ACTION, params().put("shopid", shopId).put("ordertime", orderTime).put("revision", revision)
                .put("lines", Cart.getInstance().toJsonWithExtra()));
    }

    public void checkPrices(long orderTime) {
        // The shop comes from AppPreferences rather than from a parameter.
        call(PRICES_ACTION, params().put("shopid", AppPreferences.getCurrentShop(context)).put("ordertime", orderTime)
                .put("lines", Cart.getInstance().toJsonSimple()));
    }

    public void fetchOrderTimes(long date, int shopId) {
        call(ORDER_TIMES_ACTION, params().put("shopid", shopId).put("date", date));
    }

    public void sendOrder(int shopId, OrderDraftHolder.OrderDraft d, int languageId) {
        this.languageId = languageId;
        Cart cart = Cart.getInstance();
        call(SP_SUBMIT_ORDER, params().put("shopid", shopId).put("name", d.name).put("firstname", d.firstName)
                .put("lastname", d.lastName).put("age", d.age).put("location", d.location).put("street", d.street)
                .put("postalcode", d.postalCode).put("city", d.city).put("phone", d.phone).put("email", d.email)
                .put("datetime", d.dateTime).put("deliverymethod", d.deliveryMethod)
                .put("paymentmethod", d.paymentMethod).put("lines", cart.toJsonWithExtra()).put("total", cart.total)
                .put("discount", cart.discount).put("percentamount", cart.percentAmount));
    }

    /** A request body: the app, language and device, and what the request adds. */
    private class Params {
        final JSONObject json = new JSONObject();

        /**
         * JSONObject.put with a null value removes the key, and a non-finite number throws; the
         * exception is logged and this is returned, so the chain goes on without that entry.
         */
        Params put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (Exception e) {
                logError(e.toString());
            }
            return this;
        }
    }

    private Params params() {
        // selectedId wins when it is above 0; otherwise backofficeAppId goes out, -1 if nothing
        // set it.
        return new Params().put("appid", selectedId > 0 ? selectedId : backofficeAppId)
                .put("languageid", languageId).put("deviceid", AppPreferences.getOrCreateUuid(context));
    }

    /**
     * params is evaluated by the caller before this thread starts, so the body reflects the state
     * at call time.
     */
    private void call(final String action, final Params params) {
        new Thread(new Runnable() {
            public void run() {
                deliver(action, post(action, params));
            }
        }).start();
    }

    /** Hands a reply to the callback on the UI thread; returns whether it was a success. */
    private boolean deliver(final String action, final JSONObject reply) {
        // Captured on the worker thread, so a setCallback after this point does not redirect this
        // reply.
        final ApiCallback cb = callback;
        // A reply lacking a success field counts as success; null means no usable reply.
        final boolean success = reply != null && reply.optBoolean("success", true);
        // Both the single settings call and the first step of request update showMenu here, before
        // the callback check, so this happens even with no listener.
        if (action.equals(ACTION_SETTINGS) || action.equals(CALL_SETTINGS)) {
            JSONObject settings = success ? reply.optJSONObject("settings") : null;
            if (settings != null) showMenu = settings.optInt("showmenu", 0);
        }
        if (cb == null) return success;
        // The callback runs later on the UI thread, after deliver has already returned.
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    // A reply with success false gives onError with its message, or an empty
                    // string if there is none; exceptions a callback throws are logged, not
                    // rethrown.
                    if (reply == null) cb.onFailure();
                    else if (!success) cb.onError(action, reply.optString("message"));
                    else cb.onSuccess(action, reply);
                } catch (Exception e) {
                    logError(action + ": " + e);
                }
            }
        });
        // Returned at once, not after the callback ran; request uses it to decide whether to fetch
        // translations.
        return success;
    }

    /** Posts the body to the method and returns the reply's "d" object, or null when there is none. */
    private static JSONObject post(String method, Params params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getBaseUrl() + "/AppSvc.asmx/" + method).openConnection();
            // 5 seconds to connect and 20 to read; a timeout throws and so returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json; charset=utf-8");
            applyHeaders(conn);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(params.json.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200, other 2xx codes included, is treated as no reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logError(method + ": status " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            // A body that is not JSON throws and is caught, so it also gives null.
            return new JSONObject(body.toString("UTF-8")).optJSONObject("d");
        } catch (Exception e) {
            logError(method + ": " + e);
            return null;
        } finally {
            // Disconnect runs on success and on every failure path.
            if (conn != null) conn.disconnect();
        }
    }

    private SharedPreferences getPushPreferences() {
        // The same aicn_global preferences that sendPushConfirmation reads the token from.
        return context.getSharedPreferences("aicn_global", Context.MODE_PRIVATE);
    }

    /**
     * 0 when the package info cannot be found.
     */
    private int getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

/*
 * Stores one checkout draft in SharedPreferences. saveOrder writes every field together with a
 * saved flag, and getDraft rebuilds an OrderDraft only once that flag is set. isDeliveryAvailable
 * combines the draft's postcode with the current shop's rows in the local database to decide
 * whether delivery can be offered.
 */
package app.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.DatabaseHelper;
import app.core.AppPreferences;

/** Keeps the customer's checkout details between the details and the confirm screen. */
public class OrderDraftHolder {
    /**
     * Name of the SharedPreferences file that the draft is written to and read from.
     */
    private static final String prefName = "aicn_order_draft";

    public static class OrderDraft {
        public String name, firstName, lastName, age, location, street, postalCode, city, phone, email;
        public long dateTime;
        // 1 = deliver, 2 = pick up; 1 = cash, 2 = iDEAL; -1 = none chosen
        public int deliveryMethod;
        public int paymentMethod;
    }

    public static void saveOrder(Context context, String name, String firstName, String lastName, String age,
                                 String location, String street, String postalCode, String city, String phone,
                                 String email, long dateTime, int deliveryMethod, int paymentMethod) {
        // All fields go into one edit and are written with commit, which is synchronous, so a
        // getDraft right afterwards sees the new values. Saving again overwrites the previous
        // draft.
        getPrefs(context).edit()
                .putBoolean("saved", true)
                .putString("name", name).putString("firstname", firstName).putString("lastname", lastName)
                .putString("age", age).putString("location", location).putString("street", street)
                .putString("postalcode", postalCode).putString("city", city).putString("phone", phone)
                .putString("email", email).putLong("datetime", dateTime)
                .putInt("deliverymethod", deliveryMethod).putInt("paymentmethod", paymentMethod)
                .commit();
    }

    /** Returns null until details have been saved. */
    public static OrderDraft getDraft(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.getBoolean("saved", false)) return null;
        OrderDraft draft = new OrderDraft();
        draft.name = prefs.getString("name", "");
        draft.firstName = prefs.getString("firstname", "");
        draft.lastName = prefs.getString("lastname", "");
        draft.age = prefs.getString("age", "");
        draft.location = prefs.getString("location", "");
        draft.street = prefs.getString("street", "");
        draft.postalCode = prefs.getString("postalcode", "");
        draft.city = prefs.getString("city", "");
        draft.phone = prefs.getString("phone", "");
        draft.email = prefs.getString("email", "");
        draft.dateTime = prefs.getLong("datetime", 0);
        // Missing method keys fall back to -1, the none-chosen value. Missing strings become empty
        // and a missing date becomes 0.
        draft.deliveryMethod = prefs.getInt("deliverymethod", -1);
        draft.paymentMethod = prefs.getInt("paymentmethod", -1);
        return draft;
    }

    /**
     * Whether the current shop delivers to the saved postcode: always when it takes every postcode
     * or checks none, else when the postcode's number lies in one of its postcode ranges.
     */
    public static boolean isDeliveryAvailable(Context context) {
        int shopId = AppPreferences.getCurrentShop(context);
        try (DatabaseHelper helper = new DatabaseHelper(context); SQLiteDatabase database = helper.getReadableDatabase()) {
            try (Cursor cursor = database.rawQuery("select allpostcodes, postcodecheck from shops where id = ?",
                    new String[]{String.valueOf(shopId)})) {
                // No shop row, allpostcodes set to 1, or postcodecheck other than 1 each mean
                // there is no postcode limit, so delivery is offered.
                if (!cursor.moveToFirst() || cursor.getInt(0) == 1 || cursor.getInt(1) != 1) return true;
            }
            OrderDraft draft = getDraft(context);
            // Non-digits are stripped, so 1234 AB becomes 1234. With no draft, or no digits left,
            // delivery is refused.
            String digits = draft == null ? "" : draft.postalCode.replaceAll("\\D", "");
            if (digits.isEmpty()) return false;
            // Counts the shop's ranges whose start and end enclose the digits. For example, a
            // range of 1000 to 1999 matches 1234 and the method returns true. end is quoted
            // because it is an SQL keyword.
            try (Cursor cursor = database.rawQuery("select count(*) from shoppcclist where shopid = ? and start <= ? and \"end\" >= ?",
                    new String[]{String.valueOf(shopId), digits, digits})) {
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            }
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}

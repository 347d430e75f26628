package app.core;

import android.content.Context;

/** One person's seat in an event slot, as the reservation popup collects it. */
public class Reservation {
    /**
     * Fixed at construction from the stored device id. The strings start empty so that every key
     * is still sent.
     */
    public final String deviceId;
    /**
     * eventId, uStart, uEnd and age stay 0 unless set.
     */
    public int eventId;
    public int uStart;
    public int uEnd;
    public int age;
    public String firstName = "";
    public String lastName = "";
    public String location = "";
    public String address = "";
    public String zipCode = "";
    public String city = "";
    public String name = "";
    public String remarks = "";
    public String phone = "";
    public String email = "";

    public Reservation(Context context) {
        deviceId = AppPreferences.getOrCreateUuid(context);
    }
}

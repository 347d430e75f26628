/*
 * Holds the settings of one shop as public fields with no checks, as AppDataStore.getShop returns
 * it. The only methods return cart icon drawables, and none of them depend on the fields.
 */
package app.order;

import com.Ixtadex.SchlossDankern.R;

/** A shop of the park with its order days, delivery, payment and POS settings. */
public class Shop {
    public int id;
    public String name;
    public int minimalMinutesBefore;
    public boolean canOrderSunday, canOrderMonday, canOrderTuesday, canOrderWednesday, canOrderThursday,
            canOrderFriday, canOrderSaturday;
    /**
     * Each day has a From and a To value next to that day's canOrder flag above.
     */
    public int sundayFrom, sundayTo, mondayFrom, mondayTo, tuesdayFrom, tuesdayTo, wednesdayFrom, wednesdayTo,
            thursdayFrom, thursdayTo, fridayFrom, fridayTo, saturdayFrom, saturdayTo;
    public boolean canDeliver;
    public boolean canPickup;
    public boolean enableCash;
    public boolean enableIdeal;
    public float deliveryCosts;
    public String startText;
    public String banner;
    public boolean isCafetaria;
    public boolean isExtendedShop;
    public boolean isPosSynced;
    public boolean isPosSyncOnline;
    public String startImage;
    public int cartColor;
    public boolean allPostcodes;
    public int discountAmount;
    public boolean discountEnabled;
    public boolean postcodeCheck;

    public int getEmptyCartIcon() {
        return R.drawable.cart_empty;
    }

    public int getFilledCartIcon() {
        return R.drawable.cart_filled;
    }

    /**
     * Returns the filled-cart drawable whatever the cart holds, the same one getFilledCartIcon
     * gives.
     */
    public int getCartIcon() {
        return R.drawable.cart_filled;
    }
}

/*
 * Collects the customer's contact fields, the wanted date and time, the shipment method and the
 * payment method for the shared Cart, then runs the server checks and moves on to the confirmation
 * screen. onCreateView builds and styles the form, hides fields that are not in the shop's
 * shown-field list, and wires pickers and spinners that write straight into
 * Cart.getInstance().calendar. The next button validates the input, stores the draft through
 * OrderDraftHolder, shows the loading mask, then either calls requestCheckout, whose success
 * chains into verifyOrderPrices, or calls verifyOrderPrices directly. Only a successful price
 * check hides the mask and replaces this fragment with OrderConfirmFragment; each error path of
 * that chain hides the mask and shows an ErrorDialog. loadOrderTimes fills the time spinner with
 * server time slots for shops with fixed order times.
 */
package app.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ErrorDialog;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

/**
 * Fragment in which the customer enters the order details (contact data, desired date and time,
 * delivery method and payment method) before the order is checked out.
 */
public class OrderDetailsFragment extends BaseFragment {

    /**
     * Root view returned by onCreateView; every findViewById in this class runs on it.
     */
    private RelativeLayout rootLayout;
    /**
     * Host activity, captured at the start of onCreateView; every API callback, dialog and toast
     * uses it as context, so those paths depend on onCreateView having run first.
     */
    private FragmentActivity activity;
    /**
     * Spinner of fixed order times for extended shops; loadOrderTimes replaces its adapter on each
     * response, and the next button requires a selection in it.
     */
    private Spinner timeSpinner;

    /**
     * Refers to the same list object as Cart.getInstance().orders, assigned in onCreateView.
     */
    private ArrayList<OrderLine> items;
    /**
     * Kept in a field so every click on the time field opens a new TimePickerDialog with the same
     * listener instance.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    /**
     * Kept in a field so every click on the date field opens a new DatePickerDialog with the same
     * listener instance.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    /**
     * First step of the checkout chain for extended shops: sends the shop id, the order time and
     * the cart's current revision. On success it stores the returned checkid as the new revision
     * and hands the same order time to verifyOrderPrices, so the loading mask shown by the caller
     * stays up until the price check ends. Error, failure and missing network each hide the mask
     * and show a dialog instead.
     */
    private void requestCheckout(final int shopId, final long orderTime) {

        ApiClient apiClient = new ApiClient(activity);
        apiClient.setCallback(new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String action, JSONObject response) {
                // Responses tagged with any other action are not handled by this callback.
                if (action.equalsIgnoreCase(ApiClient.CHECKOUT_ACTION)) {
                    try {
                        // If checkid is missing or not an int, the error is only logged, the
                        // revision keeps its old value and the flow still goes on to the price
                        // check below.
                        Cart.getInstance().revision = response.getInt("checkid");
                    } catch (JSONException e) {
                        ApiClient.logError(e.toString());
                    }

                    // The price check runs only after the revision has been updated, so the cart
                    // carries the server's checkid by the time the overview is shown.
                    verifyOrderPrices(orderTime);
                }
            }

            @Override
            public void onError(String code, String description) {
                // The mask was shown by the next button before this request, so it has to be
                // hidden here before the dialog appears.
                MainActivity.hideLoadingMask(activity, activity);
                // The server's description is used as a translation key, so the message shown is
                // the translated text stored for that key.
                ErrorDialog.show(activity,
                        translateKeyFor(activity, "global_sorry"),
                        translateKeyFor(activity, description));
            }

            @Override
            public void onFailure() {
                MainActivity.hideLoadingMask(activity, activity);
                ErrorDialog.show(activity,
                        activity.getString(R.string.alert_error_general_title),
                        "Webservice error");
            }
        });

        // The callback is registered before this check, but without a connection no request is
        // sent; the mask is hidden and only the error dialog is shown.
        if (!AppUtils.isNetworkConnected(activity)) {
            MainActivity.hideLoadingMask(activity, activity);
            ErrorDialog.show(activity, getResources().getString(R.string.alert_error_general_title), "No network");
        } else {
            // The cart revision is sent as it stands; the success handler above overwrites it with
            // the server's checkid.
            apiClient.checkout(shopId, orderTime, Cart.getInstance().revision);
        }
    }

    /**
     * Asks the server for the current line prices at the order time and applies them to the cart
     * through updateFromJson, which reports whether anything changed. A change shows a long toast;
     * in both cases the mask is hidden and the confirmation screen replaces this form. Any
     * exception in the success handler, a server error, a failure or missing network hides the
     * mask and shows an error dialog, and the form stays on screen.
     */
    private void verifyOrderPrices(final long orderTime) {

        ApiClient apiClient = new ApiClient(activity);
        apiClient.setCallback(new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String action, JSONObject response) {
                if (action.equalsIgnoreCase(ApiClient.PRICES_ACTION)) {
                    try {
                        // getJSONArray throws a JSONException when the key is missing or not an
                        // array, which lands in the catch below like an empty list.
                        JSONArray lines = response.getJSONArray("lines");

                        // An empty lines array is treated as a failure. The exception is caught
                        // below, where the user is told, and the overview is not shown.
                        if ((lines == null) || (lines.length() <= 0)) {
                            throw new Exception("Lines-array null or empty");
                        }

                        // The returned flag only decides whether the price-change toast is shown;
                        // the overview opens either way.
                        boolean changed = Cart.getInstance().updateFromJson(activity, lines);

                        if (changed) {
                            // Alert the user about the changed prices and continue
                            Toast.makeText(activity, translateKey("ordering_alert_body_pricechanged"), Toast.LENGTH_LONG).show();
                        }
                        // The mask is hidden before the fragment transaction, so it does not stay
                        // over the next screen.
                        MainActivity.hideLoadingMask(activity, activity);
                        showOrderOverview();

                    } catch (Exception e) {
                        // This catch covers the thrown empty-lines exception, JSON errors, and
                        // anything thrown by updateFromJson or showOrderOverview.
                        ApiClient.logError(e.toString());
                        MainActivity.hideLoadingMask(activity, activity);
                        ErrorDialog.show(activity, activity.getString(R.string.alert_error_general_title), "Webservice error");
                    }
                }
            }

            @Override
            public void onError(String code, String description) {
                MainActivity.hideLoadingMask(activity, activity);
                ErrorDialog.show(activity,
                        translateKeyFor(activity, "global_sorry"),
                        translateKeyFor(activity, description));
            }

            @Override
            public void onFailure() {
                MainActivity.hideLoadingMask(activity, activity);
                ErrorDialog.show(activity,
                        activity.getString(R.string.alert_error_general_title),
                        "Webservice error");
            }
        });

        // Same network guard as in requestCheckout: no request, mask hidden, error dialog shown.
        if (!AppUtils.isNetworkConnected(activity)) {
            MainActivity.hideLoadingMask(activity, activity);
            ErrorDialog.show(activity, getResources().getString(R.string.alert_error_general_title), "No network");
        } else {
            // Only the order time is sent for the price check; the cart lines are taken from the
            // server's answer.
            apiClient.checkPrices(orderTime);
        }
    }

    /**
     * Slot strings shown in timeSpinner. A new list is made on each loadOrderTimes call, so an
     * adapter set by an earlier response keeps its own list object.
     */
    private ArrayList<String> deliveryTimes;

    /**
     * Fetches the time slots for the day of orderTime and puts them into timeSpinner. When today
     * is true, only slots strictly later than now plus allowedTime minutes are kept; on other days
     * each non-empty slot is kept in server order. Example: now 14:20 and allowedTime 30 give a
     * cut-off of 14:50, so of the slots "14:30", "14:50" and "15:00" only "15:00" is shown. This
     * method never touches the loading mask.
     */
    private void loadOrderTimes(final int shopId, final long orderTime, final boolean today, final int allowedTime) {
        deliveryTimes = new ArrayList<>();
        ApiClient apiClient = new ApiClient(activity);
        apiClient.setCallback(new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String action, JSONObject response) {
                if (action.equalsIgnoreCase(ApiClient.ORDER_TIMES_ACTION)) {
                    try {
                        // optJSONArray returns null for a missing key instead of throwing, so a
                        // response without ordertimes takes the empty branch.
                        JSONArray times = response.optJSONArray("ordertimes");


                        // An empty or missing list shows a toast and empties the spinner, so no
                        // slot of an earlier date can be chosen.
                        if ((times == null) || (times.length() <= 0)) {
                            Toast.makeText(activity, translateKey("ordering_alert_body_no_available_times"), Toast.LENGTH_SHORT).show();
                            // The adapter wraps the list just created at the top of the method,
                            // which is still empty here.
                            timeSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, deliveryTimes));
                        } else {
                            // All three calendars start at the current instant; orderTimeCalendar
                            // is reused for each slot, and selectedDateCalendar only supplies
                            // today's year, month and day.
                            Calendar orderTimeCalendar = Calendar.getInstance();
                            Calendar currentTimeCalendar = Calendar.getInstance();
                            Calendar selectedDateCalendar = Calendar.getInstance();
                            // Moves the cut-off forward by the shop's lead minutes.
                            currentTimeCalendar.add(Calendar.MINUTE, allowedTime);
                            currentTimeCalendar.setTime(currentTimeCalendar.getTime());
                            // The cut-off keeps its own date, which is tomorrow when the lead
                            // minutes pass midnight.
                            final Calendar cutOffDay = (Calendar) currentTimeCalendar.clone();
                            // Parsing "HH:mm" alone yields a calendar on the epoch date, which is
                            // why the date fields are copied back in after each parse below.
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                            for (int i = 0; i < times.length(); i++) {
                                // optString returns a string for each index; entries that come
                                // back null or empty are skipped by the next check.
                                String slot = times.optString(i);


                                if ((slot != null) && (slot.length() > 0)) {

                                    // The cut-off filter applies only when the chosen date is
                                    // today.
                                    if (today) {
                                        // The cut-off's hour and minute are read again on each
                                        // pass; after the first pass the calendar already holds
                                        // the cut-off, so the same values come back every time.
                                        int hour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
                                        int minute = currentTimeCalendar.get(Calendar.MINUTE);

                                        if (minute > 59) {
                                            hour++;
                                            minute = minute - 60;
                                        }

                                        if (hour > 23) {
                                            hour = 0;
                                        }

                                        // After this parse the calendar sits on the epoch date
                                        // with the cut-off's hour and minute; the next three lines
                                        // restore the cut-off's own date.
                                        currentTimeCalendar.setTime(timeFormat.parse(String.format("%02d:%02d", hour, minute)));
                                        // The slots are put on today's date, which comes from a
                                        // fresh Calendar, and the cut-off on its own date, so a
                                        // cut-off past midnight keeps every slot of today out.
                                        currentTimeCalendar.set(Calendar.YEAR, cutOffDay.get(Calendar.YEAR));
                                        currentTimeCalendar.set(Calendar.MONTH, cutOffDay.get(Calendar.MONTH));
                                        currentTimeCalendar.set(Calendar.DAY_OF_MONTH, cutOffDay.get(Calendar.DAY_OF_MONTH));


                                        // A slot that does not match "HH:mm" throws a
                                        // ParseException; the catch at the end of the handler then
                                        // stops the whole loop and the spinner keeps its previous
                                        // adapter.
                                        orderTimeCalendar.setTime(timeFormat.parse(slot));
                                        // Each slot is placed on today's date, since this branch
                                        // runs only when the chosen day is today.
                                        orderTimeCalendar.set(Calendar.YEAR, selectedDateCalendar.get(Calendar.YEAR));
                                        orderTimeCalendar.set(Calendar.MONTH, selectedDateCalendar.get(Calendar.MONTH));
                                        orderTimeCalendar.set(Calendar.DAY_OF_MONTH, selectedDateCalendar.get(Calendar.DAY_OF_MONTH));


                                        // The comparison is strict, so a slot equal to the cut-off
                                        // is dropped; with a cut-off of 14:50 the slot "14:50" is
                                        // not shown.
                                        if (orderTimeCalendar.getTimeInMillis() > currentTimeCalendar.getTimeInMillis()) {
                                            deliveryTimes.add(slot);
                                        }
                                    } else {
                                        // On any other day each non-empty slot is offered, with no
                                        // cut-off.
                                        deliveryTimes.add(slot);
                                    }
                                }
                            }

                            // The adapter is built only after the loop, so the spinner shows the
                            // finished, filtered list in server order.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, deliveryTimes);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            timeSpinner.setAdapter(dataAdapter);
                        }

                    } catch (Exception e) {
                        // JSON and parse errors are only logged; the user sees no message and the
                        // spinner keeps what it showed before.
                        ApiClient.logError(e.toString());
                    }
                }
            }

            @Override
            public void onError(String code, String description) {
                // No mask is shown for this request, so error and failure only open a dialog.
                ErrorDialog.show(activity,
                        translateKeyFor(activity, "global_sorry"),
                        translateKeyFor(activity, description));
            }

            @Override
            public void onFailure() {
                ErrorDialog.show(activity,
                        getResources().getString(R.string.alert_error_general_title),
                        "Webservice error");
            }
        });

        if (!AppUtils.isNetworkConnected(activity)) {
            ErrorDialog.show(activity, getResources().getString(R.string.alert_error_general_title), "No network");
        } else {
            // orderTime is in epoch milliseconds, taken from the cart calendar by every caller in
            // this class.
            apiClient.fetchOrderTimes(orderTime, shopId);
        }
    }

    /**
     * newInstance
     * Creates a new instance of this fragment
     *
     * @return new instance of OrderDetailsFragment
     */
    public static final OrderDetailsFragment newInstance() {
        // Takes no arguments and sets none; all state comes from Cart, AppPreferences and
        // AppDataStore once the view is created.
        return new OrderDetailsFragment();
    }

    /**
     * Short toast on the captured activity, used by the field checks of the next button.
     */
    private void showToast(final String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * translateKeyFor
     * Retrieves translation from AppDataStore.
     *
     * @param context: Activity to base context upon
     * @param key:     Key to search for in the translations table
     * @return Translated String
     */
    private static String translateKeyFor(Context context, String key) {
        // Takes the context as a parameter; the API callbacks in this class pass the activity
        // field to it.
        return (AppDataStore.getTranslation(context, key));
    }

    /**
     * translateKey
     * Retrieves translation from AppDataStore.
     *
     * @param key: Key to search for in the translations table
     * @return Translated String
     */
    private String translateKey(String key) {
        // Reads the host activity on each call instead of using the activity field.
        return (AppDataStore.getTranslation(super.getActivity(), key));
    }

    /**
     * Swaps this form for a new OrderConfirmFragment under its tag in the main content frame. No
     * back-stack entry is added, so going back does not pop the transaction and return to this
     * form. Called only after a successful price check.
     */
    public void showOrderOverview() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Set order overview animation
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        fragmentTransaction.replace(R.id.activity_main_content_frame, OrderConfirmFragment.newInstance(), MainActivity.orderConfirmFragmentTag);

        // commit schedules the transaction, so the swap happens after the current callback
        // returns.
        fragmentTransaction.commit();
    }

    /**
     * Same swap pattern as showOrderOverview but to OrderSummaryFragment; the back button calls it
     * after saving the draft, without any validation.
     */
    public void showOrderSummary() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Set order summary animation
        fragmentTransaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        fragmentTransaction.remove(this);
        fragmentTransaction.replace(R.id.activity_main_content_frame, OrderSummaryFragment.newInstance(), MainActivity.orderSummaryFragmentTag);

        fragmentTransaction.commit();
    }

    /**
     * onCreateView
     * Inflates the order details layout, styles and translates its views and sets up the
     * date, time, delivery method and payment method inputs and the back and next buttons.
     *
     * @param inflater           LayoutInflater to instantiate fragment_order_details.xml
     * @param container          parent view of the fragment
     * @param savedInstanceState Bundle that may contain auto saved state
     * @return RelativeLayout root view of the fragment
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Captured first, because every later step and every callback created below reads this
        // field.
        activity = super.getActivity();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_order_details, container, false);
        // Refers to the cart's own list, not a copy.
        items = Cart.getInstance().orders;
        // The current shop decides the footer, the shop record and, through it, which fields,
        // methods and payments are offered.
        final int shopId = AppPreferences.getCurrentShop(activity);
        MainActivity.loadHeaderImage(activity, rootLayout);
        MainActivity.setBackgroundForCategory(activity, rootLayout, ScreenType.Ordering);
        MainActivity.showFooterText(activity, rootLayout, 4, shopId);
        // The rounded-corner radius is stored in dp and converted to pixels for the styler.
        int cornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        //BACKGROUND
        int colorBackground = AppPreferences.getBackgroundColor(activity);
        //TEXT
        int textColor = AppPreferences.getTextColor(activity);

        rootLayout.setBackgroundColor(colorBackground);

        int colorButtonBackground = AppPreferences.getButtonBackgroundColor(activity);
        int colorButtonText = AppPreferences.getButtonTextColor(activity);

        OrderDraftHolder.OrderDraft draft = OrderDraftHolder.getDraft(activity);
        // Without a shop record the bare inflated layout is returned: no translations, hidden
        // fields, pickers or button handlers are set up.
        final Shop shop = AppDataStore.getShop(activity, shopId);

        if (shop == null) {
            return rootLayout;
        }

        //HEADER
        TextView headerText = (TextView) rootLayout.findViewById(R.id.fragment_details_list_header_text);
        // The header view is optional in this layout and is styled only if present.
        if (headerText != null) {
            ViewStyler.applyLightStyle(
                    headerText,
                    colorBackground,
                    textColor,
                    cornerRadius,
                    1.f
            );
        }

        LinearLayout scrollListView;
        scrollListView = (LinearLayout) rootLayout.findViewById(R.id.fragment_order_details_layout);
        scrollListView.setBackgroundColor(AppUtils.colorWithAlpha(1.f, colorBackground));


        TextView nameLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_name_label);
        nameLabel.setTextColor(textColor);

        TextView ageLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_age_label);
        ageLabel.setTextColor(textColor);

        TextView firstNameLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_firstname_label);
        firstNameLabel.setTextColor(textColor);

        TextView lastNameLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_lastname_label);
        lastNameLabel.setTextColor(textColor);

        TextView postalCodeCityLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_postalcodecity_label);
        postalCodeCityLabel.setTextColor(textColor);

        TextView locationLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_location_label);
        locationLabel.setTextColor(textColor);

        TextView streetLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_street_label);
        streetLabel.setTextColor(textColor);

        TextView phoneLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_phone_label);
        phoneLabel.setTextColor(textColor);

        TextView emailLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_email_label);
        emailLabel.setTextColor(textColor);

        TextView methodLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_method_label);
        methodLabel.setTextColor(textColor);

        TextView paymentLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_payment_label);
        paymentLabel.setTextColor(textColor);

        Button nextButton = (Button) rootLayout.findViewById(R.id.fragment_order_details_next);
        nextButton.setTextColor(colorButtonText);
        nextButton.setBackgroundColor(colorButtonBackground);

        Button backButton = (Button) rootLayout.findViewById(R.id.fragment_order_details_back);
        backButton.setTextColor(colorButtonText);
        backButton.setBackgroundColor(colorButtonBackground);

        RelativeLayout buttonHolder = (RelativeLayout) rootLayout.findViewById(R.id.fragment_order_details_buttons);
        buttonHolder.setBackgroundColor(colorBackground);

        //EDITTEXTS
        final EditText name = (EditText) rootLayout.findViewById(R.id.fragment_order_details_name_input);
        final EditText location = (EditText) rootLayout.findViewById(R.id.fragment_order_details_location_input);
        final EditText street = (EditText) rootLayout.findViewById(R.id.fragment_order_details_street_input);
        final EditText postalCode = (EditText) rootLayout.findViewById(R.id.fragment_order_details_postalcode_input);
        final EditText city = (EditText) rootLayout.findViewById(R.id.fragment_order_details_city_input);
        final EditText age = (EditText) rootLayout.findViewById(R.id.fragment_order_details_age_input);
        final EditText firstName = (EditText) rootLayout.findViewById(R.id.fragment_order_details_firstname_input);
        final EditText lastName = (EditText) rootLayout.findViewById(R.id.fragment_order_details_lastname_input);
        final EditText phone = (EditText) rootLayout.findViewById(R.id.fragment_order_details_phone_input);
        final EditText email = (EditText) rootLayout.findViewById(R.id.fragment_order_details_email_input);
        final EditText time = (EditText) rootLayout.findViewById(R.id.fragment_order_details_time_input);
        final EditText date = (EditText) rootLayout.findViewById(R.id.fragment_order_details_date_input);
        // Holds the postal code and city inputs, which share one label.
        final RelativeLayout postalCodeCityContainer = (RelativeLayout) rootLayout.findViewById(R.id.fragment_order_details_postalcodecity_container);

        name.setTextColor(textColor);
        location.setTextColor(textColor);
        street.setTextColor(textColor);
        postalCode.setTextColor(textColor);
        city.setTextColor(textColor);
        phone.setTextColor(textColor);
        email.setTextColor(textColor);
        firstName.setTextColor(textColor);
        lastName.setTextColor(textColor);
        age.setTextColor(textColor);

        //BUTTONS

        backButton.setText(translateKey("inputs_label_back"));
        nextButton.setText(translateKey("inputs_label_continue"));

        //TEXTVIEWS
        headerText.setText(translateKey("inputs_label_summary"));
        firstNameLabel.setText(translateKey("inputs_label_firstname"));
        lastNameLabel.setText(translateKey("inputs_label_lastname"));
        ageLabel.setText(translateKey("inputs_label_age"));
        phoneLabel.setText(translateKey("inputs_label_phone"));
        emailLabel.setText(translateKey("inputs_label_email"));
        locationLabel.setText(translateKey("inputs_label_placenr"));
        streetLabel.setText(translateKey("inputs_label_address"));
        nameLabel.setText(translateKey("inputs_label_name"));
        postalCodeCityLabel.setText(translateKey("inputs_label_zipcity"));

        // Fields that are not in the shown fields are hidden
        int[] appShown = AppDataStore.getShownFields(activity, 3);

        if (!(AppUtils.containsInt(appShown, 1))) {
            firstNameLabel.setVisibility(View.GONE);
            firstName.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 2))) {
            lastNameLabel.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 3))) {
            ageLabel.setVisibility(View.GONE);
            age.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 4))) {
            phoneLabel.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 5))) {
            emailLabel.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 6))) {
            locationLabel.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 7))) {
            streetLabel.setVisibility(View.GONE);
            street.setVisibility(View.GONE);
        }
        // Postal code and city share one label, so each id hides only its own input.
        if (!(AppUtils.containsInt(appShown, 8))) {
            postalCode.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 9))) {
            city.setVisibility(View.GONE);
        }
        // The shared label and container go only when both ids are absent. Example: with 8 shown
        // and 9 not, only the city input is hidden and the label stays.
        if (!(AppUtils.containsInt(appShown, 8)) && !(AppUtils.containsInt(appShown, 9))) {
            postalCodeCityLabel.setVisibility(View.GONE);
            postalCodeCityContainer.setVisibility(View.GONE);
        }
        if (!(AppUtils.containsInt(appShown, 10))) {
            nameLabel.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
        }

        // Same condition that adds the deliver entry to the method spinner below; it sets the
        // first datetime label, which the method spinner's listener then changes.
        boolean delivery = shop.canDeliver && OrderDraftHolder.isDeliveryAvailable(activity);

        //EDITTEXT ON CLICK DATE
        final TextView desiredDatetimeLabel = (TextView) rootLayout.findViewById(R.id.fragment_order_details_desired_datetime_label);
        desiredDatetimeLabel.setTextColor(textColor);
        final String orderTypeLabel = delivery ? translateKey("ordering_summary_options_delivery") : translateKey("ordering_summary_options_pickup");
        desiredDatetimeLabel.setText(orderTypeLabel);

        date.setTextColor(textColor);
        time.setTextColor(textColor);

        // Assigned before loadOrderTimes is called, because its callback writes into this spinner.
        timeSpinner = (Spinner) rootLayout.findViewById(R.id.fragment_order_details_time_spinner);

        // With fixed order times the spinner replaces the free time field, and the slots of the
        // cart's date are loaded at once.
        if (shop.isExtendedShop) {
            // Loads the slots for the cart's date at once, telling the filter whether that date is
            // today and passing the shop's lead minutes.
            loadOrderTimes(shop.id, Cart.getInstance().calendar.getTimeInMillis(), DateUtils.isToday(Cart.getInstance().calendar.getTimeInMillis()), shop.minimalMinutesBefore);
            timeSpinner.setMinimumHeight(date.getHeight());
            timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    // The spinner's first child is the view of the shown item, which is recoloured
                    // to the theme text colour.
                    TextView v = (TextView) parent.getChildAt(0);
                    v.setTextColor(textColor);
                    // Relies on the "HH:mm" slot format: characters 0 to 1 are the hour and
                    // everything after index 3 the minute, so "09:30" gives 9 and 30.
                    String hourDeliver = parent.getSelectedItem().toString().substring(0, 2);
                    String minuteDeliver = parent.getSelectedItem().toString().substring(3);

                    int hour = Integer.parseInt(hourDeliver);
                    int minute = Integer.parseInt(minuteDeliver);

                    // Only hour and minute change; the cart's date, seconds and milliseconds stay
                    // as they were.
                    Cart.getInstance().calendar.set(Calendar.HOUR_OF_DAY, hour);
                    Cart.getInstance().calendar.set(Calendar.MINUTE, minute);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // For extended shops the free time field is hidden, so the time comes only from the
            // spinner.
            time.setVisibility(View.GONE);
            timeSpinner.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.VISIBLE);
            timeSpinner.setVisibility(View.GONE);
        }


        // Writes the picked date into the cart calendar and checks it. A past date, or a weekday
        // the shop does not take orders on, shows a toast, resets the cart calendar to now and
        // clears the date field; the time field is cleared, or for extended shops today's slots
        // are reloaded. A valid date is shown in the field, and for extended shops the slots are
        // reloaded for it.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Cart.getInstance().calendar.set(Calendar.YEAR, year);
                Cart.getInstance().calendar.set(Calendar.MONTH, month);
                Cart.getInstance().calendar.set(Calendar.DAY_OF_MONTH, day);
                // Built on today's date with the cart's hour and minute and zero seconds, so the
                // compare below is about the date: picking today gives the same hour and minute
                // with cart seconds of at least zero, which is never counted as past.
                Calendar currenttime = Calendar.getInstance();

                ApiClient.logError("Currentime Before: " + currenttime.toString());
                currenttime.set(Calendar.HOUR_OF_DAY, Cart.getInstance().calendar.get(Calendar.HOUR_OF_DAY));
                currenttime.set(Calendar.MINUTE, Cart.getInstance().calendar.get(Calendar.MINUTE));
                currenttime.set(Calendar.SECOND, 0);
                currenttime.set(Calendar.MILLISECOND, 0);
                ApiClient.logError("Currenttime After: " + currenttime.toString());

                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives an
                // index 0 to 6 into the shop's order-day flags, with Sunday at 0.
                int daynumber = Cart.getInstance().calendar.get(Calendar.DAY_OF_WEEK) - 1;
                boolean[] orderDays = AppDataStore.getShopFlags(activity,
                        AppPreferences.getCurrentShop(activity));

                int past = Cart.getInstance().calendar.compareTo(currenttime);

                ApiClient.logError("oDT = " + Cart.getInstance().calendar.toString()
                        + "\ncurrenttime = " + currenttime.toString() + "\nPast = " + past);
                // Example: with the cart at 10:00, picking yesterday makes the cart calendar
                // earlier than currenttime, past becomes negative and the reset path runs.
                if (past < 0) {
                    Toast.makeText(activity, translateKey("ordering_alert_pastdate_body"), Toast.LENGTH_SHORT).show();
                    // A new calendar instance replaces the cart's, so the cart now holds the
                    // current instant, including its seconds.
                    Cart.getInstance().calendar = Calendar.getInstance();
                    date.setText("");
                    if (!shop.isExtendedShop)
                        time.setText("");
                    else
                        loadOrderTimes(shop.id, Cart.getInstance().calendar.getTimeInMillis(), true, shop.minimalMinutesBefore);
                } else {
                    // The date is not in the past but the shop does not take orders on that
                    // weekday.
                    if (!orderDays[daynumber]) {
                        Toast.makeText(activity, translateKey("ordering_alert_date_body"), Toast.LENGTH_SHORT).show();
                        Cart.getInstance().calendar = Calendar.getInstance();
                        date.setText("");
                        if (!shop.isExtendedShop)
                            time.setText("");
                        else
                            loadOrderTimes(shop.id, Cart.getInstance().calendar.getTimeInMillis(), true, shop.minimalMinutesBefore);
                    } else {
                        // The same dd-MM-yyyy format is used for the initial text of the date
                        // field.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        date.setText(dateFormat.format(Cart.getInstance().calendar.getTime()));
                        if (shop.isExtendedShop) {
                            boolean today = false;
                            // The day of month, the month and the year are compared to decide
                            // whether the date is today.
                            if ((currenttime.get(Calendar.DAY_OF_MONTH) == Cart.getInstance().calendar.get(Calendar.DAY_OF_MONTH)) &&
                                    (currenttime.get(Calendar.MONTH) == Cart.getInstance().calendar.get(Calendar.MONTH)) &&
                                    (currenttime.get(Calendar.YEAR) == Cart.getInstance().calendar.get(Calendar.YEAR)))
                                today = true;

                            ApiClient.logError("Today = " + today +
                                    "\norderDateTime = " + Cart.getInstance().calendar.get(Calendar.DAY_OF_MONTH) +
                                    "\ncurrenttime = " + currenttime.get(Calendar.DAY_OF_MONTH));
                            loadOrderTimes(shop.id, Cart.getInstance().calendar.getTimeInMillis(), today, shop.minimalMinutesBefore);
                        } else {
                            // The free time is cleared so it must be picked again, which re-runs
                            // the opening-hours check against the new date.
                            time.setText("");
                        }
                    }
                }
            }
        };

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // The date field starts from the cart calendar, and the picker opens on the same date.
        date.setText(dateFormat.format(Cart.getInstance().calendar.getTime()));
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new DatePickerDialog(activity, dateSetListener, Cart.getInstance().calendar.get(Calendar.YEAR), Cart.getInstance().calendar.get(Calendar.MONTH), Cart.getInstance().calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //EDITTEXT ON CLICK TIME
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            // Writes the picked time into the cart calendar and accepts it only when it lies
            // strictly between the shop's opening and closing time for that weekday; otherwise a
            // toast is shown and the field is cleared.
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                Cart.getInstance().calendar.set(Calendar.HOUR_OF_DAY, hour);
                Cart.getInstance().calendar.set(Calendar.MINUTE, minute);

                // Same weekday index as in the date listener, Sunday = 0; orderHours holds opening
                // times at index d and closing times at d + 7.
                int daynumber = Cart.getInstance().calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int[] orderHours = AppDataStore.getShopNumbers(activity,
                        AppPreferences.getCurrentShop(activity));
                Calendar openTime = AppUtils.parseTimeOfDay(orderHours[daynumber]);
                Calendar closeTime = AppUtils.parseTimeOfDay(orderHours[daynumber + 7]);
                openTime.set(Calendar.YEAR, Cart.getInstance().calendar.get(Calendar.YEAR));
                openTime.set(Calendar.MONTH, Cart.getInstance().calendar.get(Calendar.MONTH));
                openTime.set(Calendar.DAY_OF_MONTH, Cart.getInstance().calendar.get(Calendar.DAY_OF_MONTH));
                closeTime.set(Calendar.YEAR, Cart.getInstance().calendar.get(Calendar.YEAR));
                closeTime.set(Calendar.MONTH, Cart.getInstance().calendar.get(Calendar.MONTH));
                closeTime.set(Calendar.DAY_OF_MONTH, Cart.getInstance().calendar.get(Calendar.DAY_OF_MONTH));
                // An opening value of 0 means the shop opens at the start of the day,
                // 00:00:00.000.
                if (orderHours[daynumber] == 0) {
                    openTime.set(Calendar.HOUR_OF_DAY, 00);
                    openTime.set(Calendar.MINUTE, 00);
                    openTime.set(Calendar.SECOND, 00);
                    openTime.set(Calendar.MILLISECOND, 00);
                }
                // A closing value of 0 means the shop closes at the end of the day, 23:59:59.999.
                if (orderHours[daynumber + 7] == 0) {
                    closeTime.set(Calendar.HOUR_OF_DAY, 23);
                    closeTime.set(Calendar.MINUTE, 59);
                    closeTime.set(Calendar.SECOND, 59);
                    closeTime.set(Calendar.MILLISECOND, 999);
                }
                // Both comparisons are strict, so a time exactly equal to the opening or closing
                // instant is rejected.
                if (Cart.getInstance().calendar.after(openTime) && Cart.getInstance().calendar.before(closeTime)) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    time.setText(timeFormat.format(Cart.getInstance().calendar.getTime()));
                } else {
                    // The cart calendar keeps the rejected hour and minute; only the field is
                    // cleared, which the next button then rejects as empty.
                    Toast.makeText(activity, getResources().getString(R.string.order_details_time_notavailable), Toast.LENGTH_SHORT).show();
                    time.setText("");
                }
            }
        };
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        // The time field starts from the cart calendar's hour and minute.
        time.setText(timeFormat.format(Cart.getInstance().calendar.getTime()));
        time.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The last argument opens the picker in 24-hour mode, starting from the cart's
                // current time.
                new TimePickerDialog(activity, timeSetListener, Cart.getInstance().calendar.get(Calendar.HOUR_OF_DAY), Cart.getInstance().calendar.get(Calendar.MINUTE), true).show();
            }
        });

        //SPINNERS
        methodLabel.setTextColor(textColor);
        methodLabel.setText(translateKey("inputs_label_deliverymethod"));
        // The list holds deliver first, then pickup, each only if the shop allows it; if neither
        // applies the spinner is empty and the next button stops with the no-delivery toast.
        List<String> methodList = new ArrayList<String>();

        if (shop.canDeliver && OrderDraftHolder.isDeliveryAvailable(activity))
            methodList.add(translateKey("ordering_button_deliver"));

        if (shop.canPickup)
            methodList.add(translateKey("ordering_button_pickup"));

        ArrayAdapter<String> methodAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, methodList);
        methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner methodSpinner = (Spinner) rootLayout.findViewById(R.id.fragment_order_details_method_spinner);
        methodSpinner.setAdapter(methodAdapter);
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                TextView v = (TextView) parent.getChildAt(0);
                v.setTextColor(textColor);
                // The choice is recognised by comparing the shown text with the translated pickup
                // label; any other text, including deliver, shows the delivery label.
                if (v.getText().toString().equals(translateKey("ordering_button_pickup")))
                    desiredDatetimeLabel.setText(translateKey("ordering_summary_options_pickup"));
                else
                    desiredDatetimeLabel.setText(translateKey("ordering_summary_options_delivery"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        paymentLabel.setTextColor(textColor);
        paymentLabel.setText(translateKey("inputs_label_paymentmethod"));

        // Cash comes first, then iDEAL, each only when the shop enables it; an empty list makes
        // the next button stop with the no-payment toast.
        List<String> paymentList = new ArrayList<String>();

        if (shop.enableCash)
            paymentList.add(translateKey("ordering_button_cash"));

        if (shop.enableIdeal)
            paymentList.add(translateKey("ordering_button_ideal"));

        ArrayAdapter<String> paymentAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, paymentList);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner paymentSpinner = (Spinner) rootLayout.findViewById(R.id.fragment_order_details_payment_spinner);
        paymentSpinner.setAdapter(paymentAdapter);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                TextView v = (TextView) parent.getChildAt(0);
                v.setTextColor(textColor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Back-button action
        if (backButton != null) {
            ViewStyler.applyButtonStyleFull(
                    backButton,
                    colorButtonBackground,
                    colorButtonText,
                    cornerRadius,
                    1.f,
                    false,
                    false,
                    true,
                    false
            );

            // Saves everything typed so far as a draft, with no validation, then opens the order
            // summary.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Shipment codes: 1 deliver, 2 pickup, -1 when nothing matches. The spinner
                    // text is compared case-insensitively with the translated labels, and the
                    // second line keeps the first result unless the text is the pickup label.
                    int shipmentMethod = -1;
                    if (methodSpinner.getSelectedItem() != null) {
                        shipmentMethod = methodSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_deliver")) ? 1 : -1;
                        shipmentMethod = methodSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_pickup")) ? 2 : shipmentMethod;
                    }

                    // Payment codes: 1 cash, 2 iDEAL, -1 when nothing matches, found the same way
                    // as the shipment code.
                    int payment = -1;
                    if (paymentSpinner.getSelectedItem() != null) {
                        payment = paymentSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_cash")) ? 1 : -1;
                        payment = paymentSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_ideal")) ? 2 : payment;
                    }

                    // The cart's date and time are stored as epoch milliseconds next to the text
                    // fields and both codes.
                    OrderDraftHolder.saveOrder(
                            activity, name.getText().toString(), firstName.getText().toString(), lastName.getText().toString(), age.getText().toString(), location.getText().toString(),
                            street.getText().toString(), postalCode.getText().toString(), city.getText().toString(), phone.getText().toString(), email.getText().toString(),
                            Cart.getInstance().calendar.getTimeInMillis(), shipmentMethod, payment);

                    showOrderSummary();
                }
            });
        }
        // Next-button action
        if (nextButton != null) {
            ViewStyler.applyButtonStyleFull(
                    nextButton,
                    colorButtonBackground,
                    colorButtonText,
                    cornerRadius,
                    1.f,
                    false,
                    false,
                    false,
                    true
            );

            // Checks run in a fixed order and each failure returns with a toast: required fields,
            // email format, date and time, past time, lead time, shipment, payment. Only when all
            // pass is the draft saved, the mask shown and the server chain started.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A field is required only if its id is shown, so a hidden input never blocks
                    // the order.
                    if ((AppUtils.containsInt(appShown, 1) && !AppUtils.isMeaningfulText(firstName.getText().toString()))
                            || (AppUtils.containsInt(appShown, 2) && !AppUtils.isMeaningfulText(lastName.getText().toString()))
                            || (AppUtils.containsInt(appShown, 3) && !AppUtils.isMeaningfulText(age.getText().toString()))
                            || (AppUtils.containsInt(appShown, 4) && !AppUtils.isMeaningfulText(phone.getText().toString()))
                            || (AppUtils.containsInt(appShown, 5) && !AppUtils.isMeaningfulText(email.getText().toString()))
                            || (AppUtils.containsInt(appShown, 6) && !AppUtils.isMeaningfulText(location.getText().toString()))
                            || (AppUtils.containsInt(appShown, 7) && !AppUtils.isMeaningfulText(street.getText().toString()))
                            || (AppUtils.containsInt(appShown, 8) && !AppUtils.isMeaningfulText(postalCode.getText().toString()))
                            || (AppUtils.containsInt(appShown, 9) && !AppUtils.isMeaningfulText(city.getText().toString()))
                            || (AppUtils.containsInt(appShown, 10) && !AppUtils.isMeaningfulText(name.getText().toString()))) {
                        showToast(translateKey("global_alert_allfields"));
                        return;
                    }

                    // The email format is checked only when the email field is shown.
                    if (AppUtils.containsInt(appShown, 5) && (!AppUtils.isValidEmail(email.getText().toString()))) {
                        showToast(translateKey("global_alert_email"));
                        return;
                    }

                    // Extended shops need a date and a chosen slot; other shops need a date and a
                    // free time text.
                    if (shop.isExtendedShop) {
                        if (date.getText().toString().trim().isEmpty() ||
                                timeSpinner.getSelectedItem() == null ||
                                !(AppUtils.isMeaningfulText(date.getText().toString()))) {
                            Toast.makeText(activity, translateKey("global_alert_allfields"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (date.getText().toString().trim().isEmpty() ||
                                time.getText().toString().trim().isEmpty() ||
                                !(AppUtils.isMeaningfulText(date.getText().toString())) ||
                                !(AppUtils.isMeaningfulText(time.getText().toString()))) {
                            Toast.makeText(activity, translateKey("global_alert_allfields"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Calendar currenttime = Calendar.getInstance();

                    // Rejects a cart time earlier than the current instant, for example a date
                    // that was valid earlier but has since passed.
                    if (currenttime.getTimeInMillis() > Cart.getInstance().calendar.getTimeInMillis()) {
                        Toast.makeText(activity, translateKey("ordering_alert_pastdate_body"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Seconds between now and the cart time; the check above makes it zero or more
                    // here. Example: with 30 minimal minutes the limit is 1800 s, so an order 20
                    // minutes ahead (1200 s) is refused and one 31 minutes ahead (1860 s) passes.
                    long diff = (Cart.getInstance().calendar.getTimeInMillis() - currenttime.getTimeInMillis()) / 1000L;

                    if ((diff >= 0) && (diff <= (shop.minimalMinutesBefore * 60))) {
                        Toast.makeText(activity, translateKey("ordering_alert_time_body"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The shipment code is worked out again from the spinner at click time, with
                    // the same coding as the back button.
                    int shipmentMethod = -1;
                    if (methodSpinner.getSelectedItem() != null) {
                        shipmentMethod = methodSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_deliver")) ? 1 : -1;
                        shipmentMethod = methodSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_pickup")) ? 2 : shipmentMethod;
                    }

                    if (shipmentMethod < 0) {
                        Toast.makeText(activity, translateKey("ordering_alert_nodelivery_body"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The payment code is worked out again from the spinner at click time, with
                    // the same coding as the back button.
                    int payment = -1;
                    if (paymentSpinner.getSelectedItem() != null) {
                        payment = paymentSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_cash")) ? 1 : -1;
                        payment = paymentSpinner.getSelectedItem().toString().equalsIgnoreCase(translateKey("ordering_button_ideal")) ? 2 : payment;
                    }

                    if (payment < 0) {
                        Toast.makeText(activity, translateKey("ordering_alert_nopayment_body"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only delivery sets the extra-charge flag and copies the shop discount into
                    // the cart. Pickup clears both; the price check then works out the cart's own
                    // discount again.
                    if (shipmentMethod == 1) {
                        Cart.getInstance().hasExtraCharge = true;
                        // Delivery orders take the shop's discount
                        Cart.getInstance().discount = shop.deliveryCosts;
                    } else {
                        Cart.getInstance().hasExtraCharge = false;
                        Cart.getInstance().discount = 0.0;
                    }


                    // The draft is saved before any request, so what was typed is kept even if a
                    // later server check fails.
                    OrderDraftHolder.saveOrder(
                            activity, name.getText().toString(), firstName.getText().toString(), lastName.getText().toString(), age.getText().toString(), location.getText().toString(),
                            street.getText().toString(), postalCode.getText().toString(), city.getText().toString(), phone.getText().toString(), email.getText().toString(),
                            Cart.getInstance().calendar.getTimeInMillis(), shipmentMethod, payment);

                    // Shown here and hidden by every success, error, failure and no-network path
                    // of requestCheckout and verifyOrderPrices.
                    MainActivity.showLoadingMask(activity, activity);

                    // Extended shops first register the checkout and obtain a revision; the other
                    // shops go straight to the price check.
                    if (shop.isExtendedShop) {
                        requestCheckout(shop.id, Cart.getInstance().calendar.getTimeInMillis());
                    } else {
                        verifyOrderPrices(Cart.getInstance().calendar.getTimeInMillis());
                    }
                }
            });
        }

        // Reached once the whole form is wired; the early return after a missing shop skips all of
        // the setup above.
        return rootLayout;
    }
}

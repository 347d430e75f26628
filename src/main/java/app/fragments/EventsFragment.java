/*
 * Shows one week of event dates and time slots from the web service and lets the user reserve
 * places. onCreateView builds the screen and calls loadEvents, whose callback passes the JSON to
 * renderEvents; the previous and next buttons move weekOffset by 7 and reload. A slot's button or
 * info dialog opens showReservationPopup, where Add collects entries in a local list and Next
 * sends them all through submitReservation, whose callback counts replies before closing the
 * popup. Slots with an image open EventInfoFragment instead. showSeatsLeftDialog hands a formatted
 * message to SeatsDialogTask, which shows it through the public dialog field.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import api.ApiClient;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ErrorDialog;
import app.core.ImageLoader;
import app.core.Reservation;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragment extends BaseFragment {

    /**
     * Client for the request in flight; each request creates a new one, and every callback outcome
     * sets it back to null.
     */
    private ApiClient apiClient;
    /**
     * Offset sent to fetchEvents; onCreateView resets it to 0 and each previous or next tap moves
     * it by 7, so two taps on next give 14.
     */
    private int weekOffset;
    private FragmentActivity activity;
    private RelativeLayout rootView;
    /**
     * Seats dialog currently on screen; DialogRunnable writes it on the UI thread and dismisses
     * the old one before replacing it.
     */
    public AlertDialog dialog;
    /**
     * Translated template read once in onCreateView; showSeatsLeftDialog puts the seat count in
     * place of its '#'.
     */
    private String availableLabel;

    /**
     * Fetches one week and draws it. The callback is set before the network check, and only
     * EVENTS_ACTION successes are drawn; errors and failures show an error dialog. The container
     * is passed on so that reservation popups opened from the drawn rows can use it as their
     * inflate parent.
     */
    private void loadEvents(final ViewGroup container, int offset, int eventId, boolean useDataView) {
        apiClient = new ApiClient(activity);
        apiClient.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String action, JSONObject result) {
                // Only the events reply is handled; apiClient is cleared before drawing, so a
                // later load starts with a fresh client.
                if (action.equals(ApiClient.EVENTS_ACTION)) {
                    apiClient = null;
                    // A list that the user has already left is not drawn.
                    if (isAdded()) renderEvents(container, result, useDataView);
                }
            }

            @Override
            public void onError(String code, String message) {
                // A server error keeps the old list on screen and shows the returned message.
                apiClient = null;
                ErrorDialog.show(activity, activity.getString(R.string.alert_error_general_title), message);
            }

            @Override
            public void onFailure() {
                apiClient = null;
                ErrorDialog.show(activity, activity.getString(R.string.alert_error_general_title), "Webservice error");
            }
        });

        // Without a connection an error dialog is shown and no request is sent, so the list keeps
        // what it showed before.
        if (!AppUtils.isNetworkConnected(activity)) {
            ErrorDialog.show(activity, getResources().getString(R.string.alert_error_general_title), "No network");
            return;
        }

        // Sends the event id, week offset, stored language id and view flag; the reply arrives in
        // onSuccess above.
        apiClient.fetchEvents(eventId, offset, AppPreferences.getLanguageId(activity), useDataView);
    }

    /**
     * Rebuilds the list from the response: a period header, then one date cell per entry of
     * recreationdates, each holding one time cell per entry of its RecreationDateTimes.
     */
    private void renderEvents(final ViewGroup container, JSONObject response, boolean useDataView) {
        LinearLayout eventsList = rootView.findViewById(R.id.fragment_events_list);

        if (eventsList == null) return;
        // Old rows are removed first, so a new week replaces the previous one instead of being
        // appended to it.
        eventsList.removeAllViews();

        int cornerRadius = getResources().getInteger(R.integer.rounded_corner_radius);
        int cornerRadiusPx = AppUtils.dpToPx(activity, cornerRadius);
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, typedValue, true);
        float alpha = typedValue.getFloat();

        int bgColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);
        int buttonColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Missing period keys become empty strings, which gives a header of just ' - '.
        String from = response.optString("periodfrom", "");
        String to = response.optString("periodto", "");

        // The period header uses fixed gray and white, not the stored colors.
        TextView periodText = (TextView) rootView.findViewById(R.id.fragment_events_list_period);
        periodText.setBackgroundColor(Color.GRAY);
        periodText.setTextColor(Color.WHITE);
        periodText.setText(String.format("%s - %s", from, to));

        JSONArray rdArray = response.optJSONArray("recreationdates");

        for (int i = 0; i < rdArray.length(); i++) {
            JSONObject rdObj = rdArray.optJSONObject(i);
            final String dateStr = rdObj.optString("Date", "");

            View dateCell = inflater.inflate(R.layout.event_date_list_cell, eventsList, false);

            TextView dateText = dateCell.findViewById(R.id.event_date_list_cell_datetext);
            dateText.setBackgroundColor(Color.BLACK);
            dateText.setTextColor(Color.WHITE);
            dateText.setText(dateStr);

            TextView spacer = dateCell.findViewById(R.id.event_date_list_cell_spacer);
            spacer.setVisibility(View.GONE);

            // Container inside the date cell that receives this date's time cells.
            LinearLayout timeslistView = dateCell.findViewById(R.id.event_date_list_cell_timeslist);

            JSONArray rdtArray = rdObj.optJSONArray("RecreationDateTimes");

            for (int j = 0; j < rdtArray.length(); j++) {
                JSONObject rdtObj = rdtArray.optJSONObject(j);

                // Missing keys fall back to 0, empty text or false, so a slot without Reserv gets
                // no sign-up button.
                final int id = rdtObj.optInt("id", 0);
                final String timeStr = rdtObj.optString("Time", "");
                final int uStart = rdtObj.optInt("uStart", 0);
                final int uEnd = rdtObj.optInt("uEnd", 0);
                final String text1 = rdtObj.optString("Text1", "");
                final String text2 = rdtObj.optString("Text2", "");
                final boolean reserv = rdtObj.optBoolean("Reserv", false);
                final boolean full = rdtObj.optBoolean("Full", false);

                JSONObject imageObj = rdtObj.optJSONObject("Image");
                String imgUrl="";
                // The url stays empty when Image is absent; an empty url decides both the click
                // target and whether the image view is hidden.
                if (imageObj != null)
                    imgUrl = imageObj.optString("url", "");

                // Slot fields packed for the reservation popup: index 0 id, 1 uStart, 2 uEnd, 3
                // date, 4 time, 5 Text1, 6 Text2. showReservationPopup and submitReservation read
                // them by these positions.
                final String[] arr = { String.valueOf(id), String.valueOf(uStart), String.valueOf(uEnd), dateStr, timeStr, text1, text2 };

                View timeCell = inflater.inflate(R.layout.event_date_list_time_cell, eventsList, false);

                // The slot id is kept as the cell's tag.
                timeCell.setTag(Integer.valueOf(id));
                timeCell.setBackgroundColor(Color.WHITE);

                // Each slot gets its own prebuilt info dialog, with Text1 in bold and Text2 below
                // it as title, and Text2 plus the time as message.
                final AlertDialog alert = new AlertDialog.Builder( activity).create();
                alert.setTitle( Html.fromHtml("<normal><b><font color='#333333'>"+(text1 == null || text1.isEmpty() ? "" : text1)+"</font></b></normal> <small><b><font color='#333333'><br>"+text2+"</font></b></small>") );
                alert.setMessage( text2+" "+timeStr );
                alert.setButton(AlertDialog.BUTTON_POSITIVE, localize("global_button_close"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Enroll appears in the dialog only for reservable slots that are not full; it
                // closes the dialog before opening the popup.
                if (reserv && !full) {
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, localize("events_button_enroll"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showReservationPopup(container, arr);
                        }
                    });
                }

                // Final copy of imgUrl, needed because the click listeners below capture it.
                final String imageUrl = imgUrl;

                // Tapping the cell shows the info dialog when the slot has no image url and opens
                // the detail screen otherwise; the image and info views below follow the same
                // rule.
                timeCell.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (imageUrl == null || imageUrl.isEmpty()) {
                            alert.show();
                        } else {
                            // The detail screen gets the raw slot JSON and the whole time array of
                            // its date.
                            openEventDetail(rdtObj, rdtArray);
                        }
                    }
                });

                ImageView imageChild = timeCell.findViewById(R.id.event_date_list_time_cell_image);

                // Both branches load the image when a url is present, hide the view otherwise, and
                // attach the same click handling.
                if (useDataView) {

                    if (imgUrl != null && !imgUrl.isEmpty()) {

                        ImageLoader.loadImageOrPlaceholder(activity, imageChild, imgUrl);

                    } else {
                        imageChild.setVisibility(View.GONE);
                    }

                    imageChild.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (imageUrl == null || imageUrl.isEmpty()) {
                                alert.show();
                            } else {
                                openEventDetail(rdtObj, rdtArray);
                            }
                        }
                    });

                } else {

                    if (imgUrl != null && !imgUrl.isEmpty()) {

                        ImageLoader.loadImageOrPlaceholder(activity, imageChild, imgUrl);

                    } else {
                        imageChild.setVisibility(View.GONE);
                    }

                    imageChild.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (imageUrl == null || imageUrl.isEmpty()) {
                                alert.show();
                            } else {
                                openEventDetail(rdtObj, rdtArray);
                            }
                        }
                    });

                }

                TextView titleText = timeCell.findViewById(R.id.event_date_list_time_cell_title);
                titleText.setTextColor(Color.BLACK);
                // Title line is Text1 plus the time, e.g. 'Tour 10:00' for Text1 'Tour' and Time
                // '10:00', with Text2 on a smaller second line.
                String text = text1 + " " + timeStr;
                titleText.setText( Html.fromHtml("<normal><b><font color='#333333'>"+(text==null ||text.isEmpty() ? "" : text)+"</font></b></normal> <small><b><font color='#333333'><br>"+text2+"</font></b></small>") );

                TextView timeText = timeCell.findViewById(R.id.event_date_list_time_cell_time);
                timeText.setTextColor(textColor);
                timeText.setText(timeStr);

                Button signUpBtn = timeCell.findViewById(R.id.event_date_list_time_cell_subscribe);
                // The label is chosen from the Full flag even when the button is later hidden.
                signUpBtn.setText(localize(full ? "events_button_full" : "events_button_enroll"));
                signUpBtn.setTextColor(textColor);

                ViewStyler.applyOutlinedStyle(signUpBtn, bgColor, textColor, 1, 4, 0.5f, 0.8f);

                // Shown only for reservable slots; a full slot shows it disabled with no click
                // listener, otherwise a tap opens the reservation popup.
                if (reserv) {
                    signUpBtn.setVisibility(View.VISIBLE);
                    if (full) {
                        signUpBtn.setEnabled(false);
                    } else {
                        signUpBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                showReservationPopup(container, arr);
                            }
                        });
                    }
                } else {
                    signUpBtn.setVisibility(View.GONE);
                }

                TextView infoText = timeCell.findViewById(R.id.event_date_list_time_cell_info);
                infoText.setTextColor(textColor);

                // The info view repeats the cell's click rule.
                infoText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (imageUrl == null || imageUrl.isEmpty()) {
                            alert.show();
                        } else {
                            openEventDetail(rdtObj, rdtArray);
                        }
                    }
                });

                // Time cells go into their date cell, and each date cell is added to the list
                // after all its times.
                timeslistView.addView(timeCell);
            }

            eventsList.addView(dateCell);

        }

    }

    /**
     * Builds the success text: ${0} becomes the event name and ${1} the number of persons, e.g.
     * 'Tour' and 3 after three entries were sent.
     */
    private void showSignupSuccess(String date, String time, String eventName, int personsCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String message = localize("events_alert_signup_success");
        message = message.replace("${0}", eventName);
        message = message.replace("${1}", String.valueOf(personsCount));

        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setNeutralButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Needs the host activity to be MainActivity, or the cast throws ClassCastException.
     */
    private void goBack() {
        ((MainActivity)getActivity()).navigateBack();
    }

    /**
     * Sends all entries in one submitReservations call and expects one RESERVATION_ACTION success
     * reply per entry.
     */
    private void submitReservation(String[] timeDict, String name, Reservation[] reservations, PopupWindow pw) {
        apiClient = new ApiClient(activity);
        apiClient.setCallback(new ApiClient.ApiCallback() {
            // Counts success replies from 1; when it equals the entry count the popup closes and
            // the success dialog shows that count. With 3 entries the first two replies raise
            // index to 3 and the third finishes.
            private int index = 1;
            private int total = reservations.length;

            @Override
            public void onSuccess(String action, JSONObject result) {
                // Replies for other actions leave the counter unchanged.
                if (action.equals(ApiClient.RESERVATION_ACTION)) {
                    if (index == total) {
                        apiClient = null;
                        pw.dismiss();
                        // Index equals the entry count here, so it serves as the persons count;
                        // timeDict[5] is the slot's Text1 used as the event name.
                        showSignupSuccess(timeDict[3], timeDict[4], timeDict[5], index);
                    } else {
                        index++;
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                apiClient = null;
                // The server's nospotsleft key is replaced by its translation, and any other
                // message is shown as received. The popup stays open on error, so the user can
                // press Next again.
                if (message.equalsIgnoreCase("events_alert_body_nospotsleft")) {
                    message = localize("events_alert_body_nospotsleft");
                }
                ErrorDialog.show(activity, localize("global_error"), message);
            }

            @Override
            public void onFailure() {
                apiClient = null;
                ErrorDialog.show(activity, activity.getString(R.string.alert_error_general_title), "Webservice error" );
            }
        });

        // Without a connection the popup stays open and nothing is sent.
        if (!AppUtils.isNetworkConnected(activity)) {
            ErrorDialog.show(activity, getResources().getString(R.string.alert_error_general_title), "No network");
            return;
        }

        apiClient.submitReservations(reservations, AppPreferences.getLanguageId(activity));
    }

    // Factory method
    public static final EventsFragment newInstance (int eventId, boolean useDataView, String headerText) {
        // Stores the three arguments that onCreateView reads back.
        EventsFragment f = new EventsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("eventid", eventId);
        bundle.putBoolean("dataview", useDataView);
        bundle.putString("headertxt", headerText);
        f.setArguments(bundle);

        // The new fragment goes onto MainActivity's fragmentStack only if no EventsFragment was
        // registered before, so later instances are returned but not recorded.
        if (!MainActivity.fragmentClasses.contains(EventsFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(EventsFragment.class);
        }
        Log.d( "YOUR-TAG-NAME", "EventsFragment viewControllers: "+MainActivity.fragmentStack );
        return f;
    }

    /**
     * Looks up the key in AppDataStore's translations for the given context.
     */
    private static String translate(Context context, String key) {
        return AppDataStore.getTranslation(context, key);
    }

    /**
     * Translates a key, using the currently attached activity as context.
     */
    final String localize (String msg){
        return translate(super.getActivity(), msg);
    }

    /**
     * Hides the soft keyboard for the given view, or for the currently focused view
     * @param rootView
     */
    public void hideKeyboard(View rootView) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        // Find the currently focused view, so we can grab the correct window token from it.
        View view = rootView;
        // A null argument falls back to the focused view, whose window token is then used.
        if (view == null) {
            view = activity.getCurrentFocus();
            // If no view currently has focus, there is nothing to hide
            if (view == null) {
                return;
            }
        }

        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Opens a full-screen form for one slot, using the timeDict layout from renderEvents. Add
     * checks an entry, stores it and clears the form; Next checks the current entry and submits it
     * together with all stored ones.
     */
    public void showReservationPopup(final ViewGroup container, final String[] timeDict) {
        // A form request for the slot id and start value goes through a new ApiClient, with this
        // fragment passed along; the popup is built straight after the call.
        apiClient = new ApiClient(activity);
        apiClient.requestForm(Integer.parseInt(timeDict[0]), Integer.parseInt(timeDict[1]), this);

        // Entries collected by Add for this popup only; each opening starts with an empty list.
        final List<Reservation> reservations = new ArrayList<>();
        int cornerRadius = getResources().getInteger(R.integer.rounded_corner_radius);
        int cornerRadiusPx = AppUtils.dpToPx(activity, cornerRadius);

        int bgColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);
        int buttonColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, typedValue, true);
        float alpha = typedValue.getFloat();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fills the screen and takes focus so its EditTexts can receive input; container only
        // supplies layout parameters to the inflated view.
        final PopupWindow pw = new PopupWindow( inflater.inflate(R.layout.reserv_popup, container, false), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true );

        pw.setFocusable(true);

        View pwContent = pw.getContentView();

        ScrollView scrollview = (ScrollView) pwContent.findViewById(R.id.popup_reserv_sv);
        scrollview.setBackgroundColor(bgColor);

        ((TextView) pwContent.findViewById(R.id.popup_reserv_hidden_id)).setText(timeDict[0]);
        ((TextView) pwContent.findViewById(R.id.popup_reserv_hidden_ustart)).setText(timeDict[1]);
        ((TextView) pwContent.findViewById(R.id.popup_reserv_hidden_uend)).setText(timeDict[2]);

        TextView headerText = (TextView) pwContent.findViewById(R.id.popup_reserv_title);
        headerText.setBackgroundColor(bgColor);
        headerText.setTextColor(textColor);

        // Field codes checked below: 1 first name, 2 last name, 3 age, 4 phone, 5 email, 6 place
        // number, 7 address, 8 zip code, 9 city, 10 name. Remarks has no code, so it is always
        // shown and never required.
        int[] shownFields = AppDataStore.getShownFields(activity, 2);

        TextView locationLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_location_label);
        locationLabel.setTextColor(textColor);

        final EditText locationInput = (EditText) pwContent.findViewById(R.id.popup_reserv_location_input);
        locationInput.setTextColor(textColor);

        TextView firstNameLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_firstname_label);
        firstNameLabel.setTextColor(textColor);

        final EditText firstNameInput = (EditText) pwContent.findViewById(R.id.popup_reserv_firstname_input);
        firstNameInput.setTextColor(textColor);

        TextView lastNameLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_lastname_label);
        lastNameLabel.setTextColor(textColor);

        final EditText lastNameInput = (EditText) pwContent.findViewById(R.id.popup_reserv_lastname_input);
        lastNameInput.setTextColor(textColor);

        TextView ageLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_age_label);
        ageLabel.setTextColor(textColor);

        final EditText ageInput = (EditText) pwContent.findViewById(R.id.popup_reserv_age_input);
        ageInput.setTextColor(textColor);

        TextView phoneLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_phone_label);
        phoneLabel.setTextColor(textColor);

        final EditText phoneInput = (EditText) pwContent.findViewById(R.id.popup_reserv_phone_input);
        phoneInput.setTextColor(textColor);

        TextView emailLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_email_label);
        emailLabel.setTextColor(textColor);

        final EditText emailInput = (EditText) pwContent.findViewById(R.id.popup_reserv_email_input);
        emailInput.setTextColor(textColor);

        TextView nameLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_name_label);
        nameLabel.setTextColor(textColor);

        final EditText nameInput = (EditText) pwContent.findViewById(R.id.popup_reserv_name_input);
        nameInput.setTextColor(textColor);

        TextView addressLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_address_label);
        addressLabel.setTextColor(textColor);

        final EditText addressInput = (EditText) pwContent.findViewById(R.id.popup_reserv_address_input);
        addressInput.setTextColor(textColor);

        TextView zipCityLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_zipcity_label);
        zipCityLabel.setTextColor(textColor);

        RelativeLayout zipCityContainer = pwContent.findViewById(R.id.popup_reserv_zipcity_container);

        final EditText zipCodeInput = (EditText) pwContent.findViewById(R.id.popup_reserv_zipcode_input);
        zipCodeInput.setTextColor(textColor);

        final EditText cityInput = (EditText) pwContent.findViewById(R.id.popup_reserv_city_input);
        cityInput.setTextColor(textColor);

        TextView remarksLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_remarks_label);
        remarksLabel.setTextColor(textColor);

        final EditText remarksInput = (EditText) pwContent.findViewById(R.id.popup_reserv_remarks_input);
        remarksInput.setTextColor(textColor);

        // Set labels
        firstNameLabel.setText(localize("inputs_label_firstname"));
        lastNameLabel.setText(localize("inputs_label_lastname"));
        ageLabel.setText(localize("inputs_label_age"));
        phoneLabel.setText(localize("inputs_label_phone"));
        emailLabel.setText(localize("inputs_label_email"));
        locationLabel.setText(localize("inputs_label_placenr"));
        addressLabel.setText(localize("inputs_label_address"));
        zipCityLabel.setText(localize("inputs_label_zipcity"));
        nameLabel.setText(localize("inputs_label_name"));
        remarksLabel.setText(localize("events_label_remarks"));

        // Show/Hide fields

        if (!AppUtils.containsInt(shownFields, 1)) {
            firstNameLabel.setVisibility(View.GONE);
            firstNameInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 2)) {
            lastNameLabel.setVisibility(View.GONE);
            lastNameInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 3)) {
            ageLabel.setVisibility(View.GONE);
            ageInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 4)) {
            phoneLabel.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 5)) {
            emailLabel.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 6)) {
            locationLabel.setVisibility(View.GONE);
            locationInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 7)) {
            addressLabel.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 8)) {
            zipCodeInput.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 9)) {
            cityInput.setVisibility(View.GONE);
        }

        // The shared zip/city label and row hide only when neither 8 nor 9 is shown; with just one
        // of them, only the other input is hidden.
        if (!AppUtils.containsInt(shownFields, 8) && !AppUtils.containsInt(shownFields, 9)) {
            zipCityLabel.setVisibility(View.GONE);
            zipCityContainer.setVisibility(View.GONE);
        }

        if (!AppUtils.containsInt(shownFields, 10)) {
            nameLabel.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
        }

        TextView eventInfoLabel = (TextView) pwContent.findViewById(R.id.popup_reserv_event_info_label);
        eventInfoLabel.setTextColor(textColor);
        // Slot summary on four lines: Text1, Text2, date, time.
        eventInfoLabel.setText(String.format("%s\r\n%s\r\n%s\r\n%s",timeDict[5],timeDict[6],timeDict[3],timeDict[4]));

        // Back button
        Button backButton = pw.getContentView().findViewById(R.id.popup_reserv_button_back);
        if (backButton != null) {

            ViewStyler.applyButtonStyleFull(backButton, buttonColor, buttonTextColor, cornerRadiusPx, alpha, false, false, true, false);


            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the popup, and any entries collected with Add are lost with it.
                    pw.dismiss();
                }
            });
        }


        Button addButton = pw.getContentView().findViewById(R.id.popup_reserv_button_add);
        // Each button is wired only if the layout contains it.
        if (addButton != null) {

            ViewStyler.applyButtonStyleFull(addButton, buttonColor, buttonTextColor, cornerRadiusPx, alpha, false, false, false, false);


            // Add stores a valid entry locally without sending anything.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard is closed first, whether or not the entry passes the checks.
                    hideKeyboard(v);

                    // Every shown field must hold meaningful text; hidden fields and remarks are
                    // not checked.
                    if (    ((AppUtils.containsInt(shownFields, 1) && !AppUtils.isMeaningfulText(firstNameInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 2) && !AppUtils.isMeaningfulText(lastNameInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 3) && !AppUtils.isMeaningfulText(ageInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 4) && !AppUtils.isMeaningfulText(phoneInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 5) && !AppUtils.isMeaningfulText(emailInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 6) && !AppUtils.isMeaningfulText(locationInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 7) && !AppUtils.isMeaningfulText(addressInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 8) && !AppUtils.isMeaningfulText(zipCodeInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 9) && !AppUtils.isMeaningfulText(cityInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 10) && !AppUtils.isMeaningfulText(nameInput.getText().toString())) )) {
                        Toast.makeText(activity, localize("global_alert_allfields"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The email format is checked only after all fields pass, and only when
                        // the email field is shown.
                        if (AppUtils.containsInt(shownFields, 5) && !AppUtils.isValidEmail(emailInput.getText().toString())) {
                            Toast.makeText(activity, localize("global_alert_email"), Toast.LENGTH_SHORT).show();
                        } else {
                            Reservation reservation = new Reservation(activity);
                            reservation.eventId = Integer.parseInt(timeDict[0]);
                            reservation.uStart = Integer.parseInt(timeDict[1]);
                            reservation.uEnd = Integer.parseInt(timeDict[2]);
                            reservation.firstName = firstNameInput.getText().toString().trim();
                            reservation.lastName = lastNameInput.getText().toString().trim();
                            reservation.location = locationInput.getText().toString().trim();
                            String age = ageInput.getText().toString().trim();
                            // An empty age becomes 0; any other text goes to Integer.parseInt,
                            // which throws NumberFormatException on non-digits.
                            reservation.age = age.length() == 0 ? 0 : Integer.parseInt(age);
                            reservation.address = addressInput.getText().toString().trim();
                            reservation.zipCode = zipCodeInput.getText().toString().trim();
                            reservation.city = cityInput.getText().toString().trim();
                            reservation.name = nameInput.getText().toString().trim();
                            reservation.remarks = remarksInput.getText().toString().trim();
                            reservation.phone = phoneInput.getText().toString().trim();
                            reservation.email = emailInput.getText().toString().trim();

                            // Kept until Next sends it; the form is then emptied for another
                            // person.
                            reservations.add(reservation);

                            // Every input, remarks included, is emptied after storing.
                            ageInput.setText("");
                            emailInput.setText("");
                            firstNameInput.setText("");
                            lastNameInput.setText("");
                            locationInput.setText("");
                            phoneInput.setText("");
                            addressInput.setText("");
                            zipCodeInput.setText("");
                            cityInput.setText("");
                            nameInput.setText("");
                            remarksInput.setText("");
                        }
                    }
                }
            });
        }

        Button nextButton = pw.getContentView().findViewById(R.id.popup_reserv_button_next);
        if (nextButton != null) {

            ViewStyler.applyButtonStyleFull(nextButton, buttonColor, buttonTextColor, cornerRadiusPx, alpha, false, false, false, true);


            // Next runs the same checks as Add, then submits every collected entry and the current
            // one in one call. The form is not cleared, and the current entry is not added to the
            // list, so another Next after a failed submit sends each entry once.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideKeyboard(v);

                    if ((    (AppUtils.containsInt(shownFields, 1) && !AppUtils.isMeaningfulText(firstNameInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 2) && !AppUtils.isMeaningfulText(lastNameInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 3) && !AppUtils.isMeaningfulText(ageInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 4) && !AppUtils.isMeaningfulText(phoneInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 5) && !AppUtils.isMeaningfulText(emailInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 6) && !AppUtils.isMeaningfulText(locationInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 7) && !AppUtils.isMeaningfulText(addressInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 8) && !AppUtils.isMeaningfulText(zipCodeInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 9) && !AppUtils.isMeaningfulText(cityInput.getText().toString())) ||
                            (AppUtils.containsInt(shownFields, 10) && !AppUtils.isMeaningfulText(nameInput.getText().toString())) )) {
                        Toast.makeText(activity, localize("global_alert_allfields"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (AppUtils.containsInt(shownFields, 5) && !AppUtils.isValidEmail(emailInput.getText().toString())) {
                            Toast.makeText(activity, localize("global_alert_email"), Toast.LENGTH_SHORT).show();
                        } else {
                            Reservation reservation = new Reservation(activity);

                            reservation.eventId = Integer.parseInt(timeDict[0]);
                            reservation.uStart = Integer.parseInt(timeDict[1]);
                            reservation.uEnd = Integer.parseInt(timeDict[2]);
                            reservation.firstName = firstNameInput.getText().toString().trim();
                            reservation.lastName = lastNameInput.getText().toString().trim();
                            reservation.location = locationInput.getText().toString().trim();
                            String age = ageInput.getText().toString().trim();
                            reservation.age = age.length() == 0 ? 0 : Integer.parseInt(age);
                            reservation.address = addressInput.getText().toString().trim();
                            reservation.zipCode = zipCodeInput.getText().toString().trim();
                            reservation.city = cityInput.getText().toString().trim();
                            reservation.name = nameInput.getText().toString().trim();
                            reservation.remarks = remarksInput.getText().toString().trim();
                            reservation.phone = phoneInput.getText().toString().trim();
                            reservation.email = emailInput.getText().toString().trim();

                            // Stored entries in order, then the current one last; with two added
                            // earlier it holds three, and the success dialog will report 3.
                            Reservation[] arr = new Reservation[reservations.size() + 1];

                            for (int i = 0; i < reservations.size(); i++) {
                                arr[i] = reservations.get(i);
                            }
                            arr[reservations.size()] = reservation;

                            // The name field wins; when it is empty, first and last name are
                            // joined with a space.
                            String name = reservation.name.isEmpty() ? reservation.firstName + " " + reservation.lastName : reservation.name;

                            // The popup stays open until the last success reply, whose handler in
                            // submitReservation dismisses it.
                            submitReservation(timeDict, name, arr, pw);
                        }
                    }
                }
            });
        }

        // Shown at offset 0,0 in rootView's window.
        pw.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Replaces the main content frame with EventInfoFragment for the tapped slot, its sibling
     * slots and this fragment, using fade animations and MainActivity's events list tag.
     */
    public void openEventDetail(JSONObject event, JSONArray eventArray) {
        Log.d( "YOUR-TAG-NAME", "message3 arr:#"+event+"#" );
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        transaction.replace(R.id.activity_main_content_frame, EventInfoFragment.newInstance(this,event, eventArray), MainActivity.eventsListFragmentTag);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The other methods read this cached activity, so they run only after the view has been
        // created.
        activity = super.getActivity();
        // Inflate the layout for this fragment
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_events,
                container, false);
        // Read once per view; showSeatsLeftDialog uses this cached text.
        availableLabel = localize("global_beschikbaar");

        MainActivity.setBackgroundForCategory(activity,rootView,ScreenType.Events);
        MainActivity.showFooterText(activity, rootView, 5, 0);


        // Keys match those written in newInstance.
        int eventId = getArguments().getInt("eventid");
        final boolean useDataView = getArguments().getBoolean("dataview");
        String headerText = getArguments().getString("headertxt");

        int cornerRadius = getResources().getInteger(R.integer.rounded_corner_radius);
        int cornerRadiusPx = AppUtils.dpToPx(activity, cornerRadius);
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, typedValue, true);
        float alpha = typedValue.getFloat();

        int bgColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);
        int buttonColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        // Each new view starts again at offset 0.
        weekOffset = 0;

        LinearLayout backView =  rootView.findViewById(R.id.header_back);
        // The header back area returns through MainActivity's navigation.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d( "YOUR-TAG-NAME", "id ActivitiesFragment: " );
                goBack();
            }
        });

        Button prevButton = (Button) rootView.findViewById(R.id.fragment_events_prev);

        if (prevButton != null) {
            prevButton.setTextColor(Color.BLACK);
            prevButton.setBackgroundColor(Color.WHITE);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap moves the offset by 7: 0, -7, -14 going back.
                    weekOffset -= 7;
                    loadEvents(container, weekOffset, eventId, useDataView);
                }
            });
        }

        Button nextButton = (Button) rootView.findViewById(R.id.fragment_events_next);

        if (nextButton != null) {
            nextButton.setTextColor(Color.BLACK);
            nextButton.setBackgroundColor(Color.WHITE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weekOffset += 7;
                    loadEvents(container, weekOffset, eventId, useDataView);
                }
            });
        }

        // Initial load; the container given here is reused by every later reload and popup.
        loadEvents(container, weekOffset, eventId, useDataView);

        return rootView;
    }

    /**
     * Turns a message such as 'Still 3 tickets left' into '3' by removing 'Still ', 'tickets left'
     * and all spaces. Any leftover non-digit text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void showSeatsLeftDialog(String message) {
        final FragmentActivity activity = super.getActivity();

        String mess = message.replace("Still ", "");
        mess = mess.replace("tickets left", "");
        mess = mess.replace(" ", "");

        Log.d( "YOUR-TAG-NAME", "message3 arr:#"+mess+"#" );
        String msg = availableLabel;
        // For a count of 0 or 1 the plural words places, Plätze, platser and plaatsen are removed
        // from the label.
        if ((Integer.valueOf(mess).intValue() <= 1))
        {
            msg = msg.replace("places","");
            msg = msg.replace("Plätze","");
            msg = msg.replace("platser","");
            msg = msg.replace("plaatsen","");
        }
        // With count 3 and a label containing '#', 3 takes its place; a label without '#' is shown
        // unchanged.
        msg = msg.replace("#",mess);

        // The background thread only posts the dialog back to the UI thread through
        // SeatsDialogTask and DialogRunnable.
        Thread thread = new Thread(new SeatsDialogTask(this,activity,msg));
        thread.start();
    }

}

/*
 * Shows a complaint form, styled with the user's color preferences, whose visible inputs are
 * chosen by numeric field ids from AppDataStore, and sends it through ApiClient. onCreateView
 * builds everything: it labels inputs with translations, hides disabled ones, fills a type spinner
 * whose prompt sits at position 0, and wires the submit button. Picking a type loads that type's
 * icons into the shared icons field and opens a popup grid through showIconPicker. Tapping an icon
 * stores it in selectedIcon and shows it through updateSelectedIcon. Submitting checks the icon,
 * then the required fields, then the e-mail, builds a ComplaintRequest and hands it to
 * submitComplaint, which reports failures with a dialog and a toast and returns to the start
 * screen on success. The host activity is stored in onCreateView, so it must run before any helper
 * that reads that field.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import app.config.AppConfig;
import app.model.ScreenType;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ComplaintRequest;
import app.core.ErrorDialog;
import app.core.PopupItem;
import app.core.ReportPopupAdapter;
import app.core.TypeItem;
import app.core.ViewStyler;
import app.data.AppDataStore;
import api.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the form's selection state across callbacks: the spinner listener writes selectedTypeId
 * and icons, the popup writes selectedIcon, and the submit handler reads selectedIcon.
 */
public class ComplaintsFragment extends BaseFragment{
    /**
     * Host activity captured in onCreateView; toasts, the keyboard helper, the popup and the
     * web-service callbacks all use it, so it is null until the view is created.
     */
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    private AppConfig config;
    /**
     * Preview of the chosen icon, and also the tap target that reopens the picker for the current
     * type.
     */
    private ImageView selectedIconView;
    /**
     * Icons for the type currently chosen in the spinner; null while the prompt entry is chosen,
     * and replaced on every new selection.
     */
    private PopupItem[] icons;
    private PopupItem selectedIcon;
    /**
     * Spinner item id of the current type; ArrayAdapter reports positions as ids, so this is the
     * list position, and 0 means the prompt entry.
     */
    private long selectedTypeId;
    /**
     * Client for the request in flight; each callback that handles an outcome sets it back to
     * null.
     */
    private ApiClient service;




    /**
     * Delegates to MainActivity; the cast requires the fragment to be hosted by that activity.
     */
    private void navigateBack()
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.navigateBack();
    }

    /**
     * Swaps this fragment for the shared StartFragment in the main content frame with a fade,
     * under the tag MainActivity.startFragmentTag.
     */
    private void showMainFragment(){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        transaction.remove(this);
        transaction.replace(R.id.activity_main_content_frame, StartFragment.getInstance(), MainActivity.startFragmentTag);
        transaction.commit();

    }

    private void submitComplaint(ComplaintRequest userData)
    { // Sends the complaint via the web service
        // A fresh client is built per submission, so the callback set below belongs only to this
        // request.
        service = new ApiClient(activity);
        service.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onFailure(String title, String content) {
                // Failure and error both show a dialog with the detail and a toast with the
                // generic send-failure text; the form keeps its input, so the user can submit
                // again.
                service = null;
                ErrorDialog.show(activity, translate(activity, "global_failed"), content);
                showToast(translate(activity, "complaints_alert_errorsend_body"));
            }

            @Override
            public void onError() {
                service = null;

                ErrorDialog.show(activity, translate(activity, "global_error"), "Webservice error");
                showToast(translate(activity, "complaints_alert_errorsend_body"));

            }

            @Override
            public void onResponse(final String title, final JSONObject content) {
                // Only a response tagged with the complaint service counts as success; any other
                // title leaves service set and the form on screen.
                if (title.equalsIgnoreCase(ApiClient.COMPLAINT_SERVICE)) {
                    service = null;
                    showToast(translate(activity, "complaints_alert_send_body"));
                    // Once the user has left the form, there is no fragment to replace.
                    if (isAdded()) showMainFragment();
                }
            }
        });

        // The client and its callback are set up before this check, but when offline nothing is
        // sent and no callback fires, so only this branch reports the problem.
        Boolean isOnline = AppUtils.isNetworkConnected(activity);
        if (!isOnline) {
            ErrorDialog.show(activity, translate("global_error"), "No network");
            showToast(translate("complaints_alert_errorsend_body"));
        } else {
            service.sendComplaint(userData);
        }

    }


    /**
     * Factory method for this fragment class. Registers the fragment with MainActivity's fragment stack once per class.
     */
    public static final ComplaintsFragment newInstance()
    {
        // Only the first instance per class joins MainActivity.fragmentStack; later calls return a
        // new fragment that the stack does not hold, because fragmentClasses already lists the
        // class.
        ComplaintsFragment f = new ComplaintsFragment();
        if(!MainActivity.fragmentClasses.contains(ComplaintsFragment.class)) {
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(ComplaintsFragment.class);
        }
        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);

        return f;
    }

    /**
     * container is the parent given to onCreateView; it is used only to inflate the popup layout
     * and is passed on to updateSelectedIcon so the preview can reopen this picker.
     */
    private void showIconPicker(final ViewGroup container, int typeId){
        // Ids of 0 or less mean no type is chosen, so no popup opens. The inner typeId check is
        // always true at that point; it only guards the toast that reports a type with no icons.
        if (typeId <= 0) return;
        // Example: type 3 whose icons are null or empty shows the not-available toast and opens
        // nothing.
        if (icons == null || icons.length <= 0) {
            if (typeId > 0) {
                showToast(translate("complaints_alert_notavailable"));
                return;
            }
        }


        // Alpha and corner radius are read the same way as in onCreateView, so the popup's card
        // matches the form's cards.
        TypedValue alphaValue = new TypedValue();                       // Fetches alpha-value for certain global components from values.
        getResources().getValue(R.dimen.global_alpha, alphaValue, true);
        float alpha = alphaValue.getFloat();
        int roundedCornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        int backgroundColor = AppPreferences.getBackgroundColor(activity);               // The general background color
        int textColor = AppPreferences.getTextColor(activity);                     // The general text color
        int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.report_popup, container, false);
        // A full-screen, focusable window; together with the 40% black content background it dims
        // the form behind the card.
        final PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        View popuplayout = popupWindow.getContentView();
        popuplayout.setBackgroundColor(AppUtils.colorWithAlpha(0.4f,  Color.BLACK));
        TextView popupheader = popuplayout.findViewById(R.id.report_popup_header);




        // The header rounds only its top corners and the grid below only its bottom corners, so
        // the two form one card.
        ViewStyler.applyPartialRoundedStyle(popupheader,                 // TextView
                backgroundColor,                // Background ColorValue
                roundedCornerRadius,            // Corner Radius
                alpha,                          // Alpha ColorValue
                true,                            // Round the top corners
                false                            // Round the bottom corners
        );

        popupheader.setTextColor(textColor);
        popupheader.setText(translate("complaints_label_picktype"));



        GridView gridView = (GridView) popuplayout.findViewById(R.id.report_popup_gridview);
        ViewStyler.applyPartialRoundedStyle(gridView,                 // GridView
                backgroundColor,                // Background ColorValue
                roundedCornerRadius,            // Corner Radius
                alpha,                          // Alpha ColorValue
                false,                            // Round the top corners
                true                            // Round the bottom corners
        );



        // The adapter takes the icons array as it stands now; a later type change replaces the
        // field but not this adapter, and the next picker builds a new one.
        ReportPopupAdapter gridAdapter = new ReportPopupAdapter(activity, icons);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The tapped item becomes selectedIcon, which the submit handler requires; the
                // preview is updated before the popup is dismissed, so one tap both picks and
                // closes.
                PopupItem item = (PopupItem) parent.getItemAtPosition(position);
                ApiClient.log("ReportIcon tapped: " + (item!=null ? item.label : "oops") + " ("+ (item!=null ? item.iconId : -1) +")");
                selectedIcon = item;
                updateSelectedIcon(container);

                popupWindow.dismiss();


            }
        });
        // Anchored at the top-left of the fragment's root; with MATCH_PARENT size it covers the
        // whole window.
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }




    /**
     * Static variant used by the web-service callbacks, which pass the activity stored in
     * onCreateView instead of asking getActivity() when they run.
     */
    private static String translate(Context context, String key){
        return AppDataStore.getTranslation(context, key);
    }
    /**
     * Resolves against the host at call time; getActivity() returns null once the fragment is
     * detached.
     */
    private String translate(String key){
        return translate(super.getActivity(), key);
    }
    /**
     * The submit handler passes the tapped button; its window token is enough because the keyboard
     * belongs to the same window.
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = v;
        //If no view was passed, fall back to the currently focused view to grab a window token from it
        if (view == null) {
            view = activity.getCurrentFocus();
            if (view == null) {
                return;
            }
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {   this.activity = super.getActivity();
        this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_complaints, container, false);

        config = AppConfig.getInstance();



        // Dynamic Color Handling
        /**
         *  Base Layout
         */
        MainActivity.setBackgroundColorForCategory(activity, rootLayout, ScreenType.Complaints);
        /**
         *  Text formatting
         */

        // Global Alpha
        TypedValue alphaValue = new TypedValue();                       // Fetches alpha-value for certain global components from values.
        getResources().getValue(R.dimen.global_alpha, alphaValue, true);
        float alpha = alphaValue.getFloat();
        // The corner radius resource is in dp and is converted to pixels for the current screen.
        int roundedCornerRadius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        // Colors
        int backgroundColor = AppPreferences.getBackgroundColor(activity);               // The general background color
        int textColor = AppPreferences.getTextColor(activity);                     // The general text color
        rootLayout.setBackgroundColor(backgroundColor);

        int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        /**
         * Create UI Elements
         */
        // Create Header Button
        LinearLayout headerBackButton = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                navigateBack();
            }
        });
        // Create List Header
        TextView listHeader = (TextView) rootLayout.findViewById(R.id.fragment_complaints_list_header_text);
        if (listHeader != null) {
            // A category-specific title from the data store wins; null or empty falls back to the
            // translated default.
            String headerText = AppDataStore.getCategoryTarget(activity, ScreenType.Complaints);
            if (headerText == null || headerText.isEmpty()) headerText = translate("category_complaints");




            listHeader.setText(headerText);

            ViewStyler.applyTopRoundedStyle(listHeader,                 // TextView
                    backgroundColor,                // Background ColorValue
                    textColor,                      // Text ColorValue
                    roundedCornerRadius,            // Corner Radius
                    alpha                           // Alpha ColorValue

            );

        }

        LinearLayout layout = (LinearLayout) rootLayout.findViewById(R.id.fragment_complaints_layout);
        layout.setBackgroundColor(AppUtils.colorWithAlpha(alpha, backgroundColor));

        TextView introtext_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_introtext_label);
        introtext_label.setTextColor(textColor);
        // getStartImage supplies the intro text here; an empty string hides the label with GONE so
        // it takes no space in the layout.
        String introtext = AppDataStore.getStartImage(activity);
        if (introtext.isEmpty())
            introtext_label.setVisibility(View.GONE);
        else {
            introtext_label.setVisibility(View.VISIBLE);
            introtext_label.setText(introtext);
        }

        // TextLabel & Imputs


        final TextView name_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_name_label);
        name_label.setTextColor(textColor);
        final EditText name_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_name_input);
        name_input.setTextColor(textColor);

        final TextView place_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_location_label);
        place_label.setTextColor(textColor);
        final EditText place_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_location_input);
        place_input.setTextColor(textColor);

        final TextView address_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_street_label);
        address_label.setTextColor(textColor);
        final EditText address_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_street_input);
        address_input.setTextColor(textColor);

        final TextView postalcode_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_postalcodecity_label);
        postalcode_label.setTextColor(textColor);
        final EditText postalcode_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_postalcode_input);
        postalcode_input.setTextColor(textColor);
        final EditText city_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_city_input);
        city_input.setTextColor(textColor);

        final TextView phone_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_phone_label);
        phone_label.setTextColor(textColor);
        final EditText phone_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_phone_input);
        phone_input.setTextColor(textColor);

        final TextView email_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_email_label);
        email_label.setTextColor(textColor);
        final EditText email_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_email_input);
        email_input.setTextColor(textColor);

        final TextView firstname_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_firstname_label);
        firstname_label.setTextColor(textColor);
        final EditText firstname_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_firstname_input);
        firstname_input.setTextColor(textColor);

        final TextView lastname_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_lastname_label);
        lastname_label.setTextColor(textColor);
        final EditText lastname_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_lastname_input);
        lastname_input.setTextColor(textColor);

        final TextView age_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_age_label);
        age_label.setTextColor(textColor);
        final EditText age_input = (EditText) rootLayout.findViewById(R.id.fragment_complaints_age_input);
        age_input.setTextColor(textColor);

        final TextView about_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_about_label);
        about_label.setTextColor(textColor);


        final TextView type_label = (TextView) rootLayout.findViewById(R.id.fragment_complaints_type_label);
        type_label.setTextColor(textColor);


        final RelativeLayout postalcodeCityContainer = (RelativeLayout) rootLayout.findViewById(R.id.fragment_complaints_postalcodecity_container);


        // Every label takes its text from the translation store at creation, so a language change
        // shows on the next time the form is built.
        firstname_label.setText(translate("inputs_label_firstname"));
        lastname_label.setText(translate("inputs_label_lastname"));
        age_label.setText(translate("inputs_label_age"));
        phone_label.setText(translate("inputs_label_phone"));
        email_label.setText(translate("inputs_label_email"));
        place_label.setText(translate("inputs_label_placenr"));
        address_label.setText(translate("inputs_label_address"));
        postalcode_label.setText(translate("inputs_label_zipcity"));

        name_label.setText(translate("inputs_label_name"));
        about_label.setText(translate("complaints_label_type"));
        type_label.setText(translate("complaints_label_type_selected"));



        // Ids of the inputs enabled for form 1; the same array drives both the hiding here and the
        // required-field check on submit.
        final int[] ids = AppDataStore.getShownFields(activity, 1);
        {   // Hide every input that is not enabled
            // Field ids map as 1 first name, 2 last name, 3 age, 4 phone, 5 e-mail, 6 place, 7
            // address, 8 postal code, 9 city, 10 name; each missing id hides both label and input.
            if (!AppUtils.containsInt(ids, 1)){firstname_label.setVisibility(View.GONE); firstname_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 2)){lastname_label.setVisibility(View.GONE); lastname_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 3)){age_label.setVisibility(View.GONE); age_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 4)){phone_label.setVisibility(View.GONE); phone_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 5)){email_label.setVisibility(View.GONE); email_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 6)){place_label.setVisibility(View.GONE); place_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 7)){address_label.setVisibility(View.GONE); address_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 8)){postalcode_input.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 9)){city_input.setVisibility(View.GONE);}
            // Postal code and city share one label and one container, which are hidden only when
            // both are off. Example: ids {1, 5, 8} keep the label and postal-code input but hide
            // the city input; ids {1, 5} hide the whole row.
            if (!AppUtils.containsInt(ids, 8) && !AppUtils.containsInt(ids, 9)) {postalcode_label.setVisibility(View.GONE); postalcodeCityContainer.setVisibility(View.GONE);}
            if (!AppUtils.containsInt(ids, 10)){name_label.setVisibility(View.GONE); name_input.setVisibility(View.GONE);}
        }


        List<String> categories = new ArrayList<String>();

        TypeItem[] complaintTypes = AppDataStore.getReportCategories(activity);
        {   // Typeselector
            {   // -select- option

                // The prompt is added first so it holds position 0, which the spinner listener
                // treats as no type.
                categories.add(0, translate( "complaints_label_makeselection"));
            }
        }

        if (complaintTypes != null && complaintTypes.length>0) {
            for (TypeItem item : complaintTypes) {
                // Each type's id is used as its index in the list, so ids must run 1, 2, 3 in
                // array order for add to accept them. Example: types with ids 1 and 2 give
                // [prompt, type 1, type 2], and choosing the last row yields selectedTypeId 2.
                categories.add(item.id, item.label);
            }
        }




        selectedIconView = (ImageView) rootLayout.findViewById(R.id.fragment_complaints_type_imageview);
        {        // Typeselector
            ArrayAdapter<String> dataAdapter;                                       // Dataadapter for drop-down menu
            // Platform item layouts are used for both the closed spinner and its drop-down, so
            // their text color comes from the theme, not the preferences.
            dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = (Spinner) rootLayout.findViewById(R.id.fragment_complaints_about_spinner);           // Drop-down menu

            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Recolors the text shown in the closed spinner to the form's text color,
                    // since the platform item layout brings its own.
                    TextView selText = (TextView) parent.getChildAt(0); // get selected item in drop down menu
                    selText.setTextColor(textColor);

                    // ArrayAdapter returns the position as the item id, which equals the type id
                    // by the way the list was built.
                    selectedTypeId = parent.getItemIdAtPosition(position);

                    // Reset icon view and the icon picked for the previous type
                    selectedIcon = null;
                    // Clearing the icon forces a new pick after every type change, so submit never
                    // sends an icon chosen under another type.
                    if (selectedIconView != null)
                        selectedIconView.setImageResource(0);
                    // Gather the icon images for the selected type.
                    if (selectedTypeId == 0)
                        icons = null;
                    else
                        icons = AppDataStore.getReportIcons(activity,  (int) selectedTypeId);




                    ApiClient.log("PosID: " + selectedTypeId + ", Icons gathered: " + (icons != null ? icons.length : -1));
                    // Choosing a type leads straight to the icon picker; for the prompt entry, id
                    // 0, the picker returns at once.
                    showIconPicker(container, (int) selectedTypeId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


        // The comment field has no field id: it is always shown and always required on submit.
        TextView        complaint_label = (TextView)    rootLayout.findViewById(R.id.fragment_complaints_complaint_label);
        complaint_label.setTextColor(textColor);
        complaint_label.setText(translate("complaints_label_comment"));
        final EditText  complaint_input = (EditText)     rootLayout.findViewById(R.id.fragment_complaints_complaint_input);
        complaint_input.setTextColor(textColor);


        Button submitButton = (Button) rootLayout.findViewById(R.id.fragment_complaints_submit);
        if (submitButton != null) {
            ViewStyler.setButtonTextColor(submitButton,     // Button
                    buttonBackgroundColor,      // Button Background  ColorValue
                    buttonTextColor,            // Button Text ColorValue
                    roundedCornerRadius,        // Corner Radius
                    alpha,                      // Alpha ColorValue
                    false,                      // Round Corner Top Left
                    false,                      // Round Corner Top Right
                    true,                      // Round Corner Bottom Left
                    true                      // Round Corner Bottom Right

            );
            submitButton.setOnClickListener(new View.OnClickListener() { // Set Button Action

                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before any toast, so the message is not covered.
                    hideKeyboard(v);

                   // Checks run in a fixed order and stop at the first failure: a missing icon,
                   // then any enabled field or the comment lacking meaningful text, then an
                   // enabled e-mail that fails validation.
                   if (selectedIcon == null) {
                            showToast(translate("complaints_alert_type_body"));
                        } else if (       AppUtils.containsInt(ids, 1)  && !AppUtils.isMeaningfulText(firstname_input.getText().toString())
                                       || AppUtils.containsInt(ids, 2)  && !AppUtils.isMeaningfulText(lastname_input.getText().toString())
                                       || AppUtils.containsInt(ids, 3)  && !AppUtils.isMeaningfulText(age_input.getText().toString())
                                       || AppUtils.containsInt(ids, 4)  && !AppUtils.isMeaningfulText(phone_input.getText().toString())
                                       || AppUtils.containsInt(ids, 5)  && !AppUtils.isMeaningfulText(email_input.getText().toString())
                                       || AppUtils.containsInt(ids, 6)  && !AppUtils.isMeaningfulText(place_input.getText().toString())
                                       || AppUtils.containsInt(ids, 7)  && !AppUtils.isMeaningfulText(address_input.getText().toString())
                                       || AppUtils.containsInt(ids, 8)  && !AppUtils.isMeaningfulText(postalcode_input.getText().toString())
                                       || AppUtils.containsInt(ids, 9)  && !AppUtils.isMeaningfulText(city_input.getText().toString())
                                       || AppUtils.containsInt(ids, 10) && !AppUtils.isMeaningfulText(name_input.getText().toString())
                                       || !AppUtils.isMeaningfulText(complaint_input.getText().toString())
                                         ) {
                            // Since && binds tighter than ||, each clause reads as field enabled
                            // and not meaningful, while the comment is checked with no id.
                            // Example: ids {2, 5} with last name filled, an e-mail that
                            // isMeaningfulText rejects and a comment present shows this toast.
                            showToast(translate("global_alert_allfields"));
                        }
                        else if (AppUtils.containsInt(ids, 5) && !AppUtils.isValidEmail(email_input.getText().toString())) {
                            // Reached only when every enabled field passed, so a format message
                            // never hides a missing-field message.
                            showToast(translate("global_alert_email"));
                        }


                       else {
                            // Every input is read whether shown or hidden; a hidden input
                            // contributes whatever text it holds.
                            ComplaintRequest  requestData = new ComplaintRequest();
                           // Site hash and device id travel with every complaint alongside the
                           // form values.
                           requestData.siteHash = ApiClient.siteHash;
                            requestData.deviceId = AppPreferences.getOrCreateUuid(activity);

                            requestData.firstName = firstname_input.getText().toString().trim(); // First name
                            requestData.lastName = lastname_input.getText().toString().trim(); // Last name
                            requestData.name   = name_input.getText().toString().trim(); // Name

                            // givenName repeats the first-name input, so both request fields carry
                            // the same value.
                            requestData.givenName = firstname_input.getText().toString().trim();
                            requestData.email = email_input.getText().toString().trim(); // E-Mail
                            requestData.phone = phone_input.getText().toString().trim(); // Phone
                            requestData.address = address_input.getText().toString().trim();      // Address
                            requestData.postalCode = postalcode_input.getText().toString();   // ZIP code


                            requestData.city = city_input.getText().toString().trim(); // City

                            // Selected icon
                                requestData.iconId = selectedIcon.iconId;       // Map icon id to API values.
                                // selectedIcon cannot be null here, because the first check
                                // rejected that case.
                                requestData.message = complaint_input.getText().toString().trim(); // Message
                                requestData.place = place_input.getText().toString().trim(); // Location




                            // submitComplaint runs the network check and sends; the outcome
                            // arrives through its callback, not as a return value.
                            submitComplaint(requestData);
                        }
                    }
            });
        }
        return rootLayout;
    }

    /**
     * Does nothing until an icon is picked; afterwards the preview shows it, and tapping it
     * reopens the picker with selectedTypeId as it is at tap time.
     */
    private void updateSelectedIcon(final ViewGroup container)
    {
        if (selectedIcon == null || selectedIconView == null)
                return;
        // Show the selected icon
        selectedIconView.setImageResource(selectedIcon.getIconResource());

        selectedIconView.setOnClickListener(null);
        selectedIconView.setOnClickListener(new View.OnClickListener() { // Set Button Action

            @Override
            public void onClick(View v)
            {

                showIconPicker(container, (int) selectedTypeId);

            }
        });
    }

    /**
     * Uses the activity field rather than getActivity(), the same context the web-service
     * callbacks use.
     */
    private void showToast(String message){
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

    }

}

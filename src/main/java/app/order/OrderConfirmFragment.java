/*
 * Shows a read-only summary of the pending order and sends it to the server when the user
 * confirms. onCreateView fills in the customer details from the draft returned by
 * OrderDraftHolder.getDraft, adds the date, delivery and payment choices and the totals from the
 * Cart singleton, then wires a back button to showPreviousFragment and a checkout button to
 * submitOrder. submitOrder posts the draft through an ApiClient. Its callback either enables the
 * checkout button again and shows an error, or, for a matching submit action, passes the returned
 * order data to showOrderResult. Both navigation methods swap this fragment for another in the
 * main content frame.
 */
package app.order;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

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
 * The order data itself lives in OrderDraftHolder and Cart; the fields here only hold the views,
 * the activity and the client that are set up during onCreateView and submitOrder.
 */
public class OrderConfirmFragment extends BaseFragment {

    /**
     * Set in onCreateView from getActivity(). submitOrder and its callbacks read it, so they must
     * only run after the view has been created.
     */
    private FragmentActivity activity;
    /**
     * Holds a client only while a submission is open: submitOrder creates it, and it is cleared in
     * onError, in onFailure and in onSuccess for a submit action.
     */
    private ApiClient webService;
    /**
     * Inflated root view; the callbacks look up the checkout button through it to enable it again
     * after a failed attempt.
     */
    private RelativeLayout rootLayout;
    /**
     * Refers to the Cart singleton's orders list, assigned in onCreateView.
     */
    private ArrayList<OrderLine> items;

    /**
     * Reads the draft again at send time instead of using what the view shows, and returns without
     * any request when no draft exists. The callback is registered before sendOrder so that the
     * client's reply reaches it.
     */
    private void submitOrder() {
        OrderDraftHolder.OrderDraft orderDraft = OrderDraftHolder.getDraft(activity);
        if (orderDraft == null) return;
        
        webService = new ApiClient(activity);
        webService.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onError(String code, String message)
            {
                // A server-reported error ends the attempt: enabling the checkout button again
                // lets the user retry after closing the dialog, and the server's message is shown
                // unchanged.
                webService = null;
                rootLayout.findViewById(R.id.fragment_order_confirm_next).setEnabled(true);
                ErrorDialog.show(activity, activity.getString(R.string.alert_error_general_title), message);
            }
            @Override
            public void onFailure()
            {
                // Same recovery as onError, but with a fixed message because the client supplies
                // no text on failure.
                webService = null;
                rootLayout.findViewById(R.id.fragment_order_confirm_next).setEnabled(true);
                ErrorDialog.show(activity, activity.getString(R.string.alert_error_general_title), "Webservice error");
            }
            @Override
            public void onSuccess(String action, JSONObject result)
            {
                // Only the two submit actions are handled; any other action leaves webService set
                // and the checkout button disabled.
                if(action.equalsIgnoreCase(ApiClient.SP_SUBMIT_ORDER) || action.equalsIgnoreCase(ApiClient.SP_SUBMIT_ORDER_ALT)) {
                    // Order submission successful - show result screen
                    webService = null;
                    
                    // Extract order result from JSON response
                    int orderId = result.optInt("orderid");
                    // Missing keys fall back to the opt defaults, so a reply without orderid
                    // passes 0 on to the result screen.
                    String orderNr = result.optString("ordernr");
                    // A missing possynconline counts as true and a missing possynconlinemins as
                    // -1, so a reply without these keys is passed on as online with -1 minutes.
                    boolean posSyncOnline = result.optBoolean("possynconline", true);
                    double posSyncOnlineMins = result.optDouble("possynconlinemins", -1);
                    
                    // A screen that the user has already left opens no result.
                    if (isAdded()) showOrderResult(orderId, orderNr, posSyncOnline, posSyncOnlineMins);
                }
            }
        });

        // Reachability is checked on the device before sending. The order goes out with the
        // current shop id from preferences and the stored language id.
        Boolean isOnline = AppUtils.isNetworkConnected(activity);
        int languageId = AppPreferences.getLanguageId(activity);

        if(isOnline)
            webService.sendOrder(AppPreferences.getCurrentShop(activity), orderDraft, languageId);
        else
        {
            // The offline branch ends the attempt without any request: it enables the checkout
            // button again, which the click handler had disabled, and shows a general error.
            rootLayout.findViewById(R.id.fragment_order_confirm_next).setEnabled(true);
            ErrorDialog.show(activity, getResources().getString(R.string.alert_error_general_title), "No network");
            return;
        }
    }

    /**
     * Takes no arguments, because everything the screen shows is read from OrderDraftHolder, Cart
     * and preferences when the view is created.
     */
    public static final OrderConfirmFragment newInstance() {  
        OrderConfirmFragment f = new OrderConfirmFragment();  
        return f;
    }
    
    /**
     * Looks up a UI string by key through AppDataStore. getActivity() is read on each call, so a
     * call made after the fragment detaches passes a null context.
     */
    private String localize(String key) {
        return AppDataStore.getTranslation(super.getActivity(), key);
    }

    /**
     * Replaces this screen with the result screen and passes the four reply values unchanged.
     * setCustomAnimations comes first because a transaction applies animations only to operations
     * added after that call. The new fragment is tagged with
     * MainActivity.orderCompleteFragmentTag.
     */
    public void showOrderResult(int orderId, String orderNr, boolean posSyncOnline, double posSyncOnlineMins){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        ft.replace(R.id.activity_main_content_frame, OrderResultFragment.newInstance(orderId, orderNr, posSyncOnline, posSyncOnlineMins), MainActivity.orderCompleteFragmentTag);
        ft.commit();
    }

    /**
     * Returns to the details form by building a fresh OrderDetailsFragment with the same fade
     * animations, rather than popping the back stack.
     */
    public void showPreviousFragment()
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        ft.replace(R.id.activity_main_content_frame, OrderDetailsFragment.newInstance(), MainActivity.orderDetailsFragmentTag);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity and rootLayout are assigned first because localize, the styling helpers and
        // submitOrder all depend on them.
        activity = super.getActivity();
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_order_confirm, container, false);

        items = Cart.getInstance().orders;
        
        int curshop = AppPreferences.getCurrentShop(activity);
        
        MainActivity.setBackgroundForCategory(activity, rootLayout, ScreenType.Ordering);
        MainActivity.showFooterText(activity, rootLayout, 4, curshop);

        // The corner radius is stored as an integer resource in dp and converted to pixels for
        // ViewStyler.
        int corner_radius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));
        
        String identifier = "id OrderConfirmFragment: ";
        Log.d("YOUR-TAG-NAME",identifier);

        // global_alpha is a float dimension resource. getValue with resolveRefs set to true
        // follows references, so getFloat reads the final number.
        TypedValue tv = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, tv, true);
        float alpha = tv.getFloat();
        
        // Header and button colours are fixed ARGB values with a fully opaque top byte; the
        // resource alpha is applied separately by the styling calls.
        int headerbgcolor = 0xFF0075b1;
        int buttonbgcolor = 0xFF0075b1;
        
        TextView tv_section_header = (TextView) rootLayout.findViewById(R.id.fragment_confirm_list_header_text);
        if (tv_section_header != null) {
        	ViewStyler.applyLightStyle(tv_section_header, headerbgcolor, Color.WHITE, corner_radius, alpha);
            tv_section_header.setText(localize("ordering_order_summary"));
        }
        
        LinearLayout layout = (LinearLayout) rootLayout.findViewById(R.id.fragment_order_confirm_layout);
        // The panel behind the summary uses the header colour with the resource alpha applied
        // through colorWithAlpha.
        int color = AppUtils.colorWithAlpha(alpha, headerbgcolor);
        layout.setBackgroundColor(color);
        
        
        // The draft is fetched once and its fields are copied into the views below, so later
        // changes to it show only when the view is rebuilt.
        OrderDraftHolder.OrderDraft draft = OrderDraftHolder.getDraft(activity);
        TextView headerTV;
        TextView contentTV;
        TableRow contentTR;

        headerTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_details_header);
        headerTV.setTextColor(Color.WHITE);
        headerTV.setText(localize("ordering_summary_details"));
        
        // When the current shop is not found, the view is returned with only the two header texts
        // set. The detail rows keep their layout defaults, the totals stay empty and neither
        // button gets a click listener, so checkout cannot start from this screen.
        Shop shop = AppDataStore.getShop(activity, curshop);
        if(shop == null) {
        	return rootLayout;
        }

        // Rows are fetched separately from their text views so that a whole row, label and value
        // together, can be hidden further down.
        final TableRow nameTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_name_row);
        final TableRow firstnameTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_firstname_row);
        final TableRow lastnameTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_lastname_row);
        final TableRow ageTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_age_row);
        final TableRow locationTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_location_row);
        final TableRow streetTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_street_row);
        final TableRow postalCodeCityTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_postalcodecity_row);
        final TableRow emailTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_email_row);
        final TableRow phoneTR = (TableRow)rootLayout.findViewById(R.id.fragment_order_confirm_details_phone_row);

        final TextView locationLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_location_label);
        final TextView locationValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_location_value);
        
        // Every label and value is set to white to stand out against the coloured panel.
        locationLabelTV.setTextColor(Color.WHITE);
        locationValueTV.setTextColor(Color.WHITE);
        
        final TextView streetLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_street_label);
        final TextView streetValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_street_value);
        
        streetLabelTV.setTextColor(Color.WHITE);
        streetValueTV.setTextColor(Color.WHITE);
        
        final TextView postalCodeCityLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_postalcodecity_label);
        final TextView postalCodeCityValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_postalcodecity_value);
        
        postalCodeCityLabelTV.setTextColor(Color.WHITE);
        postalCodeCityValueTV.setTextColor(Color.WHITE);

        final TextView phoneLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_phone_label);
        final TextView phoneValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_phone_value);
        
        phoneLabelTV.setTextColor(Color.WHITE);
        phoneValueTV.setTextColor(Color.WHITE);

        final TextView emailLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_email_label);
        final TextView emailValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_email_value);

        emailLabelTV.setTextColor(Color.WHITE);
        emailValueTV.setTextColor(Color.WHITE);

        final TextView nameLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_name_label);
        final TextView nameValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_name_value);
        
        nameLabelTV.setTextColor(Color.WHITE);
        nameValueTV.setTextColor(Color.WHITE);

        final TextView firstnameLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_firstname_label);
        final TextView firstnameValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_firstname_value);
        
        firstnameLabelTV.setTextColor(Color.WHITE);
        firstnameValueTV.setTextColor(Color.WHITE);
        
        final TextView lastnameLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_lastname_label);
        final TextView lastnameValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_lastname_value);
        
        lastnameLabelTV.setTextColor(Color.WHITE);
        lastnameValueTV.setTextColor(Color.WHITE);

        final TextView ageLabelTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_age_label);
        final TextView ageValueTV = (TextView)rootLayout.findViewById(R.id.fragment_order_confirm_details_age_value);
        
        ageLabelTV.setTextColor(Color.WHITE);
        ageValueTV.setTextColor(Color.WHITE);

        // Labels come from the translation store, while the values below are copied from the draft
        // unchanged.
        firstnameLabelTV.setText(localize("inputs_label_firstname"));
        lastnameLabelTV.setText(localize("inputs_label_lastname"));
        ageLabelTV.setText(localize("inputs_label_age"));
        phoneLabelTV.setText(localize("inputs_label_phone"));
        emailLabelTV.setText(localize("inputs_label_email"));
        locationLabelTV.setText(localize("inputs_label_placenr"));
        streetLabelTV.setText(localize("inputs_label_address"));
        nameLabelTV.setText(localize("inputs_label_name"));
        postalCodeCityLabelTV.setText(localize("inputs_label_zipcity"));
        
        locationValueTV.setText(draft.location);
        streetValueTV.setText(draft.street);
        // Postal code and city share one row, joined with a single space; String.format prints a
        // null field as the text null.
        postalCodeCityValueTV.setText(String.format("%s %s", draft.postalCode, draft.city));
        phoneValueTV.setText(draft.phone);
        firstnameValueTV.setText(draft.firstName);
        lastnameValueTV.setText(draft.lastName);
        nameValueTV.setText(draft.name);
        ageValueTV.setText(draft.age);
        emailValueTV.setText(draft.email);
        
        // A row is hidden when its field id is missing from the array. The checks below map 1 to
        // first name, 2 to last name, 3 to age, 4 to phone, 5 to email, 6 to location, 7 to
        // street, 8 or 9 to postal code and city, and 10 to name. For example, {1, 2, 5} leaves
        // only first name, last name and email visible.
        int[] shownfields = AppDataStore.getShownFields(activity, 3);
        
        if(!AppUtils.containsInt(shownfields, 1)) {
        	firstnameTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 2)) {
        	lastnameTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 3)) {
        	ageTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 4)) {
        	phoneTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 5)) {
            emailTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 6)) {
            locationTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 7)) {
        	streetTR.setVisibility(View.GONE);
        }
        // The shared postal code and city row stays visible when either id 8 or id 9 is present.
        if(!(AppUtils.containsInt(shownfields, 8) || AppUtils.containsInt(shownfields, 9))) {
        	postalCodeCityTR.setVisibility(View.GONE);
        }
        if(!AppUtils.containsInt(shownfields, 10)) {
        	nameTR.setVisibility(View.GONE);
        }
        
        // dateTime is in epoch milliseconds. Both formats use the device's default time zone and
        // locale, and HH gives a 24-hour clock, so a quarter past two in the afternoon shows as
        // 14:15.
        Calendar myCal = Calendar.getInstance();
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");

        myCal.setTimeInMillis(draft.dateTime);

        // Fill datetime fields
        headerTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_datetime_header);
        headerTV.setTextColor(Color.WHITE);
        headerTV.setText(localize("ordering_summary_options"));
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_datetime_date_label);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(localize("global_date")+":");
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_datetime_date_value);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(myFormat.format(myCal.getTime()));
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_datetime_time_label);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(localize("global_time")+":");
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_datetime_time_value);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(timeformat.format(myCal.getTime()));

        // Fill delivery fields
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_method_label);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(localize("ordering_deliverymethod")+":");
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_method_value);
        contentTV.setTextColor(Color.WHITE);
        // Only the value 1 picks method_1; any other number, 0 included, shows method_2.
        contentTV.setText(getResources().getString((draft.deliveryMethod == 1) ? R.string.order_details_method_1 : R.string.order_details_method_2));

        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_payment_label);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(localize("ordering_paymentmethod")+":");
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_payment_value);
        contentTV.setTextColor(Color.WHITE);
        // Only the value 1 picks the cash string; any other number shows the payment_ideal string.
        contentTV.setText(getResources().getString((draft.paymentMethod == 1) ? R.string.order_details_payment_cash : R.string.order_details_payment_ideal));

        // Fill total fields
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_header);
        contentTV.setTextColor(Color.WHITE);
        
        // The total is the article total, plus Cart.discount when hasExtraCharge is set, minus
        // Cart.discount when discountEnabled is set and the discount is positive. For example, a
        // total of 20.00 with hasExtraCharge and a discount of 2.50 gives 22.50; with
        // discountEnabled as well the two cancel out and 20.00 shows. With backofficeAppId 515 the
        // euro sign in the formatted text is replaced by Kr. %.2f uses the default locale's
        // decimal separator.
        if(ApiClient.backofficeAppId == 515)
            contentTV.setText(String.format("%s - \u20ac %.2f", localize("ordering_summary_total"), (Cart.getInstance().total + ((Cart.getInstance().hasExtraCharge) ? Cart.getInstance().discount : 0) - ((Cart.getInstance().discountEnabled && (Cart.getInstance().discount > 0)) ? Cart.getInstance().discount : 0))).replace("\u20ac", "Kr"));
        else
            contentTV.setText(String.format("%s - %s %.2f", localize("ordering_summary_total"), "\u20ac", (Cart.getInstance().total + ((Cart.getInstance().hasExtraCharge) ? Cart.getInstance().discount : 0) - ((Cart.getInstance().discountEnabled && (Cart.getInstance().discount > 0)) ? Cart.getInstance().discount : 0))));

        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_articles_label);
        contentTV.setTextColor(Color.WHITE);
        contentTV.setText(localize("ordering_summary_article")+":");
        contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_articles_value);
        contentTV.setTextColor(Color.WHITE);
        
        // Shows the article subtotal without charges or discounts, with the same currency switch
        // as the total.
        if(ApiClient.backofficeAppId == 515)
            contentTV.setText(String.format("%s %.2f", "Kr", Cart.getInstance().total));
        else
        	contentTV.setText(String.format("%s %.2f", "\u20ac", Cart.getInstance().total));
        // The delivery row shows Cart.discount as its amount and formats it with the euro sign
        // whatever backofficeAppId is.
        contentTR = (TableRow) rootLayout.findViewById(R.id.fragment_order_confirm_total_delivery_row);
        if (Cart.getInstance().hasExtraCharge) {
            contentTR.setVisibility(View.VISIBLE);
            contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_delivery_label);
            contentTV.setTextColor(Color.WHITE);
            contentTV.setText(localize("ordering_summary_deliverycost")+":");
            contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_delivery_value);
            contentTV.setTextColor(Color.WHITE);
            contentTV.setText(String.format("%s %.2f", "\u20ac", Cart.getInstance().discount));
        } else
            contentTR.setVisibility(View.GONE);
        // Shown only for a positive discount while discountEnabled is set, with a leading minus,
        // so 2.5 reads -€ 2.50.
        contentTR = (TableRow) rootLayout.findViewById(R.id.fragment_order_confirm_total_discount_row);
        if (Cart.getInstance().discountEnabled && (Cart.getInstance().discount > 0)) {
            contentTR.setVisibility(View.VISIBLE);
            contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_discount_label);
            contentTV.setTextColor(Color.WHITE);
            contentTV.setText(localize("ordering_summary_discount")+":");
            contentTV = (TextView) rootLayout.findViewById(R.id.fragment_order_confirm_total_discount_value);
            contentTV.setTextColor(Color.WHITE);
            contentTV.setText(String.format("-%s %.2f", "\u20ac", Cart.getInstance().discount));
        } else
            contentTR.setVisibility(View.GONE);

        Button btn = (Button) rootLayout.findViewById(R.id.fragment_order_confirm_back);
        btn.setText(localize("inputs_label_back"));
        
        // The back and checkout buttons get the same styling arguments except for the last two
        // flags, which are set the other way round.
        ViewStyler.applyButtonStyleFull(btn, buttonbgcolor, Color.WHITE, corner_radius, alpha, false, false, true, false);
        btn.setEnabled(true);
        
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousFragment();
            }
        });
        
        // The checkout button is optional in the layout; without it the screen shows the summary
        // but cannot submit.
        final Button nextbtn = (Button) rootLayout.findViewById(R.id.fragment_order_confirm_next);
        if(nextbtn != null) {
        	ViewStyler.applyButtonStyleFull(nextbtn, buttonbgcolor, Color.WHITE, corner_radius, alpha, false, false, false, true);
        	nextbtn.setText(localize("ordering_button_checkout"));
            nextbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The draft is checked again when the button is tapped, so a cleared draft
                	// makes the tap do nothing and leaves the button enabled.
                	OrderDraftHolder.OrderDraft orderDraft = OrderDraftHolder.getDraft(activity);
                	if (orderDraft == null) return;
                	
                	// Returns early while a pending submission has the button disabled, so each
                	// enable allows one submission to start.
                	if(!nextbtn.isEnabled()) return;

                	// Disabled before the request; a failed request enables it again for another
                	// try.
                	nextbtn.setEnabled(false);
                	

                	submitOrder();
                }
            });
        }

        return rootLayout;
    }



}

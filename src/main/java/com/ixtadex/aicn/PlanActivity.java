/*
 * Shows a plan image fetched from the web service for a place number, with an optional search
 * field to switch places. onCreate and onConfigurationChanged run the same setup: inflate the
 * layout, wire the back button, show or hide the search area by the stored plan count, then call
 * loadPlan. loadPlan asks a new ApiClient for the plan of a location and, on an ACTION_PLAN
 * success, loads the returned URL into the plan image.
 */
package com.ixtadex.aicn;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;

import org.json.JSONObject;

import app.core.AppPreferences;
import app.core.ErrorDialog;
import app.core.ImageLoader;
import app.core.AppUtils;

import app.data.AppDataStore;

import api.ApiClient;

public class PlanActivity extends Activity {

    /**
     * Client of the request in flight; each loadPlan call makes a new one, and failure, error and
     * plan success all clear it.
     */
    private ApiClient apiClient;
    /**
     * Last place number confirmed with the keyboard's Done action, trimmed; it stays empty until
     * then, and it is reused when the layout is rebuilt.
     */
    private String location = "";

    private void loadPlan(String location){
        ImageView imagePlan = (ImageView)findViewById(R.id.plan_image);
        // The parameter shadows the field, so the "default" fallback applies only to this request:
        // the field and the text in the search box stay empty.
        if(location.isEmpty()){
            location = "default";
        }
        if(imagePlan != null){
            apiClient = new ApiClient(this);
            apiClient.setCallback(new ApiClient.ApiCallback() {
                @Override
                public void onFailure() {
                    apiClient = null;
                    ErrorDialog.show(PlanActivity.this, getResources().getString(R.string.alert_error_general_title), "Webservice error");
                }
                @Override
                public void onError(String action,String message) {
                    apiClient = null;
                    ErrorDialog.show(PlanActivity.this, getResources().getString(R.string.alert_error_general_title), message);
                }
                @Override
                public void onSuccess(String action, JSONObject jsonObject) {
                    if (action.equalsIgnoreCase(ApiClient.ACTION_PLAN)) {
                        apiClient = null;
                        String url = jsonObject.optString("url");
                        // optString gives an empty string when the response has no url key, and
                        // that empty string is passed on to loadImageOrPlaceholder as is.
                        ImageLoader.loadImageOrPlaceholder(PlanActivity.this, imagePlan,url);
                    }
                }
            });
            // The callback is attached before the connectivity check, but with no network the
            // client is never used and only an error dialog appears.
            if(!AppUtils.isNetworkConnected(this)){
                ErrorDialog.show(this, getResources().getString(R.string.alert_error_general_title), "No network");
            }else{
                apiClient.requestPlan(location);
            }
        }
    }

    /**
     * Looks up the translated text for key in the stored translations through AppDataStore;
     * localize binds it to this activity.
     */
    private static String localizeText(Context context, String key) {
        return AppDataStore.getTranslation(context, key);
    }

    private String localize(String key) {
        return PlanActivity.localizeText(this, key);
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated; it
     * re-inflates the layout and repeats onCreate's setup, so each such change sends a fresh plan
     * request for the current location.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_plan);

        LinearLayout back = (LinearLayout) findViewById(R.id.header_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout searchArea = (LinearLayout)findViewById(R.id.plan_searcharea);
        if(searchArea != null){

            int numberOfPlans = AppPreferences.getNumberOfPlans(this);

            // With zero or one plan there is nothing to choose, so the search area is hidden, but
            // the plan is still loaded below.
            if(numberOfPlans <= 1){
                searchArea.setVisibility(View.GONE);
            }else{
                final TextView label = (TextView)findViewById(R.id.plan_label);
                if(label != null){
                    label.setText(localize("plans_header_title_placenr"));
                    label.setTextColor(Color.WHITE);
                }
                final EditText locationField = (EditText)findViewById(R.id.plan_editlocation);
                if(locationField != null){
                    locationField.setTextColor(Color.WHITE);
                    locationField.setHint(localize("global_placenr"));
                    locationField.setText(location);

                    // keyboard buttons
                    locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // handled is never set to true, so the framework's default handling of
                            // the editor action still runs after this listener.
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                location = locationField.getText().toString().trim();
                                // Input that is blank after trimming clears the stored location
                                // but does not reload, so the current plan stays on screen.
                                if(location.length() > 0){
                                    loadPlan(location);
                                }
                            }
                            return handled;
                        }
                    });
                }
            }

            // Runs whether or not the search area is shown; a layout without a search area loads
            // no plan at all.
            loadPlan(location);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plan);

        LinearLayout back = (LinearLayout) findViewById(R.id.header_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("YOUR-TAG-NAME", "id header_back: ");
                finish();
            }
        });

        LinearLayout searchArea = (LinearLayout)findViewById(R.id.plan_searcharea);
        if(searchArea != null){
            int numberOfPlans = AppPreferences.getNumberOfPlans(this);

            if(numberOfPlans <= 1){
                searchArea.setVisibility(View.GONE);
            }else{
                final TextView label = (TextView)findViewById(R.id.plan_label);
                if(label != null){
                    label.setText(localize("plans_header_title_placenr"));
                    label.setTextColor(Color.WHITE);
                }
                final EditText locationField = (EditText)findViewById(R.id.plan_editlocation);
                if(locationField != null){
                    locationField.setTextColor(Color.WHITE);
                    locationField.setHint(localize("global_placenr"));
                    locationField.setText(location);

                    // keyboard buttons
                    locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                location = locationField.getText().toString().trim();
                                if(location.length() > 0){
                                    loadPlan(location);
                                }
                            }
                            return handled;
                        }
                    });
                }
            }

            // On first start location is empty, so this requests the "default" plan.
            loadPlan(location);
        }
    }
}

/*
 * Startup screen that brings local data up to date before opening MainActivity. With a network it
 * either fetches everything when translation stamps differ, or, once a backoffice app id is known,
 * loads content directly; offline it opens the main screen only if an earlier update exists. One
 * shared callback routes content responses to ImportContentTask, which imports translations,
 * resolves the app id and loads content, and routes settings responses to saving, then
 * SaveContentTask, DownloadFilesTask and openMainScreen. Without a usable app id the chain waits
 * at the login dialog until a login succeeds.
 */
package com.ixtadex.aicn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Ixtadex.SchlossDankern.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import app.core.AppPreferences;
import app.core.ErrorDialog;
import app.core.ImageCache;
import app.core.AppUtils;

import app.data.AppDataStore;

import app.config.AppConfig;

import api.ApiClient;

public class WelcomeActivity extends Activity {

    private static String logTag = "WelcomeActivity log";
    /**
     * Language for requests: read from preferences, replaced by the settings response's languageid
     * (0 if absent), and saved when the main screen opens.
     */
    private int languageId;
    /**
     * Client shared by onCreate's callback and the tasks; set to null after errors and after a
     * settings response.
     */
    private ApiClient apiClient;

// --------------------------------------------------------------------------------------------------------------------------
// Login related
// --------------------------------------------------------------------------------------------------------------------------

    private void showLoginDialog(){
        // Asks for a license code and user name; the dialog stays open until a login succeeds,
        // because only the ACTION_LOGIN success dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Login");
        builder.setMessage(localize("login_alert_body"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText licenseCode = new EditText(this);
        final EditText username = new EditText(this);
        // The code is capped at 14 characters and upper-cased as typed, so the later length check
        // can only reject shorter codes.
        licenseCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14), new InputFilter.AllCaps()});
        licenseCode.setHint(localize("login_label_licensecode"));
        username.setHint(localize("login_label_username"));
        layout.addView(licenseCode);
        layout.addView(username);
        builder.setView(layout);
        // A positive button has to be declared here so that getButton can return it after show();
        // this handler is only a placeholder.
        builder.setPositiveButton(localize("global_button_next"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // replaced after show()
            }
        });

        final AlertDialog dialog = builder.create();
        // show() must come before the rebinding below, because getButton returns null until the
        // dialog is shown.
        dialog.show();

        // override the positive button, so the dialog won't close when data is filled but invalid
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String licenseString = licenseCode.getText().toString();
                String usernameString = username.getText().toString();

                // If either field is empty, both fields are cleared and the login hint is shown
                // again.
                if (!licenseString.isEmpty() && !usernameString.isEmpty()) {

                    // validate input
                    if (licenseString.length() != 14) {
                        licenseCode.setText("");
                        username.setText("");
                        Toast.makeText(WelcomeActivity.this, localize("login_alert_license"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // determine app id
                    String appIdString = licenseString.substring(5, 9);
                    // Characters 5 to 8 of the code are read as hex, halved and reduced by 42; for
                    // example "0100" there gives 256 / 2 - 42 = 86. Non-hex characters there make
                    // parseInt throw NumberFormatException.
                    int appId = Integer.parseInt(appIdString, 16) / 2 - 42;

                    // A separate client handles the login, so the shared content callback on
                    // apiClient stays in place.
                    ApiClient client = new ApiClient(WelcomeActivity.this);
                    client.setCallback(new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String action, JSONObject jsonObject) {
                            if(action.equalsIgnoreCase(ApiClient.ACTION_LOGIN)){
                                dialog.dismiss();

                                // set backofficeAppId
                                int backofficeAppId = appId;
                                // On success the derived id becomes both the static id used by
                                // ApiClient and the stored one, the IsInrichtApp flag is set, and
                                // content is loaded again through the shared client, whose
                                // callback continues the startup chain.
                                ApiClient.backofficeAppId = backofficeAppId;
                                AppPreferences.setBackofficeAppId(backofficeAppId, WelcomeActivity.this);
                                AppPreferences.setIsInrichtApp(true, WelcomeActivity.this);
                                // load content again
                                apiClient.loadContent(languageId);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed request clears any stored id and the IsInrichtApp flag but
                            // leaves the dialog open for another try.
                            ErrorDialog.show(WelcomeActivity.this, localize("global_error"),"Webservice error");
                            AppPreferences.setBackofficeAppId(-1, WelcomeActivity.this);
                            AppPreferences.setIsInrichtApp(false, WelcomeActivity.this);
                        }

                        @Override
                        public void onError(String action,String message) {
                            // The server message is used as a translation key for the toast;
                            // errors for other actions are ignored here.
                            if(action.equalsIgnoreCase(ApiClient.ACTION_LOGIN)){
                                licenseCode.setText("");
                                username.setText("");
                                Toast.makeText(WelcomeActivity.this, localize(message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    client.login(licenseString, appId, usernameString);
                } else {
                    licenseCode.setText("");
                    username.setText("");
                    Toast.makeText(WelcomeActivity.this, localize("login_alert_body"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

// --------------------------------------------------------------------------------------------------------------------------
// Load content related
// --------------------------------------------------------------------------------------------------------------------------

    private class DownloadFilesTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and calls ImageCache.isCached for the start, header and
            // start background image URLs from preferences, ignoring the result; empty entries are
            // skipped.
            String startImage = AppPreferences.getStartImage(WelcomeActivity.this);
            String iconImage = AppPreferences.getHeaderImage(WelcomeActivity.this);
            String backgroundImage = AppPreferences.getStartBackgroundImage(WelcomeActivity.this);

            String[] faves = new String[] {startImage,iconImage,backgroundImage};

            for(int i=0 ; i<faves.length ; i++){
                String url = faves[i];
                if(!url.isEmpty()){
                    ImageCache.isCached(WelcomeActivity.this, url);
                }
            }

            return null;
        }

        // postExecute: open main screen
        @Override
        protected void onPostExecute(Void unused) {
            // Last step of the online chain, reached only after the settings import has finished.
            openMainScreen();
        }
    }

    private class SaveContentTask extends AsyncTask<JSONObject,Void,Void> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(JSONObject... params) {
            // Imports the whole settings response on a background thread; DownloadFilesTask starts
            // only after the import finishes.
            AppDataStore.importData(WelcomeActivity.this, params[0]);

            return null;
        }

        // postExecute: cache the start images, then go to main screen
        @Override
        protected void onPostExecute(Void unused) {
            new DownloadFilesTask().execute();
        }
    }

    private class ImportContentTask extends AsyncTask<JSONObject,Void,Void> {

        @Override
        protected void onPreExecute() {
            ApiClient.log("Starting to go backgrounding...");
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            ApiClient.log("Backgrounding...");
            // Translations are imported off the main thread, and loadContent waits for this in
            // onPostExecute.
            AppDataStore.importTranslations(WelcomeActivity.this, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            ApiClient.log("Done backgrounding...");
            // if no backofficeAppId saved, check preferences for loaded license
            if(ApiClient.backofficeAppId == -1){
                // Reached when ApiClient holds no id (-1): a stored id above 0 is used, otherwise
                // the login dialog ends the chain here until a login loads content.
                int backofficeAppId = AppPreferences.getBackofficeAppId(WelcomeActivity.this);
                if(backofficeAppId <= 0){
                    // show login dialog
                    showLoginDialog();
                    return;
                }else{
                    ApiClient.backofficeAppId = backofficeAppId;
                }
            } else {
                // app id already set, reset stored backoffice license
                AppPreferences.setBackofficeAppId(-1, WelcomeActivity.this);
                // Together with the line above, this drops any id and flag kept from an earlier
                // login, because an id already set in ApiClient takes precedence.
                AppPreferences.setIsInrichtApp(false, WelcomeActivity.this);
            }

            apiClient.loadContent(languageId);
        }
    }

// --------------------------------------------------------------------------------------------------------------------------
// Main activity related
// --------------------------------------------------------------------------------------------------------------------------

    private void openMainScreen(){
        // The language is saved before the locale switch, so the next start reads the language
        // used now.
        AppPreferences.setLanguageId(WelcomeActivity.this, languageId);
        AppUtils.setLocale(this, languageId);

        Intent intent = getIntent();

        String log;
        if(intent != null){
            log = "WelcomeActivity Action: " + intent.getAction();
        }else{
            log = "WelcomeActivity Intent is null";
        }
         ApiClient.log(log);
        // pass the incoming action on to the main screen
        Intent openIntent = new Intent(this, MainActivity.class);
        // The launch action, if any, is passed on in upper case.
        if (getIntent().getAction() != null) openIntent.setAction(getIntent().getAction().toUpperCase());

        // As an example of the forwarded action, android.intent.action.MAIN reaches MainActivity
        // as ANDROID.INTENT.ACTION.MAIN.
        startActivity(openIntent);
        // Finishing keeps the welcome screen out of the back stack.
        finish();
        // overridePendingTransition has to follow startActivity or finish to replace the default
        // transition.
        overridePendingTransition(R.anim.activity_fadein, R.anim.activity_fadeout);
    }

    private String localize(String key) {
        return AppDataStore.getTranslation(this, key);
    }

// --------------------------------------------------------------------------------------------------------------------------
// Init welcome screen and initial logic on startup
// --------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // check for Internet connection
        final boolean hasConnection = AppUtils.isNetworkConnected(this);
        // check if user has loaded stuff before
        Date lastUpdate = AppPreferences.getLastUpdate(this);
        // get language id from global preferences
        languageId = AppPreferences.getLanguageId(this);


        // The layout is set after requestWindowFeature, which has to come before it.
        setContentView(R.layout.activity_welcome);

        // animate spinner
        // Create a RotateAnimation object
        RotateAnimation anim = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Use a LinearInterpolator
        anim.setInterpolator(new LinearInterpolator());
        // Set duration to 1.5 seconds
        anim.setDuration(1500);
        // Set repeat count to infinite
        anim.setRepeatCount(Animation.INFINITE);
        // Start the animation
        ImageView loadingIcon = (ImageView) findViewById(R.id.welcome_loading_image);

        // add rotate animation
        if (loadingIcon != null) {
            // Starts only when the layout has the icon; the animation turns it 350 degrees about
            // its own centre, then restarts from 0.
            loadingIcon.startAnimation(anim);
        }

        // setup apiclient to process downloaded json
        apiClient = new ApiClient(this);
        // One callback serves every response of this client; the action string chooses between the
        // settings and content branches, and other successes are ignored.
        apiClient.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onFailure() {
                // Any failure or error ends the startup chain with a dialog and drops the client;
                // nothing is retried.
                apiClient = null;
                ErrorDialog.show(WelcomeActivity.this, getResources().getString(R.string.alert_error_general_title), "Webservice error");
            }

            @Override
            public void onError(String action,String message) {
                apiClient = null;
                ErrorDialog.show(WelcomeActivity.this, getResources().getString(R.string.alert_error_general_title), message);
            }
            @Override
            public void onSuccess(String action, JSONObject jsonObject) {
                try {
                    if (action.equalsIgnoreCase(ApiClient.ACTION_SETTINGS)) {
                    // save settings and last update
                        int languageid = jsonObject.optInt("languageid", 0);
                        // The language from the response replaces the one read from preferences,
                        // and openMainScreen later saves it.
                        WelcomeActivity.this.languageId = languageid;

                        AppPreferences.saveSettings(WelcomeActivity.this, jsonObject);

                        Calendar cal = Calendar.getInstance();
                        // The current time marks data as present, which lets a later start without
                        // network open the main screen.
                        AppPreferences.setLastUpdate(WelcomeActivity.this, cal.getTime());
                        apiClient = null;

                        // The import runs in the background while the lines below continue on the
                        // main thread.
                        new SaveContentTask().execute(jsonObject);

                        AppConfig appConfig = AppConfig.getInstance();
                        // If settings or its modules object is missing, optJSONObject returns null
                        // and the resulting NullPointerException is caught below, which skips the
                        // rest of this branch, including applySettings; SaveContentTask has
                        // already started by then.
                        JSONObject data = jsonObject.optJSONObject("settings");
                        String requestUrl = "modules";
                        String resultUrl = data.optString(requestUrl);
                        Log.d(WelcomeActivity.logTag, "url string: "+action+resultUrl);

                        // The four language-specific iframe URLs go into ApiClient statics; a
                        // missing key gives an empty string.
                        ApiClient.iframeNlUrl=data.optString("iframenl");
                        ApiClient.iframeDeUrl=data.optString("iframede");
                        ApiClient.iframeEnUrl=data.optString("iframeen");
                        ApiClient.iframeFrUrl=data.optString("iframefr");

                        JSONObject iframeModuleSubObject = data.optJSONObject("modules");
                        // iframeModule falls back to false when the flag is missing.
                        ApiClient.iframeModule = iframeModuleSubObject.optBoolean("iframemodule", false);

                        appConfig.applySettings(WelcomeActivity.this, data);
                    } else if (action.equalsIgnoreCase(ApiClient.ACTION_CONTENT)) {
                        // import translations in background,
                        // then load content
                        new ImportContentTask().execute(jsonObject);
                    }
                }catch (Exception e){
                    // Exceptions from either branch are only printed; no error dialog is shown for
                    // them.
                    e.printStackTrace();
                }
            }
        });

        if (hasConnection) { // has internet connection

            // lang update
            int translationUpdate = AppDataStore.getTranslationUpdate(this);
            int lastTranslationUpdate = AppPreferences.getLastTranslationUpdate(this);

            // A full fetch runs when either stamp is missing or they differ: stored 5 and saved 5
            // skip it, while 5 and 4, or 0 for either, trigger it.
            if (translationUpdate <= 0 || lastTranslationUpdate <= 0 || translationUpdate != lastTranslationUpdate) {
                // update translations, then content
                this.apiClient.fetchAllContent(languageId);
                return;
            }

            // Reached only with current translations; the id check here matches the one in
            // ImportContentTask.onPostExecute.
            if (ApiClient.backofficeAppId == -1) {
                // no backoffice license loaded yet, check preferences
                int backofficeAppId = AppPreferences.getBackofficeAppId(this);
                if(backofficeAppId <= 0){
                    // show login dialog
                    showLoginDialog();
                    return;
                }else{
                    ApiClient.backofficeAppId = backofficeAppId;
                }
            } else {
                // app id already set, reset stored backoffice license
                AppPreferences.setBackofficeAppId(-1, this);
                AppPreferences.setIsInrichtApp(false, this);
            }
            // translations are up to date, load content
            this.apiClient.loadContent(languageId);
        } else if (lastUpdate != null){ // no internet connection but data fetched before
            // Offline with earlier data, the main screen opens with what is stored and the
            // language from preferences.
            openMainScreen();
        } else { // no connection
            // Offline on a first run there is nothing to show, so the activity finishes.
            ErrorDialog.show(WelcomeActivity.this, getResources().getString(R.string.alert_error_general_title), "No network, no contents");
            finish();
            return;
        }
    }
}

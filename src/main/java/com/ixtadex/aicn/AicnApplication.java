/*
 * At process start, after base initialisation, sets ApiClient's static backoffice app id and app
 * name from resources.
 */
package com.ixtadex.aicn;

import com.Ixtadex.SchlossDankern.R;

import base.BaseApplication;

import api.ApiClient;

public class AicnApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.backofficeAppId = 329;
        ApiClient.appName = getResources().getString(R.string.app_name);
    }
}

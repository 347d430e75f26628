/*
 * Intent service whose worker thread only logs each intent it handles and does no other work.
 */
package com.ixtadex.aicn.GCM;

import android.app.IntentService;
import android.content.Intent;

import api.ApiClient;

public class GCMIntentService  extends IntentService  {


    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ApiClient.log("GCMIntentService: onHandleIntent");
    }
}

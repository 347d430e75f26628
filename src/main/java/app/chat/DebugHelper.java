/*
 * Small static helpers: showToast shows a long toast from a string resource and does nothing
 * without a context, while logDebug and logException print only while ApiClient.debugEnabled is
 * set.
 */
package app.chat;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import api.ApiClient;

public class DebugHelper
{
    public static void showToast(final Context context, final int iResId)
    {
        if(context == null)
            return;
        Toast.makeText(context, iResId, Toast.LENGTH_LONG).show();
    }

    public static void logDebug(String key, String text)
    {
        if(ApiClient.debugEnabled)
            Log.d(key, text);
    }

    public static void logException(Exception e)
    {
        if(ApiClient.debugEnabled)
            e.printStackTrace();
    }
}

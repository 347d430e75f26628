/*
 * Shared base for service calls. Static settings from setParameters, the base URL and the Basic
 * auth header, apply to every call. Each instance keeps its own context, target URL and JSON body.
 * Subclasses implement onSuccess and onError, and the static opt helpers read reply fields even
 * when the reply is null.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class ServiceCallerBase
{
    /**
     * In HttpServiceCaller, status YES means HTTP 200 was received. NO means no network or a
     * failure once connecting began, and UNSURE means the connection could not be created.
     */
    public static class Result
    {
        public JSONObject data;
        ResponseStatus status;
        Result(JSONObject data, ResponseStatus status)
        {
            this.data = data;
            this.status = status;
        }
    }

    public enum ResponseStatus
    {
        NO,
        YES,
        UNSURE
    }

    /**
     * Empty until setParameters runs, and buildUrl throws while it is empty.
     */
    protected static String baseUrl = "";
    protected static String authHeader = "";
    protected static String userName = "";
    protected static String password = "";
    protected Context context;
    protected Activity activity;
    protected String url;
    protected JSONObject params;

    ServiceCallerBase(Context context, String method, Map<String, String> params, JSONObject body) throws Exception
    {
        this.context = context;
        // activity is set only for Activity contexts; HttpServiceCaller uses it to decide whether
        // callbacks go to the UI thread.
        if(context instanceof Activity)
            activity = (Activity)context;
        this.params = body;
        url = buildUrl(method, params);
    }

    /**
     * The method name is appended directly to baseUrl. Each non-null parameter is then added as
     * "&key=value", in the map's iteration order, with the value URL-encoded in UTF-8 and the key
     * left as is. Example: method "Get" with {q: "a b"} gives baseUrl + "Get&q=a+b".
     */
    protected static String buildUrl(String method, Map<String, String> params) throws Exception
    {
        String sRet;
        if(baseUrl.length() == 0)
            throw new Exception("setParameters not called");
        if(method == null)
            sRet = baseUrl;
        else
            sRet = baseUrl + method;
        if(params != null)
        {
            Set<String> s = params.keySet();
            Iterator<String> it = s.iterator();
            while(it.hasNext())
            {
                String key = it.next();
                String val = params.get(key);
                if(val != null)
                {
                    try
                    {
                        sRet += "&" + key + "=" + URLEncoder.encode(val,
                                "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sRet;
    }

    public static void setParameters(String baseUrl, String user, String pass)
    {
        ServiceCallerBase.baseUrl = baseUrl;
        authHeader = "";
        // Credentials are used only when both are non-empty; otherwise no Authorization header is
        // sent and userName and password keep their earlier values.
        if((user.length() > 0) && pass.length() > 0)
        {
            String sHeader = String.format("%s:%s",
                    user, pass);
            // Basic auth is Base64 of "user:pass", and NO_WRAP keeps it on one line as an HTTP
            // header needs.
            authHeader = "Basic " + Base64.encodeToString(sHeader.getBytes(), Base64.NO_WRAP);
            userName = user;
            password = pass;
        }
    }
    public abstract void onSuccess(JSONObject data);
    public abstract void onError(ResponseStatus status);

    /**
     * Replies carry their payload under "d"; null is returned when data is null or "d" is missing
     * or not an object.
     */
    protected static JSONObject unwrapData(JSONObject data)
    {
        if(data == null)
            return null;
        return data.optJSONObject("d");
    }

    /**
     * Null-safe readers: defVal is returned for null data or a missing field.
     */
    public static boolean optBool(JSONObject data, String name, boolean defVal)
    {
        if(data == null)
            return defVal;
        return data.optBoolean(name, defVal);
    }

    public static int optInt(JSONObject data, String name, int defVal)
    {
        if(data == null)
            return defVal;
        return data.optInt(name, defVal);
    }
}

/*
 * Posts a JSON body to a service method on a background thread and reports the outcome through the
 * onSuccess and onError methods of an anonymous subclass. Constructing an instance is enough,
 * because the constructor builds the URL through ServiceCallerBase and starts the thread itself.
 * run takes one of two shared permits and waits for connectivity. It then posts with postJson,
 * unwraps the reply's "d" object and dispatches to the callbacks, on the UI thread when the
 * context is an Activity. ServiceCallerBase.setParameters must have been called first, or the
 * constructor throws.
 */
package app.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public abstract class HttpServiceCaller extends ServiceCallerBase implements Runnable
{
    /**
     * Shared by all instances, so at most two requests run at once; fairness hands permits to
     * waiting threads in arrival order.
     */
    private static final Semaphore requestPermits = new Semaphore(2, true);
    /**
     * Number of connectivity checks in waitForNetwork: 20 checks with 250 ms sleeps between them
     * give up after roughly 4.75 s without a network.
     */
    private int retryCount = 20;
    public HttpServiceCaller(Context context, String method,
                             JSONObject params) throws Exception
    {
        super(context, method, null, params);
        new Thread(this).start();
        DebugHelper.logDebug("HttpSvcCaller", method);
   }

    /**
     * Returns YES with the parsed reply on HTTP 200. It returns NO with null data on a non-200
     * status or on any failure once the connection object exists. It returns UNSURE when the URL
     * or connection cannot be created at all.
     */
    private static Result postJson(String url, JSONObject data)
    {
        try
        {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            // Allows 5 s to connect and 20 s per read; a timeout surfaces as an exception and ends
            // in ResponseStatus.NO.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            try
            {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "application/json");
                // The header names UTF-8, as the body bytes below are.
                conn.setRequestProperty("Content-type", "application/json; charset=utf-8");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setDoOutput(true);
                // Basic credentials are sent only after setParameters received a non-empty user
                // and password.
                if(authHeader.length() > 0)
                    conn.setRequestProperty("Authorization", authHeader);
                // With null data no body is written.
                if(data != null)
                {
                    DebugHelper.logDebug("HttpPost ", url);
                    byte[] r = data.toString().getBytes("UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(r);
                }
                int iStatus = conn.getResponseCode();
                if(iStatus == HttpURLConnection.HTTP_OK)
                {
                    InputStream in = conn.getInputStream();
                    final String enc = conn.getContentEncoding();
                    // The reply is unzipped only when the server reports gzip, which the
                    // Accept-Encoding header above permits.
                    if("gzip".equals(enc))
                        in = new GZIPInputStream(in);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in), 65536);
                    String line;
                    StringBuilder result = new StringBuilder();
                    // Each line is trimmed and the lines are joined without separators, so the
                    // reply ends up as one line.
                    while ((line = rd.readLine()) != null)
                    {
                        result.append(line.trim());
                    }
                    in.close();
                    String reply = result.toString();
                    // There are three cases. An empty reply gives null data, which run reports
                    // through onError even though the status is YES. A reply starting with "{" is
                    // parsed as JSON. Anything else is wrapped as {"d":{"message":reply}} so that
                    // unwrapData still finds an object; for example, plain text OK becomes
                    // {"d":{"message":"OK"}}.
                    if(reply.isEmpty())
                    {
                        data = null;
                    }
                    else if(reply.startsWith("{"))
                    {
                        data = new JSONObject(reply);
                    }
                    else
                    {
                        JSONObject o = new JSONObject();
                        o.put("message", reply);
                        data = new JSONObject().put("d", o);
                    }
                    return new Result(data, ResponseStatus.YES);
                }
                // A non-200 code is thrown here and caught just below, so it yields NO rather than
                // UNSURE.
                throw(new Exception("Statuscode returned != 200: " + iStatus));
            }
            catch(SocketException e)
            {
                DebugHelper.logException(e);
            }
            catch(Exception e)
            {
                DebugHelper.logException(e);
            }
            finally
            {
                // Runs on success and failure alike, releasing the connection before the Result
                // leaves the method.
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            DebugHelper.logException(e);
            return new Result(null, ResponseStatus.UNSURE);
        }
        return new Result(null, ResponseStatus.NO);
    }

    /**
     * Polls isNetworkAvailable up to loops times with 250 ms sleeps between checks. A value below
     * 1 is raised to 1, so at least one check happens. Example: loops 3 checks at about 0, 250 and
     * 500 ms, then returns false.
     */
    private boolean waitForNetwork(int loops)
    {
        if(loops < 1)
            loops = 1;
        while(true)
        {
            if(isNetworkAvailable(context))
                return true;
            if(--loops == 0)
                return false;
            try
            {
                Thread.sleep(250);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            // Blocks until one of the two permits is free; the finally below returns the permit
            // even when posting throws.
            HttpServiceCaller.requestPermits.acquire();
            try
            {
                final Result r;
                // Without a network no request is attempted and onError receives NO.
                if(waitForNetwork(retryCount))
                    r = postJson(url, params);
                else
                    r = new Result(null, ResponseStatus.NO);
                // Only the object under "d" counts as success data; a reply without it goes to
                // onError with the reply's status.
                final JSONObject data = unwrapData(r.data);
                // Without an Activity the callbacks run on this worker thread, where Android views
                // must not be touched.
                if(activity == null)
                {
                    if(data == null)
                        onError(r.status);
                    else
                        onSuccess(data);
                }
                else
                {
                    // Posting to the UI thread lets callbacks update views; the permit is released
                    // before they run.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(data == null)
                                onError(r.status);
                            else
                                onSuccess(data);
                        }
                    });
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                HttpServiceCaller.requestPermits.release();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if any network reported by the ConnectivityManager is connected; any exception,
     * such as one from a null context, yields false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        try
        {
            ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo[] allNetworks = connectivityManager.getAllNetworkInfo();
            for(NetworkInfo ni : allNetworks)
            {
                if(ni.isConnected())
                    return true;
            }
        }
        catch(Exception e)
        {
            DebugHelper.logException(e);
        }
        return false;
    }
}

/*
 * Shows a web page in a WebView, loading the URL from the fragment's arguments, with a header back
 * button that walks the page history before leaving through MainActivity. A WebViewClient keeps
 * http(s) links in the view, sends links containing "pdf" through a hosted document viewer, hands
 * other schemes to external activities, and passes SSL errors to MainActivity's warning dialog.
 * Upload requests from the page go through a WebChromeClient that stores the callback in
 * uploadMessageArray and opens an image picker, and onActivityResult later answers that stored
 * callback. onDestroy detaches and destroys the WebView.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.core.BaseFragment;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

public class EditooFragment extends BaseFragment {
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    private WebView webView;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callback: set by onShowFileChooser, answered once by onActivityResult
     * for request code 100 and then nulled, so a non-null value means a chooser result is still
     * awaited.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    private ProgressBar progressBar;

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by that activity and still
     * attached when the back button is pressed.
     */
    private void exitToMain() {
        MainActivity main_activity = (MainActivity) this.getActivity();
        main_activity.navigateBack();
    }

    /**
     * Packs all five values into the arguments, though onCreateView reads back only "url". The
     * fragment is pushed onto MainActivity.fragmentStack only when EditooFragment is not yet
     * recorded in fragmentClasses, so a second instance created while one is recorded is returned
     * without being pushed.
     */
    public static final EditooFragment newInstance(String url, String parent, int parentId, int selectednopcount, int actid) {
        EditooFragment f = new EditooFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("url", url);
        bundle.putString("parent", parent);
        bundle.putInt("parentid", parentId);
        bundle.putInt("selected_nops", selectednopcount);
        bundle.putInt("actid", actid);
        f.setArguments(bundle);

        if(!MainActivity.fragmentClasses.contains(EditooFragment.class)){
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(EditooFragment.class);
        }
        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);

        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Request code 100 comes from onShowFileChooser; parseResult yields the picked URIs,
            // or null when the pick was cancelled. Other codes, including the 1 used for external
            // links, are ignored on this branch.
            if (requestCode == 100) {
                if (uploadMessageArray == null)
                    return;
                uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessageArray = null;
            }
        } else {

            // Below Lollipop only request code 1 is answered: a successful result passes its data
            // URI, anything else passes null, and any other code shows the failure toast.
            if (requestCode == 1) {
                if (uploadMessage == null)
                    return;
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else
                Toast.makeText(activity, "Failed to Upload Image", Toast.LENGTH_LONG).show();

        }


    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = super.getActivity();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_editoo, container, false);

        LinearLayout back_button = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView's own history first; only when none is left does
                // the back button leave the fragment.
                if(webView.canGoBack()) {
                    webView.goBack();

                }else{
                    // exit the webview to main
                    exitToMain();
                }
            }});

        Bundle args = this.getArguments();
        String url = args.getString("url");

        this.webView = (WebView) rootLayout.findViewById(R.id.fragment_web_editoo);

        if (this.webView != null) {
            Log.d("YOUR-TAG-NAME", "EditooFragment url string: " + url);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSupportZoom(true);

            webSettings.setAllowContentAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("YOUR-TAG-NAME", "EditooFragment url string: " + url);

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();}

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    String message = "SSL Certificate error.";
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "The certificate Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                    }

                    progressBar.setVisibility(View.GONE);

                    // The handler is passed on so MainActivity decides whether to proceed or
                    // cancel; the load waits until one of them is called on it.
                    MainActivity mactivity = (MainActivity) getActivity();
                    mactivity.showSslWarning(message, handler);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.contains("https://") || url.contains("http://")) {

                        if (url.contains("pdf")) {
                            Log.d("YOUR-TAG-NAME", "id pdf: "+ url);

                            progressBar.setVisibility(View.GONE);
                            view.loadUrl("https://docs.google.com/viewerng/viewer?url=" + url);
                            return true;

                        } else {
                            Log.d("YOUR-TAG-NAME", "id " + "shouldOverrideUrlLoading: " + url);
                            progressBar.setVisibility(View.GONE);
                            view.loadUrl(url);
                            return true;
                        }


                    } else {
                        if (url.contains("intent")) {
                            Log.d("YOUR-TAG-NAME", "id url: "+ url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("#intent", "").replace("intent", "https")));


                            Log.d("YOUR-TAG-NAME", "id getPackage: "+ intent.getPackage());
                            try {
                                // Returns true whether or not an activity was found, so the
                                // WebView never loads the link itself; request code 1 gets no
                                // handling on the Lollipop-and-later branch of onActivityResult.
                                startActivityForResult(intent, 1);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                Log.d("YOUR-TAG-NAME", "id error: " + e);
                                return true;
                            }
                        } else {
                            // Any other scheme, such as mailto: or tel:, goes to whichever app
                            // handles ACTION_VIEW for it; if none does, the failure is only
                            // logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            Log.d("YOUR-TAG-NAME", "id changed: "+ intent.getPackage());
                            try {
                                startActivityForResult(intent, 1);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                Log.d("YOUR-TAG-NAME", "id error: " + e);
                            }
                            return true;
                        }
                    }



                }

            });

            webView.loadUrl(url);

            // Camera permission is asked for only while not yet granted; requesting through the
            // activity sends the answer to the activity's permission callback, not this
            // fragment's.
            if(ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

                String permissions[] = {
                        android.Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(
                        activity,permissions,
                        1);
            }

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(WebView mWebView,
                                                 ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                    // A chooser still pending is answered with null first, so the earlier request
                    // ends as cancelled before the new callback replaces it.
                    if (uploadMessageArray != null) {
                        uploadMessageArray.onReceiveValue(null);
                        uploadMessageArray = null;
                    }

                    uploadMessageArray = filePathCallback;

                    // Always opens the media-store image picker, whatever accept types
                    // fileChooserParams carries.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    try {
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException e) {
                        // When no picker exists the callback is dropped and false is returned,
                        // telling the WebView the chooser was not shown.
                        uploadMessageArray = null;
                        Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return true;
                }
            });

        }


        this.progressBar = (ProgressBar) rootLayout.findViewById(R.id.progressBar1);

        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        return rootLayout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: detach the WebView from the layout, blank it, unhook both clients so no
        // later callback reaches this fragment, stop loading, then destroy it. It assumes
        // onCreateView ran and found the WebView.
        rootLayout.removeView(this.webView);
        webView.removeAllViews();

        webView.loadUrl("about:blank");
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();

        webView.destroy();
        webView = null;
    }
}

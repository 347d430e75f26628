/*
 * Shows one web page in a WebView under a header, with a back control that first walks the
 * WebView's own history and only then leaves the screen through MainActivity. The two factories
 * differ only in an optional title, which onCreateView prefers as the header text over the
 * category target for ScreenType.Events. The WebViewClient keeps http and https pages inside the
 * view, routes URLs containing "pdf" through a hosted document viewer and sends other schemes to
 * external activities. It hides the progress bar on finish, on in-place loads and on SSL errors,
 * and leaves SSL decisions to MainActivity. onDestroy detaches and destroys the WebView.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import app.core.BaseFragment;
import app.data.AppDataStore;
import app.model.ScreenType;

public class WebPageFragment extends BaseFragment {

    private FragmentActivity activity;
    private RelativeLayout layout;
    private ProgressBar progressBar;
    private WebView webView;


    private void navigateBack() {
        ((MainActivity) getActivity()).navigateBack();
    }

    /**
     * Only url and title are read by this fragment; parent, parentid, selected_nops and actid are
     * only stored in the arguments here. The instance is recorded on MainActivity.fragmentStack
     * only while the class is absent from MainActivity.fragmentClasses.
     */
    public static final WebPageFragment newInstance(String url, String parent, int parentid, int selected_nops, int actid) {
        WebPageFragment p = new WebPageFragment();
        Bundle bd = new Bundle(1);

        bd.putString("url", url);
        bd.putString("parent", parent);
        bd.putInt("parentid", parentid);
        bd.putInt("selected_nops", selected_nops);
        bd.putInt("actid", actid);
        p.setArguments(bd);

        if (MainActivity.fragmentClasses.contains(WebPageFragment.class)) {
            // verhinder dubbele transacties
        } else {

            MainActivity.fragmentStack.add(p);
            MainActivity.fragmentClasses.add(WebPageFragment.class);
        }

        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);

        return p;
    }

    /**
     * Same as newInstance plus a "title" argument; without one, getString("title") returns null
     * and the header falls back to the category target.
     */
    public static final WebPageFragment newInstanceWithTitle(String url, String title, String parent, int parentid, int selected_nops, int actid) {
        WebPageFragment p = new WebPageFragment();
        Bundle bd = new Bundle(1);

        bd.putString("url", url);
        bd.putString("title", title);
        bd.putString("parent", parent);
        bd.putInt("parentid", parentid);
        bd.putInt("selected_nops", selected_nops);
        bd.putInt("actid", actid);
        p.setArguments(bd);

        if (MainActivity.fragmentClasses.contains(WebPageFragment.class)) {
            // verhinder dubbele transacties
        } else {

            MainActivity.fragmentStack.add(p);
            MainActivity.fragmentClasses.add(WebPageFragment.class);
        }

        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);
        return p;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = super.getActivity();
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_recreatheek, container, false);

        TextView textheader = (TextView) layout.findViewById(R.id.fragment_recreatheek_list_header_text);

        if (textheader != null) {

            // Category target for ScreenType.Events, used as the header only when no title was
            // passed.
            String text = AppDataStore.getCategoryTarget(activity, ScreenType.Events);
            String title = getArguments().getString("title");
            // Whenever a title is given, it is the header text. Without one, the category target
            // is, or nothing when that is empty.
            if (title != null) {
                if (text != null && !text.isEmpty()) {
                    textheader.setText(title);
                }
                textheader.setBackgroundColor(Color.WHITE);
                textheader.setTextColor(Color.BLACK);
                textheader.setText(title);
            } else {
                textheader.setText("");
                if (text != null && !text.isEmpty()) {
                    textheader.setText(text);
                }
                textheader.setBackgroundColor(Color.WHITE);
                textheader.setTextColor(Color.BLACK);
            }
        }


        LinearLayout header_back = (LinearLayout) layout.findViewById(R.id.header_back);
        // webView is assigned further down in this method, before any click can arrive; each back
        // press steps through the page history until none is left.
        header_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("YOUR-TAG-NAME", "id header_back: ");
                if (webView.canGoBack()) {
                    webView.goBack();

                } else {
                    navigateBack();
                }
            }
        });

        String url = getArguments().getString("url");
        webView = (WebView) layout.findViewById(R.id.fragment_web_recreatheek);

        if (webView != null) {

            // A wide viewport with overview mode zooms pages out to fit the width, and the zoom
            // settings allow zooming back in.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("YOUR-TAG-NAME", "recreatheek url string: " + url);

                    // progressBar is assigned later in onCreateView, but this callback runs only
                    // after that method has returned.
                    progressBar.setVisibility(View.GONE);


                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Maps the primary error to a message, keeping the generic one for codes not
                    // listed, and hands both the message and the handler to
                    // MainActivity.showSslWarning, leaving proceed or cancel to that method.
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
                    ((MainActivity) getActivity()).showSslWarning(message, handler);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The web check comes first, so a web URL that also contains "intent" still
                    // loads in place. A web URL containing "pdf" anywhere, such as a path ending
                    // in .pdf, is appended unencoded as the url parameter of a hosted document
                    // viewer, and that viewer page is loaded instead.
                    if (url.contains("https://") || url.contains("http://")) {
                        if (url.contains("pdf")) {
                            Log.d("YOUR-TAG-NAME", "id pdf: " + url);
                            progressBar.setVisibility(View.GONE);
                            url = "https://docs.google.com/viewerng/viewer?url=" + url;
                            view.loadUrl(url);
                        } else {
                            Log.d("YOUR-TAG-NAME", "id shouldOverrideUrlLoading: " + url);
                            progressBar.setVisibility(View.GONE);
                            view.loadUrl(url);
                        }
                    } else if (url.contains("intent")) {
                        Log.d("YOUR-TAG-NAME", "recreatheek id url: " + url);
                        url = url.replace("#intent", "");
                        url = url.replace("intent", "https");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Log.d("YOUR-TAG-NAME", "recreatheek id getPackage: " + intent.getPackage());
                        try {
                            // Uses request code 1; if no activity can handle the URL, the error is
                            // only logged and the current page stays.
                            startActivityForResult(intent, 1);
                        } catch (ActivityNotFoundException e) {
                            Log.d("YOUR-TAG-NAME", "id error: " + e);
                        }
                    } else {
                        // Any other scheme, such as tel: or mailto:, goes to an external
                        // ACTION_VIEW handler.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Log.d("YOUR-TAG-NAME", "id changed: " + intent.getPackage());
                        try {
                            startActivityForResult(intent, 1);
                        } catch (ActivityNotFoundException e) {
                            Log.d("YOUR-TAG-NAME", "id error: " + e);
                        }
                    }
                    // Returning true in every branch means the WebView never follows a link by
                    // itself; in-place loads happen only through the explicit loadUrl calls above.
                    return true;
                }

            });

            webView.loadUrl(url);

        }
        // The bar is shown while the first page loads and is hidden by the client callbacks.
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }


        return layout;
    }


    /**
     * Teardown order: the WebView is detached from the layout, the page is blanked and both
     * clients are unhooked so later callbacks no longer reach this fragment's handlers. Loading is
     * then stopped, the WebView is destroyed and the reference is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        layout.removeView(webView);
        webView.removeAllViews();
        webView.loadUrl("about:blank");
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();
        webView.destroy();
        webView = null;
    }
}

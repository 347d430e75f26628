/*
 * Shows a URL passed in its arguments in a WebView with JavaScript, DOM storage, zoom and a wide
 * viewport, and routes each link by its scheme. newInstance stores the url, parent tag, parent id,
 * a slide count and an activity id, but onCreateView reads back only "url". The WebViewClient
 * keeps http and https pages inside the view, sends links containing "pdf" to an online document
 * viewer, and hands every other link to an external activity. The back control steps through the
 * web history before it calls MainActivity.navigateBack. onDestroy tears down the view.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.core.BaseFragment;
import androidx.fragment.app.FragmentActivity;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

public class WebFragment2 extends BaseFragment {

    private RelativeLayout rootLayout;

    
    
	private FragmentActivity activity;
	private ProgressBar progressBar;
	private WebView webView;

	private void navigateBack() {
        
        final MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }

	/**
     * Returns a new instance of this fragment and registers it with the activity's fragment stack
     */
    public static final WebFragment2 newInstance(String url, String parent_class, int parent_id, int prevSlideCount, int actid) {
        // Stores stuff you want to send to the fragment in a Bundle
        final Bundle args = new Bundle(1);
        // Of these five keys, only "url" is read back within this class.
        args.putString("url", url);
        args.putString("parent", parent_class);
        args.putInt("parentid", parent_id);
        args.putInt("selected_nops",prevSlideCount );
        args.putInt("actid",actid );
        Log.d("YOUR-TAG-NAME","id ActivityFragment: "+url);

        // Create the Fragment
        final WebFragment2 f = new WebFragment2();
        // Add the bundle containing any variables to it
        f.setArguments(args);
        // Add the fragment to the Activity state
        if( !MainActivity.fragmentClasses.contains(WebFragment2.class)) {
            // Only the first WebFragment2 ever created is recorded, because the class check blocks
            // any later one.
            MainActivity.fragmentStack.add(f);
            MainActivity.fragmentClasses.add(WebFragment2.class);
        }
        Log.d("YOUR-TAG-NAME","id viewControllers: "+MainActivity.fragmentStack);
        return f;
    }
    // ******************************************************************************
    // Lifecycle
 	// ******************************************************************************	
        
    /**
     * Creates the view
     */
	@SuppressLint("SetJavaScriptEnabled")
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       this.activity = super.getActivity();
       this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_web, container, false);
       // getArguments is non-null when the fragment comes from newInstance, which always sets
       // them.
       String url = getArguments().getString("url");

    	
    	// Web
        webView = ((WebView) rootLayout.findViewById(R.id.fragment_web_webview));
        if( webView != null ) {

        	// Javascript
        	webView.getSettings().setJavaScriptEnabled(true);
        	// Built-in zoom together with a wide viewport and overview mode makes a page wider
        	// than the screen open zoomed out to fit, and the user can then pinch to zoom in.
        	webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setDomStorageEnabled(true);
			// This lets page scripts call window.open without a user gesture.
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.d("YOUR-TAG-NAME", "webview url string web: "+url);
					// The spinner is hidden after every finished page load, including redirects
					// and later navigations.
					progressBar.setVisibility(View.GONE);

				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView wvv, String url) {

					// The prefix test is case-sensitive, so a link starting with an uppercase
					// scheme falls into the else branch below.
					if (url.startsWith("https://") || url.startsWith("http://")) {
						// This is a plain substring test on the whole URL, so a path such as
						// /pdfs/index.html also takes this branch.
						if (url.contains("pdf")) {
							Log.d("YOUR-TAG-NAME", "id pdf: " + url);
							progressBar.setVisibility(View.GONE);
							// Uri.encode percent-escapes the whole original URL, so its own ? and
							// & characters stay inside the viewer's url parameter.
							wvv.loadUrl("https://docs.google.com/viewerng/viewer?url=" + Uri.encode(url));
							return true;
						}
						else {
							Log.d("YOUR-TAG-NAME", "id shouldOverrideUrlLoading: " + url);
							progressBar.setVisibility(View.GONE);
							// Returning false lets this WebView load the page itself, so frames
							// stay in their frame and redirects add no history entry.
							return false;
						}
					}
					else {
						if( url.contains("intent") ){
							Log.d("YOUR-TAG-NAME","id url: "+url);
							Intent myAppLinkToCheck = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("#intent","").replace("intent","https")));
							Log.d("YOUR-TAG-NAME","id getPackage: "+myAppLinkToCheck.getPackage());
							try {
								// When no app handles the intent, ActivityNotFoundException is
								// logged and the code falls through to the final return true.
								startActivityForResult(myAppLinkToCheck, 1);
								return true;
							} catch (ActivityNotFoundException e) {
								Log.d("YOUR-TAG-NAME", "id error: " + e);
							}
						}
						else {
							// Other schemes, such as tel: or mailto:, go to whichever app handles
							// ACTION_VIEW for them, with request code 1.
							Intent myAppLinkToCheck = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							Log.d("YOUR-TAG-NAME", "id changed: " + myAppLinkToCheck.getPackage());
							try {
								startActivityForResult(myAppLinkToCheck, 1);
								return true;
							} catch (ActivityNotFoundException e) {
								Log.d("YOUR-TAG-NAME", "id error: " + e);
							}
						}
					}
					// Other links are consumed here, so the WebView never opens them itself.
					return true;
				}
			});




			// Load url into webview
			webView.loadUrl(url);

		}

        // Back button: goes back in the web history first
        final LinearLayout header_back = (LinearLayout) rootLayout.findViewById(R.id.header_back);

		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("YOUR-TAG-NAME", "id ActivityFragment: ");
				// Back first moves through this WebView's own history, and leaves the fragment
				// only when there is no earlier page.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					navigateBack();
				}

			}
		});




		// Progress bar
		progressBar = (ProgressBar) rootLayout.findViewById(R.id.progressBar1);
		// The bar is looked up after loadUrl has started and stays visible until a page finishes
		// or a link handler hides it.
		if( progressBar != null ) {
			progressBar.setVisibility(View.VISIBLE);
		}
    	
		return rootLayout;
	}
    
	
	// ******************************************************************************
    // Lifecycle
 	// ******************************************************************************
	
	@Override
	public void onDestroy() {
		// The teardown detaches the view, clears its children and content, and drops both clients
		// so no callbacks reach this fragment. It then stops loading and destroys the view, and
		// clearing the field lets the view be collected.
		super.onDestroy();
		// Release the web view
		rootLayout.removeView(webView);
		webView.removeAllViews();
		webView.loadUrl("about:blank");
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.stopLoading();
		webView.destroy();
		webView = null;
	}
}

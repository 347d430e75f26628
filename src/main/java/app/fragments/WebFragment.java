/*
 * Shows the URL passed in its arguments in a WebView with JavaScript, zoom and DOM storage turned
 * on. The WebViewClient reloads every intercepted link itself, hides the progress bar when a page
 * finishes, toasts load errors and hands SSL errors with a readable message to
 * MainActivity.showSslWarning. The WebChromeClient answers a page's file inputs by starting an
 * image picker with request code 100, and onActivityResult delivers the chosen items to the stored
 * callback. onDestroy detaches and destroys the WebView.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import app.core.BaseFragment;
import androidx.core.app.ActivityCompat;

public class WebFragment extends BaseFragment {

    private RelativeLayout rootView;
    private FragmentActivity activity;
    private WebView webView;
    /**
     * Pending file-chooser callback for request code 100; it is set in onShowFileChooser and
     * cleared once answered.
     */
    public ValueCallback<Uri[]> fileCallbacks;
    /**
     * Single-Uri callback answered by the pre-Lollipop branch of onActivityResult for request code
     * 1.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Assigned near the end of onCreateView and hidden by onPageFinished.
     */
    private ProgressBar progressBar;
    private void goBack() {
        MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }

    // -------------------------------------------------------------------------
    // Instance Creation
    // -------------------------------------------------------------------------
    public static final WebFragment newInstance(String url, 
    		String parent, int parentId, int selectedNops,int actId) {
    	
    	// Uses the same argument keys as VariableFragment; only url is read by this class.
    	WebFragment f = new WebFragment();
        Bundle bundle = new Bundle(1);

        bundle.putString("url", url);
        bundle.putString("parent", parent);
        bundle.putInt("parentid", parentId);
        bundle.putInt("selected_nops", selectedNops);
        bundle.putInt("actid", actId);
        Log.d("YOUR-TAG-NAME", "VariableFragment url: " +url);
        f.setArguments(bundle);

        // Registered in fragmentStack only for the first instance of this class.
        if (!MainActivity.fragmentClasses
                .contains(WebFragment.class)) {
        	MainActivity.fragmentStack.add(f);
        	MainActivity.fragmentClasses.add(WebFragment.class);
        }
        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);
        return f;
    }
    @Override 
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 100 matches the code used by onShowFileChooser. parseResult turns the result code
            // and intent into a Uri array, or null when the pick is cancelled, and the callback is
            // then cleared so the next chooser starts fresh.
            if (requestCode == 100) {
                if (fileCallbacks == null)
                    return;
                fileCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                fileCallbacks = null;
            }
        } else {
            if (requestCode == 1) {
                if (null == fileCallback)
                    return;
                // A cancelled pick or a missing intent delivers null, which still answers the
                // callback.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            } else
                Toast.makeText(activity, "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    	
    }
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = super.getActivity();
        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_web, container, false);

        LinearLayout headerBar = (LinearLayout)rootView.findViewById(R.id.header_back);
    	headerBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d("YOUR-TAG-NAME", "id ActivityFragment: ");
				goBack();
			}
    	});
    	// The URL given to newInstance; it is loaded once the WebView is configured.
    	final String url = getArguments().getString("url");

    	webView = (WebView)rootView.findViewById(R.id.fragment_web_webview);
    	if (webView != null) {
    		Log.d("YOUR-TAG-NAME", "varibale url string varibale: " + url);
    		WebSettings settings = webView.getSettings();
    		settings.setJavaScriptEnabled(true);   		 
    		settings.setUseWideViewPort(true);
    		settings.setLoadWithOverviewMode(true);
    		settings.setAllowFileAccess(false); 
    		  settings.setJavaScriptCanOpenWindowsAutomatically(true); 
    		  settings.setBuiltInZoomControls(true);
    		  settings.setPluginState(WebSettings.PluginState.ON); 
    		   
    		   settings.setSupportZoom(true); 
    		   settings.setAllowContentAccess(true);  
    		  settings.setDomStorageEnabled(true);
    		  settings.setAllowFileAccess(false);
                 settings.setAllowContentAccess(true);
                 settings.setJavaScriptEnabled(true);

    		webView.setWebViewClient(new WebViewClient() {
    			@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				// Any URL whose text contains pdf anywhere, such as a path ending in .pdf, is
    				// appended to the viewer prefix, and the result is loaded instead.
    				if( url.contains("pdf")){
    					Log.d("YOUR-TAG-NAME", "id pdf: " +url);
    					String google="https://docs.google.com/viewerng/viewer?url=";
    					String name=google + url;
    					url=name;
    				}
    				else{
    				Log.d("YOUR-TAG-NAME", "id shouldOverrideUrlLoading: " +url);
    				}
    				// Returning true tells the WebView the app handled the link, so every
    				// intercepted navigation goes through this loadUrl call.
    				view.loadUrl(url);
    				return true;
    			}
    			@Override
    		    public void onPageFinished(WebView view, String url) {
    				Log.d("YOUR-TAG-NAME", "variable url string: " +url);
    			        progressBar.setVisibility(ProgressBar.GONE);
    			    }
    			
    		    // Older error callback; the description from the WebView is shown as a toast.
    		    public void onReceivedError(
                		WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                }	
    		    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
    				 // Error codes not listed below keep the generic message.
    				 int primaryError = error.getPrimaryError() ;
    				 String message = "SSL Certificate error.";
    	                  
    				 switch (primaryError) {    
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
    				 MainActivity ma = (MainActivity) getActivity();
    	                   // The handler goes to MainActivity along with the message; the load
    	                   // waits until proceed or cancel is called on that handler.
    	                   ma.showSslWarning(message,handler);
    			 }	
            });
    		
    		  
    		// This first load is started by the app itself, so shouldOverrideUrlLoading isn't
    		// consulted and a pdf URL here isn't wrapped.
    		webView.loadUrl(url);
    		int PERMISSION_CODE = 1;
    		  String[] PERMISSIONS = {
    	                    Manifest.permission.CAMERA
    	            };
    		  // Camera permission is requested through the activity with code 1, so its result
    		  // goes to the activity's own callback.
    		  if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

    	                ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_CODE);
    	            }
    		  webView.setWebChromeClient(new WebChromeClient() {
    			  @Override
    	            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
    	                                             FileChooserParams fileChooserParams) {
    	                // A chooser that is still waiting is answered with null first, since each
    	                // callback must receive exactly one value.
    	                if (fileCallbacks != null) {
    	                    fileCallbacks.onReceiveValue(null);
    	                    fileCallbacks = null;
    	                }
    	                fileCallbacks = filePathCallback;

    	                // Picks from the shared image collection; the result returns with code 100
    	                // to onActivityResult.
    	                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    	                try {
    	                    startActivityForResult(intent, 100);
    	                } catch (ActivityNotFoundException e) {
    	                    // Without a picker app the callback is dropped, and false tells the
    	                    // WebView the chooser didn't open.
    	                    fileCallbacks = null;
    	                    Toast.makeText(activity, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
    	                    return false;
    	                }

    	                return true;
    	            }
    		  });
    	}
    	progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar1);
        // The bar stays visible until onPageFinished hides it.
        if(progressBar!=null)progressBar.setVisibility(ProgressBar.VISIBLE);
        
        return rootView;
    }
	@Override public void onDestroy() {
		super.onDestroy();
		// The WebView is detached from the layout before it is cleared, stopped and destroyed, and
		// the field is nulled so nothing uses the destroyed view.
		rootView.removeView(webView);
        webView.removeAllViews();
		webView.loadUrl("about:blank");
		webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.stopLoading();
        webView.destroy();
        webView = null;
    }
    	
}

package app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.core.BaseFragment;
import app.data.AppDataStore;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

/**
 * Shows one video in a WebView. The video is looked up by the "videoid" argument that newInstance
 * stores.
 */
public class VideoFragment2 extends BaseFragment {

    private RelativeLayout rootLayout;

	private WebView webView;

    
	private FragmentActivity activity;
    

    private void navigateBack() {
        
        final MainActivity ma = (MainActivity) getActivity();
        ma.navigateBack();
    }
    
 
	/**
	 * Returns a new instance of this fragment and registers it with the activity's fragment stack
	 * @param videoid id of the video to show
	 */
	public static final VideoFragment2 newInstance(int videoid) {
		// Stores stuff you want to send to the fragment in a Bundle
		final Bundle args = new Bundle(1);
		args.putInt("videoid", videoid);
		// Create the Fragment
		final VideoFragment2 f = new VideoFragment2();
		// Add the bundle containing any variables to it		
		f.setArguments(args);
		// Add the fragment to the Activity state
		if( !MainActivity.fragmentClasses.contains(VideoFragment2.class)) {
			// Only the first instance per class goes onto fragmentStack. Later calls still return
			// a new fragment, but the stack keeps the first one.
			MainActivity.fragmentStack.add(f);
			MainActivity.fragmentClasses.add(VideoFragment2.class);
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
        this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_video, container, false);

        // Back button
        final LinearLayout header_back = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				navigateBack();
				
			}
		});
        
        // Gather data
        int videoid = getArguments().getInt("videoid");
        Object[] video = AppDataStore.getVideo(this.activity, videoid);
        // If no video exists for the id, the layout is still returned so its back button works.
        // webView then stays null, and the lifecycle methods below skip it.
        if( video == null ) { return rootLayout; }
        
        webView = ((WebView) rootLayout.findViewById(R.id.fragment_video_webview));
        
        if( webView != null ) {
			webView.setWebChromeClient(new WebChromeClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			// The first element of the array from getVideo is taken as the URL to load.
			webView.loadUrl((String) video[0]);
		}
    	
		return rootLayout;
	}
	
	
	// ******************************************************************************
    // Lifecycle
 	// ******************************************************************************	
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Release the web view
		if( webView == null ) { return; }
		// The WebView is detached from the layout first because destroy() expects it to be out of
		// the view hierarchy. Loading about:blank before destroy stops any page or media still
		// running.
		rootLayout.removeView(webView);
		// The timers that onPause paused are process-wide: they run again for the other pages.
		webView.resumeTimers();
		webView.removeAllViews();
		webView.loadUrl("about:blank");
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.stopLoading();
		webView.destroy();
		// Null marks the WebView as released, so a later onPause or onResume does nothing.
		webView = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if( webView == null ) { return; }
		webView.onPause();
		// pauseTimers() pauses JavaScript timers for every WebView in the process. The
		// resumeTimers() call in onResume must stay paired with it.
		webView.pauseTimers();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( webView == null ) { return; }
		webView.onResume();
		webView.resumeTimers();
	}

}

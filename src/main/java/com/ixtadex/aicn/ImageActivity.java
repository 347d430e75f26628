/*
 * Shows one full-screen image whose URL a caller stores in the static imageUrl before starting the
 * activity; the value "NoImage" shows a bundled empty drawable instead of loading anything.
 */
package com.ixtadex.aicn;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixtadex.SchlossDankern.R;

import app.core.ImageLoader;

public class ImageActivity extends Activity {

    public static String imageUrl = "";
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image);

        ImageView image = (ImageView)findViewById(R.id.theimageview);
        // The URL is read only here, so changing imageUrl after launch does not change the shown
        // image; the header back view gets its close handler only in the else branch.
        if(imageUrl.equals("NoImage")){
            image.setImageDrawable(getResources().getDrawable(R.drawable.empty));
        }else{
            LinearLayout back = (LinearLayout) findViewById(R.id.header_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("YOUR-TAG-NAME", "id header_back: ");
                    finish();
                }
            });
            ImageLoader.loadImageOrPlaceholder(this, image,imageUrl);
        }
    }
}

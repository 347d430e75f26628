/*
 * Builds a strip of images for one item whose kind and id a caller stores in the static
 * contentType and contentId before starting the activity. The URLs come from AppDataStore, chosen
 * by type, and each one gets its own inflated cell in the container.
 */
package com.ixtadex.aicn;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.Classes.SlideshowImageView;

import app.core.ImageLoader;

import app.data.AppDataStore;

public class SlideshowActivity extends Activity {

    public static enum ContentType {Welcome, Destination,Facility,Activity, Article,Event};

    /**
     * Static, so the values persist across launches until a caller overwrites them; a null type
     * falls into the unknown branch and closes the activity.
     */
    public static ContentType contentType;
    public static int contentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_slideshow);

        LinearLayout slideshowLayout = (LinearLayout)findViewById(R.id.activity_slideshow_layout);
        // The activity closes itself at once when the layout lacks the container, when the type is
        // unknown, or when no URLs exist.
        if(slideshowLayout == null){
            finish();
            return;
        }

        String[] imageUrls;

        if(contentType == ContentType.Welcome){
            imageUrls = AppDataStore.getWelcomeImages(this);
        }else if(contentType == ContentType.Destination){
            imageUrls = AppDataStore.getDestinationImages(this,contentId);
        }else if(contentType == ContentType.Facility){
            imageUrls = AppDataStore.getFacilityImageUrls(this, contentId);
        }else if(contentType == ContentType.Activity){
            imageUrls = AppDataStore.getActivityImageUrls(this, contentId);
        }else if(contentType == ContentType.Article){
            imageUrls = AppDataStore.getShopArticleImageUrls(this, contentId);
        }else if(contentType == ContentType.Event){
            imageUrls = AppDataStore.getEventImageUrls(this, contentId);
        }else{
            // unknown content type, finish
            finish();
            return;
        }

        if(imageUrls != null && imageUrls.length > 0){
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

            for(int i=0 ; i<imageUrls.length ; i++){
                // Inflating with the parent but attachToRoot false gives the cell the container's
                // layout params; the addView call below attaches it.
                View slideshowCell = inflater.inflate(R.layout.slideshow_cell, slideshowLayout, false);
                SlideshowImageView imageView = (SlideshowImageView)slideshowCell.findViewById(R.id.slideshow_cell_image);
                String imageUrl = imageUrls[i];
                ImageLoader.loadImageOrPlaceholder(this,imageView,imageUrl);

                slideshowLayout.addView(slideshowCell);
            }
        }else{
            // no images found, finish
            finish();
            return;
        }
    }


}

/*
 * Supplies a ViewPager with one ImageView page per URL in the given array. Pages are created on
 * demand in instantiateItem and removed in destroyItem, and the ImageView itself is returned as
 * the page key, which isViewFromObject matches by identity. Tapping a page opens its URL through
 * MainActivity.openImage.
 */
package adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.viewpager.widget.PagerAdapter;

import app.core.ImageLoader;

import com.ixtadex.aicn.MainActivity;

/** Helper class for an images ViewPager */
public class ImagePagerAdapter extends PagerAdapter {

	Activity activity;
	private String[] imageUrls;
	
	/**
	 * Set the activity and images
	 * @param activity Whichever you come from
	 * @param imageUrls String array with all the images to load
	 */
	public ImagePagerAdapter(Activity activity, String[] imageUrls) {
		this.activity = activity;
		this.imageUrls = imageUrls;
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem always returns the ImageView it added.
        container.removeView((ImageView) object);
    }
 
    @Override
    public int getCount() {
        // The page count is the array length, so an empty array gives no pages.
        return imageUrls.length;
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // Final so the click listener can capture the URL of this page.
        final String imageUrl = imageUrls[position];
        ImageLoader.loadImageOrPlaceholder(activity, imageView, imageUrl);

        imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.openImage(activity, imageUrl);

			}
		});


        imageView.setScaleType(ScaleType.CENTER_CROP);
        
        ImageLoader.loadImageOrPlaceholder(activity ,imageView, imageUrls[position]);
        
        container.addView(imageView, 0);
        Log.d("images", "id position:  "+ imageUrls[position]);
        return imageView;
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the key object and the page view are the same
        // ImageView.
        return view == object;
    }

}

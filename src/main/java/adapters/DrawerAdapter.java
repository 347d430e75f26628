/*
 * Builds each row of the side navigation drawer from a DrawerItem, keeping the row's title and
 * image views in a view holder stored as the row's tag. Each row shows the item's title and an
 * image taken from the item, or from MainActivity.pageNames at the same position when the item has
 * none. The last position is turned into a footer instead: image and title hidden, background
 * transparent, a version label, and social buttons whose targets come from static URLs on
 * ApiClient and open through MainActivity.getInstance().switchToWeb. Because rows are recycled,
 * the reuse branch undoes footer and hidden-row changes before each row is bound.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import java.util.ArrayList;

import app.core.ImageLoader;
import app.fragments.StartFragment;

import api.ApiClient;

/** Adapter for the side navigation drawer */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    int itemLayout;
    Context context;
    ArrayList<DrawerItem> items;
    public static StartFragment startFragment;



    public String[] labels;

    /**
     * Keeps its own reference to the list so getView can index it and compare its size against the
     * position.
     */
    public DrawerAdapter(Context context, int itemLayout, ArrayList<DrawerItem> items) {
        super(context, itemLayout, items);


        this.itemLayout = itemLayout;
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        DrawerViewHolder holder;

        // A fresh row is inflated without attaching it to the parent, since the list attaches it
        // itself; the two views are looked up once and cached in the holder.
        if (v == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayout, parent, false);
            v.setVisibility(View.VISIBLE);
            holder = new DrawerViewHolder();
            holder.title = (TextView)v.findViewById(R.id.item_text);
            holder.image = (ImageView)v.findViewById(R.id.item_image);
            v.setTag(holder);

            LinearLayout drawer = (LinearLayout)v.findViewById(R.id.activity_background);
            drawer.setBackgroundColor(Color.WHITE);

            RelativeLayout drawer_social = (RelativeLayout)v.findViewById(R.id.drawer_social);
            drawer_social.setVisibility(View.GONE);
        }

        else{
            // A recycled row may last have been the footer or a hidden "Empty" row, so the social
            // block is hidden, the background set back to white, and the row, image and title made
            // visible again.
            holder = (DrawerViewHolder)v.getTag();

            RelativeLayout drawer_social = (RelativeLayout)v.findViewById(R.id.drawer_social);
            LinearLayout drawer = (LinearLayout)v.findViewById(R.id.activity_background);
            drawer.setBackgroundColor(Color.WHITE);

            drawer_social.setVisibility(View.GONE);

            holder.image.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            v.setVisibility(View.VISIBLE);
        }
        DrawerItem item = items.get(position);



        // The fallback reads pageNames by the same position, so it needs pageNames to hold at
        // least position + 1 entries whenever an item has no image.
        String imgname;
        if (item.getImage() != null) {

            imgname = item.getImage();
        } else {
            imgname = MainActivity.pageNames.get(position);
        }


        holder.image.setScaleType(ScaleType.CENTER_CROP);
        ImageLoader.loadImageOrPlaceholder((Activity)context,holder.image, imgname);

        // Only the last position becomes the footer; with 6 items, position 5 (6 == 5 + 1) takes
        // this branch.
        if(items.size() == position+1){
            Log.d("YOUR-TAG-NAME","Scrolled Right" + v.toString());

            RelativeLayout drawer_social = (RelativeLayout)v.findViewById(R.id.drawer_social);
            drawer_social.setVisibility(View.VISIBLE);
            LinearLayout drawer = (LinearLayout)v.findViewById(R.id.activity_background);
            drawer.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);

            TextView version = (TextView)v.findViewById(R.id.version_text);
            version.setText("Version: 3.9.037");

            ImageButton facebook_btn = (ImageButton)v.findViewById(R.id.drawer_social_fbbtn);
            ImageButton twitter_btn = (ImageButton)v.findViewById(R.id.drawer_social_twbtn);
            ImageButton instagram_btn = (ImageButton)v.findViewById(R.id.drawer_social_igbtn);
            // The URLs are final so the anonymous click listeners below can capture them.
            final String fbUrl,twUrl,igUrl;
            fbUrl = ApiClient.facebookUrl;
            twUrl = ApiClient.socialTwitterUrl;
            igUrl = ApiClient.socialInstagramUrl;
            // If all three URLs are empty the whole social block is hidden; otherwise each empty
            // URL hides only its own button.
            if(fbUrl.isEmpty() && twUrl.isEmpty() && igUrl.isEmpty()) drawer_social.setVisibility(View.GONE);
            else {
                if (fbUrl.isEmpty()){
                    // INVISIBLE alone would still take space, so the width is also set to 0 to
                    // close the gap left by the button.
                    facebook_btn.setVisibility(View.INVISIBLE);
                    LayoutParams facebook_btn_lp = facebook_btn.getLayoutParams();
                    facebook_btn_lp.width = 0;
                    facebook_btn.setLayoutParams(facebook_btn_lp);

                }
                else{
                    facebook_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.getInstance().switchToWeb(fbUrl);
                        }
                    });

                }
                if (twUrl.isEmpty()){
                    twitter_btn.setVisibility(View.INVISIBLE);
                    LayoutParams twitter_btn_lp = twitter_btn.getLayoutParams();
                    twitter_btn_lp.width = 0;
                    twitter_btn.setLayoutParams(twitter_btn_lp);

                }
                else{
                    twitter_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.getInstance().switchToWeb(twUrl);
                        }
                    });

                }
                if (igUrl.isEmpty()){
                    instagram_btn.setVisibility(View.INVISIBLE);
                    LayoutParams instagram_btn_lp = instagram_btn.getLayoutParams();
                    instagram_btn_lp.width = 0;
                    instagram_btn.setLayoutParams(instagram_btn_lp);

                }
                else{
                    instagram_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.getInstance().switchToWeb(igUrl);
                        }
                    });

                }
            }
        }





        // The title is set on every row, including the footer where it is hidden.
        holder.title.setText(item.getTitle());
        // An item titled exactly "Empty" hides its whole row; on reuse the row is made visible
        // again.
        if("Empty".equals(item.getTitle())) v.setVisibility(View.GONE);

        return v;
    }

    /**
     * Caches the row's views so recycled rows skip the findViewById lookups.
     */
    static class DrawerViewHolder
    {
        TextView title;
        ImageView image;
    }


}

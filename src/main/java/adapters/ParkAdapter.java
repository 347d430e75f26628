/*
 * Renders each row of the park list from a ParkItem, using a view holder stored in the row's tag.
 * Each row shows the park title, an image taken from the item or from MainActivity.pageNames at
 * the same position, and the subtitle followed by a "select this park" line in the language from
 * AppPreferences.getLanguageId.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import java.util.ArrayList;

import app.core.AppPreferences;
import app.core.ImageLoader;

/** Adapter for the list of parks */
public class ParkAdapter extends ArrayAdapter<ParkItem> {

    int itemLayout;
    Context context;
    ArrayList<ParkItem> items;
    public String[] labels;

    public ParkAdapter(Context context, int itemLayout, ArrayList<ParkItem> items) {
        super(context, itemLayout, items);
        this.itemLayout = itemLayout;
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ParkViewHolder holder;

        // A new row is inflated without attaching it to the parent, and its three views are cached
        // in the holder; recycled rows reuse that holder.
        if (v == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(itemLayout, parent, false);

            holder = new ParkViewHolder();
            holder.title = (TextView)v.findViewById(R.id.item_title);
            holder.subtitle = (TextView)v.findViewById(R.id.item_text);
            holder.image = (ImageView)v.findViewById(R.id.item_image);
            v.setTag(holder);

        }

        else{
            holder = (ParkViewHolder)v.getTag();
        }
        ParkItem item = items.get(position);




        // The fallback indexes pageNames by position, so it needs an entry there whenever an item
        // has no image.
        String imgname;
        if (item.getImage() != null) {

            imgname = item.getImage();
        } else {
            imgname = MainActivity.pageNames.get(position);
        }


        holder.image.setScaleType(ScaleType.CENTER_CROP);
        ImageLoader.loadImageOrPlaceholder((Activity)context,holder.image, imgname);

        // Language ids 1 to 4 give the Dutch, English, German and French prompts; any other id
        // sets no subtitle here, so the row keeps whatever subtitle it already had.
        int currentLang = AppPreferences.getLanguageId(getContext());

        holder.title.setText(item.getTitle());
        // The prompt goes on its own line after the subtitle, e.g. "Lakeside\nSelect this park"
        // for id 2.
        if(currentLang == 1) holder.subtitle.setText(item.getSubtitle()+"\nDit park selecteren");
        if(currentLang == 2) holder.subtitle.setText(item.getSubtitle()+"\nSelect this park");
        if(currentLang == 3) holder.subtitle.setText(item.getSubtitle()+"\nW\u00e4hlen Sie diesen Park");
        if(currentLang == 4) holder.subtitle.setText(item.getSubtitle()+"\nS\u00e9lectionnez ce parc");
        return v;
    }

    /**
     * Holds the row's three views so a recycled row needs no findViewById lookups.
     */
    static class ParkViewHolder
    {
        TextView title;
        TextView subtitle;
        ImageView image;
    }


}

/*
 * Adapts a fixed array of PopupItem objects to a list view, showing each item's label and its
 * getIconResource drawable in a report_popup_cell row.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;

public class ReportPopupAdapter extends BaseAdapter {

    private Context context;
    /**
     * The array is kept as given; getCount and getView index into it directly.
     */
    private final PopupItem[] values;

    public ReportPopupAdapter(Context context, PopupItem[] values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    /**
     * Uses iconId as the row id, so two items with the same icon share an id.
     */
    @Override
    public long getItemId(int position) {
        return values[position].iconId;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rows are inflated once; a recycled convertView is filled again for this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.report_popup_cell, null);
            // Styling runs only on newly inflated rows; recycled rows already carry it, so it is
            // not applied again on each bind.
            ViewStyler.applyFilledStyle(convertView, Color.WHITE, 5, 0.8f);
        }
        TextView label = (TextView) convertView.findViewById(R.id.report_popup_cell_label);
        ImageView icon = (ImageView) convertView.findViewById(R.id.report_popup_cell_image);

        PopupItem p = values[position];

        label.setText(p.label);
        icon.setImageResource(p.getIconResource());

        return convertView;
    }

}

/*
 * Array adapter that takes its count and items from a caller-supplied list and leaves filling each
 * row to subclasses through bindView.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends ArrayAdapter<T>
{
    private Context context;
    private int layoutResId;
    private List<T> items;

    public ItemListAdapter(Context context, int layoutResId, List<T> items)
    {
        super(context, layoutResId);
        this.context = context;
        this.layoutResId = layoutResId;
        // getCount and getItem read this list directly, while the superclass's own array stays
        // empty.
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            // A row is inflated only when no recycled view is offered; the context must be an
            // Activity for this cast to succeed.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
        }
        bindView(context, row, getItem(position), position);
        return row;
    }

    public abstract void bindView(Context context, View view, T item, int position);
}

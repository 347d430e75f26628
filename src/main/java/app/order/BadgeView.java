/*
 * Creates a red label with white text that attaches itself to the host's top right corner when it
 * is constructed, so callers need not add it.
 */
package app.order;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A small red label with a text, added to the top right corner of its host. */
public class BadgeView extends TextView {

    public BadgeView(Context context, String text, RelativeLayout host, boolean compact) {
        super(context);
        setText(text);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        // Compact badges get 10 sp text with 2 px vertical and 4 px horizontal padding; the others
        // get 12 sp text with 4 px and 8 px.
        setTextSize(compact ? 10 : 12);
        int padding = compact ? 2 : 4;
        setPadding(padding * 2, padding, padding * 2, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        host.addView(this, params);
    }
}

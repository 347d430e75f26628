/*
 * Builds the screen shown once an order has gone through. newInstance packs the order values into
 * the fragment's arguments, and onCreateView reads the order number and the online flag back out
 * of them. Before filling any text, onCreateView empties the shared Cart and recalculates it. The
 * texts come from AppDataStore translations for the given activity. The close button's click
 * commits one fragment transaction that swaps this screen for the StartFragment in the main
 * content frame.
 */
package app.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import app.core.AppPreferences;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.fragments.StartFragment;

/**
 * The order is placed: shows its number, and the shop's offline notice when its till is not
 * online. The cart is emptied; the button goes back to the start.
 */
public class OrderResultFragment extends BaseFragment {

    /**
     * Values travel only through the arguments bundle, which the framework keeps when it recreates
     * the fragment. The keys written here must match the ones onCreateView reads. The bundle is
     * sized for its four entries.
     */
    public static final OrderResultFragment newInstance(int orderId, String orderNr, boolean posSyncOnline, double posSyncOnlineMins) {
        OrderResultFragment f = new OrderResultFragment();
        Bundle bundle = new Bundle(4);
        bundle.putInt("orderid", orderId);
        bundle.putString("ordernr", orderNr);
        bundle.putBoolean("possynconline", posSyncOnline);
        bundle.putDouble("possynconlinemins", posSyncOnlineMins);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = super.getActivity();
        View rootView = inflater.inflate(R.layout.fragment_order_result, container, false);
        Bundle args = getArguments();
        // The cart's order list is cleared first. recalculate then runs with the activity, so Cart
        // refreshes from the now empty list before anything else reads it.
        Cart.getInstance().orders.clear();
        Cart.getInstance().recalculate(activity);

        TextView text = (TextView) rootView.findViewById(R.id.fragment_order_result_text);
        // The translated label and the order number are joined by one space. For example, a label
        // "Order" and a number "1234" give "Order 1234".
        text.setText(AppDataStore.getTranslation(activity, "ordering_order_summary") + " " + args.getString("ordernr"));
        TextView notice = (TextView) rootView.findViewById(R.id.fragment_order_result_notice);
        // When the till reported online, the notice is GONE and takes no space in the layout.
        // Otherwise it keeps its layout visibility and gets the offline text.
        if (args.getBoolean("possynconline")) {
            notice.setVisibility(View.GONE);
        } else {
            notice.setText(AppDataStore.getTranslation(activity, "ordering_alert_body_possyncoffline"));
        }

        Button button = (Button) rootView.findViewById(R.id.fragment_order_result_button);
        button.setText(AppDataStore.getTranslation(activity, "ordering_button_close"));
        ViewStyler.applyButtonStyle(button, AppPreferences.getButtonBackgroundColor(activity), AppPreferences.getButtonTextColor(activity), 1.0f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                // The removal and the replace go in one commit with the fade animations. The start
                // screen is added under MainActivity.startFragmentTag, so later lookups by that
                // tag find it.
                ft.remove(OrderResultFragment.this);
                ft.replace(R.id.activity_main_content_frame, StartFragment.getInstance(), MainActivity.startFragmentTag);
                ft.commit();
            }
        });
        return rootView;
    }
}

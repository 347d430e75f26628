/*
 * Shows the categories of the shop chosen in preferences as a list of styled buttons under the
 * shop's name. A tap on a button passes the category id to openCategory, which replaces this
 * fragment with OrderArticlesFragment for that category.
 */
package app.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import app.core.AppPreferences;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

/** The current shop's categories; a tap opens the category's articles. */
public class OrderHomeFragment extends BaseFragment {

    /**
     * Returns a plain new instance. Unlike the other screens' factories, it adds nothing to
     * MainActivity's fragment stack or class list.
     */
    public static final OrderHomeFragment newInstance() {
        return new OrderHomeFragment();
    }

    /**
     * Removes this fragment and shows the category's articles in the main content frame with a
     * fade, tagged with MainActivity.orderArticlesFragmentTag.
     */
    private void openCategory(int categoryId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(this);
        ft.replace(R.id.activity_main_content_frame, OrderArticlesFragment.newInstance(categoryId), MainActivity.orderArticlesFragmentTag);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = super.getActivity();
        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_order_selectshop, container, false);
        MainActivity.setBackgroundForCategory(activity, rootLayout, ScreenType.Ordering);

        rootLayout.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).navigateBack();
            }
        });

        int shopId = AppPreferences.getCurrentShop(activity);
        Shop shop = AppDataStore.getShop(activity, shopId);
        TextView header = (TextView) rootLayout.findViewById(R.id.fragment_selectshop_list_header_text);
        // A missing shop leaves the header empty instead of failing. The header text is always
        // black, whatever the preference colors are.
        header.setText(shop != null ? shop.name : "");
        header.setTextColor(Color.BLACK);

        int buttonTextColor = AppPreferences.getButtonTextColor(activity);
        int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
        LinearLayout listLayout = (LinearLayout) rootLayout.findViewById(R.id.fragment_selectshop_list);
        LayoutInflater listInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each entry holds the category id at 0 and its name at 1.
        for (Object item : AppDataStore.getShopCategories(activity, shopId)) {
            final Object[] category = (Object[]) item;
            View cell = listInflater.inflate(R.layout.shop_list_cell, listLayout, false);
            // The cell layout's image is hidden, so each cell shows only its button.
            cell.findViewById(R.id.fragment_start_image).setVisibility(View.GONE);
            Button button = (Button) cell.findViewById(R.id.shop_button);
            button.setText((String) category[1]);
            // Button colors come from preferences and are applied at alpha 1.0, which is fully
            // opaque.
            ViewStyler.applyButtonStyle(button, buttonBackgroundColor, buttonTextColor, 1.0f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category id is read from the captured entry when the button is tapped.
                    // It must be an Integer in slot 0, or the cast fails.
                    openCategory((Integer) category[0]);
                }
            });
            listLayout.addView(cell);
        }
        return rootLayout;
    }
}

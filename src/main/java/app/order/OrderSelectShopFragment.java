/*
 * Lists the stored shops as tappable rows and switches the app to the one the user picks.
 * onCreateView builds one row per entry from AppDataStore.getShops. Tapping a shop's button or
 * logo calls saveShop, which stores the id in the shopId field and in preferences, and then
 * selectShop asks the server for that shop's data behind a loading mask. SaveShopTask imports a
 * successful reply on a background thread. When it finishes on the main thread, it sets Cart's
 * shop id and then either shows an offline POS-sync notice, staying on the list, or replaces the
 * list with OrderHomeFragment.
 */
package app.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.json.JSONObject;

import api.ApiClient;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.ErrorDialog;
import app.core.ImageLoader;
import app.core.BaseFragment;
import app.data.AppDataStore;
import app.model.ScreenType;

public class OrderSelectShopFragment extends BaseFragment{

    /**
     * Set in onCreateView. The callbacks and SaveShopTask use this field rather than
     * getActivity().
     */
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    /**
     * Holds a client only while its request is open; onError, onFailure and a shop reply in
     * onSuccess clear it.
     */
    private ApiClient webService;
    /**
     * Shared state: it starts as the stored current shop, saveShop overwrites it with the chosen
     * id, and SaveShopTask reads it once the import finishes.
     */
    private int shopId;

    /**
     * Only the first JSONObject passed to execute is imported.
     */
    private class SaveShopTask extends AsyncTask<JSONObject, Void, Void> {

        protected void onPreExecute() {

        }

        /**
         * Runs off the main thread, so it touches only the data store and no views.
         */
        protected Void doInBackground(JSONObject... data) {
            AppDataStore.importShopData(activity, data[0]);

            return null;
        }

        /**
         * Runs on the main thread after the import. It first hides the loading mask that
         * selectShop showed, whatever happens next.
         */
        protected void onPostExecute(Void result) {
            MainActivity.hideLoadingMask(activity, activity);
            Cart.getInstance().shopId = shopId;

            Shop shop = AppDataStore.getShop(activity, shopId);
            // A shop that is POS-synced but currently offline gets an alert and no navigation,
            // even though Cart.shopId already points to it. A shop that cannot be found skips this
            // check, and navigation goes ahead.
            if((shop != null) && shop.isPosSynced && !shop.isPosSyncOnline) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setMessage(translate(activity, "ordering_alert_body_possyncoffline"));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, translate(activity, "global_button_ok"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                return;
            }

            // A list that the user has already left opens no shop.
            if (!isAdded()) return;
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
            // The animations were set before remove and replace so they apply to both.
            ft.remove(OrderSelectShopFragment.this);

            ft.replace(R.id.activity_main_content_frame, OrderHomeFragment.newInstance(), MainActivity.orderCategoriesFragmentTag);

            ft.commit();
        }
    }

    private void selectShop(int shopId) {
        // The loading indicator is hidden in the save task, and on the error, failure and
        // no-network paths.
        MainActivity.showLoadingMask(activity, activity);

        // The callback is registered before requestShop so that the reply reaches it.
        webService = new ApiClient(activity);
        webService.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onError(String code, String message)
            {
                webService = null;
                MainActivity.hideLoadingMask(activity, activity);
                ErrorDialog.show(activity, translate(activity, "global_error"), message);
            }
            @Override
            public void onFailure()
            {
                webService = null;
                MainActivity.hideLoadingMask(activity, activity);
                ErrorDialog.show(activity, translate(activity, "global_error"), "Webservice error");
            }
            @Override
            public void onSuccess(String action, JSONObject result)
            {
                // Only the shop request's action is handled. Any other action leaves the loading
                // mask showing.
                if(action.equalsIgnoreCase(ApiClient.SP_GET_SHOP)) {
                    webService = null;
                    new SaveShopTask().execute(result);
                }
            }
        });

        Boolean isOnline = AppUtils.isNetworkConnected(activity);
        int languageId = AppPreferences.getLanguageId(activity);

        // When the device reports no network, no request is made and the mask is hidden right
        // away.
        if(isOnline)
            webService.requestShop(shopId, languageId);
        else
        {
            MainActivity.hideLoadingMask(activity, activity);
            ErrorDialog.show(activity, localize("global_error"), "No network");
            return;
        }
    }

    /**
     * The preference is written before the request, so the stored current shop changes even when
     * the request then fails.
     */
    private void saveShop(int shopId) {
        this.shopId = shopId;
        AppPreferences.setCurrentShop(activity, shopId);
        selectShop(shopId);

    }

    public static final OrderSelectShopFragment newInstance() {
        OrderSelectShopFragment f = new OrderSelectShopFragment();
        return f;
    }

    /**
     * Static with an explicit context, so the task and the callbacks can translate through the
     * saved activity rather than getActivity(), which returns null once the fragment is detached.
     */
    private static String translate(Context context, String key) {
        return AppDataStore.getTranslation(context, key);
    }

    private String localize(String key) {
        return AppDataStore.getTranslation(super.getActivity(), key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = super.getActivity();
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_order_selectshop, container, false);

        rootLayout.setBackgroundColor(Color.WHITE);

        // Loaded here so shopId holds a valid value before any selection is made.
        shopId = AppPreferences.getCurrentShop(activity);

        MainActivity.setBackgroundForCategory(activity, rootLayout, ScreenType.Ordering);

        int corner_radius = AppUtils.dpToPx(activity, getResources().getInteger(R.integer.rounded_corner_radius));

        int bgcolor = AppPreferences.getBackgroundColor(activity);
        int textcolor = AppPreferences.getTextColor(activity);

        String identifier = "id OrderSelectShopFragment: ";
        Log.d("YOUR-TAG-NAME",identifier);

        LinearLayout back_cell = (LinearLayout) rootLayout.findViewById(R.id.header_back);
        
        // Maak de hele bar klikbaar met setOnClickListener
        back_cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        ((MainActivity) (getActivity())).navigateBack();	
			}
		});

    	int buttontextcolor = AppPreferences.getButtonTextColor(activity);
    	int buttonbackgroundcolor = AppPreferences.getButtonBackgroundColor(activity);
        
        TextView tv_section_header = (TextView) rootLayout.findViewById(R.id.fragment_selectshop_list_header_text);
        if (tv_section_header != null) {

            tv_section_header.setText(localize("ordering_button_close"));
            
            tv_section_header.setTextColor(Color.BLACK);

        }


        LinearLayout listLayout = (LinearLayout) rootLayout.findViewById(R.id.fragment_selectshop_list);
        // Without the list container, the screen shows only its header and the back bar.
        if(listLayout == null) return rootLayout;

        LayoutInflater listInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Going by the casts below, each entry is an Object[] holding the shop id as an Integer at
        // index 0 and the display name as a String at index 1. The full Shop is then loaded by id
        // for its logo.
        final Object[] shoplist = AppDataStore.getShops(activity);

        for(int i = 0; i < shoplist.length; i++) {
            final Object[] shopRow = (Object[]) shoplist[i];

            int sid = (int)shopRow[0];

            Shop s = AppDataStore.getShop(activity, sid);
            
            identifier = "id shops: " + s;
            Log.d("YOUR-TAG-NAME",identifier);
            
            View v = listInflater.inflate(R.layout.shop_list_cell, container, false);
            v.setLayoutParams(lp);
            v.setTag(shopRow[0]);

            // Shop logo image
            ImageView iv = (ImageView) v.findViewById(R.id.fragment_start_image);
            
            String imageName = s.startImage; 
            // A shop without a start image has its logo hidden, so only the name button selects
            // it.
            if((imageName == null) || (imageName.isEmpty())) {
                iv.setVisibility(View.GONE);
            }
            else {
            	ImageLoader.loadImageOrPlaceholder(activity, iv, imageName);
                
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveShop((Integer)shopRow[0]);
                    }
                });
            }

            // UPDATE SHOP NAME TEXT
            Button b = (Button) v.findViewById(R.id.shop_button);
            b.setTextColor(Color.BLACK);
            b.setBackgroundColor(Color.WHITE);
            b.setText((String)shopRow[1]);
            // Both listeners capture the final shopRow of their own iteration, so each row selects
            // its own shop.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveShop((Integer)shopRow[0]);
                }
            });

           
            listLayout.addView(v);
        }

        
        return rootLayout;
    }
}

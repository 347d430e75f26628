/*
 * Shows a two-column grid of selectable parks. When one is picked, it stores the park's id, starts
 * loading that park's data and swaps this fragment for the start screen. onCreateView creates the
 * ApiClient, passes this fragment to apiClient.loadMenu with the stored language id and colours
 * the background. loadMenuItems then binds the grid to menuList, which must hold the items in
 * display order because a tapped position indexes it directly.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.FMService.FMService;
import com.ixtadex.aicn.MainActivity;

import java.util.ArrayList;

import adapters.ParkAdapter;
import adapters.ParkItem;
import api.ApiClient;
import app.core.AppPreferences;
import app.core.BaseFragment;
import app.data.AppDataStore;

public class MenuFragment extends BaseFragment {
    /**
     * Builds a fragment with empty arguments and pushes it onto MainActivity.fragmentStack only
     * while MenuFragment is missing from MainActivity.fragmentClasses.
     */
    public static final MenuFragment newInstance() {

        MenuFragment menuFragment = new MenuFragment();
        Bundle bundle = new Bundle(1);

        menuFragment.setArguments(bundle);

        if (MainActivity.fragmentClasses.contains(MenuFragment.class)) {
            // verhinder dubbele transacties
        } else {

            MainActivity.fragmentStack.add(menuFragment);
            MainActivity.fragmentClasses.add(MenuFragment.class);
        }

        Log.d("YOUR-TAG-NAME", "id viewControllers: " + MainActivity.fragmentStack);

        return menuFragment;
    }

    private FragmentActivity activity;
    private RelativeLayout layout;
    /**
     * Created in onCreateView and reused by the grid click handler to load the chosen park's data.
     */
    private ApiClient apiClient;
    GridView gridView;
    ParkAdapter adapter;
    Button choiceButton;
    String[] menuItems;



    /**
     * Also the adapter's backing list; the click handler looks items up in it by grid position.
     */
    public ArrayList<ParkItem> menuList = new ArrayList<ParkItem>();

    /**
     * Needs layout from onCreateView and an attached activity at call time. The new thread only
     * posts the grid setup to the UI thread, so all view work, including the click handler, runs
     * there; an exception while posting is caught and dropped.
     */
    public void loadMenuItems() {
        final FragmentActivity currentActivity = super.getActivity();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {

                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            choiceButton = (Button) layout.findViewById(R.id.fragment_choice);
                            // The choice button is hidden and its click only logs.
                            choiceButton.setVisibility(View.GONE);
                            choiceButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Log.d("YOUR-TAG-NAME", "id selecteer: ");
                                }
                            });


                            gridView = (GridView) layout.findViewById(R.id.menugridview);
                            // The welcome image list is given to the adapter as its labels, next
                            // to menuList as its items.
                            menuItems = AppDataStore.getWelcomeImages(activity);
                            adapter = new ParkAdapter(getActivity(), R.layout.menu_grid, menuList);

                            adapter.labels = menuItems;

                            gridView.setAdapter(adapter);
                            Log.d("YOUR-TAG-NAME", "id slideshowImages: " + menuItems);

                            gridView.setNumColumns(2);
                            // The column width is in pixels.
                            gridView.setColumnWidth(300);

                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ParkItem item = menuList.get(position);
                                    Log.d("YOUR-TAG-NAME", "id getDestination:  " + item.getDestination());


                                    // The chosen id is written synchronously to the default
                                    // preferences under "id" and is also set on
                                    // ApiClient.selectedId, both before loadData is called.
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("id", item.getId());
                                    editor.commit();

                                    ApiClient.selectedId = item.getId();

                                    final int languageid = AppPreferences.getLanguageId(activity);
                                    // The park's data load runs on its own; the start screen
                                    // opened below is renewed when it is in, as after a language
                                    // change.
                                    apiClient.loadData(languageid);

                                    MainActivity.showLoadingMask(activity, activity);
                                    MainActivity.applyPageSettings(activity, activity, languageid);

                                    FMService.ensureRegistrationId(getContext());

                                    // The menu is removed, and the content frame is given to the
                                    // StartFragment instance, tagged with
                                    // MainActivity.startFragmentTag.
                                    FragmentTransaction t = getFragmentManager().beginTransaction();
                                    t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                                    t.remove(MenuFragment.this);
                                    t.replace(R.id.activity_main_content_frame, StartFragment.getInstance(), MainActivity.startFragmentTag);
                                    t.commit();

                                }

                            });
                        }

                    });
                } catch (Exception e) {
                }
            }
        });

        thread.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = super.getActivity();
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_menu, container, false);
        apiClient = new ApiClient(activity);
        int languageId = AppPreferences.getLanguageId(activity);


        apiClient.loadMenu(languageId, this);


        final int backgroundColor = AppPreferences.getBackgroundColor(activity);
        layout.setBackgroundColor(backgroundColor);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return layout;
    }
}

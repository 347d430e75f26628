/*
 * Robolectric tests for the shop ordering flow. The flow runs through choosing a shop and
 * category, adding articles with options or portions, the summary, the details form with date and
 * time, and the confirmation. The tests then check the order the test backoffice receives. The
 * helpers wrap the repeated UI steps, and pickDay returns the Calendar it chose so a test can
 * compare it with the datetime sent. Two tests hold the backoffice lock while clicking and going
 * back. This shows that a late answer does not move the app off the screen the user went back to.
 */
package app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import host.AppTest;
import host.Host;

public class OrderTest extends AppTest {

    private void tap(View view) {
        view.performClick();
        Host.settle();
    }

    /**
     * Returns child index of the list with the given id; the list is looked up on each call, so it
     * is the one on the current screen.
     */
    private View row(int listId, int index) {
        return ((ViewGroup) view(listId)).getChildAt(index);
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /** The next day after tomorrow's that the shop is open, as a user picks it in the date dialog. */
    private Calendar pickDay(boolean skipSaturday) {
        // Starts from tomorrow. With skipSaturday, a Saturday moves on to Sunday: if today is
        // Friday, Sunday is picked.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (skipSaturday && day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) day.add(Calendar.DAY_OF_MONTH, 1);
        click(R.id.fragment_order_details_date_input);
        // The date dialog is the latest dialog Robolectric recorded, so the click above must open
        // it first.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the chosen date to the form; updateDate alone only moves the
        // picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        return day;
    }

    private void pickNoon() {
        click(R.id.fragment_order_details_time_input);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is fixed at 12:00, which the confirm screen later shows.
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void fillDetails() {
        type(R.id.fragment_order_details_firstname_input, "Ann");
        type(R.id.fragment_order_details_lastname_input, "Lee");
        type(R.id.fragment_order_details_location_input, "112");
        type(R.id.fragment_order_details_phone_input, "0612345678");
        type(R.id.fragment_order_details_email_input, "ann@example.org");
    }

    /**
     * Opens the shop list from the action bar and checks that both shops are listed. It then taps
     * the given shop and waits until the categories screen is on top.
     */
    private void openShop(int index) {
        openMain();
        click(R.id.map_shopbar_txt);
        assertEquals(Arrays.asList("Snackbar", "Bakery"), texts(view(R.id.fragment_selectshop_list)));
        tap(row(R.id.fragment_selectshop_list, index).findViewById(R.id.shop_button));
        Host.waitFor(() -> MainActivity.orderCategoriesFragmentTag.equals(current().getTag()));
    }

    @Test
    public void anOrderWithAnOptionAndAPortionReachesTheResultWithTheBackofficesNumber() {
        openShop(0);
        // The categories screen reuses the shop list's view id.
        assertEquals(Arrays.asList("Snacks", "Dranken"), texts(view(R.id.fragment_selectshop_list)));
        tap(row(R.id.fragment_selectshop_list, 0).findViewById(R.id.shop_button));
        assertEquals(MainActivity.orderArticlesFragmentTag, current().getTag());

        // A portion taken and given back again empties the cart, and its row counts 0 again.
        tap(row(R.id.fragment_articles_list, 0).findViewById(R.id.articles_list_cell_button_option));
        // Plus on the first portion row adds one portion of article 0.
        tap(row(R.id.article_option_popup_list, 0).findViewById(R.id.article_option_popup_list_portions_cell_button_plus));
        click(R.id.article_option_popup_button_done);
        // The count view is kept so it can be read again after the portion is removed.
        TextView friet = row(R.id.fragment_articles_list, 0).findViewById(R.id.articles_list_cell_count);
        assertEquals("1", friet.getText().toString());
        tap(row(R.id.fragment_articles_list, 0).findViewById(R.id.articles_list_cell_button_option));
        tap(row(R.id.article_option_popup_list, 0).findViewById(R.id.article_option_popup_list_portions_cell_button_min));
        click(R.id.article_option_popup_button_done);
        assertEquals("0", friet.getText().toString());

        // Article 1 offers priced options; tapping an option's text selects it.
        tap(row(R.id.fragment_articles_list, 1).findViewById(R.id.articles_list_cell_button_option));
        assertEquals(Arrays.asList("Mayonaise (+ € 0.50)", "Ketchup (+ € 0.60)"), texts(view(R.id.article_option_popup_list)));
        tap(row(R.id.article_option_popup_list, 0).findViewById(R.id.article_option_popup_list_portion_cell_text));
        click(R.id.article_option_popup_button_done);
        // A portion of article 0 is added again, so the cart holds both articles.
        tap(row(R.id.fragment_articles_list, 0).findViewById(R.id.articles_list_cell_button_option));
        tap(row(R.id.article_option_popup_list, 0).findViewById(R.id.article_option_popup_list_portions_cell_button_plus));
        click(R.id.article_option_popup_button_done);

        click(R.id.fragment_order_articles_back);
        assertEquals(MainActivity.orderSummaryFragmentTag, current().getTag());
        // The summary lists both articles with the option and a total of € 5.30.
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Frikandel", "Mayonaise", "Friet (Groot)", "€ 5.30")));
        click(R.id.fragment_order_summary_next);
        assertEquals(MainActivity.orderDetailsFragmentTag, current().getTag());

        // Next with an empty details form stays on the form and shows the fill-in toast.
        click(R.id.fragment_order_details_next);
        assertEquals("Vul alle velden in.", ShadowToast.getTextOfLatestToast());
        fillDetails();
        pickDay(false);
        pickNoon();
        click(R.id.fragment_order_details_next);
        Host.settle();
        assertEquals(MainActivity.orderConfirmFragmentTag, current().getTag());
        // The confirm screen shows the name, the time, the total and a cost of € 2.50, which the
        // pickup test shows goes away after a method change.
        assertTrue(texts(current().getView()).containsAll(Arrays.asList("Ann", "12:00", "€ 5.30", "€ 2.50")));

        click(R.id.fragment_order_confirm_next);
        // Waits for the backoffice to receive the order before checking the result screen.
        Host.waitFor(() -> backoffice.orders.size() == 1);
        Host.settle();
        assertEquals(MainActivity.orderCompleteFragmentTag, current().getTag());
        // The order number shown comes from the backoffice's answer, 1001 in the test data.
        assertEquals("Bestelnummer 1001", texts(current().getView()).get(0));
        JSONArray lines = backoffice.orders.get(0).optJSONArray("lines");
        assertEquals(3, lines.length());
        assertEquals(5, lines.optJSONObject(0).optJSONArray("options").optJSONObject(0).optInt("optionid"));
        assertEquals(101, lines.optJSONObject(1).optInt("articleid"));
        // A completed order empties the singleton cart.
        assertTrue(Cart.getInstance().orders.isEmpty());
        click(R.id.fragment_order_result_button);
        assertEquals(MainActivity.startFragmentTag, current().getTag());
    }

    @Test
    public void aPickupChosenAfterDeliveryCarriesNoDeliveryCosts() {
        openShop(0);
        tap(row(R.id.fragment_selectshop_list, 0).findViewById(R.id.shop_button));
        tap(row(R.id.fragment_articles_list, 1).findViewById(R.id.articles_list_cell_button_option));
        tap(row(R.id.article_option_popup_list, 0).findViewById(R.id.article_option_popup_list_portion_cell_text));
        click(R.id.article_option_popup_button_done);
        click(R.id.fragment_order_articles_back);
        click(R.id.fragment_order_summary_next);
        fillDetails();
        pickDay(false);
        pickNoon();
        click(R.id.fragment_order_details_next);
        Host.settle();
        // With the first method still chosen, the confirm screen shows the € 2.50 cost.
        assertTrue(texts(current().getView()).contains("€ 2.50"));

        // Back from confirm returns to details, where the method is switched to entry 1 of the
        // spinner.
        click(R.id.fragment_order_confirm_back);
        Spinner method = view(R.id.fragment_order_details_method_spinner);
        method.setSelection(1);
        Host.settle();
        assertEquals("Afhalen", method.getSelectedItem());
        fillDetails();
        pickDay(false);
        pickNoon();
        click(R.id.fragment_order_details_next);
        Host.settle();
        assertEquals(MainActivity.orderConfirmFragmentTag, current().getTag());
        synchronized (backoffice) { // the backoffice answers once the user has gone back
            view(R.id.fragment_order_confirm_next).performClick();
            main.navigateBack();
        }
        Host.waitFor(() -> backoffice.orders.size() == 1);
        Host.settle();
        // The late answer leaves the app on the details screen the user went back to.
        assertEquals(MainActivity.orderDetailsFragmentTag, current().getTag());
        JSONObject order = backoffice.orders.get(0);
        // Pickup is sent as method 2 with a discount of 0 and the single line.
        assertEquals(2, order.optInt("deliverymethod"));
        assertEquals(0.0, order.optDouble("discount"), 0.0);
        assertEquals(1, order.optJSONArray("lines").length());
    }

    @Test
    public void aShopThatIsLeftOrCannotBeLoadedLeavesTheAppUsable() {
        openMain();
        click(R.id.map_shopbar_txt);
        synchronized (backoffice) { // the backoffice answers once the user has gone back
            row(R.id.fragment_selectshop_list, 0).findViewById(R.id.shop_button).performClick();
            main.navigateBack();
        }
        Host.settle();
        // Leaving before the shop loads keeps the start screen on top.
        assertEquals(MainActivity.startFragmentTag, current().getTag());

        click(R.id.map_shopbar_txt);
        // With the backoffice stopped, the shop cannot load. The loading mask must be hidden again
        // and the shop list must stay on screen.
        backoffice.stop();
        tap(row(R.id.fragment_selectshop_list, 0).findViewById(R.id.shop_button));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_loading_mask).getVisibility());
        assertEquals(MainActivity.orderSelectShopFragmentTag, current().getTag());
    }

    @Test
    public void aShopWithFixedOrderTimesTakesItsTimesFromTheBackoffice() {
        // Shop 1 shows a time spinner filled from the backoffice instead of the time dialog.
        openShop(1);
        tap(row(R.id.fragment_selectshop_list, 0).findViewById(R.id.shop_button));
        tap(row(R.id.fragment_articles_list, 0).findViewById(R.id.articles_list_cell_button_plus));
        click(R.id.fragment_order_articles_back);
        click(R.id.fragment_order_summary_next);
        fillDetails();
        // Saturday is avoided for this shop, and the chosen day is kept to check the datetime
        // sent.
        Calendar day = pickDay(true);
        Spinner times = view(R.id.fragment_order_details_time_spinner);
        assertEquals(View.VISIBLE, times.getVisibility());
        // Three times are offered, starting at 08:00; index 1 is 09:00, which the confirm screen
        // and the datetime sent must show.
        assertEquals(3, times.getCount());
        assertEquals("08:00", times.getItemAtPosition(0));
        times.setSelection(1);
        Host.settle();
        click(R.id.fragment_order_details_next);
        Host.settle();
        assertEquals(MainActivity.orderConfirmFragmentTag, current().getTag());
        assertTrue(texts(current().getView()).contains("09:00"));
        click(R.id.fragment_order_confirm_next);
        Host.waitFor(() -> backoffice.orders.size() == 1);
        JSONObject order = backoffice.orders.get(0);
        assertEquals(2, order.optInt("shopid"));
        assertEquals(2, order.optInt("deliverymethod"));
        Calendar when = Calendar.getInstance();
        // The datetime is read as epoch milliseconds in the default time zone to compare the day
        // and hour.
        when.setTimeInMillis(order.optLong("datetime"));
        assertEquals(day.get(Calendar.DAY_OF_MONTH), when.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
    }
}

/*
 * Shows the cart as a table of article rows, option rows, a total and an optional percent discount
 * row, and leads on to checkout or back to the shop's categories. onCreateView styles the layout,
 * binds to the shared Cart's orders list, calls AppDataStore.clearOrderLines and, when the cart
 * has lines, builds the table and wires the checkout button. rebuildTable walks the lines, has
 * Cart recalculate and apply the percent, then appends the total rows and writes the net amount to
 * the footer. Deleting a row removes that line from the shared list, clears the table and rebuilds
 * it.
 */
package app.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import java.util.ArrayList;

import api.ApiClient;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

public class OrderSummaryFragment extends BaseFragment {


    /**
     * Looks up the translated text for a key through the hosting activity.
     */
    private String localize(String id) {
        return AppDataStore.getTranslation(super.getActivity(), id);
    }

    private RelativeLayout summaryLayout;

    private ApiClient apiClient;
    private FragmentActivity activity;
    private ViewGroup container;
    private ArrayList<OrderLine> orders;
    private TextView totalView;

    private TableLayout orderTable;

    /**
     * Portions 1, 2 and 3 add a large, medium or small suffix; any other value, including 0, adds
     * nothing.
     */
    private String portionLabel(int portion) {
        switch (portion) {
            case 1:
                return " (" + localize("ordering_portion_large") + ")";
            case 2:
                return " (" + localize("ordering_portion_medium") + ")";
            case 3:
                return " (" + localize("ordering_portion_small") + ")";
            default:
                return "";
        }
    }

    /**
     * ITEM, OPTION and DISCOUNT share the article row layout; TOTAL and EMPTY each have their own
     * layout, and DIVIDER falls through to the divider layout.
     */
    private enum RowType {
        ITEM, OPTION, EMPTY, TOTAL, DIVIDER, DISCOUNT
    }

    /**
     * Builds one table row. indent marks an option row shown beneath its article, and line is the
     * cart line that the delete icon removes. totalPrice is shown only by TOTAL rows.
     */
    private View createRow(LayoutInflater inflater, ViewGroup container, final String articleName,
                           int articleCount, double articlePrice,
                           double totalPrice, final boolean indent, final int portion, RowType rowType, final OrderLine line) {

        ApiClient.log(String.format("Name: %s, Price: %s, Count: %s, Total: %s, Indent: %s Portion: %s", articleName, articlePrice, articleCount, totalPrice, indent, portion));

        View item_entry;
        if (rowType == RowType.ITEM || rowType == RowType.OPTION || rowType ==  RowType.DISCOUNT) {
            item_entry = inflater.inflate(R.layout.article_summary_row, container, false);
            TextView tv;

            tv = item_entry.findViewById(R.id.article_summary_row_count);
            tv.setText(String.valueOf(articleCount));
            tv.setTextColor(Color.BLACK);
            // The count is hidden for zero counts and for indented option rows.
            if (articleCount == 0 || indent) tv.setVisibility(View.INVISIBLE);

            tv = item_entry.findViewById(R.id.article_summary_row_x);
            tv.setTextColor(Color.BLACK);
            if (articleCount == 0) tv.setVisibility(View.INVISIBLE);
            // Indented rows turn the multiply-sign slot into a corner glyph, so options hang under
            // their article.
            if (indent) {
                tv.setVisibility(View.VISIBLE);
                tv.setText("\u2514");
            }

            tv = item_entry.findViewById(R.id.article_summary_row_name);
            tv.setText(portion != 0 ? articleName + portionLabel(portion) : articleName);
            tv.setTextColor(Color.BLACK);
            if (indent) tv.setTypeface(null, Typeface.ITALIC);

            tv = item_entry.findViewById(R.id.article_summary_row_plus);
            tv.setTextColor(Color.BLACK);

            // Items hide the plus sign, the discount row shows a minus instead, and option rows
            // keep the plus.
            if (rowType == RowType.ITEM) {
                tv.setVisibility(View.INVISIBLE);
            } else if (rowType == RowType.DISCOUNT) {
                tv.setText("-");
            }

            tv = item_entry.findViewById(R.id.article_summary_row_price);
            // The currency text is "kr" when backofficeAppId is 515 and the euro sign otherwise;
            // String.format uses the device locale, so the decimal separator may be a comma.
            String translationPrice = ApiClient.backofficeAppId == 515 ? "kr" : "\u20ac";
            tv.setText(String.format("%s %.2f", translationPrice, articlePrice));
            tv.setTextColor(Color.BLACK);
            // Zero prices are hidden, so free options show only their name.
            if (articlePrice == 0) tv.setVisibility(View.INVISIBLE);

            tv = item_entry.findViewById(R.id.article_summary_row_is);
            tv.setTextColor(Color.BLACK);
            if (articlePrice == 0 || indent) tv.setVisibility(View.INVISIBLE);

            ImageView delbtn = item_entry.findViewById(R.id.article_summary_row_deletebtn);
            // Option and discount rows hide the delete icon, and only rows with a cart line that
            // are not indented get a click handler.
            if (indent || rowType == RowType.DISCOUNT) delbtn.setVisibility(View.INVISIBLE);

            if (line != null && !indent) {
                delbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // orders is the cart's own list, so this removes the line from the cart
                        // itself.
                        orders.remove(line);
                        // The table must be cleared first because rebuildTable only appends rows.
                        OrderSummaryFragment.this.orderTable.removeAllViews();
                        rebuildTable();
                    }
                });
            }

        } else if (rowType == RowType.TOTAL) {

            item_entry = inflater.inflate(R.layout.article_summary_row_total, container, false);
            final TextView tv = item_entry.findViewById(R.id.article_summary_row_total_price);
            String translationPrice = ApiClient.backofficeAppId == 515 ? "kr" : "\u20ac";
            tv.setText(String.format("%s %.2f", translationPrice, totalPrice));
            tv.setTextColor(Color.BLACK);

        } else if (rowType == RowType.EMPTY) {
            item_entry = inflater.inflate(R.layout.article_summary_row_empty, container, false);
        } else {
            item_entry = inflater.inflate(R.layout.article_summary_row_devider, container, false);
            FrameLayout ll = item_entry.findViewById(R.id.article_summary_row_linelayout);
            ll.setBackgroundColor(Color.BLACK);
        }
        return item_entry;
    }

    /**
     * Appends rows to orderTable without clearing it, so callers must start from an empty table.
     * The total row reflects Cart's recalculated total.
     */
    private void rebuildTable() {


        // Fill Items
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (OrderLine line: orders) {
            String itemName;
            // The line total is count times unit price, plus each option price once.
            double itemTotal = line.count * line.price;

            int articleId = line.articleId;

            //Extra charge has this id
            if (articleId != -1) {
                ArticleData itemArticle = AppDataStore.getShopArticle(activity, articleId);
                ArticleData indentArticle;

                // An article missing from the store gets no row; later lines, the total and the
                // discount rows are still added.
                if (itemArticle == null) continue;

                // A positive indent names a parent article; if that parent is missing, the plain
                // article name is used.
                if (line.indent > 0 && (indentArticle = AppDataStore.getShopArticle(activity, line.indent)) != null) {
                    itemName = indentArticle.name + " (" + itemArticle.name + ")";
                } else {
                    itemName = itemArticle.name;
                }

                ArrayList<CartPortion> options = line.options;
                if (options != null && !options.isEmpty()) {
                    for (CartPortion p : line.options) {
                        itemTotal += p.price;
                    }
                }
                this.orderTable.addView(this.createRow(inflater, this.container, itemName, line.count, line.price, itemTotal, false, line.portion, RowType.ITEM, line));
            }
            // Option rows follow their article, indented and without a delete icon. Lines skipped
            // above for a missing article also get no option rows, while extra charge lines still
            // show theirs.
            if (!line.options.isEmpty()) {
                for (CartPortion p: line.options) {
                    this.orderTable.addView(this.createRow(inflater, this.container, p.name, p.count, p.price, 0.0, true, 0, RowType.OPTION, null));
                }
            }
        }
        Cart cart = Cart.getInstance();
        // The boolean result is ignored; if an article is missing, the total keeps its previous
        // value.
        cart.recalculate(this.activity);
        cart.applyPercent();

        // Fill Total

        this.orderTable.addView(this.createRow(inflater, this.container, "", 0, 0.0, 0.0, false, 0, RowType.EMPTY, null));
        // The total row shows cart.total before the percent discount.
        this.orderTable.addView(this.createRow(inflater, this.container, "", 0, 0.0, cart.total, false, 0, RowType.TOTAL, null));
        this.orderTable.addView(this.createRow(inflater, this.container, "", 0, 0.0, 0.0, false, 0, RowType.DIVIDER, null));

        // The percent discount row appears only when the feature is on and the amount is positive.
        if (cart.percentEnabled && cart.percentAmount > 0) {
            this.orderTable.addView(this.createRow(inflater, this.container, "", 0, 0.0, 0.0, false, 0, RowType.EMPTY, null));
            this.orderTable.addView(this.createRow(inflater, this.container, localize("ordering_order_discount"), 1, cart.percentAmount, 0.0, false, 0, RowType.DISCOUNT, null));
        }
        if (ApiClient.backofficeAppId == 515) {
            // The footer subtracts only percentAmount. Example: a total of 25.00 with 10 percent
            // shows "kr 22.50".
            this.totalView.setText(String.format("kr %.2f", (cart.total) - cart.percentAmount));
        } else {
            this.totalView.setText(String.format("\u20ac %.2f", (cart.total) - cart.percentAmount));
        }
    }


    /**
     * Takes no arguments, because the fragment reads everything from the shared Cart.
     */
    public static final OrderSummaryFragment newInstance()
    {
        OrderSummaryFragment f = new OrderSummaryFragment();
        return f;
    }


    /**
     * Each navigation method hides this fragment, shows the target in the main content frame with
     * a fade, and commits.
     */
    public void openCategory(int categoryId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(OrderSummaryFragment.this);
        ft.replace(R.id.activity_main_content_frame, OrderArticlesFragment.newInstance(categoryId), MainActivity.orderArticlesFragmentTag);
        ft.commit();
    }


    /**
     * Used by the back header when the shop does not have exactly one category.
     */
    public void openMenu() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(OrderSummaryFragment.this);
        ft.replace(R.id.activity_main_content_frame, OrderHomeFragment.newInstance(), MainActivity.orderCategoriesFragmentTag);
        ft.commit();
    }


    /**
     * Reached from the checkout button only while the cart has lines.
     */
    public void openCheckout() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        ft.remove(OrderSummaryFragment.this);
        ft.replace(R.id.activity_main_content_frame, OrderDetailsFragment.newInstance(), MainActivity.orderDetailsFragmentTag);
        ft.commit();
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.activity = super.getActivity();
        this.summaryLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_order_summary, container, false);
        // Sharing the cart's list, rather than a copy, lets row deletes here change the cart
        // directly.
        this.orders = Cart.getInstance().orders;
        this.container = container;
        this.apiClient = new ApiClient(this.activity);
        int currentShop = AppPreferences.getCurrentShop(this.activity);
        MainActivity.setBackgroundForCategory(this.activity, summaryLayout, ScreenType.Ordering);
        MainActivity.showFooterText(this.activity, this.summaryLayout, 4, currentShop);

        int radius = AppUtils.dpToPx(this.activity, getResources().getInteger(R.integer.rounded_corner_radius));
        TypedValue alphaValue = new TypedValue();
        getResources().getValue(R.dimen.global_alpha, alphaValue, true);
        float alpha = alphaValue.getFloat();
        int backgroundColor = Color.WHITE;
        // White is used as the checkout button's text colour.
        int textColor = Color.WHITE;

        TextView listHeader = (TextView) summaryLayout.findViewById(R.id.fragment_summary_list_header_text);
        if (listHeader != null) {
            ViewStyler.applyLightStyle(listHeader, Color.WHITE, Color.BLACK, radius, alpha);
            listHeader.setText(localize("ordering_header_cart"));
        }


        LinearLayout cartHeader = summaryLayout.findViewById(R.id.header_back);
         cartHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("YOUR-TAG-NAME", "id header_back: ");
                // With exactly one category the back header opens it directly; otherwise,
                // including null or none, it opens the menu. Each category entry is itself an
                // array whose first element is the id.
                Object[] cats = AppDataStore.getShopCategories(OrderSummaryFragment.this.activity, Cart.getInstance().shopId);
                if (cats != null && cats.length == 1) {
                    int catId = (int) ((Object[]) cats[0])[0];
                    OrderSummaryFragment.this.openCategory(catId);
                } else {
                    OrderSummaryFragment.this.openMenu();
                }
            }
        });


        Shop shopMeta = AppDataStore.getShop(activity, currentShop);
        // Without shop data the icon value falls back to 1.
        int shopCartIcon = shopMeta !=null ? shopMeta.getCartIcon() : 1;

        ImageView cartIcon = (ImageView) summaryLayout.findViewById(R.id.fragment_order_summary_carticon);
        if (cartIcon != null) cartIcon.setImageResource(shopCartIcon);

        ScrollView logscrollview = (ScrollView) summaryLayout.findViewById(R.id.fragment_order_summary_articles_scrollview);
        if (logscrollview != null) {
           logscrollview.setBackgroundColor(AppUtils.colorWithAlpha(alpha, backgroundColor));
        }

        this.orderTable = (TableLayout) summaryLayout.findViewById(R.id.fragment_order_summary_articles_table);

        this.totalView = (TextView) summaryLayout.findViewById(R.id.fragment_order_summary_total);
        if (totalView != null) {
            totalView.setTextColor(Color.BLACK);
            // A placeholder until rebuildTable writes the real amount; it stays for an empty cart.
            totalView.setText("\u20ac 0,00");
        }


        RelativeLayout totalRow =  summaryLayout.findViewById(R.id.fragment_order_summary_totalrow);
        if (totalRow != null) totalRow.setBackgroundColor(AppUtils.colorWithAlpha(alpha, backgroundColor));


        // This runs each time the view is created, before the table is built.
        AppDataStore.clearOrderLines(this.activity);

        // With an empty cart the table stays empty and the checkout button gets no text or click
        // handler.
        if (!this.orders.isEmpty()) {
            rebuildTable();
            Button orderNext = (Button) summaryLayout.findViewById(R.id.fragment_order_summary_next);
            if (orderNext != null) {
                ViewStyler.applyButtonStyleFull(orderNext, textColor, Color.BLACK, radius, alpha, false, false, false, false);
                orderNext.setText(localize("ordering_button_checkout"));
                orderNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Row deletes can empty the list after the view was built, so the list is
                        // checked again on click.
                        if (OrderSummaryFragment.this.orders.isEmpty()) {
                            Toast.makeText(OrderSummaryFragment.this.activity, localize("ordering_alert_empty_cart"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        OrderSummaryFragment.this.openCheckout();
                    }
                });
            }
            return summaryLayout;
        }
        return summaryLayout;
    }
}

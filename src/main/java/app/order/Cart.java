/*
 * Keeps the single shared shopping cart: its order lines, running total, discount settings and
 * conversion of lines to and from JSON. recalculate sums each line's count times price plus its
 * option prices, stores the sum in total and then calls applyDiscount. applyPercent reads that
 * total, so it must run after recalculate, as updateFromJson does. updateFromJson writes server
 * prices into matching lines before it recalculates. The two serialisers turn the lines into JSON
 * arrays and return null on failure.
 */
package app.order;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppDataStore;

public class Cart {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static Cart instance;

    public ArrayList<OrderLine> orders = new ArrayList<>();

    public double total = 0.0;
    public int count = 0;
    public int shopId = 0;
    public double discount = 0.0;
    public double discountValue = 0.0;
    public double discountThreshold = 0.0;
    public double baseTotal = 0.0;
    public boolean percentEnabled = false;
    public int percent = 0;
    public double percentAmount = 0.0;
    public boolean discountEnabled = false;
    public boolean hasExtraCharge = false;

    public java.util.Calendar calendar = java.util.Calendar.getInstance();

    int revision = 0;

    protected Cart() {
        // Exists only to defeat instantiation.
    }
    /**
     * Synchronized so that two threads calling at once cannot each create a cart; every caller
     * shares the same lines and totals.
     */
    public static synchronized Cart getInstance() {
        if(instance == null) {
            instance = new Cart();
        }
        return instance;
    }

    /**
     * Sets discount to discountValue while the total, rounded to cents, is below
     * discountThreshold, and to 0 once it reaches it. Example: threshold 20.00 and value 2.50 give
     * 2.50 for a total of 19.50 and 0 for 25.00. With the feature off, or either value not
     * positive, the previous discount stays as it was.
     */
    public void applyDiscount() {
        if (this.discountEnabled && this.discountThreshold > 0 && this.discountValue > 0) {
            BigDecimal val = new BigDecimal(this.discountThreshold).setScale(2, RoundingMode.HALF_UP);
            BigDecimal tot = new BigDecimal(this.total).setScale(2, RoundingMode.HALF_UP);

            if (tot.doubleValue() >= val.doubleValue()) {
                this.discount = 0.0;
            } else {
                this.discount = this.discountValue;
            }
        }
    }

    /**
     * Stores percent of total in percentAmount, rounded half-up to cents. Example: 10 percent of
     * 25.00 gives 2.50. When the feature is off, percentAmount keeps its previous value.
     */
    public void applyPercent() {
        if (this.percentEnabled && this.percent > 0) {
            double tmp = (double) this.percent / 100 * this.total;
            tmp = BigDecimal.valueOf(tmp).setScale(2, RoundingMode.HALF_UP).doubleValue();
            this.percentAmount = tmp;
        }
    }

    /**
     * Returns null for an empty cart or on any JSON error, so callers must handle null.
     */
    public JSONArray toJsonWithExtra() {
        try {
            JSONArray jsonLines = new JSONArray();
            if (this.orders.isEmpty()) return null;

            for (OrderLine line: this.orders) {
                JSONObject item = new JSONObject();
                item.put("articleid", line.articleId);
                item.put("price", line.price);
                item.put("count", line.count);
                item.put("portion", line.portion);
                // Every line gets an options array, even an empty one.
                JSONArray options = new JSONArray();

                if (!line.options.isEmpty()) {
                    for (CartPortion p: line.options) {

                        JSONObject option = new JSONObject();
                        option.put("optionid", p.optionId);
                        option.put("price", p.price);

                        options.put(option);
                    }
                }
                item.put("options", options);
                jsonLines.put(item);
            }

            // The extra charge goes out as a pseudo line with article id -1 and the discount
            // amount as its price; its id, count and portion are written as strings, unlike those
            // of real lines.
            if (this.hasExtraCharge) {
                JSONObject item = new JSONObject();
                item.put("articleid", "-1");
                item.put("price", this.discount);
                item.put("count", "1");
                item.put("portion", "0");
                item.put("options", new JSONArray());
                jsonLines.put(item);
            }
            return jsonLines;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the id, price and portion of each line, without count or options. An empty cart
     * is thrown as an exception, so that case also returns null.
     */
    public JSONArray toJsonSimple() {
        try {
            JSONArray jsonLines = new JSONArray();

            if (this.orders.isEmpty()) { throw new Exception("Orders are empty!"); }

            for (OrderLine line: this.orders) {
                JSONObject item = new JSONObject();
                item.put("articleid", line.articleId);
                item.put("price", line.price);
                item.put("portion", line.portion);
                jsonLines.put(item);
            }
            return jsonLines;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every entry must be an object with a positive articleid and price, or the method returns
     * false. Entries before a bad one have already been written into lines by then, and no
     * recalculation happens.
     */
    public boolean updateFromJson(Context c, JSONArray jArray) {
        try {

            JSONObject jItem;
            int articleId;
            double price;

            if (jArray == null || jArray.length() <= 0) { throw new Exception("Lines-array is null or empty"); }

            for (int i = 0; i < jArray.length(); i++) {
                jItem = jArray.optJSONObject(i);
                if (jItem == null) { throw new Exception(("Lines-object is null")); }

                articleId = jItem.optInt("articleid", -1);
                price = jItem.optDouble("price", 0.0);

                if (articleId <= 0) { throw new Exception("Invalid ArticleId (" + articleId + ")"); }
                if (price <= 0.0) { throw new Exception("Invalid Price (" + price +")");}

                // Every line with this id takes the price, so duplicate lines for one article all
                // change; an id with no line is ignored.
                for (OrderLine line: this.orders) {
                    if (line.articleId == articleId) {
                        int idx = this.orders.indexOf(line);
                        line.price = price;
                        this.orders.set(idx, line);
                    }
                }
            }

            // The result tells whether the total changed at two decimals.
            boolean changed = this.recalculate(c);
            this.applyPercent();
            return changed;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false at once, leaving total unchanged, if the article for any line other than an
     * extra charge line is missing from the store. Option prices are added once per line, not per
     * unit. Example: 2 × 3.50 with a 0.50 option plus 1 × 4.00 gives 7.50 + 4.00 = 11.50.
     */
    public boolean recalculate(Context c) {
        double result = 0.0;

        for (OrderLine line: this.orders) {
            double orderTotal = line.count * line.price;
            // Extra charge lines (id -1) are counted without an article lookup
            if (line.articleId != -1) {
                ArticleData a = AppDataStore.getShopArticle(c, line.articleId);
                if (a == null) {
                    return false;
                }
                ArrayList<CartPortion> options = line.options;
                if (options != null && !options.isEmpty()) {
                    for (CartPortion p: line.options) {
                        orderTotal += p.price;
                    }
                }
            }
            result += orderTotal;
        }

        // Comparing values rounded to cents keeps tiny floating-point differences from counting as
        // a change.
        BigDecimal bdNew = new BigDecimal(result).setScale(2, RoundingMode.HALF_UP);
        BigDecimal bdOld = new BigDecimal(this.total).setScale(2, RoundingMode.HALF_UP);
        boolean changed = bdOld.doubleValue() != bdNew.doubleValue();

        this.total = result;
        // The fixed discount is re-evaluated against the new total.
        this.applyDiscount();

        return changed;
    }
}

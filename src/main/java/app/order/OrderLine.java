/*
 * Models one cart line: an article id, a unit price, a count, a portion size, an indent value and
 * the chosen options. Summary code multiplies count by price and adds each option price once.
 */
package app.order;

import java.util.ArrayList;

public class OrderLine {
    public int articleId = 0;
    public double price = 0.0;
    public int count = 0;
    public int portion = 0;
    public int indent = 0;
    public ArrayList<CartPortion> options = new ArrayList<>();


    public OrderLine() {

    }

    public OrderLine(int articleId, double price, int count, int portion,
                     ArrayList<CartPortion> options) {
        this.articleId = articleId;
        this.price = price;
        this.count = count;
        this.portion = portion;
        // The list is stored as given rather than copied.
        this.options = options;
    }

    /**
     * Takes the article's float price as a double and starts at count 0; portion stays 0 and
     * options stay empty.
     */
    public OrderLine(ArticleData a) {
        this.articleId = a.id;
        this.price = a.price;
        this.count = 0;
    }

    /**
     * indent holds a parent article id; the summary screen looks it up and shows the name as
     * "parent (child)".
     */
    public OrderLine(ArticleData a, int parentId) {
        this(a);
        this.indent = parentId;
    }


}

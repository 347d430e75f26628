/*
 * Carries one option for an article: its id, a float price and a display label.
 */
package app.order;

public class ArticleOption {
    public int optionId = 0;
    public float price = 0;
    public String label = "";

    public ArticleOption() {

    }

    public ArticleOption(int optionId, float price, String label) {
        this.optionId = optionId;
        this.price = price;
        this.label = label;
    }
}

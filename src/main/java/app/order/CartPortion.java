package app.order;

/** An option chosen for a cart line. */
public class CartPortion {
    public int optionId;
    public float price;
    public int count;
    public String name;

    /**
     * No check is made on price or count; negative values are kept as given.
     */
    public CartPortion(int optionId, float price, int count, String name) {
        this.optionId = optionId;
        this.price = price;
        this.count = count;
        this.name = name;
    }
}

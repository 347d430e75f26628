/*
 * Holds an item id, a quantity and a display label.
 */
package app.order;

public class NamedEntity {
    public int itemId = 0;
    public int quantity = 0;
    public String label = "";
}

/*
 * Mutable record of an index and three strings, defaulting to 0 and empty.
 */
package app.core;

public class ItemData {
    public int index = 0;
    public String name = "";
    public String label = "";
    public String note = "";
}

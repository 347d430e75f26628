/*
 * Mutable key/value pair of strings; the no-argument constructor starts both as empty strings.
 */
package app.core;

public class StringPair {

    public String key;
    public String value;

    public StringPair() {
        key = "";
        value = "";
    }

    public StringPair(String key, String value) {
        this();
        this.key = key;
        this.value = value;
    }

}

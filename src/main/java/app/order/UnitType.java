/*
 * Lists the units an article can be sold in, each with a fixed code from 1 to 9, and maps codes
 * back to constants.
 */
package app.order;

import java.util.HashMap;
import java.util.Map;

public enum UnitType {
    Piece(1),
    Box(2),
    Basket(3),
    Bag(4),
    Crate(5),
    Dozen(6),
    Person(7),
    Child(8),
    Other(9);

    private final int code;
    /**
     * Filled once when the class loads; fromCode returns null for any code outside 1 to 9.
     */
    private static Map<Integer, UnitType> byCode = new HashMap<>();
    static {
        for (UnitType type : UnitType.values()) byCode.put(type.code, type);
    }

    private UnitType(int code) {
        this.code = code;
    }

    public static UnitType fromCode(int code) {
        return byCode.get(code);
    }
}

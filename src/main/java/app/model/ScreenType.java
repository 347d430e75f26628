package app.model;

/**
 * The kinds of screen a start-screen category opens. The code is the backoffice's
 * categories[].category value.
 */
public enum ScreenType {
    Start(0), Destinations(1), Facilities(2), Activities(3), VideoImpression(4), MessageBoard(5), Ordering(6),
    Welcome(7), Plans(8), Events(9), Animatie(10), Complaints(11), BulletinBoard(12), Camera(13), Editoo(14),
    Variable(15);

    /**
     * fromValue compares this code, not the ordinal, so reordering the constants does not change
     * lookups.
     */
    private final int code;

    ScreenType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // An unknown code gives Start, which no start-screen switch opens.
    public static ScreenType fromValue(int code) {
        // A linear scan over the values. If two constants ever shared a code, the first declared
        // would win.
        for (ScreenType type : values()) {
            if (type.code == code) return type;
        }
        return Start;
    }
}

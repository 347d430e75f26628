package adapters;

/** One start-screen tile: its title, the key of the screen it opens and its image; the first argument is unused. */
public class DrawerItem {
    private final String title;
    private final String key;
    private final String image;

    /**
     * Values are kept as passed, null included, and there are no setters, so a tile never changes
     * after it is built.
     */
    public DrawerItem(Object tag, String title, String key, String image) {
        this.title = title;
        this.key = key;
        this.image = image;
    }

    /**
     * Returns the title as passed, which may be null.
     */
    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getImage() {
        return image;
    }
}

/*
 * Immutable holder for one park in the park menu: an id, a title, a subtitle, an image address and
 * a destination, all set once by the constructor.
 */
package adapters;

/** One park of the park menu. */
public class ParkItem {
    private final int id;
    private final String title;
    private final String subtitle;
    /**
     * ApiClient.loadMenu passes null here when the park's image string is empty.
     */
    private final String image;
    private final String destination;

    public ParkItem(int id, String title, String subtitle, String image, String destination) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        this.destination = destination;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    public String getDestination() {
        return destination;
    }
}

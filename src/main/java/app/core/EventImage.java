/*
 * Holds one event image's address with its width and height.
 */
package app.core;

public class EventImage {
    public String url;
    public int width;
    public int height;

    public EventImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}

/*
 * Plain holder for one event's texts, colours, images and video entries.
 */
package app.core;

import java.util.ArrayList;

public class Event {
    public int id;
    public String title;
    public String bodyText;
    public String backgroundImage;
    public String backgroundColor;
    public ArrayList<EventImage> images;
    public ArrayList<TypedEntry> videos;
}

/*
 * Plain public-field holder for one destination's display data.
 */
package app.core;

public class Destination {
    public int id;
    public String title;
    public String subtitle;
    public String introText;
    public String listImage;
    public String backgroundImage;
    public String backgroundColor;
    public int numberOfPersons;
}

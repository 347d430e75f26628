/*
 * Plain field holder for a complaint; ApiClient.sendComplaint copies each field into the request
 * body under a lowercase key.
 */
package app.core;

/** A complaint as the complaints screen sends it. */
public class ComplaintRequest {
    public String siteHash;
    public String deviceId;
    public String firstName;
    public String lastName;
    public String name;
    public String givenName;
    public String email;
    public String phone;
    public String address;
    public String postalCode;
    public String city;
    public int iconId;
    public String message;
    public String place;
}

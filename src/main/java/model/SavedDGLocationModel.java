/*
 * Describes one saved place as public, mostly string fields: name, coordinates in decimal and
 * sexagesimal text, altitude, two date forms, address and image path, plus a favourite flag and a
 * group link. The group is referred to both by groupID and by an optional
 * SavedDGLocationGroupModel reference. Nothing here keeps the two in step, so code that changes
 * one must update the other. Both classes are Serializable, so a location can be serialized with
 * its group attached.
 */
package model;

import java.io.Serializable;

public class SavedDGLocationModel implements Serializable {
    public String name;
    public String latitude;
    /**
     * Each coordinate has two text forms, and neither is derived from the other here, so callers
     * must set both.
     */
    public String latitudeSexagesimal;
    public String longitude;
    public String longitudeSexagesimal;
    public String altitude;
    public String date;
    public String date12H;
    public String address;
    public String imagePath;
    public boolean isFavourite;
    public long groupID;
    public SavedDGLocationGroupModel savedDGLocationGroupModel;

    /**
     * Sets every string to an empty string so reads never see null; isFavourite starts false,
     * groupID at zero and the group reference null.
     */
    public SavedDGLocationModel() {
        this.name = "";
        this.latitude = "";
        this.latitudeSexagesimal = "";
        this.longitude = "";
        this.longitudeSexagesimal = "";
        this.altitude = "";
        this.date = "";
        this.date12H = "";
        this.address = "";
        this.imagePath = "";
    }

    /**
     * Does not take or set the group object, which stays null until setSavedDGLocationGroupModel
     * is called.
     */
    public SavedDGLocationModel(String name,
                                String latitude,
                                String latitudeSexagesimal,
                                String longitude,
                                String longitudeSexagesimal,
                                String altitude,
                                String date,
                                String date12H,
                                String address,
                                String imagePath,
                                boolean isFavourite,
                                long groupID)
    {
        this.name = name;
        this.latitude = latitude;
        this.latitudeSexagesimal = latitudeSexagesimal;
        this.longitude = longitude;
        this.longitudeSexagesimal = longitudeSexagesimal;
        this.altitude = altitude;
        this.date = date;
        this.date12H = date12H;
        this.address = address;
        this.imagePath = imagePath;
        this.isFavourite = isFavourite;
        this.groupID = groupID;
    }

    /**
     * Prints only the name, decimal coordinates, altitude, date and address, under the label
     * MyLocation.
     */
    @Override
    public String toString() {
        return "MyLocation{" +
                "name='" + name + "'" +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", altitude='" + altitude + '\'' +
                ", date='" + date + '\'' +
                ", address='" + address + '\'' +
                '}';
    }

    public long getGroupID() {
        return groupID;
    }

    public SavedDGLocationGroupModel getSavedDGLocationGroupModel() {
        return savedDGLocationGroupModel;
    }

    public boolean isFavourite()
    {
        return isFavourite;
    }

    public void setFavourite(boolean favourite)
    {
        isFavourite = favourite;
    }

    public void setGroupID(long groupID)
    {
        this.groupID = groupID;
    }

    public void setSavedDGLocationGroupModel(SavedDGLocationGroupModel savedDGLocationGroupModel)
    {
        this.savedDGLocationGroupModel = savedDGLocationGroupModel;
    }
}

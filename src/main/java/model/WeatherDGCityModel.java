/*
 * Holds one city for weather lookup: an ID, a display name, a single latitude-longitude string and
 * a flag marking it as the default city. Objects are built either empty or from just a name and
 * coordinates, then completed through setters.
 */
package model;

public class WeatherDGCityModel {
    private String cityID;
    private String cityName;
    /**
     * Both coordinates live in one string, and its layout is whatever the caller writes.
     */
    private String cityLatLng;
    private boolean isDefault;

    public WeatherDGCityModel() {
    }

    public WeatherDGCityModel(String cityName,
                              String cityLatLng)
    {
        this.cityID = cityID;
        this.cityName = cityName;
        this.cityLatLng = cityLatLng;
        this.isDefault = isDefault;
    }

    /**
     * Prints under the label WeatherCityModel, not the class name.
     */
    @Override
    public String toString() {
        return "WeatherCityModel{" +
                "cityID='" + cityID + '\'' +
                ", cityName='" + cityName + '\'' +
                ", cityLatLng='" + cityLatLng + '\'' +
                ", isDefault=" + isDefault +
                '}';
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityLatLng() {
        return cityLatLng;
    }

    public String getCityName() {
        return cityName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setCityLatLng(String cityLatLng) {
        this.cityLatLng = cityLatLng;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}

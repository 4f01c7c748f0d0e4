/*
 * Carries one hourly forecast entry as four strings (time, temperature, icon and status) filled
 * through setters. With only the default constructor, each stays null until set.
 */
package model;

public class HourlyDGWeatherModel {
    /**
     * Stored as text, like the daily model's temperatures.
     */
    private String temperature;
    private String time;
    private String tempIcon;
    private String weatherStatus;

    public String getTempIcon() {
        return tempIcon;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTime() {
        return time;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public void setTempIcon(String tempIcon) {
        this.tempIcon = tempIcon;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }
}

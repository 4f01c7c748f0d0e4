/*
 * Carries one day's forecast for display: day name, max and min temperature, an icon reference and
 * a status text, all as strings set one by one through setters.
 */
package model;

public class DailyWeatherDGModel {
    /**
     * Temperatures are kept as text, so any unit or formatting is fixed by whoever sets them, and
     * comparing them needs parsing first.
     */
    private String maxTemperature;
    private String minTemperature;
    private String day;
    private String tempIcon;
    private String weatherStatus;

    public String getDay() {
        return day;
    }

    public String getMaxTemperature() {
        return maxTemperature;
    }

    public String getMinTemperature() {
        return minTemperature;
    }

    public String getTempIcon() {
        return tempIcon;
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setMaxTemperature(String maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public void setMinTemperature(String minTemperature) {
        this.minTemperature = minTemperature;
    }

    public void setTempIcon(String tempIcon) {
        this.tempIcon = tempIcon;
    }

    public void setWeatherStatus(String weatherStatus) {
        this.weatherStatus = weatherStatus;
    }
}

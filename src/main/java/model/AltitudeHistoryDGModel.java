/*
 * Holds one altitude reading as a mutable record. It records where the reading was taken (lat,
 * lng) and when (date and time strings plus a millisecond count and a minute-of-day count). It
 * also records how the reading was made (method and accuracy strings), with the altitude and min
 * values as floats. Callers either fill every field at once through the full constructor, or start
 * empty and use the setters. Nothing here computes or checks a value, so keeping the date strings
 * consistent with the numeric times is up to the caller.
 */
package model;

public class AltitudeHistoryDGModel {
    private String date;
    private String time;
    private double lat;
    private double lng;
    private String method;
    private String accuracy;
    private float altitude;
    private float min;
    private long timeInMilliSeconds;
    private long minuteOfDay;

    /**
     * Leaves the strings null and every number at zero until the setters run.
     */
    public AltitudeHistoryDGModel() {
    }

    /**
     * Arguments are positional, and several neighbours share a type: altitude and min are both
     * float, and the last two are both long. Swapping them still compiles and silently stores the
     * wrong value.
     */
    public AltitudeHistoryDGModel(String date,
                                  String time,
                                  double lat,
                                  double lng,
                                  String method,
                                  String accuracy,
                                  float altitude,
                                  float min,
                                  long timeInMilliSeconds,
                                  long minuteOfDay)
    {
        this.date = date;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.method = method;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.min = min;
        this.timeInMilliSeconds = timeInMilliSeconds;
        this.minuteOfDay = minuteOfDay;
    }

    /**
     * The label printed is AltitudeHistoryModel, not the class name, and min is printed last
     * rather than in constructor order.
     */
    @Override
    public String toString() {
        return "AltitudeHistoryModel{" +
                "date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", method='" + method + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", altitude=" + altitude +
                ", timeInMilliSeconds=" + timeInMilliSeconds +
                ", minuteOfDay=" + minuteOfDay +
                ", min=" + min +
                '}';
    }

    public String getAccuracy() {
        return accuracy;
    }

    public float getAltitude() {
        return altitude;
    }

    public String getDate() {
        return date;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMethod() {
        return method;
    }

    public float getMin() {
        return min;
    }

    public long getMinuteOfDay() {
        return minuteOfDay;
    }

    public String getTime() {
        return time;
    }

    public long getTimeInMilliSeconds() {
        return timeInMilliSeconds;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMinuteOfDay(long minuteOfDay) {
        this.minuteOfDay = minuteOfDay;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeInMilliSeconds(long timeInMilliSeconds) {
        this.timeInMilliSeconds = timeInMilliSeconds;
    }
}

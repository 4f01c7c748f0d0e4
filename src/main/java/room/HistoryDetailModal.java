/*
 * Room entity for one recorded track node of a session: its timestamp, steps, distance, speed,
 * calories, position, altitude and any photos taken there. Each node points to its session through
 * historyID, and the detail screen reads a session's nodes in order to draw the cumulative step
 * chart, the route and the photo grid. Getters and setters expose every private field to Room and
 * Gson.
 */
package room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "historyDetailTable")
public class HistoryDetailModal {

    /**
     * Lets Room and Gson create an empty instance and fill it through the setters.
     */
    public HistoryDetailModal() {

    }

    /**
     * Leaves id and historyID at 0. With autoGenerate, Room treats an id of 0 as unset and assigns
     * one on insert; historyID has to be set separately to tie the node to its session.
     */
    public HistoryDetailModal(long timeStamp, String photoPath, String photoUrl, int steps, double distance, double currentSpeed, double calories, String exerciseType, String userID, double currentLat, double currentLng, double currentAltitude) {
        this.timeStamp = timeStamp;
        this.photoPath = photoPath;
        this.photoUrl = photoUrl;
        this.steps = steps;
        this.distance = distance;
        this.currentAltitude = currentAltitude;
        this.currentSpeed = currentSpeed;
        this.calories = calories;
        this.exerciseType = exerciseType;
        this.userID = userID;
        this.currentLat = currentLat;
        this.currentLng = currentLng;
    }

    @PrimaryKey(autoGenerate = true)
    private long id;


    private long historyID;

    /**
     * The detail chart plots each node at its offset from the first node's value.
     */
    private long timeStamp;


    /**
     * The detail screen adds these across nodes for its running total.
     */
    private int steps;

    private double distance;

    private double currentSpeed;

    private double calories;


    private String exerciseType;

    /**
     * Comma-joined file paths, split by the detail screen; null or empty means none.
     */
    private String photoPath;

    private String photoUrl;

    private String userID;

    private double currentLat;

    private double currentLng;
    private double currentAltitude;




    // Getter methods

    public double getCalories() {
        return calories;
    }

    public double getCurrentAltitude() {
        return currentAltitude;
    }

    public double getCurrentLat() {
        return currentLat;
    }

    public double getCurrentLng() {
        return currentLng;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public double getDistance() {
        return distance;
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public long getHistoryID() {
        return historyID;
    }

    public long getId() {
        return id;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getSteps() {
        return steps;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUserID() {
        return userID;
    }


    // Setter methods

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setCurrentAltitude(double currentAltitude) {
        this.currentAltitude = currentAltitude;
    }

    public void setCurrentLat(double currentLat) {
        this.currentLat = currentLat;
    }

    public void setCurrentLng(double currentLng) {
        this.currentLng = currentLng;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = exerciseType;
    }

    public void setHistoryID(long historyID) {
        this.historyID = historyID;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }


}

/*
 * Holds one recorded session as a Room row: its title, exercise type, user, map snapshot
 * reference, start and end times and coordinates, step count, distance, speeds, calories and peak
 * altitude. Room builds loaded rows through the no-argument constructor and the setters, while app
 * code can fill every column except the id at once through the ignored constructor. The id stays 0
 * until the row is inserted; HistoryListingDAO's insert returns the generated value, and update or
 * delete then match rows by that id. HistoryWithDetails embeds this object and ties its detail
 * rows to the id column.
 */
package room;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Room entity for one recorded session. Each field maps to a column of historyTable, and the
 * names are the column names.
 */
@Entity(tableName = "historyTable")
public class HistoryModal {
    // Member variables of the class
    // also used as variable names for table columns

    // primaryKey is the value which makes our entity
    // does not hold same values of primary key again
    // and will help us to work with CardView Items
    // identifying them independently
    // autoGenerate when true makes sure every time we add
    // a new exercise, its primary key is auto incremented
    // and is unique for each exercise
    @PrimaryKey(autoGenerate = true)
    private long id;

    /**
     * HistoryRVAdapter shows this as the row title and compares it with equals in its diff check,
     * so rows that reach the list need a non-null title.
     */
    private String historyTitle;
    private String historyExerciseType;
    private String userID;

    private int historyMapSnapID;

    private String historyMapSnapPath;
    private double historyMaxAltitude;
    /**
     * Both are read as epoch milliseconds: HistoryRVAdapter passes the start value straight to
     * SimpleDateFormat.format. The end value is kept as given and is not checked to be after the
     * start.
     */
    private long historySTimeStamp, historyETimeStamp;
    /**
     * HistoryRVAdapter ignores the stored distance and calories and recomputes both from this
     * count, for example 1000 steps shows 762 meters and 30.00 calories.
     */
    private int historyTotalSteps;
    /**
     * Units are whatever the caller stored; the class does no conversion or range checks, and
     * values never set read as 0.0.
     */
    private double historyTotalDistance,
                   historyMaxSpeed, historyAverageSpeed,
                   historyTotalCalories,
                   historySLat, historySLng, historyELat,
                   historyELng;

    public HistoryModal()
    {

    }

    // This Constructor will be used to initialize objects
    // of HistoryModal data type when a new exercise is
    // created
    @Ignore
    public
    HistoryModal(String historyTitle,
                 String historyExerciseType,
                 String userID, int historyMapSnapID,
                 String historyMapSnapPath,
                 long historySTimeStamp,
                 long historyETimeStamp,
                 int historyTotalSteps,
                 double historyTotalDistance,
                 double historyMaxSpeed,
                 double historyAverageSpeed,
                 double historyTotalCalories,
                 double historySLat, double historySLng,
                 double historyELat, double historyELng,
                 double historyMaxAltitude){
                     // The id is not a parameter, so it stays 0, which Room's autoGenerate treats
                     // as unset and replaces on insert. The parameter list puts max altitude last,
                     // after the end longitude and unlike the field order, so positional calls
                     // must follow the signature.
                     this.historyTitle = historyTitle;
                     this.historyExerciseType = historyExerciseType;
                     this.userID = userID;
                     this.historyMapSnapID = historyMapSnapID;
                     this.historyMapSnapPath = historyMapSnapPath;
                     this.historyMaxAltitude = historyMaxAltitude;
                     this.historySTimeStamp = historySTimeStamp;
                     this.historyETimeStamp = historyETimeStamp;
                     this.historyTotalSteps = historyTotalSteps;
                     this.historyTotalDistance = historyTotalDistance;
                     this.historyMaxSpeed = historyMaxSpeed;
                     this.historyAverageSpeed = historyAverageSpeed;
                     this.historyTotalCalories = historyTotalCalories;
                     this.historySLat = historySLat;
                     this.historySLng = historySLng;
                     this.historyELat = historyELat;
                     this.historyELng = historyELng;
    }

    // getter setters
    public double getHistoryAverageSpeed() {
        return historyAverageSpeed;
    }

    public void setHistoryAverageSpeed(double historyAverageSpeed) {
        this.historyAverageSpeed = historyAverageSpeed;
    }

    public String getHistoryTitle() {
        return historyTitle;
    }

    public void setHistoryTitle(String historyTitle) {
        this.historyTitle = historyTitle;
    }

    public String getHistoryExerciseType() {
        return historyExerciseType;
    }

    public void setHistoryExerciseType(String historyExerciseType) {
        this.historyExerciseType = historyExerciseType;
    }

    public int getHistoryMapSnapID() {
        return historyMapSnapID;
    }

    public void setHistoryMapSnapID(int historyMapSnapID) {
        this.historyMapSnapID = historyMapSnapID;
    }

    public String getHistoryMapSnapPath() {
        return historyMapSnapPath;
    }

    public void setHistoryMapSnapPath(String historyMapSnapPath) {
        this.historyMapSnapPath = historyMapSnapPath;
    }

    public long getHistorySTimeStamp() {
        return historySTimeStamp;
    }

    public void setHistorySTimeStamp(long historySTimeStamp) {
        this.historySTimeStamp = historySTimeStamp;
    }

    public long getHistoryETimeStamp() {
        return historyETimeStamp;
    }

    public void setHistoryETimeStamp(long historyETimeStamp) {
        this.historyETimeStamp = historyETimeStamp;
    }

    public double getHistorySLat() {
        return historySLat;
    }

    public void setHistorySLat(double historySLat) {
        this.historySLat = historySLat;
    }

    public double getHistorySLng() {
        return historySLng;
    }

    public void setHistorySLng(double historySLng) {
        this.historySLng = historySLng;
    }

    public double getHistoryELat() {
        return historyELat;
    }

    public void setHistoryELat(double historyELat) {
        this.historyELat = historyELat;
    }

    public double getHistoryELng() {
        return historyELng;
    }

    public void setHistoryELng(double historyELng) {
        this.historyELng = historyELng;
    }

    public double getHistoryTotalDistance() {
        return historyTotalDistance;
    }

    public void setHistoryTotalDistance(double historyTotalDistance) {
        this.historyTotalDistance = historyTotalDistance;
    }

    public double getHistoryMaxSpeed() {
        return historyMaxSpeed;
    }

    public void setHistoryMaxSpeed(double historyMaxSpeed) {
        this.historyMaxSpeed = historyMaxSpeed;
    }

    public double getHistoryMaxAltitude() {
        return historyMaxAltitude;
    }

    public void setHistoryMaxAltitude(double historyMaxAltitude) {
        this.historyMaxAltitude = historyMaxAltitude;
    }

    public double getHistoryTotalCalories() {
        return historyTotalCalories;
    }

    public void setHistoryTotalCalories(double historyTotalCalories) {
        this.historyTotalCalories = historyTotalCalories;
    }

    public int getHistoryTotalSteps() {
        return historyTotalSteps;
    }

    public void setHistoryTotalSteps(int historyTotalSteps) {
        this.historyTotalSteps = historyTotalSteps;
    }

    // Getter and Setter methods for our
    // primary key
    public void setId(long id)
    {
        // Room calls this with the stored key when loading a row; setting it by hand decides which
        // row update and delete touch, since both match on the primary key.
        this.id = id;
    }

    public long getId()
    {
        return this.id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}

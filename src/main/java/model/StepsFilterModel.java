/*
 * Pairs a timestamp with a step count, one sample per instance, mutable through setters.
 */
package model;

public class StepsFilterModel {
    /**
     * The timestamp is a long with no unit or range check, and the steps value alongside it is an
     * int.
     */
    private long timeStamp;
    private int steps;

    /**
     * Leaves timeStamp and steps at zero.
     */
    public StepsFilterModel() {
    }

    public StepsFilterModel(long timeStamp, int steps) {
        this.timeStamp = timeStamp;
        this.steps = steps;
    }

    @Override
    public String toString() {
        return "StepsFilterModel{" +
                "timeStamp=" + timeStamp +
                ", steps=" + steps +
                '}';
    }

    public int getSteps() {
        return steps;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}

/*
 * Describes a named, coloured group that saved locations can belong to. It is Serializable so it
 * can travel with a serialized SavedDGLocationModel.
 */
package model;

import java.io.Serializable;

public class SavedDGLocationGroupModel implements Serializable {

    private long groupID;
    private String groupName;
    /**
     * The colour is stored as a single int, and no check is made on its value.
     */
    private int groupColor;

    public int getGroupColor() {
        return groupColor;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupColor(int groupColor) {
        this.groupColor = groupColor;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

/*
 * Stores location groups in a single-table SQLite database. Each public method gets the database
 * from the helper and runs one query, insert, update or delete. It converts rows to and from
 * SavedDGLocationGroupModel through the two private converters. Ids are assigned by SQLite and are
 * never written from the model.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.SavedDGLocationGroupModel;

/**
 * The groups of saved locations: an auto id (0 is never used, so it means "no group"), a name and
 * a colour. Lists come newest first.
 */
public class SQLiteDBFGHelper extends SQLiteOpenHelper {

    private static final String DATABASE_DG_NAME = "walkTrackerGroups.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the
     * next time the database is opened.
     */
    private static final int DATABASE_DG_VERSION = 1;

    private static final String TABLE_DG_GROUPS = "groupsTable";
    private static final String COLUMN_DG_ID = "groupID";
    private static final String COLUMN_DG_NAME = "groupName";
    private static final String COLUMN_DG_COLOR = "groupColor";

    public SQLiteDBFGHelper(Context context) {
        super(context, DATABASE_DG_NAME, null, DATABASE_DG_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses those of deleted rows. Ids start at 1,
        // which is what lets 0 stand for no group.
        db.execSQL("CREATE TABLE " + TABLE_DG_GROUPS + " (" + COLUMN_DG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DG_NAME + " TEXT NOT NULL, " + COLUMN_DG_COLOR + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<SavedDGLocationGroupModel> getDGAllGroups() {
        ArrayList<SavedDGLocationGroupModel> groups = new ArrayList<>();
        // Because ids only grow, ordering by id descending puts the newest group first; an empty
        // table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_DG_GROUPS, null, null, null, null, null, COLUMN_DG_ID + " DESC");
        while (cursor.moveToNext()) {
            groups.add(getDGGroupFromCursor(cursor));
        }
        cursor.close();
        return groups;
    }

    /**
     * Returns null for an id that has no row, such as 0 ("no group").
     */
    public SavedDGLocationGroupModel getDGGroupByID(long groupID) {
        SavedDGLocationGroupModel group = null;
        // The id is bound as a string argument and SQLite compares it with the integer column by
        // type affinity, so 5 matches the row whose id is 5.
        Cursor cursor = getReadableDatabase().query(TABLE_DG_GROUPS, null, COLUMN_DG_ID + " = ?",
                new String[]{String.valueOf(groupID)}, null, null, null);
        if (cursor.moveToFirst()) {
            group = getDGGroupFromCursor(cursor);
        }
        cursor.close();
        return group;
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public long insertDGGroup(SavedDGLocationGroupModel group) {
        // Any id already set on the model is ignored, because the content values never carry it.
        return getWritableDatabase().insert(TABLE_DG_GROUPS, null, getDGContentValues(group));
    }

    public boolean updateGroup(SavedDGLocationGroupModel group) {
        // Matches on the model's id and returns true only if a row changed, so an unsaved model
        // with id 0 gives false.
        return getWritableDatabase().update(TABLE_DG_GROUPS, getDGContentValues(group), COLUMN_DG_ID + " = ?",
                new String[]{String.valueOf(group.getGroupID())}) > 0;
    }

    public boolean deleteDGGroup(long groupID) {
        // Returns false when no row had that id, for example 0.
        return getWritableDatabase().delete(TABLE_DG_GROUPS, COLUMN_DG_ID + " = ?",
                new String[]{String.valueOf(groupID)}) > 0;
    }

    /**
     * Compares names as String.equalsIgnoreCase does, so "Home" and "HOME" are the same name.
     */
    public boolean isGroupNameDGAlreadyExisted(String groupName) {
        // Loads every group and scans them in memory, returning on the first match; with no groups
        // the answer is false.
        for (SavedDGLocationGroupModel group : getDGAllGroups()) {
            if (group.getGroupName().equalsIgnoreCase(groupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id is left out, so inserts get a fresh one and updates never change it.
     */
    private ContentValues getDGContentValues(SavedDGLocationGroupModel group) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DG_NAME, group.getGroupName());
        values.put(COLUMN_DG_COLOR, group.getGroupColor());
        return values;
    }

    private SavedDGLocationGroupModel getDGGroupFromCursor(Cursor cursor) {
        SavedDGLocationGroupModel group = new SavedDGLocationGroupModel();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column instead of
        // returning -1 and reading the wrong index.
        group.setGroupID(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DG_ID)));
        group.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DG_NAME)));
        group.setGroupColor(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DG_COLOR)));
        return group;
    }
}

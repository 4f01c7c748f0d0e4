/*
 * Robolectric tests of SQLiteDBFGHelper's group table: insert saves a named group with a fixed
 * colour and returns the row id that insertDGGroup gives. The tests check that name lookups ignore
 * case and that lookups by id find the row, miss id 0 and miss after deleteDGGroup.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.SavedDGLocationGroupModel;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDBFGHelperTest {

    private final SQLiteDBFGHelper helper = new SQLiteDBFGHelper(RuntimeEnvironment.getApplication());

    @After
    public void closeDatabase() {
        // Each test gets a new helper from its field initializer, and closing it here releases the
        // database connection after every test.
        helper.close();
    }

    private long insert(String name) {
        SavedDGLocationGroupModel group = new SavedDGLocationGroupModel();
        group.setGroupName(name);
        group.setGroupColor(0xFF2196F3);
        return helper.insertDGGroup(group);
    }

    @Test
    public void groupNamesMatchWithoutRegardToCase() {
        insert("Hiking Trails");
        assertTrue(helper.isGroupNameDGAlreadyExisted("hiking trails"));
        assertTrue(helper.isGroupNameDGAlreadyExisted("HIKING TRAILS"));
        // A name that is only a prefix of the stored one does not count as a match.
        assertFalse(helper.isGroupNameDGAlreadyExisted("Hiking"));
    }

    @Test
    public void unknownIdGivesNoGroup() {
        long id = insert("Home");
        assertTrue(id > 0);
        assertEquals("Home", helper.getDGGroupByID(id).getGroupName());
        assertNull(helper.getDGGroupByID(0));
        assertTrue(helper.deleteDGGroup(id));
        assertNull(helper.getDGGroupByID(id));
    }
}

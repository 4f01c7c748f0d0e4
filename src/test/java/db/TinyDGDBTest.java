/*
 * Robolectric tests of TinyDGDB's list storage: each list is written under a key and read back by
 * that key together with the element class. The tests check that a key never written reads as an
 * empty list, and that a saved location, a weather city and an altitude history entry keep their
 * fields, including a group model nested inside the location.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import model.AltitudeHistoryDGModel;
import model.SavedDGLocationGroupModel;
import model.SavedDGLocationModel;
import model.WeatherDGCityModel;

@RunWith(RobolectricTestRunner.class)
public class TinyDGDBTest {

    private final TinyDGDB tinyDGDB = new TinyDGDB(RuntimeEnvironment.getApplication());

    @Test
    public void missingKeysGiveEmptyLists() {
        assertTrue(tinyDGDB.getListDGObject("locations", SavedDGLocationModel.class).isEmpty());
        assertTrue(tinyDGDB.getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class).isEmpty());
        assertTrue(tinyDGDB.getAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", AltitudeHistoryDGModel.class).isEmpty());
    }

    @Test
    public void listsComeBackAsStored() {
        // Of these arguments the test reads back the name "Home", the altitude "408.00", the
        // favourite flag true and the group id 3.
        SavedDGLocationModel location = new SavedDGLocationModel("Home", "47.3769000", "", "8.5417000", "", "408.00",
                "01/05/2024 10:00:00", "01/05/2024 10:00:00 AM", "Zurich", "", true, 3);
        SavedDGLocationGroupModel group = new SavedDGLocationGroupModel();
        group.setGroupID(3);
        group.setGroupName("Trips");
        location.setSavedDGLocationGroupModel(group);
        // putListDGObject takes a list of Object, so the read at the end must cast each element
        // back to SavedDGLocationModel.
        ArrayList<Object> locations = new ArrayList<>();
        locations.add(location);
        tinyDGDB.putListDGObject("locations", locations);

        ArrayList<WeatherDGCityModel> cities = new ArrayList<>();
        cities.add(new WeatherDGCityModel("Zurich", "47.3769,8.5417"));
        tinyDGDB.putWeatherDGCityModelArrayList("weatherCityModelArrayList", cities);

        ArrayList<AltitudeHistoryDGModel> history = new ArrayList<>();
        // The minute of day 600 matches the "10:00" time: 10 × 60 = 600.
        history.add(new AltitudeHistoryDGModel("01-05-2024", "10:00", 47.3, 8.5, "GPS", "5", 408.5f, 0, 1714557600000L, 600));
        tinyDGDB.putAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", history);

        SavedDGLocationModel back = (SavedDGLocationModel) tinyDGDB.getListDGObject("locations", SavedDGLocationModel.class).get(0);
        assertEquals("Home", back.name);
        assertEquals("408.00", back.altitude);
        assertTrue(back.isFavourite);
        assertEquals(3, back.groupID);
        // The group object set on the location comes back nested inside it with its name.
        assertEquals("Trips", back.getSavedDGLocationGroupModel().getGroupName());
        WeatherDGCityModel city = tinyDGDB.getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class).get(0);
        assertEquals("47.3769,8.5417", city.getCityLatLng());
        AltitudeHistoryDGModel node = tinyDGDB.getAltitudeDGHistoryModelArrayList("altitudeHistoryModelArrayList", AltitudeHistoryDGModel.class).get(0);
        // The delta of 0 requires the float to come back exactly; 408.5 has an exact binary float
        // value.
        assertEquals(408.5f, node.getAltitude(), 0f);
        assertEquals(600, node.getMinuteOfDay());
    }
}

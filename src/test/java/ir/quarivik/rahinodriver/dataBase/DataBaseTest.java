/*
 * Checks DataBase's stored driver, service status, activity choice and location log on
 * Robolectric's application context. The sample driver is written with Persian digits in id,
 * mobile and password. The loaded values come back in Latin digits. Each test first asserts or
 * assumes that nothing is stored yet.
 */
package ir.quarivik.rahinodriver.dataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ir.quarivik.rahinodriver.pojo.ObjectLocation;
import ir.quarivik.rahinodriver.pojo.ObjectPlak;
import ir.quarivik.rahinodriver.pojo.ObjectUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ObjectUser driver() {
        ObjectUser user = new ObjectUser("۰۹۱۲۳۴۵۶۷۸۹");
        user.setId("۴۲");
        user.setfName("Ali");
        user.setlName("Rahimi");
        user.setPassword("۱۲۳۴");
        user.setServiceStatus(1);
        user.setStatus(2);
        // Seven plate digits and one letter produce the formatted plate checked after loading.
        user.setPlak(new ObjectPlak(new int[]{1, 2, 3, 4, 5, 6, 7}, "ب"));
        return user;
    }

    @Test
    public void savesLoadsAndLogsOutUser() {
        assertNull(DataBase.loadUser(context));
        assertTrue(DataBase.mobilePassword(context).isEmpty());

        DataBase.saveUser(context, driver());
        ObjectUser user = DataBase.loadUser(context);
        assertEquals("42", user.getId());
        assertEquals("09123456789", user.getMobile());
        assertEquals("1234", user.getPassword());
        assertEquals("Ali Rahimi", user.getFullName());
        // The type was never set and loads as an empty string.
        assertEquals("", user.getType());
        assertEquals(2, user.getStatus());
        // The plate prints the first two digits, then the letter, then the other five.
        assertEquals("12ب34567", user.getPlak().formattedPlak());
        assertEquals("09123456789", DataBase.mobilePassword(context).get("mobile"));
        assertEquals("1234", DataBase.mobilePassword(context).get("password"));

        ObjectUser login = new ObjectUser();
        login.setfName("Reza");
        // saveUserLogin replaces the profile fields but keeps the stored mobile and password,
        // which this login object left unset.
        DataBase.saveUserLogin(context, login);
        user = DataBase.loadUser(context);
        assertEquals("Reza", user.getfName());
        assertEquals("09123456789", user.getMobile());
        assertEquals("1234", user.getPassword());

        // Logging out clears both the user and the mobile/password map.
        DataBase.logOutUser(context);
        assertNull(DataBase.loadUser(context));
        assertTrue(DataBase.mobilePassword(context).isEmpty());
    }

    @Test
    public void serviceStatusNeedsALoggedInDriver() {
        // Setting the status with no driver saved does not stick: it still reads false and 0.
        DataBase.setServiceStatus(context, 1);
        assertFalse(DataBase.serviceStatus(context));
        assertEquals(0, DataBase.serviceStatusInt(context));

        DataBase.saveUser(context, driver());
        // The saved driver carries service status 1, which reads true. Status 2 reads false but is
        // still kept as 2.
        assertTrue(DataBase.serviceStatus(context));
        DataBase.setServiceStatus(context, 2);
        assertFalse(DataBase.serviceStatus(context));
        assertEquals(2, DataBase.serviceStatusInt(context));
    }

    @Test
    public void activityChoiceDefaultsToMass() {
        // With no choice stored, the getter returns mass.
        assertEquals("mass", DataBase.getUserActivityChoosen(context));
        DataBase.setUserActivityChoosen(context, "taxi");
        assertEquals("taxi", DataBase.getUserActivityChoosen(context));
    }

    @Test
    public void storesListsAndClearsLocations() {
        DataBase dataBase = new DataBase();
        assertTrue(dataBase.locationData().isEmpty());

        dataBase.addLocation(new ObjectLocation(29.606975, 52.535026, "2026-01-02", "10:00:00", "0", "on"));
        dataBase.addLocation(new ObjectLocation(29.755684, 52.428841, "2026-01-02", "10:01:00", "120", "on"));
        // A second DataBase instance sees the rows the first one added, in the order they were
        // added.
        List<ObjectLocation> locations = new DataBase().locationData();
        assertEquals(2, locations.size());
        assertEquals("120", locations.get(1).getDistance());
        // One line per point, with its time and coordinates rounded to four places, so 29.606975
        // becomes 29.6070.
        assertEquals("[0]  (10:00:00) 29.6070,52.5350\n[0]  (10:01:00) 29.7557,52.4288\n", DataBase.getlocations());

        // Clearing empties both the list and the printed text.
        dataBase.clearLocationData();
        assertTrue(dataBase.locationData().isEmpty());
        assertEquals("", DataBase.getlocations());
    }
}

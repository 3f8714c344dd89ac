/*
 * Checks where the app lands at launch. With no stored driver it opens the login screen. With a
 * stored driver it opens the main screen, whose pager already lists rows from the server.
 * Jobs.freshServer runs before each test.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        Jobs.freshServer();
    }

    @Test
    public void withoutStoredDriverTheAppReachesLogin() throws Exception {
        assertEquals(ActivityLogin.class, Jobs.launch().getClass());
    }

    @Test
    public void storedDriverReachesMainScreenWithTheServersRequests() throws Exception {
        Jobs.storeDriver("09120000001", "24680");
        Activity screen = Jobs.launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(Jobs.rows(screen.findViewById(R.id.fr_1_main_vp)) > 0);
    }
}

/*
 * Robolectric tests for the lost-things list and for Helper's maths and popups. The list test
 * starts on the main screen through Jobs, opens the lost-things screen and reads the first two
 * bound rows against the backend's seed. The other tests call Helper's static methods directly and
 * compare against hand-worked numbers. The popup test checks that Helper.dialog, the one dialog
 * slot they share, is replaced properly.
 */
package ir.quarivik.rahinodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ir.quarivik.rahinodriver.pojo.ObjectUser;

/** Issue 4: an adapter binding its rows from the server's data, and Helper's number and map maths. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void lostThingsRowsShowTheServersItemsWithTheirTypeBadge() throws Exception {
        Activity main = Jobs.mainScreen();
        main.findViewById(R.id.fab_lost_things).performClick();
        Activity lost = Jobs.next();
        RecyclerView rv = lost.findViewById(R.id.rv_orders);
        // findViewHolderForAdapterPosition gives null until the row is bound and laid out, so this
        // waits for the adapter and for the second row.
        Jobs.until(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(1) != null);
        View first = rv.findViewHolderForAdapterPosition(0).itemView, second = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("کیف پول", text(first, R.id.tv_title));
        assertEquals("1405/09/24", text(first, R.id.tv_date));
        assertEquals("کیف پول چرمی مشکی در صندلی عقب", text(first, R.id.tv_desc));
        // The type badge is compared with the string resource rather than a literal, so the test
        // follows whatever translation the resources hold.
        assertEquals(lost.getString(R.string.objects), text(first, R.id.tv_type));
        assertEquals("کودک گمشده", text(second, R.id.tv_title));
        assertEquals(lost.getString(R.string.person), text(second, R.id.tv_type));
    }

    @Test
    public void pricesAndNumbersFormatBothWays() {
        assertEquals("1,234,567", Helper.addCommaToPrice(1234567L));
        assertEquals("999", Helper.addCommaToPrice(999L));
        assertEquals(1234567L, Helper.removeCommaFromPrice("1,234,567"));
        // Persian digits are read as Latin ones, and an empty string parses to 0 rather than
        // failing.
        assertEquals(1250L, Helper.removeCommaFromPrice("۱,۲۵۰"));
        assertEquals(0L, Helper.removeCommaFromPrice(""));
        assertEquals("900,000", Helper.addCommaToPriceInt(900000));
        assertEquals(900000, Helper.removeCommaFromPriceInt(Helper.addCommaToPriceInt(900000)));
        assertEquals("12a", Helper.formatNumbers("۱۲a"));
        // 1234.5 comes out as ۱,۲۳۵, so this format rounds the half up and drops the decimals.
        assertEquals("۱,۲۳۵ تومان", Helper.formatNumberPrice(1234.5));
        assertEquals("۱,۲۳۴,۵۶۷", Helper.formatNumberLarge(1234567.4));
        assertEquals("۵ گرم", Helper.formatNumberWeight(5.0));
        assertEquals("۲.۵", Helper.formatNumberSmall(2.5));
    }

    /**
     * The qualifiers fix the screen's size and density, which zoomLevel depends on through the
     * activity passed in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void zoomLevelsAndDistances() {
        // In this measure one degree of latitude is 111319.49 m.
        assertEquals(111319.49, Helper.measureLinearDistance(35, 51, 36, 51), 0.1);
        assertEquals(Helper.measureLinearDistance(35, 51, 35, 52), Helper.measureLinearDistance(35, 52, 35, 51), 1e-6);
        // The longitude span of 0.338° beats the latitude span of 0.133°, and the result is that
        // span at the full degree scale, with no cosine shrink.
        assertEquals(0.338 * 111319.49, Helper.measureMaxDistanceForZoomLevel(35.6997, 51.338, 35.8327, 51.0), 0.1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LatLng start = new LatLng(35.0, 51.0);
        // These expect 16 for 1000 m north, 13 for 10000 m east, and the deepest entry of
        // zoomDensity for a zero distance.
        assertEquals(16, Helper.zoomLevel(screen, start, new LatLng(35.0 + 1000 / 111319.49, 51.0)));
        assertEquals(13, Helper.zoomLevel(screen, start, new LatLng(35.0, 51.0 + 10000 / 111319.49)));
        assertEquals(Helper.zoomDensity.length - 1, Helper.zoomLevel(screen, start, start));
        LatLngBounds tehranKaraj = new LatLngBounds.Builder()
                .include(new LatLng(35.6997, 51.338)).include(new LatLng(35.8327, 50.9915)).build();
        // Both points must fit a 1920 × 1080 pixel box.
        assertEquals(12, Helper.getBoundsZoomLevel(tehranKaraj, 1920, 1080));
    }

    @Test
    public void theCodePopupClosesThePopupBeforeIt() {
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The send-code popup lands in Helper.dialog, and the activation popup must dismiss it
        // before taking the slot.
        Helper.popUpSendCode(login, null);
        Dialog before = Helper.dialog;
        Helper.popUpActivation(login, new ObjectUser(), 60, null);
        assertFalse(before.isShowing());
        assertTrue(Helper.dialog.isShowing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

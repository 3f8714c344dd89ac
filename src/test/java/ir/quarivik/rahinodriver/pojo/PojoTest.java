/*
 * Checks plate text in both directions and the order's service-type codes and labels.
 */
package ir.quarivik.rahinodriver.pojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PojoTest {

    @Test
    public void plakTextBothWays() {
        // Digits {1..7} with ب print as the first two digits, the letter, then the last five:
        // 12ب34567.
        assertEquals("12ب34567", new ObjectPlak(new int[]{1, 2, 3, 4, 5, 6, 7}, "ب").formattedPlak());

        ObjectPlak plak = new ObjectPlak();
        // Parsing accepts Persian digits, stores them as ints and prints them as Latin digits. A
        // three-character letter such as الف is kept whole.
        plak.setFormattedPlak("۹۸ج۷۶۵۴۳");
        assertArrayEquals(new int[]{9, 8, 7, 6, 5, 4, 3}, plak.getDigits());
        assertEquals("98ج76543", plak.formattedPlak());

        plak.setFormattedPlak("12الف34567");
        assertEquals("الف", plak.getLetter());
        assertEquals("12الف34567", plak.formattedPlak());
    }

    @Test
    public void orderGivesServiceTypeLabelAndCode() {
        ObjectOrder order = new ObjectOrder();
        // An unset type, sweep and status read as empty strings; codes 1 to 3 map to the three
        // labels in order.
        assertEquals("", order.getServiceType());
        String[] labels = {"یک طرفه", "رفت و برگشت", "دربستی"};
        for (int code = 1; code <= 3; code++) {
            order.setServiceType(code);
            assertEquals(code, order.getServiceTypeCode());
            assertEquals(labels[code - 1], order.getServiceType());
        }
        assertEquals("", order.getSweep());
        assertEquals("", order.getStatusText());
    }
}

/*
 * Opens records from extras: with no scores the screen stays on extras (state 3); after twelve
 * scores it shows the best ten, top first, and scrolls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void recordsShowTheBestTenAndScrollOrStayOnExtrasWithNone() {
        Driver.startInExtras();
        Driver.press(Driver.FIRE);
        Driver.sleep(300);
        assertEquals(3, Driver.state());

        RecordStorage records = (RecordStorage) Driver.get("records");
        // (i * 7) % 12 hits 0 to 11 once each for i from 0 to 11, so the rows run from 1100 down
        // to 200, and P5 holds 1100.
        for (int i = 0; i < 12; i++) records.saveScore("P" + i, (i * 7) % 12 * 100);
        Driver.press(Driver.FIRE, 23);
        Object[][] rows = (Object[][]) Driver.get("scoreRows");
        assertEquals(10, rows.length);
        for (int i = 0; i < 10; i++) assertEquals(new Integer((11 - i) * 100), rows[i][0]);
        assertEquals("P5", rows[0][1]);
        for (int i = 0; i < 7; i++) Driver.press(Driver.DOWN);
        assertEquals(5, ((Byte) Driver.get("scrollRow")).intValue());
        Driver.press(Driver.UP);
        assertEquals(4, ((Byte) Driver.get("scrollRow")).intValue());
        Driver.press(Driver.FIRE, 3);
    }
}

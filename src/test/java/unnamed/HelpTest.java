/*
 * Opens help from extras, holds DOWN until the 31 lines reach their lower scroll limit, then holds
 * UP and checks that scrolling stops on release, leaving with the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    private static short scrollY() {
        return ((Short) Driver.get("scrollY")).shortValue();
    }

    @Test
    public void helpShowsItsLinesAndScrollsWhileUpOrDownIsHeld() {
        Driver.startInExtras();
        GameView view = Driver.view;
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 11);
        short[] offsets = (short[]) Driver.get("lineOffsets");
        assertEquals(31, offsets.length);
        assertEquals(0, scrollY());

        view.keyPressed(Driver.DOWN);
        Driver.sleep(300);
        short held = scrollY();
        assertTrue(held < 0);
        // The lowest scroll position is minus the last line's offset, plus 20, plus the panel
        // height; an offset of 600 and a height of 180 give -400.
        int limit = -offsets[30] + 20 + ((Short) Driver.get("panelHeight")).shortValue();
        long end = System.currentTimeMillis() + 15000;
        while (scrollY() != limit && System.currentTimeMillis() < end) Driver.sleep(50);
        Driver.sleep(300);
        assertEquals(limit, scrollY());
        view.keyReleased(Driver.DOWN);
        Driver.sleep(200);
        // Holding past the limit and then releasing must not move the text any further.
        assertEquals(limit, scrollY());

        view.keyPressed(Driver.UP);
        Driver.sleep(300);
        assertTrue(scrollY() > limit);
        view.keyReleased(Driver.UP);
        Driver.sleep(150);
        short stopped = scrollY();
        Driver.sleep(300);
        assertEquals(stopped, scrollY());

        Driver.press(Driver.SOFT_RIGHT, 2);
    }
}

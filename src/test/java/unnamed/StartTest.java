/*
 * Starts the game and steps through the main menu: DOWN from 0 gives 1, and two UPs from 1 wrap to
 * 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashesAndLogosLeadToTheMainMenuWhichAnswersTheKeys() {
        Driver.start();
        assertEquals(0, Driver.selection());
        Driver.press(Driver.DOWN);
        assertEquals(1, Driver.selection());
        Driver.press(Driver.UP);
        Driver.press(Driver.UP);
        assertEquals(3, Driver.selection());
    }
}

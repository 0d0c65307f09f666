/*
 * Picks selection 3 on the main menu, waits up to five seconds for the game thread to end, then
 * checks finished is set and the thread and game references are null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitStopsTheLoopAndEndsTheMidlet() {
        GameView view = Driver.start();
        Object midlet = Driver.get("midlet");
        // The thread is kept before exiting so it can still be waited on once view.thread is
        // cleared.
        Thread thread = view.thread;
        Driver.press(Driver.UP);
        assertEquals(3, Driver.selection());
        Driver.press(Driver.FIRE);
        long end = System.currentTimeMillis() + 5000;
        while (thread.isAlive() && System.currentTimeMillis() < end) Driver.sleep(20);
        assertTrue(((Boolean) Driver.get("finished")).booleanValue());
        assertNull(view.thread);
        assertNull(Driver.get(midlet, "game"));
    }
}

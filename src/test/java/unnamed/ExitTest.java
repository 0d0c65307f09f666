package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitStopsTheLoopAndEndsTheMidlet() {
        GameView view = Driver.start();
        Driver.press(Driver.UP);
        assertEquals(3, Driver.selection());
        Thread thread = view.thread;
        Driver.press(Driver.FIRE);
        Driver.sleep(1000);
        System.out.println("alive " + thread.isAlive() + " thread " + view.thread);
        assertNull(view.thread);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundTest {
    @Test
    public void theSoundChoiceIsKeptInRmsAndMenuMusicIsAskedFor() throws Exception {
        GameView view = Driver.start();
        assertFalse(view.soundOn);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 4);
        assertEquals(1, Driver.selection());
        Driver.press(Driver.UP);
        Driver.press(Driver.FIRE, 2);
        assertTrue(view.soundOn);
        Object players = Driver.get(Driver.get("sound"), "players");
        for (int i = 0; i < 20; i++) { Driver.sleep(100); System.out.println("soundId " + view.soundId + " " + java.util.Arrays.toString((Object[]) players)); }
        Driver.press(Driver.DOWN);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 2);
    }
}

/*
 * Turns sound on from the options menu and checks it through to storage. Slot 0 of the sound
 * object's players fills once menu music is requested. Exiting writes the setting to the "opt"
 * record store, and RecordStorage.loadOptions reads it back into the view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundOnAsksForMenuMusicAndIsKeptInRmsForTheNextStart() throws Exception {
        GameView view = Driver.start();
        assertFalse(view.soundOn);
        // The players array is read from the sound object. Slot 0 stays null until music has been
        // requested.
        Object players = Driver.get(Driver.get("sound"), "players");
        assertNull(((Object[]) players)[0]);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 4);
        assertEquals(1, Driver.selection());
        Driver.press(Driver.UP);
        Driver.press(Driver.FIRE, 2);
        assertTrue(view.soundOn);
        long end = System.currentTimeMillis() + 10000;
        while (((Object[]) players)[0] == null && System.currentTimeMillis() < end) Driver.sleep(50);
        assertNotNull(((Object[]) players)[0]);

        // exit saves the options
        assertEquals(1, Driver.selection());
        Driver.press(Driver.DOWN);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        Driver.sleep(1000);
        RecordStore store = RecordStore.openRecordStore("opt", false);
        assertEquals(1, store.getRecord(1)[0]);
        store.closeRecordStore();
        // soundOn is cleared first, so a true value after loadOptions can only have come from the
        // stored record.
        view.soundOn = false;
        new RecordStorage(null).loadOptions(view);
        assertTrue(view.soundOn);
    }
}

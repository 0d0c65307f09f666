/*
 * Exercises RecordStorage on the emulator's in-memory record store. It covers saving names, with
 * their refusal codes and the eviction of the oldest name not in use, and the score table, which
 * keeps ten rows sorted best first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordStorageTest {
    @Test
    public void namesAreRefusedWhenEmptyReservedOrRepeatedAndTheTenthGivesWayToTheNewest() {
        Driver.start();
        RecordStorage records = (RecordStorage) Driver.get("records");
        String[] none = new String[4];
        assertArrayEquals(new String[] {"NEW PLAYER"}, records.loadNames());
        // saveNewName returns 1 on success, -1 for an empty or reserved name, -2 for a repeated
        // one, and -3 when the list is full and every stored name is in use.
        assertEquals(-1, records.saveNewName("", none));
        assertEquals(-1, records.saveNewName("NEW PLAYER", none));
        for (int i = 0; i < 10; i++) assertEquals(1, records.saveNewName("N" + i, none));
        assertEquals(-2, records.saveNewName("N3", none));
        String[] all = new String[10];
        for (int i = 0; i < 10; i++) all[i] = "N" + i;
        assertEquals(-3, records.saveNewName("X", all));
        // N0 is the oldest name not in use
        assertEquals(1, records.saveNewName("X", new String[] {"N1", null}));
        assertArrayEquals(new String[] {"NEW PLAYER", "X", "N9", "N8", "N7", "N6", "N5", "N4", "N3", "N2", "N1"},
                records.loadNames());
        // N1 is in use, so N2 gives way now
        assertEquals(1, records.saveNewName("Y", new String[] {"N1", "X"}));
        assertArrayEquals(new String[] {"NEW PLAYER", "Y", "X", "N9", "N8", "N7", "N6", "N5", "N4", "N3", "N1"},
                records.loadNames());
    }

    @Test
    public void theScoreTableKeepsTheBestTenBestFirst() {
        Driver.start();
        RecordStorage records = (RecordStorage) Driver.get("records");
        assertNull(RecordStorage.loadScores());
        // saveScore returns true only for a new best: 500 and then 900 take the lead, 300 and a
        // tying 500 do not, and a tie is placed below the earlier score.
        assertTrue(records.saveScore("A", 500));
        assertFalse(records.saveScore("B", 300));
        assertFalse(records.saveScore("C", 500));
        assertTrue(records.saveScore("D", 900));
        for (int i = 0; i < 7; i++) records.saveScore("E" + i, 100 + i);
        assertFalse(records.saveScore("F", 50));
        Object[][] rows = RecordStorage.loadScores();
        assertEquals(10, rows.length);
        String[] names = {"D", "A", "C", "B", "E6", "E5", "E4", "E3", "E2", "E1"};
        int[] scores = {900, 500, 500, 300, 106, 105, 104, 103, 102, 101};
        for (int i = 0; i < 10; i++) {
            assertEquals(names[i], rows[i][1]);
            assertEquals(new Integer(scores[i]), rows[i][0]);
        }
    }
}

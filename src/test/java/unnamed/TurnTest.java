package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnTest {
    private static byte[] pool() {
        return ((byte[][]) Driver.get("pool"))[0];
    }

    private static int poolSize() {
        return ((byte[]) Driver.get("poolSize"))[0];
    }

    /** Rolls and returns the face that the die settles on. */
    private static int rollFace() {
        Driver.waitState(14);
        Driver.press(Driver.FIRE);
        assertTrue(((Boolean) Driver.get("rollPending")).booleanValue());
        long end = System.currentTimeMillis() + 5000;
        while (((Byte) Driver.get("rollResult")).byteValue() == -1 && System.currentTimeMillis() < end) Driver.sleep(20);
        int face = ((Byte) Driver.get("rollResult")).intValue();
        // The die settles only after every step of diceSequence has run.
        assertEquals(GameData.diceSequence.length, ((Byte) Driver.get("rollStep")).intValue());
        Driver.press(Driver.FIRE);
        return face;
    }

    @Test
    public void theDieSettlesOnAFaceOfThePoolAndHoldsBackAFaceRolledTwice() {
        Driver.start();
        Driver.newGame(1);
        // A new game starts with five faces in the pool.
        assertEquals(5, poolSize());
        // a blue face, no card event: the blue minigame
        Driver.script(0, 30, 10);
        assertEquals(6, rollFace());
        Driver.waitState(16);
        assertTrue(Driver.waitMatch(Bubble.IMAGE) instanceof WhichScreen);
        Driver.answer(false);
        Driver.press(Driver.FIRE, 14);

        // the same face again, and a card event this time
        Driver.script(0, 10, 10);
        assertEquals(6, rollFace());
        Driver.waitState(27);
        // The face rolled twice drops the pool to 4 and sits at index 4, just past the live part.
        assertEquals(4, poolSize());
        assertEquals(6, pool()[4]);
        Driver.press(Driver.FIRE, 14);

        // the face is held back for one roll: the star face leads to the colour choice
        Driver.script(0);
        assertEquals(9, rollFace());
        Driver.waitState(17);
        // One roll later the pool is back to five faces.
        assertEquals(5, poolSize());
        Driver.script(30, 60);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 16);
        assertTrue(Driver.waitMatch(Bubble.IMAGE) instanceof KaraokeScreen);
    }
}

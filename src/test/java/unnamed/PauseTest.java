/*
 * Walks the pause menu (state 15) both at the die and during a minigame. It checks that pausing
 * finishes the running Bubble and that resuming returns the same one, that the main menu's play
 * continues the game, and that confirming a new game clears it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    /**
     * Pauses, moves down twice to the main-menu entry and confirms; the next fire on the main menu
     * (state 2) leads to state 20.
     */
    private static void pauseToMainMenu() {
        Driver.press(Driver.SOFT_RIGHT, 15);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 2);
        Driver.press(Driver.FIRE, 20);
    }

    @Test
    public void thePauseMenuShowsCardAndScoreAndTheGameCanBeContinuedOrStartedAnew() {
        Driver.start();
        Driver.newGame(1);
        // at the die: the card and the score so far
        Driver.press(Driver.SOFT_RIGHT, 15);
        Driver.press(Driver.FIRE, 22);
        Driver.press(Driver.FIRE, 15);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 30);
        Driver.press(Driver.FIRE, 15);
        Driver.press(Driver.SOFT_RIGHT, 14);

        // during a minigame
        Driver.roll(6, 30, 10);
        Driver.waitState(16);
        Bubble match = Driver.waitMatch(Bubble.IMAGE);
        Driver.press(Driver.SOFT_RIGHT, 15);
        assertTrue(match.isFinished());
        Driver.press(Driver.SOFT_RIGHT, 16);
        assertEquals(match, Driver.waitMatch(Bubble.IMAGE));

        // main menu, play, continue where the game stood
        pauseToMainMenu();
        Driver.press(Driver.FIRE, 16);
        assertEquals(match, Driver.waitMatch(Bubble.IMAGE));

        // a new game: no keeps it, yes clears it
        pauseToMainMenu();
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 21);
        Driver.press(Driver.FIRE, 2);
        Driver.press(Driver.FIRE, 20);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 21);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 5);
        assertNull(Driver.match());
        assertNull(Driver.get("playerNames"));
    }
}

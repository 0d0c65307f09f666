/*
 * Plays a one-player game with six scripted rolls and six right answers, then checks that the
 * stored high score matches the player's result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {
    @Test
    public void settingAllSixMarksEndsTheGameAndStoresTheScore() {
        Driver.start();
        Driver.script(0);
        Driver.newGame(1);
        // the first card: blue, yellow, green, yellow, red, red
        int[] faces = {5, 7, 5, 7, 6, 8};
        for (int i = 0; i < faces.length; i++) {
            Driver.roll(faces[i], 30, 10);
            Driver.waitState(16);
            Driver.answer(true);
            // After the last answer the press waits for 18 rather than 14.
            Driver.press(Driver.FIRE, i < faces.length - 1 ? 14 : 18);
        }
        int[] game = ((int[][]) Driver.get("playerResults"))[0];
        assertEquals(6, game[1]);
        assertEquals(6, ((byte[]) Driver.get("playerTurns"))[0]);
        Object[][] rows = RecordStorage.loadScores();
        assertEquals(1, rows.length);
        assertEquals("A", rows[0][1]);
        // Integer math from left to right: with game[0] = 100, 100*10*6/5 = 1200 and 2000/5 = 400,
        // so the stored score is 1600.
        assertEquals(new Integer(game[0] * 10 * 6 / 5 + 2000 / 5), rows[0][0]);
        Driver.press(Driver.FIRE, 2);
        assertEquals(null, Driver.get("playerNames"));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Plays one of the eight minigames from a die roll in a one-player game: a right answer, then a wrong one,
 * then, from the star face and the colour choice, the colour's other minigame (no third repeat) running out of time.
 */
public abstract class MinigameCase {
    /** face: the die face of the colour; first: the colour's first minigame rather than its other one. */
    protected static void playRightThenWrong(int face, boolean first, Class type) {
        Driver.start();
        Driver.newGame(1);
        // Set from the minigame played and checked against the face after both rounds.
        int colour = -1;
        for (int round = 0; round < 2; round++) {
            boolean right = round == 0;
            int[] score = ((int[][]) Driver.get("playerResults"))[0];
            int wins = score[1];
            byte[] map = ((byte[][]) Driver.get("marksLeft"))[0];
            // A copy, since map is the live array the game changes.
            byte[] before = (byte[]) map.clone();
            // the die draws the face, no card event, then the colour's first or other minigame
            Driver.roll(face, 30, first ? 10 : 60);
            Driver.waitState(16);
            assertTrue(type.isInstance(Driver.waitMatch(Bubble.IMAGE)));
            Bubble m = Driver.answer(right);
            assertEquals(right, m.correct);
            colour = m.getType();
            Driver.press(Driver.FIRE, 14);
            // score[1] counts wins, and score is the live array, read after the turn.
            assertEquals(right ? wins + 1 : wins, score[1]);
            assertEquals(right ? before[colour] - 1 : before[colour], map[colour]);
            // A right answer is worth at least 5 points.
            assertTrue(score[0] >= (right ? 5 : 0));
        }
        // Faces 6, 5, 7 and 8 map to colours 0, 1, 2 and 3.
        assertEquals(face == 6 ? 0 : face == 5 ? 1 : face == 7 ? 2 : 3, colour);

        // the face rolled twice is held back: the star face, and the colour on the panel
        Driver.roll(9);
        // The colour panel is two by two: colours 2 and 3 on the lower row, odd colours in the
        // right column.
        Driver.waitState(17);
        if (colour >= 2) Driver.press(Driver.DOWN);
        if (colour % 2 == 1) Driver.press(Driver.RIGHT);
        // Scripted before FIRE because the draws for the minigame are made once the colour is
        // chosen.
        Driver.script(30, first ? 10 : 60);
        Driver.press(Driver.FIRE, 16);
        Bubble m = Driver.waitMatch(Bubble.IMAGE);
        assertFalse(type.isInstance(m));
        assertEquals(colour, m.getType());
        Driver.press(Driver.FIRE);
        Driver.waitMatch(Bubble.DIALOG);
        Driver.press(Driver.FIRE);
        Driver.waitMatch(Bubble.BUBBLE);
        // Moves the start back by a whole limit, so time runs out at once.
        m.startTime -= m.timeLimit;
        Driver.waitMatch(Bubble.ANSWER);
        assertEquals(0, m.timeLimit);
        assertFalse(m.correct);
        Driver.press(Driver.FIRE, 14);
        // One win plus playerTurns of 4, since three turns raised it from 1: 1 + 4 - 3 = 2.
        assertEquals(2, ((int[][]) Driver.get("playerResults"))[0][1] + ((byte[]) Driver.get("playerTurns"))[0] - 3);
    }
}

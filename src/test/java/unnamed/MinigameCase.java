package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Plays one of the eight minigames twice from a die roll in a one-player game: a right answer, then a wrong one.
 */
public abstract class MinigameCase {
    /** face: the die face of the colour; first: the colour's first minigame rather than its other one. */
    protected static void playRightThenWrong(int face, boolean first, Class type) {
        Driver.start();
        Driver.newGame(1);
        int colour = -1;
        for (int round = 0; round < 2; round++) {
            boolean right = round == 0;
            byte[] pool = ((byte[][]) Driver.get("pool"))[0];
            int index = 0;
            while (pool[index] != face) index++;
            int[] score = ((int[][]) Driver.get("game"))[0];
            int wins = score[1];
            byte[] map = ((byte[][]) Driver.get("map"))[0];
            byte[] before = (byte[]) map.clone();
            // the die draws the face, no card event, then the colour's first or other minigame
            Driver.script(index, 30, first ? 10 : 60);
            Driver.roll();
            Driver.waitState(16);
            assertTrue(type.isInstance(Driver.waitMatch(Bubble.IMAGE)));
            Bubble m = Driver.answer(right);
            assertEquals(right, m.correct);
            colour = m.getType();
            Driver.press(Driver.FIRE, 14);
            assertEquals(right ? wins + 1 : wins, score[1]);
            assertEquals(right ? before[colour] - 1 : before[colour], map[colour]);
            assertTrue(score[0] >= (right ? 5 : 0));
        }
        assertEquals(face == 6 ? 0 : face == 5 ? 1 : face == 7 ? 2 : 3, colour);
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Plays card events in a one-player game; marks holds one slot per colour on the player's card,
 * and map counts the marks still needed of each of the four colours.
 */
public class CardEventTest {
    /** Rolls the given face, with a card event and the given card roll (1 to 100) after it. */
    private static void rollCard(int face, int cardRoll, int state) {
        // The draw 10 after the face brings a card event, where MinigameCase's 30 brings none. The
        // card roll goes in as cardRoll - 1 because a scripted value is added to the draw's
        // minimum.
        Driver.roll(face, 10, cardRoll - 1);
        Driver.waitState(state);
    }

    private static byte[] map() {
        return ((byte[][]) Driver.get("marksLeft"))[0];
    }

    private static byte[] marks() {
        return ((byte[][]) Driver.get("cardMarks"))[0];
    }

    @Test
    public void cardsWinOrLoseAMarkOfAColourOrOfTheChosenOne() {
        Driver.start();
        Driver.script(0);
        Driver.newGame(1);
        // the first card: blue, yellow, green, yellow, red, red
        assertArrayEquals(GameData.objectiveCards[0], ((byte[][]) Driver.get("playerCards"))[0]);
        assertArrayEquals(new byte[] {1, 2, 2, 1}, map());

        // A card roll of 20 wins a blue mark: card slot 0 is marked and map[0] drops from 1 to 0.
        rollCard(6, 20, 27);
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0}, marks());
        assertArrayEquals(new byte[] {0, 2, 2, 1}, map());
        Driver.press(Driver.FIRE, 14);

        // A card roll of 50 loses that mark again and restores map[0].
        rollCard(6, 50, 27);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0}, marks());
        assertArrayEquals(new byte[] {1, 2, 2, 1}, map());
        Driver.press(Driver.FIRE, 14);

        // nothing of yellow to change, nothing at all to lose
        rollCard(5, 50, 31);
        Driver.press(Driver.FIRE, 14);
        // With no marks at all, a roll of 90 leads through state 29 rather than the colour choice.
        rollCard(7, 90, 28);
        Driver.press(Driver.FIRE, 29);
        Driver.press(Driver.FIRE, 14);

        // a mark of a colour of one's choice
        rollCard(8, 75, 28);
        // One DOWN picks the colour at map index 2, which fills the first free slot of that
        // colour, card slot 4.
        Driver.press(Driver.FIRE, 26);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 14);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1, 0}, marks());
        assertArrayEquals(new byte[] {1, 2, 1, 1}, map());

        // losing a mark of one's choice: colours with nothing to lose are skipped
        rollCard(7, 90, 28);
        Driver.press(Driver.FIRE, 26);
        // Only map index 2 has a mark to lose, so the choice starts there and DOWN cannot leave
        // it.
        assertEquals(2, Driver.selection());
        Driver.press(Driver.DOWN);
        assertEquals(2, Driver.selection());
        Driver.press(Driver.FIRE, 14);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0}, marks());
        assertArrayEquals(new byte[] {1, 2, 2, 1}, map());

        // five marks from cards and the last from the first minigame won: the end screen comes
        // before any turn has raised playerTurns, and shows the score that is stored
        int[] faces = {6, 5, 7, 5, 7};
        // Faces 6, 5, 7, 5, 7 with a card roll of 20 win five marks, leaving only map[3].
        for (int i = 0; i < faces.length; i++) {
            rollCard(faces[i], 20, 27);
            Driver.press(Driver.FIRE, 14);
        }
        // Face 8, no card event, then the colour's first minigame.
        Driver.roll(8, 30, 10);
        Driver.waitState(16);
        Driver.answer(true);
        Driver.press(Driver.FIRE, 18);
        assertEquals(1, ((byte[]) Driver.get("playerTurns"))[0]);
        Driver.call("drawStatus", Image.createImage(176, 220).getGraphics());
        // The stored score is ten times playerResults[0][0], so 57 points would be stored as 570.
        int score = ((int[][]) Driver.get("playerResults"))[0][0] * 10;
        assertEquals(new Integer(score), RecordStorage.loadScores()[0][0]);
    }
}

/*
 * Calls GameView's private rule methods by reflection to check multi-tap text entry, the question
 * decks, the objective-card deck, and how marks of a colour are won, lost and counted against a
 * player's card.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    private static String type(int key) {
        // Key 50 cycles A, B, C and back to A while the same key is pressed again before inputTime
        // runs out.
        Driver.call("typeDigit", new Integer(key), new Integer(0), Boolean.FALSE);
        return GameView.inputText.toString();
    }

    @Test
    public void multiTapCyclesTheLettersOfAKeyAndStartsANewLetterAfterAPause() {
        Driver.start();
        Driver.call("clearInput");
        assertEquals("A", type(50));
        assertEquals("B", type(50));
        assertEquals("C", type(50));
        assertEquals("A", type(50));
        assertEquals("AM", type(54));
        assertEquals("AN", type(54));
        assertEquals("AO", type(54));
        // Key 54 has a fourth letter, Ñ, before it cycles back to M.
        assertEquals("A\u00d1", type(54));
        assertEquals("AM", type(54));
        assertEquals("AM", type(49));
        // Setting inputTime to 0 makes the next press start a new letter instead of cycling the
        // current one; key 49 adds nothing, and key 48 deletes the last letter.
        GameView.inputTime = 0;
        assertEquals("AMW", type(57));
        assertEquals("AM", type(48));
        for (int i = 0; i < 8; i++) {
            GameView.inputTime = 0;
            type(55);
        }
        // Eight fresh presses leave only six Ps, because the text stops at eight characters.
        assertEquals("AMPPPPPP", GameView.inputText.toString());
        GameView.inputTime = 0;
        // At the eight-character limit, a new letter overwrites the last one instead of being
        // added.
        assertEquals("AMPPPPPT", type(56));
        // Key code -3 (LEFT), with 2 as the second argument, removes the last character.
        Driver.call("typeDigit", new Integer(-3), new Integer(2), Boolean.FALSE);
        assertEquals("AMPPPPP", GameView.inputText.toString());
    }

    @Test
    public void aDeckGivesEveryCardOnceAndIsThenRefilled() {
        Driver.start();
        Driver.call("initDeck");
        for (byte kind = 0; kind < 8; kind++) {
            boolean[] seen = new boolean[GameData.questionCounts[kind]];
            for (int i = 0; i < seen.length; i++) {
                // Each kind's deck yields every card index once before any repeat, and after the
                // last draw deckLeft reads the full count again.
                short card = Driver.view.nextFromDeck(kind);
                assertTrue(!seen[card]);
                seen[card] = true;
            }
            assertEquals(GameData.questionCounts[kind], Driver.view.deckLeft[kind]);
        }
    }

    @Test
    public void objectiveCardsAreDrawnWithoutPuttingThemBack() {
        Driver.start();
        Driver.call("fillObjectiveDeck");
        boolean[] seen = new boolean[GameData.objectiveCards.length];
        for (int i = 0; i < GameData.objectiveCards.length; i++) {
            byte[] card = (byte[]) Driver.call("takeObjectiveCard");
            int row = 0;
            while (!java.util.Arrays.equals(GameData.objectiveCards[row], card) || seen[row]) row++;
            seen[row] = true;
        }
        assertNull(Driver.call("takeObjectiveCard"));
    }

    @Test
    public void picksBeyondTheCardCountAsExtrasAndALossNeverGoesAboveTheCard() {
        Driver.start();
        Driver.set(Driver.view, "playerCards", new byte[][] {{0, 1, 3, 1, 2, 2}});
        byte[][] marks = {new byte[6]};
        byte[][] map = {{1, 2, 2, 1}};
        Driver.set(Driver.view, "cardMarks", marks);
        Driver.set(Driver.view, "marksLeft", map);
        Driver.set(Driver.view, "currentPlayer", new Byte((byte) 0));
        Byte player = new Byte((byte) 0), yellow = new Byte((byte) 1);
        // The card holds yellow twice, so the first two marks fill slots 1 and 3, and the third is
        // an extra that drives marksLeft to -1.
        Driver.call("markColor", player, yellow);
        Driver.call("markColor", player, yellow);
        Driver.call("markColor", player, yellow);
        assertArrayEquals(new byte[] {0, 1, 0, 1, 0, 0}, marks[0]);
        assertEquals(-1, map[0][1]);
        // the extra is lost first, then the marks
        Driver.call("unmarkColor", player, yellow);
        assertArrayEquals(new byte[] {0, 1, 0, 1, 0, 0}, marks[0]);
        Driver.call("unmarkColor", player, yellow);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0}, marks[0]);
        Driver.call("unmarkColor", player, yellow);
        Driver.call("unmarkColor", player, yellow);
        assertArrayEquals(new byte[6], marks[0]);
        // Four losses from -1 stop at 2, the card's yellow count, and never go above it.
        assertEquals(2, map[0][1]);
        assertTrue(!((Boolean) Driver.call("allMarked", player)).booleanValue());
        for (int i = 0; i < 6; i++) marks[0][i] = 1;
        assertTrue(((Boolean) Driver.call("allMarked", player)).booleanValue());
    }
}

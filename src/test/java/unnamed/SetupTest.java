/*
 * Drives a two-player game setup with simulated key presses and reads the game's fields through
 * Driver.get after each step. The first player makes the name "AB" by multi-tap and picks
 * character 2, hand 1 and a drawn objective card. The second player is then checked against the
 * first player's choices. Player 0's name, character and hand are skipped in the menus, and that
 * name cannot be typed again. Each assertion depends on the keys before it, so the order of
 * presses and sleeps has to be kept.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SetupTest {
    private static String[] names() {
        return (String[]) Driver.get("nameList");
    }

    /**
     * Passes if the player's card has the same contents as any row of GameData.objectiveCards. The
     * |= keeps a match once found, so later rows cannot clear it.
     */
    private static void assertCardDrawn(int player) {
        byte[] card = ((byte[][]) Driver.get("playerCards"))[player];
        boolean found = false;
        // Arrays.equals compares contents, so the card does not need to be the same array object
        // as the row.
        for (int i = 0; i < GameData.objectiveCards.length; i++) found |= java.util.Arrays.equals(GameData.objectiveCards[i], card);
        assertTrue(found);
    }

    @Test
    public void twoPlayersTakeNamesCharactersHandsAndCards() {
        GameView view = Driver.start();
        Driver.press(Driver.FIRE, 5);
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE, 25);
        assertEquals(0, ((Byte) Driver.get("currentPlayer")).intValue());
        Driver.press(Driver.FIRE, 8);
        assertArrayEquals(new String[] {"NEW PLAYER"}, names());
        Driver.press(Driver.FIRE, 9);
        // multi-tap: 2 twice is B, 0 deletes it, and an empty name is refused
        Driver.press(50);
        Driver.press(50);
        assertEquals("B", GameView.inputText.toString());
        Driver.press(48);
        assertEquals("", GameView.inputText.toString());
        Driver.press(Driver.FIRE);
        // After the empty name is refused, the view stays on state 9, the name entry.
        Driver.sleep(200);
        assertEquals(9, Driver.state());
        Driver.press(50);
        // The pause lets the pending A commit, so the next two presses of 2 start a new letter and
        // give B, making "AB".
        Driver.sleep(900);
        Driver.press(50);
        Driver.press(50);
        assertEquals("AB", GameView.inputText.toString());
        Driver.press(Driver.FIRE, 8);
        // The new name goes after "NEW PLAYER", and the selection moves onto it at index 1.
        assertArrayEquals(new String[] {"NEW PLAYER", "AB"}, names());
        assertEquals(1, Driver.selection());
        Driver.press(Driver.FIRE, 6);
        assertEquals("AB", ((String[]) Driver.get("playerNames"))[0]);
        Driver.press(Driver.DOWN);
        assertEquals(2, Driver.selection());
        Driver.press(Driver.FIRE, 7);
        // The character selected at index 2 is stored as player 0's character.
        assertEquals(2, ((byte[]) Driver.get("playerCharacters"))[0]);
        // the profile scrolls while down is held
        assertTrue(((Short) Driver.get("scrollMin")).shortValue() < 0);
        // keyPressed and keyReleased are called directly so DOWN stays held for 300 ms. That moves
        // scrollY below zero, toward the negative scrollMin.
        view.keyPressed(Driver.DOWN);
        Driver.sleep(300);
        view.keyReleased(Driver.DOWN);
        assertTrue(((Short) Driver.get("scrollY")).shortValue() < 0);
        Driver.press(Driver.FIRE, 12);
        Driver.press(Driver.RIGHT);
        Driver.press(Driver.FIRE, 13);
        // RIGHT moved the hand choice to 1, and choosing it marks that hand as used.
        assertTrue(((boolean[]) Driver.get("usedHands"))[1]);
        assertCardDrawn(0);
        Driver.press(Driver.FIRE, 25);
        assertEquals(1, ((Byte) Driver.get("currentPlayer")).intValue());

        // the second player: the name in use is skipped and cannot be entered again
        Driver.press(Driver.FIRE, 8);
        Driver.press(Driver.DOWN);
        // "AB" is taken by player 0, so DOWN from "NEW PLAYER" passes over it and comes back to
        // index 0.
        assertEquals(0, Driver.selection());
        Driver.press(Driver.FIRE, 9);
        Driver.press(50);
        Driver.sleep(900);
        Driver.press(50);
        Driver.press(50);
        Driver.press(Driver.FIRE);
        Driver.sleep(200);
        assertEquals(9, Driver.state());
        // Typing "AB" again is refused: the screen stays on state 9 and the input is cleared.
        assertEquals("", GameView.inputText.toString());
        Driver.press(50);
        Driver.press(50);
        Driver.press(50);
        Driver.press(Driver.FIRE, 8);
        // "C" (2 pressed three times) is placed at index 1, before the existing "AB".
        assertArrayEquals(new String[] {"NEW PLAYER", "C", "AB"}, names());
        Driver.press(Driver.FIRE, 6);
        // the character of the first player is skipped
        Driver.press(Driver.DOWN);
        assertFalse(2 == Driver.selection());
        Driver.press(Driver.FIRE, 7);
        Driver.press(Driver.FIRE, 12);
        assertEquals(0, Driver.selection());
        Driver.press(Driver.RIGHT);
        // Hand 1 is used by player 0, so RIGHT moves from 0 straight to 2.
        assertEquals(2, Driver.selection());
        Driver.press(Driver.FIRE, 13);
        assertCardDrawn(1);
        byte[][] cards = (byte[][]) Driver.get("playerCards");
        // Each player holds a separate card array.
        assertNotSame(cards[0], cards[1]);
        Driver.press(Driver.FIRE, 14);
        // Once both players are set up, the turn goes back to player 0.
        assertEquals(0, ((Byte) Driver.get("currentPlayer")).intValue());
    }
}

/*
 * Opens the credits from the extras menu and polls the running view until it leaves state 10,
 * checking that the block index only stays or steps up by one and that the ids seen fully typed
 * are, in order, every id of every block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;

import org.junit.Test;

public class CreditsTest {
    @Test
    public void creditsTypeEveryBlockOutAndReturnToTheMainMenu() {
        Driver.startInExtras();
        Driver.press(Driver.UP);
        Driver.press(Driver.FIRE, 10);
        int block = -1;
        LinkedHashSet typed = new LinkedHashSet();
        long end = System.currentTimeMillis() + 120000;
        while (Driver.state() == 10 && System.currentTimeMillis() < end) {
            int index = ((Byte) Driver.get("creditIndex")).intValue();
            assertTrue(index == block || index == block + 1);
            block = index;
            Object line = Driver.get("creditLine");
            // Reading creditLine and creditIndex a second time confirms the game thread did not
            // move on while the flags were read, so the id and charsShown belong to the same line.
            if (index >= 0 && ((Boolean) Driver.get("lineDone")).booleanValue() && ((Boolean) Driver.get("creditActive")).booleanValue()
                    && line.equals(Driver.get("creditLine")) && index == ((Byte) Driver.get("creditIndex")).intValue()) {
                int id = GameData.creditBlocks[index][1] + ((Short) line).intValue();
                // A line offset that runs past the block's last id, held in column 2, is neither
                // checked nor recorded.
                if (id <= GameData.creditBlocks[index][2]) {
                    assertEquals(GameView.texts.getLine(id).length(), ((Short) Driver.get("charsShown")).intValue());
                    typed.add(new Integer(id));
                }
            }
            Driver.sleep(20);
        }
        Driver.waitState(2);
        assertEquals(GameData.creditBlocks.length - 1, block);
        LinkedHashSet expected = new LinkedHashSet();
        for (int b = 0; b < GameData.creditBlocks.length; b++)
            for (int id = GameData.creditBlocks[b][1]; id <= GameData.creditBlocks[b][2]; id++) expected.add(new Integer(id));
        assertEquals(expected.toString(), typed.toString());
    }
}

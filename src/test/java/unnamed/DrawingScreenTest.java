/*
 * Plays die face 8 twice, expecting DrawingScreen as that colour's first minigame.
 */
package unnamed;

import org.junit.Test;

public class DrawingScreenTest extends MinigameCase {
    @Test
    public void theGreenFacesTheFirstGameTakesARightAndAWrongAnswer() {
        playRightThenWrong(8, true, DrawingScreen.class);
    }
}

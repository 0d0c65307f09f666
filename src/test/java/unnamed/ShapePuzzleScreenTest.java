/*
 * Runs the shared right-then-wrong minigame check for ShapePuzzleScreen, with face 8 and the flag
 * false.
 */
package unnamed;

import org.junit.Test;

public class ShapePuzzleScreenTest extends MinigameCase {
    @Test
    public void theGreenFacesTheOtherGameTakesARightAndAWrongAnswer() {
        playRightThenWrong(8, false, ShapePuzzleScreen.class);
    }
}

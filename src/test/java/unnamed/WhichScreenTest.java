/*
 * Runs the shared right-then-wrong minigame check for WhichScreen, with face 6 and the flag true.
 */
package unnamed;

import org.junit.Test;

public class WhichScreenTest extends MinigameCase {
    @Test
    public void theBlueFacesTheFirstGameTakesARightAndAWrongAnswer() {
        playRightThenWrong(6, true, WhichScreen.class);
    }
}

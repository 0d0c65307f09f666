/*
 * Runs the shared right-then-wrong minigame check for WhoScreen, with face 7 and the flag true.
 */
package unnamed;

import org.junit.Test;

public class WhoScreenTest extends MinigameCase {
    @Test
    public void theRedFacesTheFirstGameTakesARightAndAWrongAnswer() {
        playRightThenWrong(7, true, WhoScreen.class);
    }
}

/*
 * Runs the shared right-then-wrong minigame check for TextChoiceScreen, with face 5 and the flag
 * true.
 */
package unnamed;

import org.junit.Test;

public class TextChoiceScreenTest extends MinigameCase {
    @Test
    public void theYellowFacesTheFirstGameTakesARightAndAWrongAnswer() {
        playRightThenWrong(5, true, TextChoiceScreen.class);
    }
}

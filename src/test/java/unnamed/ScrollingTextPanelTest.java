/*
 * Runs the shared right-then-wrong minigame check for ScrollingTextPanel, with face 6 and the flag
 * false.
 */
package unnamed;

import org.junit.Test;

public class ScrollingTextPanelTest extends MinigameCase {
    @Test
    public void theBlueFacesTheOtherGameTakesARightAndAWrongAnswer() {
        playRightThenWrong(6, false, ScrollingTextPanel.class);
    }
}

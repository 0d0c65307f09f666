package unnamed;

import org.junit.Test;

public class HowToBubbleTest extends MinigameCase {
    @Test
    public void theYellowFacesTheOtherGameTakesARightAndAWrongAnswer() {
        // Plays die face 5 twice, expecting HowToBubble as that colour's other minigame.
        playRightThenWrong(5, false, HowToBubble.class);
    }
}

package unnamed;

import org.junit.Test;

public class KaraokeScreenTest extends MinigameCase {
    @Test
    public void theRedFacesTheOtherGameTakesARightAndAWrongAnswer() {
        // Plays die face 7 twice, expecting KaraokeScreen as that colour's other minigame.
        playRightThenWrong(7, false, KaraokeScreen.class);
    }
}

/*
 * Loads every question file and route resource as the game does and checks that each entry a deck
 * can draw is complete: all its lines are present, exactly one answer is marked with '@' where
 * answers are marked, and route points lie inside the 0 to 75 square or are pen lifts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestionFilesTest {
    /**
     * Loads a question file as its screen does and checks the entry of every index that the deck of its type
     * can draw: all lines there, and one answer marked with '@' among the last marked ones.
     */
    private static void checkEntries(String file, int maxLines, int type, int lines, int marked) {
        TextLoader loader = new TextLoader();
        assertTrue(loader.loadLines(QuestionFilesTest.class.getResourceAsStream(file), null, 2000, maxLines));
        int size = GameData.questionCounts[type];
        for (int n = 0; n < size; n++) {
            int first = n * maxLines / size;
            int right = 0;
            for (int i = 0; i < lines; i++) {
                String line = loader.getLine(first + i);
                assertNotNull(file + " entry " + n, line);
                // Only the last marked lines of an entry are answer lines, so an '@' on an earlier
                // line is not counted.
                if (i >= lines - marked && line.charAt(0) == '@') right++;
            }
            if (marked > 0) assertEquals(file + " entry " + n, 1, right);
        }
    }

    private static void checkRoutes(String[] paths) {
        for (int n = 0; n < paths.length; n++) {
            short[][] route = PathLoader.readPairs(QuestionFilesTest.class.getResourceAsStream(paths[n]), 75);
            assertNotNull(paths[n], route);
            // A route needs at least two points and may neither start nor end with a pen lift.
            assertTrue(paths[n], route.length >= 2 && route[0][0] != -1 && route[route.length - 1][0] != -1);
            for (int i = 0; i < route.length; i++)
                assertTrue(paths[n], route[i][0] == -1 && route[i][1] == -1
                        || route[i][0] >= 0 && route[i][0] <= 75 && route[i][1] >= 0 && route[i][1] <= 75);
        }
    }

    @Test
    public void everyQuestionFileHoldsAWholeEntryForEveryIndexItsDeckCanDraw() {
        checkEntries("/which.txt", 200, 0, 4, 3);
        // The true-or-false file holds one line per card and has no marked answers.
        checkEntries("/tof.txt", GameData.questionCounts[1], 1, 1, 0);
        checkEntries("/what.txt", 350, 2, 7, 0);
        checkEntries("/how.txt", 250, 3, 5, 0);
        checkEntries("/who.txt", 400, 4, 8, 3);
        checkEntries("/karaoke.txt", 300, 5, 6, 3);
        checkEntries("/drawing.txt", GameData.questionCounts[6] * 3, 6, 3, 3);
        checkEntries("/shape.txt", GameData.questionCounts[7] * 3, 7, 3, 3);
        assertEquals(GameData.questionCounts[6], GameData.drawingPaths.length);
        assertEquals(GameData.questionCounts[7], GameData.shapePaths.length);
        checkRoutes(GameData.drawingPaths);
        checkRoutes(GameData.shapePaths);
    }
}

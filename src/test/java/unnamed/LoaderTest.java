/*
 * Checks TextLoader and PathLoader on in-memory streams: line splitting and null lines, the
 * byte-value fallback, and the scaling of route points.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class LoaderTest {
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void textLinesDropCarriageReturnsAndABlankOrMissingLineIsNull() {
        TextLoader loader = new TextLoader();
        // The last two arguments are the buffer size and the line count; "three" has no final
        // newline yet is kept, and the empty third line reads as null.
        assertTrue(loader.loadLines(stream("one\r\ntwo\n\nthree"), null, 100, 5));
        assertEquals("one", loader.getLine(0));
        assertEquals("two", loader.getLine(1));
        assertNull(loader.getLine(2));
        assertEquals("three", loader.getLine(3));
        assertNull(loader.getLine(4));
        assertNull(loader.getLine(-1));
        assertNull(loader.getLine(5));
        // a line longer than the buffer reads as null
        assertTrue(loader.loadLines(stream("abcdefgh\nok\n"), null, 4, 2));
        assertNull(loader.getLine(0));
    }

    @Test
    public void withoutTheTextFileTheByteValueFileIsRead() {
        TextLoader loader = new TextLoader();
        // With no text stream, each line lists byte values separated by commas, and two bytes can
        // form one character, as the third line shows.
        assertTrue(loader.loadLines(null, stream("72,105\n\n-61,-79\n"), 100, 3));
        assertEquals("Hi", loader.getLine(0));
        assertNull(loader.getLine(1));
        assertEquals("\u00f1", loader.getLine(2));
    }

    @Test
    public void routesAreScaledExceptPenLiftsAndABadRouteIsNull() {
        // The leading 4 is the point count; coordinates are scaled by 75/100 and truncated, so 50
        // becomes 37 and 100 becomes 75, while -1 -1 pen lifts pass through unchanged.
        short[][] route = PathLoader.readPairs(stream("4\n0 0\n50 100\n-1 -1\n100 50\n"), 75);
        assertArrayEquals(new short[][] {{0, 0}, {37, 75}, {-1, -1}, {75, 37}}, route);
        assertNull(PathLoader.readPairs(null, 75));
        assertNull(PathLoader.readPairs(stream("two\n1 2\n"), 75));
    }
}

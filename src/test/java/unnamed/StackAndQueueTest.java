/*
 * Tests ShortStack and IntPairQueue directly, without starting the game. Empty reads give -1 from
 * the stack and null from the queue, and a full container refuses a push by returning false.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StackAndQueueTest {
    @Test
    public void theStateStackPushesUpToItsCapacityAndPeeksTwoDeep() {
        // With capacity 3, the fourth push returns false and leaves the top at 16.
        ShortStack stack = new ShortStack((short) 3);
        assertEquals(-1, stack.peek());
        assertEquals(-1, stack.pop());
        assertTrue(stack.push((short) 2));
        assertEquals(-1, stack.peekSecond());
        assertTrue(stack.push((short) 14));
        assertTrue(stack.push((short) 16));
        assertFalse(stack.push((short) 15));
        assertEquals(16, stack.peek());
        assertEquals(14, stack.peekSecond());
        assertEquals(16, stack.pop());
        assertEquals(14, stack.peek());
        stack.clear();
        assertEquals(-1, stack.peek());
    }

    @Test
    public void popUntilStopsAtTheNearestEntryBelowTheTop() {
        ShortStack stack = new ShortStack((short) 15);
        // Trace: from 2,5,25,8,2,20,2, the first popUntil(2) looks below the top 2. It removes 20
        // and the top, leaving 2 on top with 8 under it. The second call drops 8, 25, 5 and that
        // 2, leaving the bottom 2 alone.
        short[] states = {2, 5, 25, 8, 2, 20, 2};
        for (int i = 0; i < states.length; i++) stack.push(states[i]);
        assertTrue(stack.popUntil((short) 2));
        assertEquals(2, stack.peek());
        assertEquals(8, stack.peekSecond());
        assertTrue(stack.popUntil((short) 2));
        assertEquals(2, stack.peek());
        assertEquals(-1, stack.peekSecond());
        // a value not stored below the top is not found, and the stack ends empty
        assertFalse(stack.popUntil((short) 9));
        assertEquals(-1, stack.peek());
    }

    @Test
    public void theKeyQueueKeepsOrderAcrossTheWrapAndRefusesWhenFull() {
        // A queue built with 5 takes only four pairs: the fifth push in each round is refused.
        IntPairQueue queue = new IntPairQueue((short) 5);
        assertNull(queue.pop());
        // Three rounds of four pushes and four pops move both ends of the queue past the end of
        // the backing array, so order is checked across the wrap.
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < 4; i++) assertTrue(queue.push(round * 10 + i, 1));
            assertFalse(queue.push(99, 2));
            for (int i = 0; i < 3; i++) assertArrayEquals(new int[] {round * 10 + i, 1}, queue.pop());
            // After three pops there is room again, and the new pair comes out after the remaining
            // older one.
            assertTrue(queue.push(-5, 2));
            assertArrayEquals(new int[] {round * 10 + 3, 1}, queue.pop());
            assertArrayEquals(new int[] {-5, 2}, queue.pop());
            assertNull(queue.pop());
        }
        queue.push(1, 1);
        queue.clear();
        assertNull(queue.pop());
    }
}

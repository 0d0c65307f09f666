/*
 * Keeps int pairs in a fixed ring guarded by synchronized push, pop and clear. head is the write
 * slot and tail the read slot; both move downward and wrap from 0 to capacity - 1, and equal
 * indices mean empty.
 */
package unnamed;

public final class IntPairQueue {
    private int[][] entries;
    private int head;
    private int tail;
    private short capacity;

    public IntPairQueue(final short capacity) {
        this.capacity = capacity;
        this.head = 0;
        this.tail = 0;
        this.entries = new int[this.capacity][2];
    }

    public final synchronized boolean push(final int a, final int b) {
        // Full when the next write would reach the read position, including the wrap-around case
        if (this.tail == this.head - 1 || (this.tail == this.capacity - 1 && this.head == 0)) {
            // One slot always stays unused so that full differs from empty: a capacity of 8 holds
            // at most 7 pairs.
            return false;
        }
        this.entries[this.head][0] = a;
        this.entries[this.head][1] = b;
        this.head--;
        if (this.head < 0) {
            this.head = this.capacity - 1;
        }
        return true;
    }

    public final synchronized int[] pop() {
        if (this.tail == this.head) {
            return null;
        }
        // Returns the buffer's own row rather than a copy, so its values change once a later push
        // reuses that slot.
        final int[] entry = this.entries[this.tail--];
        if (this.tail < 0) {
            this.tail = this.capacity - 1;
        }
        return entry;
    }

    public final synchronized void clear() {
        this.tail = 0;
        this.head = 0;
    }

    public final void releaseEntries() {
        this.entries = null;
    }
}

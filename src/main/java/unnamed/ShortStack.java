package unnamed;

/**
 * Short stack implementation.
 *
 */
public final class ShortStack
{

    /**
     * Data in the short stack implementation.
     */
    private short[] data;

    /**
     * The top index of the stack.
     */
    private short top;

    /**
     * The capacity of the stack.
     */
    private short capacity;

    /**
     * Creates a new stack with the given capacity.
     * @param capacity   The capacity of the pool.
     */
    public ShortStack(short capacity)
    {
        this.capacity = capacity;
        // top is -1 when the stack is empty and capacity - 1 when it is full.
        this.top = -1;
        this.data = new short[this.capacity];
    }

    /**
     * Pushes a new value to the stack, unless the stack is full.
     * @param value Value to push.
     * @return Value was successfully pushed.
     */
    public synchronized boolean push(short value)
    {
        if (this.top == this.capacity - 1)
        {
            return false;
        } else
        {
            this.data[++this.top] = value;
            return true;
        }
    }

    /**
     * Pops a short and removes it from the stack.
     * @return The popped short.  If the stack is empty, -1 is returned.
     */
    public synchronized short pop()
    {
        // -1 is also returned for an empty stack, so a pushed -1 cannot be told from emptiness.
        short ret = -1;
        if (this.top == -1)
        {
            return ret;
        }
        ret = this.data[this.top--];
        return ret;
    }

    /**
     * Checks the value of the top of the stack but does not remove it.
     * @return The short at the top of the stack.
     */
    public synchronized short peek()
    {
        short ret = -1;
        if (this.top == -1)
        {
            return ret;
        }
        ret = this.data[this.top];
        return ret;
    }

    /**
     * Checks the value of the second place of the stack but does not remove it.
     * @return the short at the second place of the stack.
     */
    public synchronized short peekSecond()
    {
        short ret = -1;
        int k = this.top - 1;
        // The second entry exists only when at least two values are stacked.
        if (this.top < 1)
        {
            return ret;
        }
        ret = this.data[k];
        return ret;
    }

    /**
     * Moves the top of the stack down until it reaches an entry equal to the given number.
     * @param val Number to search for.
     * @return TRUE if the number was found.
     */
    public synchronized boolean popUntil(short val)
    {
        boolean found = false;
        while (!found && this.top != -1)
        {
            // The top entry is never compared: top moves down before the check, and a search that
            // fails empties the stack without reading below the bottom entry.
            if (--this.top != -1 && this.data[this.top] == val)
            {
                found = true;
            }
        }
        return found;
    }

    /**
     * Clears the stack.
     */
    public synchronized void clear()
    {
        this.top = -1;
    }

    /**
     * Releases the stack by removing the data pool.
     */
    public void release()
    {
        // Using the stack after release throws on any push, pop or peek of stored data.
        this.data = null;
    }
}

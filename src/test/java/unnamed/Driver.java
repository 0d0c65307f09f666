package unnamed;

import java.lang.reflect.Field;
import java.util.Random;

import org.microemu.app.Headless;

/**
 * Starts PartyMIDlet in MicroEmulator in this JVM and plays it with key presses.
 */
public final class Driver {
    /**
     * Key codes as passed to keyPressed. Digits are passed as their character codes, so 50 stands
     * for '2'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Shared by every test in the JVM; tests go on from whatever screen the last one left.
     */
    public static GameView view;

    /** Starts the MIDlet, once a JVM, and waits for the main menu. */
    public static GameView start() {
        if (view == null) {
            // With --rms memory the record stores live only in this JVM and start empty.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.renrolia.games.party.PartyMIDlet"});
            view = GameView.getInstance(null);
        }
        // Runs on every call, so a test has to find the main menu, state 2, within 15 seconds.
        waitState(2);
        return view;
    }

    public static Object get(Object owner, String name) {
        try {
            Field f = field(owner.getClass(), name);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner.getClass(), name).set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the method of GameView with that name on the running view. */
    public static Object call(String name, Object... args) {
        try {
            java.lang.reflect.Method[] methods = GameView.class.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(view, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks up the superclasses until a class declares the field; the exception from the topmost
     * class is thrown.
     */
    private static Field field(Class c, String name) throws NoSuchFieldException {
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if ((c = c.getSuperclass()) == null) throw e;
            }
        }
    }

    public static Object get(String name) {
        return get(view, name);
    }

    public static int state() {
        return ((Byte) get("state")).intValue();
    }

    public static int selection() {
        return ((Byte) get("selection")).intValue();
    }

    public static Bubble match() {
        return (Bubble) get("match");
    }

    /** Starts the MIDlet and opens the extras menu from the main menu. */
    public static void startInExtras() {
        start();
        press(DOWN);
        press(DOWN);
        press(FIRE, 3);
    }

    /** Waits until the screen shown is the given state and the stack agrees with it. */
    public static void waitState(int wanted) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The stack top must agree as well, so a state set but not yet pushed is not taken as
            // entered.
            if (state() == wanted && ((ShortStack) get("stateStack")).peek() == wanted) {
                // the loop starts a new pass, and repaints, only once the state has been entered
                Object repaint = get("lastRepaint");
                while (repaint.equals(get("lastRepaint")) && System.currentTimeMillis() < end) sleep(5);
                // A short margin after the repaint before the caller goes on.
                sleep(30);
                return;
            }
            sleep(10);
        }
        throw new AssertionError("state " + state() + " instead of " + wanted);
    }

    /** Presses and releases a key on the screen shown now. */
    public static void press(int key) {
        // The key is held 40 ms and then given 60 ms to settle, on the view directly from the test
        // thread.
        view.keyPressed(key);
        sleep(40);
        view.keyReleased(key);
        sleep(60);
    }

    public static void press(int key, int wanted) {
        press(key);
        waitState(wanted);
    }

    /** Waits until the running minigame is in the given Bubble state. */
    public static Bubble waitMatch(int wanted) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Bubble m = match();
            // The Bubble must be shown and have no state change pending.
            if (m != null && m.state == wanted && !m.hidden && m.pendingState == Bubble.UNINITIALIZED) {
                sleep(60);
                return m;
            }
            sleep(10);
        }
        throw new AssertionError("no minigame in state " + wanted + " but " + match());
    }

    /**
     * Makes the next Util.randomInt calls give min + each value in turn; the real Random follows.
     */
    public static void script(final int... values) {
        set(Util.class, "random", new Random() {
            // Counts the scripted values used so far; once they run out, the real sequence takes
            // over.
            int next = 0;

            public int nextInt() {
                // Only nextInt() is scripted; every other Random method still gives real values.
                return next < values.length ? values[next++] : super.nextInt();
            }
        });
    }

    private static void set(Class c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts a game from the main menu: each player types a one-letter name and takes the first free character and hand. */
    public static void newGame(int players) {
        press(FIRE, 5);
        for (int i = 1; i < players; i++) press(DOWN);
        press(FIRE);
        for (int p = 0; p < players; p++) {
            // The extra screen, state 25, comes only when there is more than one player.
            if (players > 1) {
                waitState(25);
                press(FIRE);
            }
            waitState(8);
            press(FIRE, 9);
            // Each player presses a different digit key, 2 for the first and 3 for the second, so
            // the one-letter names differ.
            press(50 + p);
            press(FIRE, 8);
            press(FIRE, 6);
            press(FIRE, 7);
            press(FIRE, 12);
            press(FIRE, 13);
            press(FIRE);
        }
        waitState(14);
    }

    /**
     * At the die of the first player: rolls the given face of the pool, with the next random draws, and goes on.
     */
    public static void roll(int face, int... draws) {
        byte[] pool = ((byte[][]) get("pool"))[0];
        // The first draw is the face's index in the pool. A face not in the pool runs the index
        // off the array.
        int[] values = new int[draws.length + 1];
        while (pool[values[0]] != face) values[0]++;
        System.arraycopy(draws, 0, values, 1, draws.length);
        script(values);
        roll();
    }

    /** At the die: rolls, waits for the face to settle and goes on to what it leads to. */
    public static void roll() {
        waitState(14);
        // The first FIRE starts the roll; rollResult stays at -1 until the face settles, for up to
        // 5 seconds.
        press(FIRE);
        long end = System.currentTimeMillis() + 5000;
        while (((Byte) get("rollResult")).byteValue() == -1 && System.currentTimeMillis() < end) sleep(20);
        press(FIRE);
    }

    /** Plays the minigame shown from its intro to its answer screen, answering right or wrong. */
    public static Bubble answer(boolean right) {
        waitMatch(Bubble.IMAGE);
        press(FIRE);
        waitMatch(Bubble.DIALOG);
        press(FIRE);
        Bubble m = waitMatch(Bubble.BUBBLE);
        int answer, options = 3;
        // The true-or-false panel has two options: 0 for true and 1 for false.
        if (m instanceof ScrollingTextPanel) {
            answer = ((Boolean) get(m, "statementTrue")).booleanValue() ? 0 : 1;
            options = 2;
        } else if (m instanceof HowToBubble || m instanceof ShapePuzzleScreen) {
            answer = ((Byte) get(m, "correctIndex")).intValue();
        } else {
            answer = ((Byte) get(m, "answerIndex")).intValue();
        }
        // A wrong answer is the next option, wrapping round. With answer 2 of 3, right takes 2
        // DOWNs and wrong takes none.
        int downs = right ? answer : (answer + 1) % options;
        for (int i = 0; i < downs; i++) press(DOWN);
        press(FIRE);
        return waitMatch(Bubble.ANSWER);
    }

    /**
     * Turns an interruption into an unchecked failure.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

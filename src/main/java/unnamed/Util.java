/*
 * Static helpers: an inclusive random integer backed by one shared Random, a
 * garbage-collect-and-pause call, and checks that match select and back keys from a key code and
 * state pair. It also has image and BitmapFont loaders that return null instead of throwing.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util {

    private static Random random = new Random();

    public static final int randomInt(int min, int max) {
        // The result lies in [min, max] inclusive. For min 1 and max 6, nextInt % 6 falls in
        // -5..5, abs gives 0..5, and adding 1 gives 1..6.
        return min + /*kill neg mask*/Math.abs( random.nextInt() % (max - min + 1) );
    }

    public static final void collectGarbage() {
        // After requesting collection it sleeps 50 ms before returning; an interruption is
        // printed, not rethrown.
        System.gc();

        try {
          Thread.sleep( 50 );
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
    }

    public final static boolean isSelectKey(int keyCode, int keyState) {
        // True for any listed pairing of keyCode with keyState, and state 0 is accepted with every
        // listed code. ScrollingTextPanel passes its gameAction as keyState.
        return (keyState == 0 && keyCode == -21)         ||
               (keyState == Integer.MIN_VALUE
                 || keyState == 0)
                   && keyCode == -6                      ||
               (keyState == 8 || keyState == 0)
                   && keyCode == -1                      ||
               keyState == 0 && keyCode == 0xe001        ||
               keyState == 8 && keyCode == -6            ||
               keyState == 0 && keyCode == 21
        ;
    }

    public final static boolean isBackKey(int keyCode, int keyState) {
        // Follows the same pairing pattern as isSelectKey, with its own codes.
        return (keyState == 0 && keyCode == -22)         ||
               (keyState == Integer.MIN_VALUE
                 || keyState == 0)
                   && keyCode == -7                      ||
               (keyState == 8 || keyState == 0)
                   && keyCode == -4                      ||
               keyState == 0 && keyCode == 0xe002        ||
               keyState == 8 && keyCode == -7            ||
               keyState == 0 && keyCode == 22
        ;
    }

    public static BitmapFont loadSprite( String name, short rows,
                                         String charset, short spacing ) {
        // Returns null when the image cannot be created or the BitmapFont constructor throws, so
        // callers must check the result.
        BitmapFont sprite = null;

        try {
          Image img = Image.createImage( name );
          sprite = new BitmapFont( img, rows, charset, spacing );
        } catch (Exception e) {}

        return sprite;
    }

    public static Image loadImage( String name ) {
        Image img = null;

        try {
          img = Image.createImage( name );
        } catch (Exception e) {}

        return img;
    }

}

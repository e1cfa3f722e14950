/* Stand-in for the SuperAwesome Android SDK: utility used for random view ids. */
package tv.superawesome.lib.sautils;

import java.util.Random;

public final class SAUtils {
    private static final Random RANDOM = new Random();

    private SAUtils() {
    }

    /** A number in [min, max]. */
    public static int randomNumberBetween(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}

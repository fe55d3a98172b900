// Stand-in for the maker's base library (magpiex): random numbers.
package me.zhouzhuo810.magpiex.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** A value in [from, to). */
    public static int getRandomIntFromTo(int from, int to) {
        return from + RANDOM.nextInt(to - from);
    }

    /** A four-digit number. */
    public static int getRandomFourInt() {
        return 1000 + RANDOM.nextInt(9000);
    }
}

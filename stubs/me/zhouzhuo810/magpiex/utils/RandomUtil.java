// Stand-in for the magpiex base library's RandomUtil: random numbers.
package me.zhouzhuo810.magpiex.utils;

import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** A value in [from, to). */
    public static int getRandomIntFromTo(int from, int to) {
        return from + RANDOM.nextInt(to - from);
    }

    /** A value in [from, to). */
    public static float getRandomFloatFromTo(float from, float to) {
        return from + RANDOM.nextFloat() * (to - from);
    }

    /** A four-digit number, 1000 to 9999. */
    public static int getRandomFourInt() {
        return getRandomIntFromTo(1000, 10000);
    }
}

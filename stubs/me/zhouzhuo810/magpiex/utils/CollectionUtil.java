// Stand-in for the magpiex base library's CollectionUtil: collection checks.
package me.zhouzhuo810.magpiex.utils;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}

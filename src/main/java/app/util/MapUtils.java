/*
 * Helpers for sizing hash tables and building single-entry immutable maps.
 */
package app.util;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

abstract class MapUtils extends MapUtilsBase {
    // Grows the expected size so it fits under a 0.75 load factor
    public static int tableCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                // For example, an expected size of 2 returns 3.
                return expectedSize + 1;
            }
            if (expectedSize >= 1073741824) {
                return Integer.MAX_VALUE;
            }
            // For example, 12 gives 12 / 0.75 + 1 = 17.
            return (int) (expectedSize / 0.75f + 1.0f);
        }
        // Negative sizes are returned unchanged.
        return expectedSize;
    }

    public static final Map singletonMapOf(Pair pair) {
        return Collections.singletonMap(pair.getFirst(), pair.getSecond());
    }

    public static final Map firstEntryMap(Map map) {
        // An empty map makes next() throw NoSuchElementException.
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }
}

/*
 * Removes every null element from the list in place; a null list is left alone.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class ListUtils {
    public static void sanitize(List<?> list) {
        if (list != null) {
            list.removeAll(Collections.singleton(null));
        }
    }
}

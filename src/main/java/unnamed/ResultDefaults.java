package unnamed;

import java.util.ArrayList;
import java.util.List;

/** What the line calls hand on when the server rejects a request: an empty list. */
public final class ResultDefaults {
    private ResultDefaults() {
    }

    public static List<Object> empty() {
        return new ArrayList<>();
    }
}

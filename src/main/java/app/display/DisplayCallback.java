package app.display;

import java.util.Set;

/**
 * Told of the screen-sharing apps found when a display is added or removed (DisplayHelper).
 */
public interface DisplayCallback {

    /**
     * Gets the names of the screen-sharing apps found after a display change.
     */
    void onResult(Set<String> names);
}

package de.lanteto.android.events;

import java.util.ArrayList;

/**
 * Listener to get event tile configurations.
 *
 */
public interface EventTilesUpdateListener {

    /**
     * Gets called with the received event tile configurations.
     * 
     * @param eventTiles List of event tile configurations
     */
    void doUpdateEventTiles(ArrayList<EventTile> eventTiles);

    /**
     * Gets called when all event tiles should be reset.
     */
    void resetEventTiles();
}

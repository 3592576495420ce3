package de.lanteto.android.events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class to populate the main view with the elements of the
 * tile view grid.
 *
 */
public final class EventTilesAdapter extends BaseAdapter {

    /**
     * One tile view is created per item up front and kept. A position always returns the same
     * instance.
     */
    private ArrayList<EventTileView> mItems;

    /**
     * Construct for this final class. Build the main view item list of the tile
     * views, which are shown on the main screen.
     *
     * @param context Context to use
     * @param eventItems List of event items, displayed in tile view grid
     */
    public EventTilesAdapter(Context context, final List<EventItem> eventItems) {

        mItems = new ArrayList<EventTileView>();

        for (EventItem eventItem : eventItems) {

            mItems.add(new EventTileView(context, eventItem));
        }
    }

    /**
     * Returns the list size of main view items.
     *
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns a specific item out of the main view item list.
     *
     */
    @Override
    public EventTileView getItem(int i) {
        return mItems.get(i);
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Get view of a specific item, identified by its position.
     *
     * @param position Position of the item
     * @param convertView Cached view to reuse
     * @param parent The parent that this view will eventually be attached to
     */
    @Override
    public EventTileView getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. The prebuilt tile for the position is returned with its flip
        // state and downloaded image intact.
        return getItem(position);
    }
}

/*
 * Checks that Events tiles flip to a tile image once a GPS fix reports events nearby.
 * shownPictureWidth reads the bitmap width on whichever side of a tile is visible, and the test
 * tells an icon from an image by that width. It then checks the eventtiles query that was sent and
 * that no image was requested for the tile without events.
 */
package de.lanteto.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/** The Events section's tiles: those with events near the place flip to their image. */
@RunWith(RobolectricTestRunner.class)
public class EventTilesTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /** The width of the picture on the side of the tile that shows: 96 its own icon, 320 a tile image (films': 168, cropped). */
    private static int shownPictureWidth(EventTileView tile) {
        // The first side counts as shown only when rlSide1 is VISIBLE; otherwise the second side's
        // picture is read.
        boolean first = tile.findViewById(R.id.rlSide1).getVisibility() == View.VISIBLE;
        ImageView picture = (ImageView) tile.findViewById(first ? R.id.ivSide1 : R.id.ivSide2);
        // The width identifies the picture without comparing bitmaps. The cast requires the
        // ImageView to hold a BitmapDrawable.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void tilesWithEventsNearbyFlipToTheirImage() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Events");
        UserSteps.gpsFix(13.405, 52.52); // Berlin: films, parties and theatre, no concerts
        // The images arrive after the fix, so waitFor polls until all three tiles with events have
        // flipped.
        AppHost.waitFor("the tiles with events to flip to their image", () -> shownPictureWidth(UserSteps.eventTile(main, "Party")) == 320
                && shownPictureWidth(UserSteps.eventTile(main, "Bühne")) == 320 && shownPictureWidth(UserSteps.eventTile(main, "Kino")) == 168);
        assertEquals(96, shownPictureWidth(UserSteps.eventTile(main, "Musik")));
        JSONObject tiles = WebServiceStandIn.getLastQuery("eventtiles");
        // The query names all four tile types in one comma-joined string, in tile order.
        assertEquals("Party,Kino,Bühne,Musik", tiles.getJSONObject("event").getString("eventType"));
        assertEquals(13.405, tiles.getJSONObject("address").getJSONObject("geo").getDouble("x"), 1e-9);
        // No request naming tile_musik was received, so the tile without events never fetched an
        // image.
        assertFalse(WebServiceStandIn.getReceivedRequests().toString().contains("tile_musik"));
    }
}

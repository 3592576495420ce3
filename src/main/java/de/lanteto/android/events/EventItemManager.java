/*
 * Reads the event item definitions from a semicolon-separated UTF-8 asset file into a static list,
 * and loads each item's icon bitmap from the assets. Each construction calls init, which clears
 * and refills that shared list, so every instance's getItems returns the same list holding
 * whatever the latest construction read. getBitmap is static and does not use the list: it decodes
 * the icon that an item names and falls back to a system alert drawable.
 */
package de.lanteto.android.events;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.lanteto.android.utils.CSVReader;
import de.lanteto.android.utils.LogWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public final class EventItemManager implements Serializable {
    private static final long serialVersionUID = 3696540132453703843L;
    private static final String LOG_TAG = EventItemManager.class.getSimpleName();
    private static final String CONFIG_FILENAME = "events/events.txt";
    private static final String ASSET_FILE_PATH_ICON_BLANK = "events/images/";
    /**
     * Static, so all instances share this list. Each construction clears it before reading, and
     * because getItems hands out this same object, anyone holding it sees the reload.
     */
    private static ArrayList<EventItem> mItems = new ArrayList<EventItem>();

    /**
     * Loads the icon of the given event item from the assets, or a system
     * fallback icon if there is none or it can't be loaded.
     */
    public static Bitmap getBitmap(Context cntxt, EventItem itemAction) {
        Bitmap bitmap = null;
        // A null icon filename skips the asset lookup and goes straight to the fallback drawable
        // in the else branch.
        if (itemAction.getIconFilename() != null) {
            InputStream istr = null;
            try {
                // Icon names are relative to the images folder, e.g. an icon name "x.png" opens
                // "events/images/x.png".
                String sIconFile = ASSET_FILE_PATH_ICON_BLANK + itemAction.getIconFilename();
                istr = cntxt.getResources().getAssets().open(sIconFile);
                bitmap = BitmapFactory.decodeStream(istr);
            } catch (IOException ex) {
                LogWrapper.e(LOG_TAG, "Error loading image " + ASSET_FILE_PATH_ICON_BLANK + itemAction.getIconFilename() + ": " + ex);
                // system drawable used as fallback icon
                bitmap = BitmapFactory.decodeResource(cntxt.getResources(), android.R.drawable.ic_dialog_alert);
            } finally {
                // istr stays null when open throws, so close is only attempted on a stream that
                // was actually opened.
                if (istr != null) {
                    try {
                        istr.close();
                    } catch (IOException ex) {
                        LogWrapper.e(LOG_TAG, "Error closing image stream: " + ex);
                    }
                }
            }
        }
        else {
            bitmap = BitmapFactory.decodeResource(cntxt.getResources(), android.R.drawable.ic_dialog_alert);
        }
        return bitmap;
    }
    
    public EventItemManager(Context cntxt) {
        init(cntxt.getApplicationContext());
    }

    private void init(Context appCtx) {
        String[] values;
        int readCount = 0;
        int readColumn = 0;
        InputStreamReader isr = null;

        try {
            // Clearing first makes a reload replace the list rather than append to it. If the
            // asset cannot be opened, the list stays empty.
            mItems.clear();
            isr = new InputStreamReader(appCtx.getResources().getAssets().open(CONFIG_FILENAME), "UTF-8");
            CSVReader reader = new CSVReader(isr, ";");
            // Each record maps its columns in fixed order: id, event type, color name, short
            // description, long description, search term, icon filename. Any columns after the
            // seventh are ignored.
            while ((values = reader.readNext()) != null) {
                // A bad record is logged and skipped without ending the loop. A non-numeric id
                // throws at column 0, and a record with only five columns throws at index 5, which
                // readColumn reports. An item is added only after all seven fields are set, so a
                // failing record never enters the list.
                try {
                    readCount++;
                    EventItem item = new EventItem();
                    readColumn = 0;
                    item.setId(Integer.parseInt(values[readColumn]));
                    readColumn++;
                    item.setEventType(values[readColumn]);
                    readColumn++;
                    item.setColorName(values[readColumn]);
                    readColumn++;
                    item.setDescriptionShort(values[readColumn]);
                    readColumn++;
                    item.setDescriptionLong(values[readColumn]);
                    readColumn++;
                    item.setSearchTerm(values[readColumn]);
                    readColumn++;
                    item.setIconFilename(values[readColumn]);
                    mItems.add(item);
                }
                catch (Exception e) {
                    LogWrapper.e(LOG_TAG, String.format("%s: Error parsing event at line %d (Column: %d) in file: %s", EventItemManager.class.getSimpleName(), readCount,
                            readColumn, CONFIG_FILENAME));
                }
            }
        }
        catch (Exception e) {
            LogWrapper.e(LOG_TAG, String.format("Error reading config file %s: %s", CONFIG_FILENAME, e.getMessage()));
        }
        finally {
            // isr is null when opening the asset failed, so close is only called on a reader that
            // was created.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    LogWrapper.e(LOG_TAG, String.format("Error closing config file %s: %s", CONFIG_FILENAME, e.getMessage()));
                }
            }
        }
    }

    /**
     * Returns the shared static list itself, which the next construction clears and refills.
     */
    public ArrayList<EventItem> getItems() {
        return mItems;
    }
}

/*
 * Loads the icon configuration, a semicolon-separated asset that differs for phone and tablet
 * layouts, into one static list of IconItems and EventItems, and supplies the bitmaps and colours
 * used to draw them. init parses the file at most once per process, guarded by a static flag, and
 * appends rows in file order. getIconsByParentId and getItemFromId search that shared list, so
 * they only see what init or addIcon have put there. Bitmaps read from assets are kept in a static
 * cache keyed by asset path, so repeated requests for the same icon or background decode it once.
 * An instance holds only an application context, which it uses for reading the config asset.
 */
package de.lanteto.android.quicksearch;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.events.EventItem;
import de.lanteto.android.utils.CSVReader;
import de.lanteto.android.utils.DisplayTools;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Use this class to display the quicksearch-icons and event-icons. The icons are
 * read from icons.txt or, with the tablet layout, from icons_tablet.txt.
 */
public class IconManager implements Serializable {
    
    /**
     * Adds the icon as fist item.
     */
    public static final int ADD_ICON_START = -999;
    
    /**
     * Adds the icon as last item.
     */
    public static final int ADD_ICON_END = -888;

    
    /**
     * Backgrounds are looked up as <name>.png, or <name>_tablet.png with the tablet layout, under
     * this folder; the name comes from Customizer.
     */
    private static final String ASSET_FILE_PATH_BACKGROUND = "icons/backgrounds/";
    
    /**
     * Icon file names from column 7 of the config are resolved relative to this folder.
     */
    private static final String ASSET_FILE_PATH_ICON_BLANK = "icons/blank/";
    
    private static final String ICON_CONFIG_FILENAME = "icons/icons.txt";
    private static final String ICON_CONFIG_FILENAME_TABLET = "icons/icons_tablet.txt";
    
    public static final String INTENT_FLAG_ICON_LIST = "iconList";
    
    /**
     * Static, so once any instance has run init, later instances skip parsing; init sets it before
     * the file is read.
     */
    private static boolean mIsInitialized = false;
    
    /**
     * All IconItems and EventItems.
     */
    private static ArrayList<QuickSearchItemInterface> mItemArray = new ArrayList<QuickSearchItemInterface>();

    private static final long serialVersionUID = -7372521824622317121L;
    
    /**
     * Keyed by full asset path, for example the blank-icon folder plus the file name; nothing in
     * this class removes entries.
     */
    private static final Hashtable<String, Bitmap> IMAGE_CACHE;
    
    /**
     * Values of the first config column: qs and custom rows become IconItems, event rows become
     * EventItems, and any other value is skipped.
     */
    private static final String ITEM_TYPE_CUSTOM      = "custom";
    
    private static final String ITEM_TYPE_EVENT       = "event";
    
    private static final String ITEM_TYPE_QUICKSEARCH = "qs";
    
    private static final String LOG_TAG               = "IconManager";
    
    static {
        mIsInitialized = false;
        IMAGE_CACHE = new Hashtable<String, Bitmap>();
    }
    
    /**
     * Always an application context, because both the constructor and setCurrentContext convert
     * the argument, so holding it does not keep an Activity alive.
     */
    private Context             mContext;
    
    

    /**
     * @param currentContext
     */
    public IconManager(Context currentContext) {
        mContext = currentContext.getApplicationContext();
    }
    
    /**
     * Add an icon.
     * 
     * @param item
     * @param location one of ADD_ICON_START, ADD_ICON_END or a specific position
     */
    public static void addIcon(QuickSearchItemInterface item, int location) {
        // Any location that is neither marker nor an index from 0 to size-1 appends. Example: with
        // 3 items, location 3 or -5 appends at the end, while location 1 inserts before the
        // current second item.
        if (location == IconManager.ADD_ICON_START) {
            mItemArray.add(0, item);
        } else if (location == IconManager.ADD_ICON_END) {
            mItemArray.add(item);
        } else if (location >= 0 && location < mItemArray.size()) {
            mItemArray.add(location, item);
        } else {
            mItemArray.add(item);
        }
    }
    
    /**
     * Draws the second bitmap centred on top of the first, scaled to the first's size minus the
     * border from DisplayTools.toPixels(context, 14). Example: if that yields 28 px and the first
     * bitmap is 96x96, the second is scaled to 68x68 and drawn at offset (14, 14). The result is a
     * new bitmap of the first's size and config.
     */
    private static Bitmap applyMask(Context context, Bitmap sourceImage, Bitmap maskImage) {
        int borderSize = DisplayTools.toPixels(context, 14);
        int newHeight = sourceImage.getHeight() - borderSize;
        int newWidth = sourceImage.getWidth() - borderSize;
        Bitmap mutable = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(),
                sourceImage.getConfig());
        int imageWidth = maskImage.getWidth();
        int imageHeight = maskImage.getHeight();
        float scaledWidth = (float)newWidth / (float)imageWidth;
        float scaledHeight = (float)newHeight / (float)imageHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaledWidth, scaledHeight);
        Bitmap resizedMask = Bitmap.createBitmap(maskImage, 0, 0, imageWidth, imageHeight, matrix,
                true);
        Canvas canvas = new Canvas(mutable);
        int posWidth = (sourceImage.getWidth() - resizedMask.getWidth()) / 2;
        int posHeight = (sourceImage.getHeight() - resizedMask.getHeight()) / 2;
        // The first bitmap is drawn before the scaled one so the latter ends up on top.
        canvas.drawBitmap(sourceImage, new Matrix(), null);
        canvas.drawBitmap(resizedMask, posWidth, posHeight, null);
        canvas.save();
        return mutable;
    }

    /**
     * Ignores null and only logs close failures, so callers can use it in finally blocks without
     * replacing the outcome of the read.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            LogWrapper.e(LOG_TAG, "Error closing asset stream");
        }
    }

    /**
     * Returns null when the item has no background colour name or the asset cannot be opened. The
     * file name comes from Customizer.getQuickSearchIconBackgroundColor rather than directly from
     * the item's colour field.
     */
    public static Bitmap getBackgroundBitmap(Context context, IconItem currentIconItem) {
        Bitmap background = null;
        try {
            if (currentIconItem.getIconBackgroundColor() != null) {
                String imagePath = ASSET_FILE_PATH_BACKGROUND + Customizer.getQuickSearchIconBackgroundColor(currentIconItem) + ".png";
                if (Utils.useTabletLayout(context)) {
                    imagePath = ASSET_FILE_PATH_BACKGROUND + Customizer.getQuickSearchIconBackgroundColor(currentIconItem) + "_tablet.png";
                }
                // A cache hit returns before any stream is opened.
                if(IMAGE_CACHE.containsKey(imagePath)){
                    return IMAGE_CACHE.get(imagePath);
                }
                
                InputStream bgStream = context.getResources().getAssets().open(imagePath);
                try {
                    background = BitmapFactory.decodeStream(bgStream);
                } finally {
                    closeQuietly(bgStream);
                }
                
                IMAGE_CACHE.put(imagePath, background);
            }
        } catch(IOException e) {
            LogWrapper.e(LOG_TAG, "Error loading background image " + Customizer.getQuickSearchIconBackgroundColor(currentIconItem));
        }
        return background;
    }

    /**
     * @param context
     * @param backgroundColor Get the color for the icon background
     * @return
     */
    public static int getBackgroundHexColor(Context context, String backgroundColor) {
        // Matching is exact and case-sensitive; any other name, for example "Blue" or "black",
        // falls through to the black background colour.
        if (backgroundColor.equals("blue")) {
            return context.getResources().getColor(R.color.iconBackgroundBlue);
        }
        if (backgroundColor.equals("green")) {
            return context.getResources().getColor(R.color.iconBackgroundGreen);
        }
        if (backgroundColor.equals("grey")) {
            return context.getResources().getColor(R.color.iconBackgroundGray);
        }
        if (backgroundColor.equals("orange")) {
            return context.getResources().getColor(R.color.iconBackgroundOrange);
        }
        if (backgroundColor.equals("purple")) {
            return context.getResources().getColor(R.color.iconBackgroundPurple);
        }
        if (backgroundColor.equals("red")) {
            return context.getResources().getColor(R.color.iconBackgroundRed);
        }
        if (backgroundColor.equals("white")) {
            return context.getResources().getColor(R.color.iconBackgroundWhite);
        }
        if (backgroundColor.equals("yellow")) {
            return context.getResources().getColor(R.color.iconBackgroundYellow);
        }
        return context.getResources().getColor(R.color.iconBackgroundBlack);
    }

    /**
     * Chooses the image in order: a drawable resource id other than -1, then the named asset under
     * the blank-icon folder (cached by path), then the built-in fallback drawable when no file
     * name is set. Resource decodes are not cached. Returns null if the named asset cannot be
     * opened.
     */
    public static Bitmap getBitmap(Context context, IconItem currentIconItem) {
        Bitmap image = null;

        if (currentIconItem.getImageResourceId() != -1) {
            image = BitmapFactory.decodeResource(context.getResources(),
                    currentIconItem.getImageResourceId());
        } else {
            if (currentIconItem.getIconFileName() != null) {
                String icon = "";
                try {
                    icon = ASSET_FILE_PATH_ICON_BLANK + currentIconItem.getIconFileName();
                    if (IMAGE_CACHE.containsKey(icon)) {
                        LogWrapper.d("iconmanage", "load from cache: " + currentIconItem.getIconFileName());
                        image = IMAGE_CACHE.get(icon);
                    } else {
                        LogWrapper.d("iconmanage", "load from assets: " + currentIconItem.getIconFileName());
                        AssetManager assets = context.getResources().getAssets();
                        InputStream iconStream = assets.open(icon);
                        try {
                            image = BitmapFactory.decodeStream(iconStream);
                        } finally {
                            closeQuietly(iconStream);
                        }
                        IMAGE_CACHE.put(icon, image);
                    }
                } catch (IOException e) {
                    LogWrapper.e(LOG_TAG, "Error loading image " + icon);
                }
            } else {
                // fallback icon
                image = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_empfehlen);
            }
        }
        return image;
    }


    /**
     * Composes the icon over its colour background, as used for desktop shortcut icons; this path
     * opens the background asset directly and does not use IMAGE_CACHE.
     */
    public static Bitmap getBitmapWithBackground(Context context, IconItem currentIconItem) {
        InputStream is = null;
        try {
            if (Utils.useTabletLayout(context)) {
                is = context.getResources().getAssets()
                        .open(ASSET_FILE_PATH_BACKGROUND + Customizer.getQuickSearchIconBackgroundColor(currentIconItem) + "_tablet.png");
            } else {
                is = context.getResources().getAssets()
                    .open(ASSET_FILE_PATH_BACKGROUND + Customizer.getQuickSearchIconBackgroundColor(currentIconItem) + ".png");
            }
        } catch (IOException e) {
            LogWrapper.e(LOG_TAG,
                    String.format("Error loading background image: %s", currentIconItem.getIconBackgroundColor()));
        }
        // If the background could not be opened, the plain icon from getBitmap is returned
        // instead.
        if (is != null) {
            Bitmap background = BitmapFactory.decodeStream(is);
            closeQuietly(is);
            return applyMask(context, background, getBitmap(context, currentIconItem));
        } else {
            return getBitmap(context, currentIconItem);
        }
    }


    /**
     * Get icons with specific parent id.
     * 
     * @param parentId
     * @return ArrayList of IconItems and EventItems
     */
    public final ArrayList<QuickSearchItemInterface> getIconsByParentId(int parentId) {
        ArrayList<QuickSearchItemInterface> result = new ArrayList<QuickSearchItemInterface>();
        for (int i = 0; i < mItemArray.size(); ++i) {
            if (mItemArray.get(i).getParentId() == parentId) {
                result.add(mItemArray.get(i));
            }
        }
        return result;
    }

    /**
     * Retrieve an IconItem by its id. Only works for qs/custom-items.
     * 
     * @param iconId
     * @return the matched IconItem or null
     */
    public final IconItem getItemFromId(int iconId) {
        // The first IconItem with a matching id wins when several share one; EventItems are
        // skipped even if their id matches.
        for (int i = 0; i < mItemArray.size(); i++) {
            if (mItemArray.get(i) instanceof IconItem) {
                IconItem item = (IconItem)mItemArray.get(i);
                if (item.getIconId() == iconId) {
                    return item;
                }
            }
        }
        return null;
    }

    public final void init() {
        if (mIsInitialized) {
            return;
        }
        mIsInitialized = true;
        try {
            InputStream is = null;
            if(Utils.useTabletLayout(mContext)) {
                is = mContext.getResources().getAssets().open(ICON_CONFIG_FILENAME_TABLET);
            } else {
                is = mContext.getResources().getAssets().open(ICON_CONFIG_FILENAME);
            }
            
            // Each row is split on semicolons; the asset is decoded as UTF-8.
            CSVReader reader = new CSVReader(new InputStreamReader(is, "UTF-8"), ";");
            // parentId and parentIconLabel carry the last top-level entry forward to the rows
            // after it, so the file must list each parent before its children.
            int parentId = 0;
            String parentIconLabel = null;
            int lineNumber = 0;
            String[] column;
            while ((column = reader.readNext()) != null) {
                // Counts every row read, including skipped ones, so the logged number matches the
                // row's position in the file.
                lineNumber++;
                
                // A malformed row, for example one with too few columns or a non-numeric id, is
                // logged and skipped without stopping the rest of the file.
                try {
                    String effectType = column[0];
    
                    if (effectType.equals(ITEM_TYPE_QUICKSEARCH) || effectType.equals(ITEM_TYPE_CUSTOM)) {
                        IconItem item = new IconItem();
                        
                        item.setIconId(Integer.parseInt(column[1]));
                        item.setIconBackgroundColor(column[2]);
                        item.setIconLabel(column[4]);
                        item.setIconSubtext(column[5]);
                        
                        // Example: ids 200, 201 and 205 in that order make 201 and 205 children of
                        // 200 that carry its label, while 200 itself keeps parent id 0.
                        if (item.getIconId() % 100 == 0) {
                            parentId = item.getIconId();
                            parentIconLabel = item.getIconLabel();
                        } else {
                            item.setIconParentId(parentId);
                            item.setParentIconLabel(parentIconLabel);
                        }
    
                        item.setSearchTerm(column[6]);
                        item.setIconFileName(column[7]);
                        
                        // Column 8 must be exactly "1" to prompt; column 9 is true only for "true"
                        // in any letter case, per Boolean.parseBoolean.
                        item.setPromptForShortcut(column[8].equals("1"));
                        item.setHasAlternativeSorting(Boolean.parseBoolean(column[9]));
    
                        if (effectType.equals(ITEM_TYPE_CUSTOM)) {
                            item.setShowArrow(false);
                        }
    
                        // Child rows never show the arrow; top-level qs rows keep the default
                        // true.
                        if (item.getParentId() != 0) {
                            item.setShowArrow(false);
                        }
    
                        this.addIcon(item, IconManager.ADD_ICON_END);
                    } else if (effectType.equals(ITEM_TYPE_EVENT)) {
                        // columns: type, id, color name, event type, short description,
                        // long description, search term, icon file name
                        
                        EventItem item = new EventItem();
                        // Event rows use column 3 as the event type, a column that qs rows do not
                        // read.
                        item.setId(Integer.parseInt(column[1]));
                        item.setColorName(column[2]);
                        item.setEventType(column[3]);
                        item.setDescriptionShort(column[4]);
                        item.setDescriptionLong(column[5]);
                        item.setSearchTerm(column[6]);
                        item.setIconFilename(column[7]);
                        this.addIcon(item, IconManager.ADD_ICON_END);
                    }
                } catch (Exception e) {
                    LogWrapper.e(LOG_TAG, "IconManager: Error parsing icon at line: " + lineNumber);
                }
            }
            reader.close();
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG,
                    String.format("Error reading config file %s: %s", ICON_CONFIG_FILENAME, e.getMessage()));
        }
    }

    /**
     * A null ImageView is ignored, and the bitmap is not loaded in that case.
     */
    public final void setBitmap(Context context, IconItem currentIconItem, ImageView icon) {
        if (icon != null) {
            icon.setImageBitmap(IconManager.getBitmap(context, currentIconItem));
        }
    }

    public final void setCurrentContext(Context currentContext) {
        mContext = currentContext.getApplicationContext();
    }

}

/*
 * Holds one quicksearch icon entry: its id, label, subtext, parent link, background colour name,
 * asset file name or drawable resource id, search term and display flags, all set through setters.
 * IconManager.init fills them from each qs or custom row of the icon config. The object is
 * Serializable so it can travel in an Intent, either directly under INTENT_FLAG_SERIALIZED or as a
 * Base64 string under INTENT_FLAG_BASE64_SERIALIZED, both of which QuickSearchActivity reads.
 * getView inflates a phone or tablet row layout and asks IconManager for the icon bitmap. It then
 * applies either a background bitmap or a flat background colour, depending on which views the
 * inflated layout contains.
 */
package de.lanteto.android.quicksearch;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.io.Serializable;

public class IconItem implements Serializable, QuickSearchItemInterface {

    /**
     * Extra key for the item as a Base64 string; desktop shortcuts store it this way, and
     * QuickSearchActivity falls back to it when the plain serializable extra is absent.
     */
    public static final String INTENT_FLAG_BASE64_SERIALIZED = "intentFlagIconItemBase64Serialized";

    public static final String INTENT_FLAG_SERIALIZED = "intentFlagIconItemSerialized";
    private static final String LOG_TAG = "IconItem";
    /**
     * A fixed serialVersionUID keeps already serialized items, such as those embedded in shortcut
     * intents, readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -7372521824622317120L;
    private boolean mHasAlternativeSorting;
    private String  mIconBackgroundColor;
    private String  mIconFileName;
    /**
     * A multiple of 100 marks a top-level entry when IconManager.init reads the config; other ids
     * get the last such entry as their parent.
     */
    private int     mIconId;
    private int     mIconIndex;
    private String  mIconLabel;
    private int     mIconLabelId;
    /**
     * Stays 0 for top-level entries; init sets it to the id of the nearest preceding
     * multiple-of-100 entry.
     */
    private int     mIconParentId;
    private String mIconSubtext;
    /**
     * -1 means no drawable resource, so IconManager.getBitmap loads mIconFileName from the assets
     * instead.
     */
    private int     mImageResourceId = -1;
    private String  mParentIconLabel;
    private boolean mPromptForShortcut = false;
    private String  mSearchTerm;
    /**
     * Defaults to true; init clears it for custom rows and for child rows, and getView then hides
     * the arrow view.
     */
    private boolean mShowArrow = true;
    private String  mStroeerPageId;

    public IconItem() {
        mHasAlternativeSorting = false;
    }

    /**
     * Returns a plain placeholder view with no content, newly created for the given context.
     */
    public static View getEmptyView(Context context) {
        return new View(context);
    }

    public final String getIconBackgroundColor() {
        return mIconBackgroundColor;
    }

    public final String getIconFileName() {
        return mIconFileName;
    }

    public final int getIconId() {
        return mIconId;
    }

    public final int getIconIndex() {
        return mIconIndex;
    }

    public final String getIconLabel() {
        return mIconLabel;
    }

    public final int getIconLabelId() {
        return mIconLabelId;
    }

    public final String getIconSubtext() {
        return mIconSubtext;
    }

    public final int getImageResourceId() {
        return mImageResourceId;
    }

    public final String getParentIconLabel() {
        return mParentIconLabel;
    }

    /**
     * Exposes mIconParentId through QuickSearchItemInterface so IconManager.getIconsByParentId can
     * filter IconItems and EventItems through one method.
     */
    @Override
    public final int getParentId() {
        return mIconParentId;
    }

    public final boolean getPromptForShortcut() {
        return mPromptForShortcut;
    }

    public final String getSearchTerm() {
        return mSearchTerm;
    }

    public final boolean getShowArrow() {
        return mShowArrow;
    }

    public final String getStroeerPageId() {
        return mStroeerPageId;
    }

    @Override
    public View getView(Context context) {
        RelativeLayout layout;
        if (Utils.useTabletLayout(context)) {
            layout = (RelativeLayout)View.inflate(context, R.layout.quicksearch_item_tablet, null);
        } else {
            layout = (RelativeLayout)View.inflate(context, R.layout.quicksearch_item, null);
        }
        ImageView image = (ImageView)layout.findViewById(R.id.icon);

        image.setImageBitmap(IconManager.getBitmap(context.getApplicationContext(), this));
        // Layouts that contain an iconBackground image get a background bitmap; otherwise the
        // innerFrame view is tinted with the colour mapped from the colour name, so the layout
        // file decides which styling applies.
        if (layout.findViewById(R.id.iconBackground) != null) {
            ImageView background = (ImageView)layout.findViewById(R.id.iconBackground);
            background.setImageBitmap(IconManager
                    .getBackgroundBitmap(context.getApplicationContext(), this));
        } else {
            layout.findViewById(R.id.innerFrame).setBackgroundColor(IconManager
                    .getBackgroundHexColor(context, this.getIconBackgroundColor()));
        }
        TextView label = (TextView)layout.findViewById(R.id.label);
        label.setText(this.getIconLabel());

        TextView subtext = (TextView)layout.findViewById(R.id.subtext);
        // Subtext is only filled in on the tablet layout, and there a white background switches
        // both label and subtext to black text.
        if (Utils.useTabletLayout(context)) {
            subtext.setText(this.getIconSubtext());
            if (mIconBackgroundColor.equals("white")) {
                label.setTextColor(context.getResources().getColor(R.color.black));
                subtext.setTextColor(context.getResources().getColor(R.color.black));
            }
        }


        // The arrow is looked up with a null check because the inflated layout may not contain it;
        // GONE also releases its space.
        if (this.getShowArrow() == false) {
            ImageView arrow = (ImageView)layout.findViewById(R.id.arrow);
            if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
        }

        return layout;
    }

    public boolean hasAlternativeSorting() {
        return mHasAlternativeSorting;
    }

    public void setHasAlternativeSorting(boolean hasAlternativeSorting) {
        mHasAlternativeSorting = hasAlternativeSorting;
    }

    public final void setIconBackgroundColor(String iconBackgroundColor) {
        mIconBackgroundColor = iconBackgroundColor;
    }

    public final void setIconFileName(String iconFileName) {
        mIconFileName = iconFileName;
    }

    public final void setIconId(int iconId) {
        mIconId = iconId;
    }

    public final void setIconIndex(int iconIndex) {
        mIconIndex = iconIndex;
    }

    public final void setIconLabel(String iconLabel) {
        mIconLabel = iconLabel;
    }

    public final void setIconLabelId(int iconLabelId) {
        mIconLabelId = iconLabelId;
    }

    public final void setIconParentId(int iconParentId) {
        LogWrapper.d(LOG_TAG, "setIconParentId: " + iconParentId);
        mIconParentId = iconParentId;
    }

    public final void setIconSubtext(String iconSubtext) {
        mIconSubtext = iconSubtext;
    }

    public final void setImageResourceId(int imageResourceId) {
        mImageResourceId = imageResourceId;
    }

    public final void setParentIconLabel(String parentIconLabel) {
        mParentIconLabel = parentIconLabel;
    }

    public final void setPromptForShortcut(boolean promptForShortcut) {
        mPromptForShortcut = promptForShortcut;
    }

    public final void setSearchTerm(String searchTerm) {
        mSearchTerm = searchTerm;
    }

    public final void setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
    }

    public final void setStroeerPageId(String string) {
        mStroeerPageId = string;
    }
}

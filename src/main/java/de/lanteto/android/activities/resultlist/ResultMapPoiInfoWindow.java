/*
 * Draws a callout box for one selected search result on a map canvas and handles taps on its
 * image. The constructor measures the name and address lines, shortening them if needed, and sizes
 * the box from them. draw places the box above or below the given point, keeps it inside the map
 * width and records where the image was drawn. onTouchEvent tests taps against that recorded area
 * and opens a detail activity. The sideways offset and the above/below choice are fixed on the
 * first draw call, and the lazily created paints are shared by measuring and drawing.
 */
package de.lanteto.android.activities.resultlist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;

import de.lanteto.android.R;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultItem;
import de.lanteto.android.result.SearchResultTrafficItem;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;

public class ResultMapPoiInfoWindow {

    private static final int DRAWING_POSITION_ABOVE = 0;
    private static final int DRAWING_POSITION_BELOW = 1;
    private Activity mActivity;
    private Paint mBackgroundPaint;
    private Bitmap mInfoBoxBitmap;
    private RectF mInfoWindowBitmapBoundingBox;
    private int mInfoWindowHeight;
    private int mInfoWindowWidth;
    private int mMapWidth;
    private int mMaxWidth;
    private int mMinDistancePointToInfoBoxLeftOrRightSide;
    private int mMinDistanceWindowToMapFrame;
    private Paint mNameBackgroundPaint;
    private int mPadding;
    private int mRoundRectCornerRadius;
    private SearchResultItem mSearchResultItem;
    private Bitmap mSelectedPoiBitmap;
    private boolean mShowPositionOnMap;
    private Paint mTextAddressPaint;
    private TextItem mTextItemAddress;
    private TextItem mTextItemName;
    private Paint mTextNamePaint;
    private int mTextSizeAddress;
    private int mTextSizeName;
    private int mTriangleHeight;
    private int mTriangleToPoiDistance;
    /**
     * -1 means not yet computed; draw sets it once, from the first position it receives, and
     * reuses it on later calls.
     */
    private int mXOffset = -1;
    /**
     * -1 until the first draw picks DRAWING_POSITION_ABOVE or DRAWING_POSITION_BELOW; it is not
     * recomputed afterwards.
     */
    private int mYDrawingPosition = -1;

    public ResultMapPoiInfoWindow(final Activity activity, final SearchResultItem searchResultItem, final int mapWidth,
            final Bitmap selectedPoiBitmap, final boolean showPositionOnMap) {
        super();
        mActivity = activity;
        mSearchResultItem = searchResultItem;
        mMapWidth = mapWidth;
        mSelectedPoiBitmap = selectedPoiBitmap;
        mShowPositionOnMap = showPositionOnMap;

        LogWrapper.d("bla", "mMapWidth: " + mMapWidth);
        // Box content may use at most 85% of the map width; for a 480 px map that is 408 px.
        mMaxWidth = 85 * mMapWidth / 100;

        final Resources res = mActivity.getResources();
        // Sizes are given in dp and truncated to whole pixels for the screen density; at density 2
        // the 6 dp padding becomes 12 px.
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, res.getDisplayMetrics());
        mTextSizeName = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, res.getDisplayMetrics());
        mTextSizeAddress = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics());
        mTriangleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics());
        mTriangleToPoiDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());
        mRoundRectCornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
        mMinDistanceWindowToMapFrame = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, res.getDisplayMetrics());

        int addressPadding = 0;

        // item type 4: event location
        if (mActivity instanceof _SearchResultActivity) {
            if (mSearchResultItem.getItemType() != SearchResultItem.SEARCH_RESULT_ITEM_EVENT_LOCATION) {
                mInfoBoxBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.map_poi_info_box_image);
                if (mInfoBoxBitmap != null) {
                    addressPadding = mInfoBoxBitmap.getWidth();
                }
            }
        }

        // item types: 0 entry, 5 traffic, 4 event location
        String name = "";
        if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY) {
            name = ((SearchResultDataItem) mSearchResultItem).name.displayName;
        } else if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_TRAFFIC) {
            name = ((SearchResultTrafficItem) mSearchResultItem).street;
        } else if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_EVENT_LOCATION) {
            name = ((SearchResultEventLocationItem) mSearchResultItem).getName();
        }
        // Text gets the max width minus the image width and three paddings: left, between text and
        // image, and right.
        mTextItemName = shortenTextToFitToBox(name, getNamePaint(), mMaxWidth - 3 * mPadding - addressPadding);

        String address = "";
        if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY) {
            if (((SearchResultDataItem) mSearchResultItem).address != null) {
                address = ((SearchResultDataItem) mSearchResultItem).address.streetDisplayString + ", "
                        + ((SearchResultDataItem) mSearchResultItem).address.cityDisplayString;
            }
        } else if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_TRAFFIC) {
            address = ((SearchResultTrafficItem) mSearchResultItem).segmentName;
        } else if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_EVENT_LOCATION) {
            address = ((SearchResultEventLocationItem) mSearchResultItem).getAddressString();
        }

        mTextItemAddress = shortenTextToFitToBox(address, getAddressPaint(), mMaxWidth - 3 * mPadding - addressPadding);

        // For a 150 px name, a 120 px address, a 40 px image and 12 px padding, the width is 40 +
        // 150 + 36 = 226 px; the height is the two line heights plus a padding above, between and
        // below them.
        mInfoWindowWidth = addressPadding + Math.max(mTextItemName.mWidth, mTextItemAddress.mWidth) + 3 * mPadding;
        mInfoWindowHeight = mTextItemName.mHeight + mTextItemAddress.mHeight + 3 * mPadding;

        // Sum of the triangle's half-base, the corner radius and the frame margin; it is only
        // exposed through its getter.
        mMinDistancePointToInfoBoxLeftOrRightSide = mTriangleHeight + mRoundRectCornerRadius + mMinDistanceWindowToMapFrame;

        if (mInfoBoxBitmap != null) {
            // Created only when an image exists; onTouchEvent treats a null box as no tap area.
            mInfoWindowBitmapBoundingBox = new RectF();
        }

    }

    /**
     * Fills the triangle through the three given corners with the semi-transparent background
     * paint, so it blends with the box.
     */
    private void drawTriangle(final Canvas canvas, int x1, int y1, final int x2, final int y2, final int x3, final int y3) {
        final Paint paint = getBackgroundPaint();

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        final Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x1, y1);
        path.close();

        canvas.drawPath(path, paint);
    }

    /**
     * Returns the text unchanged when it is narrower than maxWidth. Otherwise it appends "..." and
     * drops one original character per step until the text fits or only "..." remains.
     */
    private TextItem shortenTextToFitToBox(String text, final Paint paint, final int maxWidth) {

        if (text == null) {
            text = "";
        }
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        if (bounds.width() < maxWidth) {
            return new TextItem(text, bounds.width(), bounds.height(), bounds.top);
        }

        text += "...";

        paint.getTextBounds(text, 0, text.length(), bounds);
        while (bounds.width() > maxWidth && text.length() > 3) {

            // Cutting four characters removes the old "..." plus one real character, so "Hello..."
            // becomes "Hell...".
            text = text.substring(0, text.length() - 4);
            text += "...";
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        return new TextItem(text, bounds.width(), bounds.height(), bounds.top);
    }

    /**
     * position is the POI point in canvas pixels; the box is centered on it horizontally and
     * lifted above the marker bitmap, the triangle and the gap.
     */
    public void draw(final Canvas canvas, final Point position) {
        final RectF backgroundRect = new RectF(0, 0, mInfoWindowWidth, mInfoWindowHeight);

        int left = position.x - mInfoWindowWidth / 2;
        int top = position.y - mInfoWindowHeight - mSelectedPoiBitmap.getHeight() - mTriangleHeight - mTriangleToPoiDistance;

        if (mXOffset == -1) {
            // initialize with no offset
            mXOffset = 0;

            // toLeft > 0 means the box starts left of the margin, and toRight < 0 means it ends
            // past the right margin. For a 480 px map, a 2 px margin, a 200 px box and position.x
            // 50, left is -50 and toLeft is 52, so the box moves to start at 2 px.
            int toLeft = mMinDistanceWindowToMapFrame - left;
            int toRight = mMapWidth - mMinDistanceWindowToMapFrame - (left + mInfoWindowWidth);

            if (toLeft > 0) {
                // push the marker to the right because it is too far to the left
                mXOffset = toLeft;
            } else {
                if (toRight < 0) {
                    // push the marker to the left
                    mXOffset = toRight;
                }
            }
        }

        if (mYDrawingPosition == -1) {
            // initialize
            mYDrawingPosition = DRAWING_POSITION_ABOVE;
            // Flips below only when the box would cross the top edge; the bottom edge is not
            // checked.
            if (top < 0) {
                mYDrawingPosition = DRAWING_POSITION_BELOW;
            }
        }

        left += mXOffset;

        if (mYDrawingPosition == DRAWING_POSITION_ABOVE) {
            // noop
        } else {
            // Below the point, the box starts just under the gap and the triangle; the marker
            // bitmap height is not added here.
            top = position.y + mTriangleToPoiDistance + mTriangleHeight;
        }

        // background rect
        backgroundRect.offset(left, top);
        canvas.drawRoundRect(backgroundRect, mRoundRectCornerRadius, mRoundRectCornerRadius, getBackgroundPaint());

        // name background rect
        final RectF nameBackgroundRect = new RectF(0, 0, mInfoWindowWidth - 2, (mInfoWindowHeight / 2) - 2);
        // Inset by 1 px on the left, top and right and covering about the upper half, it shades
        // the name line.
        nameBackgroundRect.offset(left + 1, top + 1);
        canvas.drawRoundRect(nameBackgroundRect, mRoundRectCornerRadius, mRoundRectCornerRadius, getNameBackgroundPaint());

        // triangle
        if (mYDrawingPosition == DRAWING_POSITION_ABOVE) {
            // The triangle stays at position.x, not shifted by mXOffset, so it keeps pointing at
            // the POI when the box is pushed sideways. When the box is above, the triangle hangs
            // from its bottom edge; when below, it rises from its top edge.
            drawTriangle(canvas, position.x - mTriangleHeight, top + mInfoWindowHeight, position.x + mTriangleHeight, top + mInfoWindowHeight,
                    position.x, top + mInfoWindowHeight + mTriangleHeight);
        } else {
            drawTriangle(canvas, position.x - mTriangleHeight, top, position.x + mTriangleHeight, top, position.x, top - mTriangleHeight);
        }

        // text
        canvas.drawText(mTextItemName.mText, left + mPadding, top + mPadding + mTextItemName.mBaseline, getNamePaint());
        // The address line starts one padding below the name's measured height, then adds its own
        // baseline offset.
        canvas.drawText(mTextItemAddress.mText, left + mPadding, top + mPadding + mTextItemName.mHeight
                + mPadding + mTextItemAddress.mBaseline, getAddressPaint());

        // Infobox Image
        if (mInfoBoxBitmap != null) {
            // The image is right-aligned inside the padding and centered vertically; the rectangle
            // is kept so onTouchEvent can test taps against where the image was last drawn.
            mInfoWindowBitmapBoundingBox.set(left + mInfoWindowWidth - mPadding - mInfoBoxBitmap.getWidth(), top
                    + (mInfoWindowHeight - mInfoBoxBitmap.getHeight()) / 2, left + mInfoWindowWidth - mPadding,
                    top + mInfoWindowHeight - (mInfoWindowHeight - mInfoBoxBitmap.getHeight()) / 2);
        }

        if (mInfoBoxBitmap != null) {
            canvas.drawBitmap(mInfoBoxBitmap, mInfoWindowBitmapBoundingBox.left, mInfoWindowBitmapBoundingBox.top, null);
        }
    }

    /**
     * @return Paint for the address text
     */
    public Paint getAddressPaint() {
        if (mTextAddressPaint == null) {
            mTextAddressPaint = new Paint();
            mTextAddressPaint.setARGB(255, 255, 255, 255);
            mTextAddressPaint.setTextSize(mTextSizeAddress);
            mTextAddressPaint.setAntiAlias(true);
        }
        return mTextAddressPaint;
    }

    /**
     * @return {@link Paint} for the background rectangle
     */
    public Paint getBackgroundPaint() {
        if (mBackgroundPaint == null) {
            mBackgroundPaint = new Paint();
            // Alpha 150 of 255 leaves the map partly visible under the box.
            mBackgroundPaint.setARGB(150, 30, 30, 30);
            mBackgroundPaint.setAntiAlias(true);
        }
        return mBackgroundPaint;
    }

    public int getMinDistancePointToInfoBoxLeftOrRightSide() {
        return mMinDistancePointToInfoBoxLeftOrRightSide;
    }

    /**
     * @return {@link Paint} for the name background rectangle
     */
    public Paint getNameBackgroundPaint() {
        if (mNameBackgroundPaint == null) {
            mNameBackgroundPaint = new Paint();
            mNameBackgroundPaint.setARGB(50, 30, 30, 30);
            mNameBackgroundPaint.setAntiAlias(true);
        }
        return mNameBackgroundPaint;
    }

    /**
     * @return Paint for the name text
     */
    public Paint getNamePaint() {
        if (mTextNamePaint == null) {
            mTextNamePaint = new Paint();
            mTextNamePaint.setARGB(255, 255, 255, 255);
            mTextNamePaint.setTextSize(mTextSizeName);
            mTextNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextNamePaint.setAntiAlias(true);
        }
        return mTextNamePaint;
    }

    /**
     * Returns true for any tap inside the image area, including event location items, for which no
     * activity is started. Taps outside return false so the caller can handle them.
     */
    public boolean onTouchEvent(final int x, final int y) {
        if (mInfoWindowBitmapBoundingBox != null && mInfoWindowBitmapBoundingBox.left <= x
                && x <= mInfoWindowBitmapBoundingBox.right && mInfoWindowBitmapBoundingBox.top <= y
                && y <= mInfoWindowBitmapBoundingBox.bottom) {

            if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_ENTRY) {
                final SearchResultDataItem item = (SearchResultDataItem) mSearchResultItem;
                final Intent detailsIntent = new Intent();
                BaseSearch search = null;
                // Marks the session and passes the activity's search along, so the detail screen
                // receives it when one is available.
                if (mActivity instanceof _SearchResultActivity) {
                    ((_SearchResultActivity) mActivity).setDetailEntryWasOpenendDuringSession();
                    search = ((_SearchResultActivity) mActivity).getSearch();
                }

                // Customizer decides which detail activity class is launched; the item travels as
                // an extra keyed by its class's simple name.
                detailsIntent.setClassName(mActivity, Customizer.getDetailActivityClassName());
                detailsIntent.putExtra(SearchResultDataItem.class.getSimpleName(), item);
                if (search != null) {
                    detailsIntent.putExtra(BaseSearch.class.getSimpleName(), search);
                }
                // Tells the detail activity whether to show the position on the map.
                detailsIntent.putExtra("showpos", mShowPositionOnMap);
                mActivity.startActivity(detailsIntent);

            } else if (mSearchResultItem.getItemType() == SearchResultItem.SEARCH_RESULT_ITEM_TRAFFIC) {

                final SearchResultTrafficItem item = (SearchResultTrafficItem) mSearchResultItem;
                final Intent detailsIntent = new Intent();
                if (mActivity instanceof _SearchResultActivity) {
                    ((_SearchResultActivity) mActivity).setDetailEntryWasOpenendDuringSession();
                }
                detailsIntent.setClassName(mActivity, Customizer.getDetailActivityClassName());
                detailsIntent.putExtra(SearchResultTrafficItem.class.getSimpleName(), item);
                detailsIntent.putExtra("showpos", mShowPositionOnMap);
                mActivity.startActivity(detailsIntent);

            }
            return true;
        }

        return false;
    }

    /**
     * One measured text line: width and height come from getTextBounds, and mBaseline is the
     * distance from the top of the bounds to the baseline.
     */
    private class TextItem {
        private int mBaseline;
        private int mHeight;
        private String mText;
        private int mWidth;

        public TextItem(final String text, final int width, final int height, final int top) {
            super();
            mText = text;
            mWidth = width;
            mHeight = height;
            // getTextBounds reports top as a negative offset above the baseline, so its absolute
            // value is the baseline's distance from the text's top.
            mBaseline = Math.abs(top);
        }
    }

}

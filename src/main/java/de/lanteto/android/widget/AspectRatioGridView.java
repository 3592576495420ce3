/*
 * Grid view with its padding zeroed in every constructor. Once the items fill exactly as many rows
 * as there are columns, it measures itself as a square whose side is the smaller of the given
 * width and height.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import de.lanteto.android.views.ExtendedGridView;

public class AspectRatioGridView extends ExtendedGridView {
    
    public AspectRatioGridView(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
    }
    
    public AspectRatioGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }
    
    public AspectRatioGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding(0, 0, 0, 0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An adapter must be set before measuring, since getAdapter() is dereferenced here.
        int numItems = getAdapter().getCount();
        // Row count is rounded up: 7 items in 3 columns give 2 rows plus 1 for the remainder,
        // which is 3 rows, so the grid becomes square.
        int numRows = numItems / getNumCols();
        if (numItems % getNumCols() != 0) {
            numRows++;
        }
        if (getNumCols() == numRows) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int minSize = Math.min(widthSize, heightSize);
            setMeasuredDimension(minSize, minSize);
        }
    }
}

/*
 * A page indicator: a GridView with one column per page, where each cell is an ImageView showing
 * the active drawable for the current page and the inactive one for the rest. setCurrentPage only
 * triggers a redraw, while setNumPages rebuilds the whole grid through init.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.utils.LogWrapper;

public class SwipeView extends LinearLayout {
	/**
	 * Three pages by default; only setNumPages changes this, and it rebuilds the grid afterwards.
	 */
	private int mNumPages = 3;
	private GridView mSwipeItemGrid;
	private Context mContext;
	private int mCurrentPage = 0;
	
	private Drawable mActiveDrawable;
	private Drawable mInActiveDrawable;
	
	public SwipeView(Context context) {
		super(context);
		init(context);
	}

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// Removing the old children keeps a single grid when setNumPages calls init again.
		this.removeAllViews();
		mContext = context;

		// Both drawables are loaded once per init, and every cell uses the same instances.
		mActiveDrawable = context.getResources().getDrawable(R.drawable.swipe_view_active);
		mInActiveDrawable = context.getResources().getDrawable(R.drawable.swipe_view_inactive);
		
		mSwipeItemGrid = new GridView(mContext);
		mSwipeItemGrid.setAdapter(new ImageAdapter());
		mSwipeItemGrid.setNumColumns(mNumPages);
		mSwipeItemGrid.setGravity(Gravity.CENTER);
		
		// The grid takes no focus and no clicks, so it only displays the page state.
		mSwipeItemGrid.setFocusable(false);
		mSwipeItemGrid.setClickable(false);
	    mSwipeItemGrid.setFocusableInTouchMode(false);
		
		this.addView(mSwipeItemGrid);
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public int getNumPages() {
		return mNumPages;
	}
	
	/**
	 * There is no range check; a value outside 0 to mNumPages - 1 leaves every cell showing the
	 * inactive drawable.
	 */
	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		mSwipeItemGrid.invalidateViews();
	}
	
	public void setNumPages(int pNumPages) {
		mNumPages = pNumPages;
		
		// The rebuild creates the grid with the new column count and an adapter that reports the
		// new count; mCurrentPage stays as it was.
		init(mContext);
	}
	
	public class ImageAdapter extends BaseAdapter {
		
		public ImageAdapter() {
		}
		
		@Override
		public final int getCount() {
			return mNumPages;
		}
		
		@Override
		public final Object getItem(int position) {
			return null;
		}
		
		@Override
		public final long getItemId(int position) {
			return 0;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			LogWrapper.d("bla", "SwipeView::getView()");
			ImageView imageView = new ImageView(mContext);
			// If the active drawable is null, the current page falls back to the inactive one; if
			// both are null, the cell stays empty.
			if ((position == mCurrentPage) && (mActiveDrawable != null)) {
				imageView.setImageDrawable(mActiveDrawable);
			} else if (mInActiveDrawable != null) {
				imageView.setImageDrawable(mInActiveDrawable);
			}

			return imageView;
		}
	}
}

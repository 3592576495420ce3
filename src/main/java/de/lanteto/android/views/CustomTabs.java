/*
 * A row of tabs. addTab appends icon ids and a label to three parallel lists, and invalidateTabs
 * rebuilds a GridView with one column per tab. The inner adapter inflates a tab cell for each
 * position. The cell at mCurrentItem gets the active icon, white label and, when a highlight is
 * set, a textured background; all other cells get the inactive icon and a grey label. A tap
 * notifies the listener, stores the new index and redraws the cells, so callers must add tabs and
 * then call invalidateTabs before anything appears.
 */
package de.lanteto.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.Utils;

import java.util.Vector;

public class CustomTabs extends LinearLayout
{
	private static final String LOG_TAG = "CustomTabs";
	
	private Context mContext;
	private GridView mMenuItemGrid;
	/**
	 * Defaults to 0, so the first tab is shown as selected until a tab is pressed.
	 */
	private int mCurrentItem;
	
	/**
	 * -1 means no highlight. The adapter only checks whether this differs from -1 and then uses a
	 * texture drawable, so the colour value itself is not drawn.
	 */
	private int mBackgroundHighlightColor = -1;
	
	/**
	 * The three lists are kept at equal length by addTab and clear; index i in each describes tab
	 * i.
	 */
	private Vector<Integer> mThumbIdsActive = new Vector<Integer>();
	private Vector<Integer> mThumbIdsInactive = new Vector<Integer>();
	private Vector<String> mThumbLabels = new Vector<String>();
	private OnTabChangedListener mOnTabChangedListener;
	
	private boolean mDrawBottonLine = false;
	
	public CustomTabs(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
	}
	
	public CustomTabs(Context context)
	{
		super(context);
		this.mContext = context;
	}
	
	public class ImageAdapter extends BaseAdapter
	{
		@SuppressWarnings("boxing")
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewGroup xmlView;
			View v;
			// On tablets each cell is sized to the grid's current height, which is 0 before the
			// grid has been laid out.
			if (Utils.useTabletLayout(CustomTabs.this.mContext))
			{
				v = View.inflate(CustomTabs.this.mContext, R.layout.mainscreen_tab_tablet, null);
				xmlView = (ViewGroup) v.findViewById(R.id.mainscreen_tab);
				v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						CustomTabs.this.mMenuItemGrid.getHeight()));
			}
			else
			{
				v = View.inflate(CustomTabs.this.mContext, R.layout.mainscreen_tab, null);
				xmlView = (ViewGroup) v.findViewById(R.id.mainscreen_tab);
				// setPadding takes pixels, giving phone cells 10 pixels above and 4 below.
				xmlView.setPadding(0, 10, 0, 4);
			}
			
			ImageView icon = (ImageView) xmlView.findViewById(R.id.icon);
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// A new view is inflated for every call and convertView is not reused, so a highlight
			// background never carries over from another position.
			if (CustomTabs.this.mCurrentItem == position)
			{
				icon.setImageDrawable(CustomTabs.this.mContext.getResources().getDrawable(
						CustomTabs.this.mThumbIdsActive.get(position)));
				if (CustomTabs.this.mBackgroundHighlightColor != -1)
				{
					v.setBackgroundDrawable(CustomTabs.this.mContext.getResources().getDrawable(
							R.drawable.background_metasearch_tablet_texture_tile));
				}
			}
			else
			{
				icon.setImageDrawable(CustomTabs.this.mContext.getResources().getDrawable(
						CustomTabs.this.mThumbIdsInactive.get(position)));
			}
			TextView label = (TextView) xmlView.findViewById(R.id.label);
			label.setText(CustomTabs.this.mThumbLabels.get(position));
			if (CustomTabs.this.mCurrentItem == position)
			{
				// -1 is 0xFFFFFFFF, opaque white, for the selected label; unselected labels use
				// the opaque grey below.
				label.setTextColor(-1);
				
			}
			else
			{
				label.setTextColor(0xff4C524C);
			}
			xmlView.invalidate();
			return v;
		}
		
		public final int getCount()
		{
			// Counting the inactive list is valid because all three lists always grow and clear
			// together.
			return CustomTabs.this.mThumbIdsInactive.size();
		}
		
		public final Object getItem(int position)
		{
			// Clicks are handled by position alone, so no item object or id is needed.
			return null;
		}
		
		public final long getItemId(int position)
		{
			return 0;
		}
		
	}
	
	@SuppressWarnings("boxing")
	public final void addTab(int iconActive, int iconInactive, String label)
	{
		this.mThumbIdsActive.add(iconActive);
		this.mThumbIdsInactive.add(iconInactive);
		this.mThumbLabels.add(label);
	}
	
	public final void clear()
	{
		this.mThumbIdsActive.clear();
		this.mThumbIdsInactive.clear();
		this.mThumbLabels.clear();
	}
	
	public void drawBottomLine(boolean draw)
	{
		this.mDrawBottonLine = draw;
	}
	
	public int getCurrentItem()
	{
		return this.mCurrentItem;
	}
	
	/**
	 * This must be called after addTab or clear for the change to show. It always removes the old
	 * grid first, and with zero or one tab no new grid is added, so the row is left empty.
	 */
	public final void invalidateTabs()
	{
		if (this.mMenuItemGrid != null)
			removeView(this.mMenuItemGrid);
		
		if (this.mThumbLabels.size() > 1)
		{
			this.mMenuItemGrid = new GridView(this.mContext);
			this.mMenuItemGrid.setAdapter(new ImageAdapter());
			// Example: a 480 pixel wide display with 4 tabs gives columns of 120 pixels. Integer
			// division drops any remainder.
			this.mMenuItemGrid.setColumnWidth(Utils.getDisplayWidth(this.mContext) / this.mThumbLabels.size());
			this.mMenuItemGrid.setNumColumns(this.mThumbLabels.size());
			
			// A transparent selector hides the default press highlight, leaving selection to be
			// shown by the adapter's styling.
			this.mMenuItemGrid.setSelector(android.R.color.transparent);
			this.mMenuItemGrid.setGravity(Gravity.CENTER);
			this.mMenuItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					CustomTabs.this.onTabPressed(position);
				}
			});
			addView(this.mMenuItemGrid, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
		}
	}
	
	/**
	 * The listener runs before mCurrentItem changes, so getCurrentItem inside the callback still
	 * returns the previous tab. repaint then makes the grid call getView again with the new index.
	 */
	private final void onTabPressed(int index)
	{
		if (this.mOnTabChangedListener != null)
			this.mOnTabChangedListener.onTabPressed(index);
		this.mCurrentItem = index;
		repaint();
	}
	
	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public final void repaint()
	{
		// Before invalidateTabs has built a grid this does nothing.
		if (this.mMenuItemGrid != null)
			this.mMenuItemGrid.invalidateViews();
	}
	
	public final void setOnTabChangedListener(OnTabChangedListener onTabChangedListener)
	{
		this.mOnTabChangedListener = onTabChangedListener;
	}
	
	public static interface OnTabChangedListener
	{
		public void onTabPressed(int tabIdx);
	}
	
	public void setTabHighlightBackgroundColor(int color)
	{
		this.mBackgroundHighlightColor = color;
	}
}

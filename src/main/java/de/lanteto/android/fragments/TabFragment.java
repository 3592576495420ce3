/*
 * Hosts a set of CustomTab screens in a pager with a row of tabs, keeping two parallel vectors:
 * the screens and their requested tab positions at equal indices. Screens are registered with
 * addScreen or replaceScreen, then invalidate sorts both vectors by position and rebuilds the tab
 * strip, while notifyAdapter rebuilds the pager pages from the same screen vector. Tab presses and
 * setScreen move the pager without animation and give the chosen screen focus. The tab strip is
 * created lazily, either from the layout or as a standalone view for a title bar, so invalidate
 * and the tab setters need createTabs to have run first, through onActivityCreated or getTabs.
 */
package de.lanteto.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.activities.CustomTab;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.views.CustomTabs;
import de.lanteto.android.views.ExtendedViewPager;

import java.util.Vector;

public abstract class TabFragment extends Fragment implements CustomTabs.OnTabChangedListener
{

    private CustomTabs mTabs;
    private ExtendedViewPager mViewPager;
    private View mView;

    /**
     * Parallel to mTabPositions: index i of each vector describes the same screen, so every
     * insert, replace and swap updates both together.
     */
    private Vector<CustomTab> mScreens = new Vector<CustomTab>();
    private Vector<Integer> mTabPositions = new Vector<Integer>();

    public abstract int getContentView();

    public abstract boolean putTabsInTitleBar(Context context);

    /**
     * Appends without sorting; the order only matches the positions after invalidate. The very
     * first screen added gets onFocus at once, since it is the page the pager shows first.
     */
    public void addScreen(int position, CustomTab customTab)
    {
        mScreens.add(customTab);
        mTabPositions.add(position);

        if (mTabPositions.size() == 1)
        {
            customTab.onFocus();
        }
    }

    public void replaceScreen(int tabPosition, CustomTab customTab)
    {
        // Linear search for the index whose stored tab position equals tabPosition; it stays -1 if
        // none matches, and the screen is then appended as a new one.
        int index = -1;
        for (int i = 0; i < mTabPositions.size(); i++)
        {
            if (mTabPositions.get(i).intValue() == tabPosition)
            {
                index = i;
                break;
            }
        }
        LogWrapper.d(TabFragment.class.getSimpleName(), "changing screen " + tabPosition + " id: " + index);
        if (index < 0)
        {
            addScreen(tabPosition, customTab);
        }
        else
        {
            mScreens.setElementAt(customTab, index);
            // Writes back the same position value, keeping the pair at this index consistent.
            mTabPositions.setElementAt(tabPosition, index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The subclass layout must contain an ExtendedViewPager with id viewPager and, when tabs
        // are not put in the title bar, a CustomTabs with id tabs.
        mView = inflater.inflate(getContentView(), container, false);

        mViewPager = (ExtendedViewPager) mView.findViewById(R.id.viewPager);
        // The pager is filled from mScreens through this adapter; notifyAdapter swaps in a fresh
        // one to rebuild the pages.
        mViewPager.setAdapter(new TabPagerAdapter());

        return mView;
    }

    private void createTabs(Context context)
    {
        // The body runs only once, so later calls from onActivityCreated or getTabs keep the same
        // strip.
        if (mTabs == null)
        {
            if (!putTabsInTitleBar(context))
            {

                mTabs = (CustomTabs) mView.findViewById(R.id.tabs);
                mTabs.setOnTabChangedListener(this);
                mTabs.setVisibility(View.VISIBLE);
            }
            else
            {
                // In the title-bar case the strip is not attached to this fragment's layout;
                // getTabs hands it to the caller to place.
                mTabs = new CustomTabs(context);
                mTabs.setBackgroundColor(context.getResources().getColor(R.color.tabletTabBackgroundColor));
                mTabs.setOnTabChangedListener(this);
            }
        }
    }

    /*
     * sorts the screens by tab position and rebuilds the tabs
     */
    public void invalidate()
    {
        // Hidden during the rebuild and shown again only if more than one screen exists, so a
        // single screen shows no tab strip.
        mTabs.setVisibility(View.GONE);
        boolean order;
        // Bubble sort over the position vector that swaps the screen vector in step, repeating
        // full passes until a pass makes no swap. Example: positions 2,0,1 become 0,2,1 and then
        // 0,1,2 in the first pass, and a second pass confirms the order. Equal positions keep
        // their relative order.
        do
        {
            order = true;
            for (int i = 0; i < mTabPositions.size() - 1; i++)
            {
                if (mTabPositions.get(i).intValue() > mTabPositions.get(i + 1).intValue())
                {
                    int tmpPos = mTabPositions.get(i).intValue();
                    CustomTab tmpTab = mScreens.get(i);

                    mTabPositions.set(i, mTabPositions.get(i + 1));
                    mScreens.set(i, mScreens.get(i + 1));

                    mTabPositions.set(i + 1, tmpPos);
                    mScreens.set(i + 1, tmpTab);
                    order = false;
                }
            }
        }
        while (!order);

        mTabs.clear();
        // After sorting, tab index i matches pager page i, which onTabPressed relies on when it
        // passes the tab index to setScreen.
        for (CustomTab tab : mScreens)
        {
            mTabs.addTab(tab.getActiveThumbResId(), tab.getInactiveThumbResId(), tab.getTabLabel());
        }
        mTabs.invalidateTabs();

        if (mScreens.size() > 1)
        {
            mTabs.setVisibility(View.VISIBLE);
        }
    }

    public void notifyAdapter()
    {
        // Detaching the adapter and removing the child views makes the pager instantiate every
        // page again from mScreens, for example after screens were added, replaced or reordered.
        mViewPager.setAdapter(null);
        mViewPager.removeAllViews();
        mViewPager.setAdapter(new TabPagerAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        createTabs(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public final int getNumScreens()
    {
        return mScreens.size();
    }

    public final CustomTab get(final int position)
    {
        return mScreens.get(position);
    }

    @Override
    public void onTabPressed(int index)
    {
        setScreen(index);
    }

    public void resetLastTab()
    {
        // Re-applies the strip's current selection to the pager and refocuses that screen.
        setScreen(mTabs.getCurrentItem());
    }

    public int getActiveTabIndex()
    {
        return mViewPager.getCurrentItem();
    }

    public final void setScreen(int index)
    {
        LogWrapper.d(TabFragment.class.getSimpleName(), "setScreen: " + index);
        // The false argument switches pages without a scroll animation.
        mViewPager.setCurrentItem(index, false);

        // The index must lie between 0 and getNumScreens() minus one; a null entry is moved to but
        // not focused.
        CustomTab tab = mScreens.get(index);
        LogWrapper.d(TabFragment.class.getSimpleName(), "tab: " + tab);
        if (tab != null)
        {
            tab.onFocus();
        }
    }

    /**
     * Each page is the base layout view of a CustomTab, so the object returned by instantiateItem
     * is the View itself and isViewFromObject can compare the two directly. No page state is saved
     * or restored.
     */
    private class TabPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return mScreens.size();
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            CustomTab view = mScreens.get(position);
            // Each screen owns a single base layout view, which becomes its page.
            View v = view.getBaseLayout();
            ((ViewPager) container).addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0.equals(arg1);
        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {

        }

        @Override
        public void finishUpdate(View arg0)
        {

        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }
    }

    public View getTabs(Context context)
    {
        createTabs(context);
        return mTabs;
    }

    public void setTabHighlightBackgroundColor(int color)
    {
        mTabs.setTabHighlightBackgroundColor(color);
    }

    public void drawBottomLine(boolean draw)
    {
        mTabs.drawBottomLine(draw);
    }
}

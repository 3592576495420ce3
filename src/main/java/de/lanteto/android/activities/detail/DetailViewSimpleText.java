/*
 * Provides the base for detail sections that show an optional title above a vertical list of text
 * rows, where subclasses supply the title and the rows. The constructor inflates the section
 * layout once and keeps its row container. Each refreshData call asks the subclass for items,
 * rebuilds every row from scratch through addTextView, and hides the whole section when there is
 * nothing to show. Each row's arrow, vertical padding, line mode, text style and click handling
 * depend on the item, on its position in the list and on whether the tablet layout is active.
 */
package de.lanteto.android.activities.detail;

import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;

public abstract class DetailViewSimpleText extends DetailViewAbstract {

    private View       mView;
    private LinearLayout textViewContainer;

    
    /**
     * One row's text, optional click listener, text style override (-1 means no override) and line
     * mode. The arrow flag only matters when a listener is set and the phone layout is used.
     */
    public class Item
    {
        private String              mText;
        private OnClickListener     mListener;
        private int                 mTextAppearanceStyleResId;
        private boolean             showArrowForListener = true;
        private boolean             mIsMultiline;
        
        /**
         * Leaves showArrowForListener at its default of true, so a clickable row shows the arrow
         * on phones.
         */
        public Item(String text, OnClickListener listener, int textStyleId, boolean isMultiline)
        {
            mText = text;
            mListener = listener;
            mTextAppearanceStyleResId = textStyleId;
            mIsMultiline = isMultiline;
        }
        
        public Item(String text, OnClickListener listener, int textStyleId, boolean isMultiline, boolean showArrowForListener)
        {
            mText = text;
            mListener = listener;
            mTextAppearanceStyleResId = textStyleId;
            mIsMultiline = isMultiline;
            this.showArrowForListener = showArrowForListener;
        }
        
        public String getText()
        {
            return mText;
        }
        
        public OnClickListener getListener()
        {
            return mListener;
        }
        
        public int getTextAppearanceStyleResId()
        {
            return mTextAppearanceStyleResId;
        }
        
        public boolean showArrowForListener()
        {
            return showArrowForListener;
        }
        
        public boolean isMultiline()
        {
            return mIsMultiline;
        }
        
    }
    
    public DetailViewSimpleText(DetailActivityInterface activity)
    {
        super(activity);
        // Inflated without a parent, then installed through setContentView; the container is
        // looked up once and reused by every refresh.
        mView = View.inflate(getContext(), R.layout.detail_view_simple_text, null);
        textViewContainer = (LinearLayout)mView.findViewById(R.id.llDetailViewSimpleTextContainer);
        setContentView(mView);
    }
    
    public abstract String getTitle();
    public abstract ArrayList<Item> getItems();
    
    @Override
    public void refreshData()
    {
        // getItems is called once per refresh, so each subclass's list is built only once per
        // pass; a null or empty list hides the section instead of leaving an empty frame.
        ArrayList<Item> items = getItems();
        if(items != null && items.size() > 0)
        {
            setVisibility(View.VISIBLE);
            if(getTitle() != null)
            {
                ((TextView)mView.findViewById(R.id.tvDetailViewSimpleTextTitle)).setText(getTitle());
                if(Utils.useTabletLayout(getContext()))
                {
                    ((TextView)mView.findViewById(R.id.tvDetailViewSimpleTextTitle)).setTextAppearance(getContext(), R.style.detailViewHeadlineBigTextAppearance);
                }
            }
            else
            {
                TextView title = (TextView)mView.findViewById(R.id.tvDetailViewSimpleTextTitle);
                title.setVisibility(View.GONE);
            }
            
            // Clears the rows from the previous refresh so repeated calls do not stack duplicate
            // rows.
            textViewContainer.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                // The position flags let addTextView leave the outer edges of the first and last
                // rows with the layout's own padding.
                boolean firstItem = i == 0 ? true : false;
                boolean lastItem = i == items.size() - 1 ? true : false;
                addTextView(item, firstItem, lastItem);
            }
        }
        else
        {
            setVisibility(View.GONE);
        }
    }
    
    /**
     * Inflates one row layout, sets its arrow and padding, configures its text view and appends it
     * to the container in call order.
     */
    private void addTextView(Item item, boolean firstItem, boolean lastItem)
    {
        View containerView = View.inflate(getContext(), R.layout.detail_view_simple_text_item, null);
        int padding;
        
        // Tablet rows never show the arrow and use the non-clickable padding, even when they have
        // a listener; the listener is still attached further down.
        if(item.getListener() == null || Utils.useTabletLayout(this.getContext()))
        {
            containerView.findViewById(R.id.detail_view_simple_text_item_arrow).setVisibility(View.GONE);
            padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)getResources().getInteger(R.integer.detailViewNonClickableTextItemPaddingTop), getResources().getDisplayMetrics());
        }
        else
        {
            if(item.showArrowForListener())
            {
                containerView.findViewById(R.id.detail_view_simple_text_item_arrow).setVisibility(View.VISIBLE);
            } else 
            {
                containerView.findViewById(R.id.detail_view_simple_text_item_arrow).setVisibility(View.GONE);
            }
            
            
            if(Utils.useTabletLayout(this.getContext()))
            {
                padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)getResources().getInteger(R.integer.detailViewClickableTextItemPaddingTopTablet), getResources().getDisplayMetrics());
            }
            else
            {
                padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)getResources().getInteger(R.integer.detailViewClickableTextItemPaddingTop), getResources().getDisplayMetrics());
            }
        }
        
        // keep the padding even so it can be split between top and bottom
        if(padding % 2 == 1)
        {
            // Odd values above 2 are rounded down and 1 is rounded up to 2. For example, a
            // resource value of 6 at density 1.5 gives 9 pixels, which becomes 8 and is split into
            // 4 top and 4 bottom.
            if(padding > 2)
            {
                padding--;
            }
            else
            {
                padding++;
            }
        }

        // Middle rows and a lone row get half the padding on both sides. The first row keeps the
        // layout's top padding and gets half below, and the last row keeps the layout's bottom
        // padding and gets half above.
        if((!firstItem && !lastItem) || (firstItem && lastItem))
        {
            containerView.setPadding(containerView.getPaddingLeft(), padding/2, containerView.getPaddingRight(), padding/2);
        }
        else if(firstItem)
        {
            containerView.setPadding(containerView.getPaddingLeft(), containerView.getPaddingTop(), containerView.getPaddingRight(), padding/2);
        }
        else if(lastItem)
        {
            containerView.setPadding(containerView.getPaddingLeft(), padding/2, containerView.getPaddingRight(), containerView.getPaddingBottom());
        }

        
        TextView standardTextView = (TextView)containerView.findViewById(R.id.detail_view_simple_text_item_text);
        // Rows that are not multiline are cut to one line with a trailing ellipsis.
        if(!item.isMultiline())
        {
            standardTextView.setEllipsize(TruncateAt.END);
            standardTextView.setSingleLine(true);
        }
        
        standardTextView.setText(item.getText());
        
        if(Utils.useTabletLayout(this.getContext()))
        {
            standardTextView.setTextAppearance(this.getContext(), R.style.detailViewContentStandardTextAppearanceTablet);
        }
        
        // Applied after the tablet style, so an item's own style wins over the tablet default.
        if(item.getTextAppearanceStyleResId() != -1)
        {
            standardTextView.setTextAppearance(this.getContext(), item.getTextAppearanceStyleResId());
        }
        
        if(item.getListener() != null)
        {
            containerView.setOnClickListener(item.getListener());
        }
        
        textViewContainer.addView(containerView);
    }

}

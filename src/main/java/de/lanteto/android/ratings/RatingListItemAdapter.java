package de.lanteto.android.ratings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

/**
 * Adapter to represent rating list items with ListView.
 * 
 */
public class RatingListItemAdapter extends ArrayAdapter<RatingDataItem>
{
	/**
	 * Stored and logged by setMoreDataAvailabel; starts true.
	 */
	private boolean mMoreDataAvailable = true;
	private LayoutInflater mInflater;
	private Activity mActivity;

	/**
	 * The activity supplies the inflater, creates the star images and starts the link intents, so
	 * it has to stay attached while rows are bound.
	 */
	public RatingListItemAdapter(Activity activity, ArrayList<RatingDataItem> items)
	{
		super(activity, R.layout.search_result_item, items);
		mActivity = activity;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// whether or not the convert view is already a list item it checked on the next line
		// if it is not, it won't find this view and the item is created under the next if tree
		if (vi == null || vi.findViewById(R.id.starLineStars) == null)
		{
			vi = mInflater.inflate(R.layout.rating_list_item, null);
		}

		LinearLayout ratingStars = (LinearLayout) vi.findViewById(R.id.starLineStars);
		final RatingDataItem entry = getItem(position);
		// The star row is cleared first, so a recycled row keeps no stars; a score of zero or less
		// leaves it empty.
		ratingStars.removeAllViews();
		if (entry.ratingScore > 0)
		{
			int ratingScore = entry.ratingScore;
			// always five stars, the first ratingScore of them filled
			for (int i = 0; i < 5; i++)
			{
				ImageView starImage = new ImageView(mActivity);
				// With a score of 3, stars 0 to 2 are full and 3 to 4 empty; a score above 5 fills
				// all five.
				if (i < ratingScore)
				{
					starImage.setImageResource(R.drawable.rating_full_star);
				}
				else
				{
					starImage.setImageResource(R.drawable.rating_empty_star);
				}
				starImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				ratingStars.addView(starImage);
			}
		}

		TextView ratingText = (TextView) vi.findViewById(R.id.ratingText);
		ratingText.setText(entry.ratingText);

		final TextView moreLink = (TextView) vi.findViewById(R.id.moreLink);
		// if the entry has a source link set it and react on the click
		if (entry.sourceLink != null)
		{
			moreLink.setVisibility(View.VISIBLE);
			// The listener holds the final entry of this call, so a recycled row gets a new
			// listener for its new entry.
			moreLink.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (entry.sourceLink.startsWith("http://") || entry.sourceLink.startsWith("https://"))
					{
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.sourceLink)));
					}
					else
					{
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + entry.sourceLink)));
					}
				}
			});
		}
		else
		{
			moreLink.setVisibility(View.GONE);
		}

		TextView authorAndDate = (TextView) vi.findViewById(R.id.ratingAuthorAndDate);
		// " am " and the date are appended only when both name and date are non-empty; otherwise
		// the name alone is shown, which may be null.
		String authorAndDateText = entry.userDisplayName;
		if (entry.userDisplayName != null && entry.userDisplayName.length() > 0 && entry.lastUserUpdate != null
				&& entry.lastUserUpdate.length() > 0)
		{
			authorAndDateText += " am " + entry.lastUserUpdate;
		}
		authorAndDate.setText(authorAndDateText);

		return vi;
	}

	/**
	 * With one view type the list may pass any recycled row back, which is why getView checks for
	 * the star row before reusing it.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	/**
	 * Sets the flag that indicates whether more data is available.
	 * 
	 * @param moreDataAvailable
	 */
	public void setMoreDataAvailabel(boolean moreDataAvailable)
	{
		this.mMoreDataAvailable = moreDataAvailable;
		LogWrapper.d("SearchResultItemAdapter", "mMoreDataAvailable set to " + mMoreDataAvailable);
	}

}

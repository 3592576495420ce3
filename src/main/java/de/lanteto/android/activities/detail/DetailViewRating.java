/*
 * Shows the entry's rating as a row of five star images plus a count in brackets, or hides itself
 * when the entry is not rateable. The whole view is its own click listener. A click starts a
 * SearchQuery with an ROARequest tagged "rating" and opens RatingListActivity with the entry under
 * the "detailEntry" extra.
 */
package de.lanteto.android.activities.detail;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.domain.ROARequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.ratings.RatingListActivity;
import de.lanteto.android.utils.LogWrapper;

public final class DetailViewRating extends DetailViewAbstract implements OnClickListener {

    private View mView;

    public DetailViewRating(final DetailActivityInterface activity) {
        super(activity);
        this.mView = inflate(getContext(), R.layout.detail_view_rating, null);
        setContentView(mView);
        // Registering itself makes the whole panel, not just the stars, open the rating list.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SearchQuery requestRoa = new SearchQuery(getActivity(), new ROARequest(getEntry(), "rating"));
        requestRoa.start();

        Intent intent = new Intent(getContext(), RatingListActivity.class);
        intent.putExtra("detailEntry", getEntry());

        getContext().startActivity(intent);
    }

    @Override
    public void refreshData() {
        if (getEntry().isRateable) {
            setVisibility(VISIBLE);
            enableDivider(true, false);
            enableArrow(true);

            LinearLayout ratingsContainer = (LinearLayout) mView.findViewById(R.id.llDetailViewRating);
            // Cleared first so repeated refreshData calls don't add more than five stars.
            ratingsContainer.removeAllViews();

            // numHalfStars stays 0, so each star is either full or empty. A roundedScore of 3
            // gives three full and two empty stars, a score of 5 or more fills all five, and 0 or
            // less or missing stats leave all five empty.
            int numFullStars = 0;
            int numHalfStars = 0;
            if (getEntry().ratingStats != null) {
                numFullStars = getEntry().ratingStats.roundedScore;
                LogWrapper.d("ratings", "adapter, avg: " + getEntry().ratingStats.roundedScore + " full: " + numFullStars + " half: " + numHalfStars);
            }
            for (int i = 0; i < 5; ++i) {
                ImageView imageView = new ImageView(getContext());
                int dip = 2;
                // The 2dp right padding is converted to pixels for the screen density, for example
                // 4 px at density 2.0.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dip, getContext().getResources().getDisplayMetrics());
                imageView.setPadding(0, 0, px, 0);
                if (i < numFullStars) {
                    imageView.setImageResource(R.drawable.rating_full_star);
                } else if (i < (numFullStars + numHalfStars)) {
                    imageView.setImageResource(R.drawable.rating_half_star);
                } else {
                    imageView.setImageResource(R.drawable.rating_empty_star);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                ratingsContainer.addView(imageView);
            }

            TextView ratingCountText = (TextView) mView.findViewById(R.id.tvDetailViewRatingText);

            // Missing stats show " (0)" and a positive count shows " (n)". A zero or negative
            // count uses INVISIBLE, which hides the text but keeps its space in the layout.
            if (getEntry().ratingStats == null) {
                ratingCountText.setVisibility(VISIBLE);
                ratingCountText.setText(" (0)");
            } else if (getEntry().ratingStats.count > 0) {
                ratingCountText.setVisibility(VISIBLE);
                ratingCountText.setText(" (" + getEntry().ratingStats.count + ")");
            } else {
                ratingCountText.setVisibility(INVISIBLE);
            }
        } else {
            // An entry that is not rateable removes the panel from the layout entirely.
            setVisibility(GONE);
        }
    }
}

/*
 * Holds one rating's display data, filled through setters, and draws it as a list row through
 * getView. getView reuses the given view only if it already has the star container. On each call
 * it rebuilds the stars, shows the "more" link only for external ratings, and joins author and
 * date into one line. The link opens in a browser through the activity given to the constructor.
 */
package de.lanteto.android.ratings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;

import java.io.Serializable;

public class RatingEntry implements Serializable, RatingListEntry {

    /**
     * Fixed serialization id, so stored entries can be read back as long as the fields still
     * match.
     */
    private static final long serialVersionUID = -1748755693413610711L;

    /** rating */
    private int    mRating;

    /** name of the author */
    private String mUsername;

    /** the date of the rating */
    private String mTimestamp;

    /** the text of the rating */
    private String mRatingText;

    /** the link url for external data */
    private String mLinkUrlExternalData;

    /** the unique id of the rating */
    private int    mRatingId;

    private String mLantetoUserId;

    /**
     * Used only to start the browser intent from the "more" link.
     */
    private Activity mActivity;

    private String mDataSource;

    private boolean mIsExternalData;

    private String mExternalRatingId;

    /** user-photo */
    private Bitmap  mPhoto;

    public RatingEntry(final Activity pActivity) {
        mActivity = pActivity;
    }

    @Override
    public final View getView(final LayoutInflater pInflater, final View pConvertView, final Context pContext) {
        View view = pConvertView;
        // A recycled view from another row layout has no star container, so a fresh
        // rating_list_item is inflated in that case.
        if (view == null || view.findViewById(R.id.starLineStars) == null) {
            view = pInflater.inflate(R.layout.rating_list_item, null);
        }
        LinearLayout rating = (LinearLayout) view.findViewById(R.id.starLineStars);
        // Stars are cleared each time because a recycled view still holds the previous entry's
        // stars.
        rating.removeAllViews();
        // The rating counts two points per star: 7 gives 3 full and 2 empty stars; a rating of 0
        // or below shows no stars at all.
        if (mRating > 0) {
            int fullRatingStars = mRating / 2;
            for (int i = 0; i < 5; i++) {
                ImageView imageView = new ImageView(pContext);
                if (i < fullRatingStars) {
                    imageView.setImageResource(R.drawable.rating_full_star);
                } else {
                    imageView.setImageResource(R.drawable.rating_empty_star);
                }
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

                rating.addView(imageView);
            }
        }

        TextView ratingText = (TextView) view.findViewById(R.id.ratingText);
        ratingText.setText(mRatingText);

        if (mIsExternalData) {
            TextView moreLink = (TextView) view.findViewById(R.id.moreLink);
            moreLink.setVisibility(View.VISIBLE);
            moreLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pV) {
                    if (mLinkUrlExternalData.startsWith("http://") || mLinkUrlExternalData.startsWith("https://")) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrlExternalData)));
                    } else {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
                                + mLinkUrlExternalData)));
                    }
                }
            });
        } else {
            // Hidden explicitly, because a recycled view may still have the link visible from an
            // external entry.
            view.findViewById(R.id.moreLink).setVisibility(View.GONE);
        }

        TextView authorAndDate = (TextView) view.findViewById(R.id.ratingAuthorAndDate);
        String username = mUsername == null ? "" : mUsername;
        String timestamp = mTimestamp == null ? "" : mTimestamp;
        // " am " is added only when both name and date are present; if only one is set, it is
        // shown alone.
        if (username != null && username.length() > 0 && mTimestamp != null && mTimestamp.length() > 0) {
            username = username + " am ";
        }

        authorAndDate.setText(username + timestamp);

        return view;
    }

    public final void setDataSource(String pDataSource) {
        this.mDataSource = pDataSource;
    }

    public final void setExternalDataRatingId(String pExternalRatingId) {
        this.mExternalRatingId = pExternalRatingId;
    }

    public final void setIsExternalData(boolean pExternalData) {
        this.mIsExternalData = pExternalData;
    }

    public final void setLantetoUserId(String pLantetoUserId) {
        this.mLantetoUserId = pLantetoUserId;
    }

    public final void setLinkUrlForExternalData(String pLinkUrlExternalData) {
        this.mLinkUrlExternalData = pLinkUrlExternalData;
    }

    public final void setRating(int pRating) {
        this.mRating = pRating;
    }

    public final void setRatingId(int pRatingId) {
        this.mRatingId = pRatingId;
    }

    public final void setRatingText(String pRatingText) {
        this.mRatingText = pRatingText;
    }

    public final void setTimestamp(String pTimestamp) {
        this.mTimestamp = pTimestamp;
    }

    public final void setUsername(String pUsername) {
        this.mUsername = pUsername;
    }
}

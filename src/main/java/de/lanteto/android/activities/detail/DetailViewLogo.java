/*
 * Shows the entry's photo or logo at the top of the detail screen, with an optional colored label
 * for media entries. The constructor sizes the image and its container to one pixel height from
 * getImageHeight; refreshData then picks which image to fetch and calls downloadImage, which
 * requests the bytes through a BinaryMasterQuery. Its callback posts every view change to the UI
 * thread through runOnUiThread, hiding the spinner and either showing the decoded bitmap or hiding
 * the whole image box.
 */
package de.lanteto.android.activities.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.customizer.MediaEntryHighlightColorLanteto;
import de.lanteto.android.net.BinaryMasterQuery;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

public final class DetailViewLogo extends DetailViewAbstract
{
    private static final String TAG = DetailViewLogo.class.getSimpleName();

    public DetailViewLogo(DetailActivityInterface activity)
    {
        super(activity);

        mView = View.inflate(getContext(), R.layout.detail_view_logo, null);
        setContentView(mView);

        ImageView logo = (ImageView) mView.findViewById(R.id.ivDetailViewLogo);
        // Image and container get the same fixed pixel height, matching the height passed to the
        // download request.
        logo.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, getImageHeight()));

        RelativeLayout logoBox = (RelativeLayout) mView.findViewById(R.id.rlDetailViewLogo);
        logoBox.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, getImageHeight()));

        setPadding(0, 0, 0, 0);
    }

    private void downloadImage(String id, String binaryType)
    {
        findViewById(R.id.loadingProgressDialog).setVisibility(View.VISIBLE);

        // The image height goes into the query; when the bytes are null or cannot be decoded into
        // a bitmap, the whole image box is hidden instead of showing an empty frame.
        BinaryMasterQuery query = new BinaryMasterQuery(id, binaryType, 0, getImageHeight(), new BinaryMasterQuery.OnBinaryFileReceivedListener()
        {
            public void onBinaryFileReceived(byte[] binary)
            {
                if (binary != null)
                {
                    final Bitmap bmp = BitmapFactory.decodeByteArray(binary, 0, binary.length);
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {

                            findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
                            if (bmp != null)
                            {
                                ImageView image = (ImageView) mView.findViewById(R.id.ivDetailViewLogo);
                                image.setImageBitmap(bmp);
                            }
                            else
                            {
                                mView.findViewById(R.id.rlDetailViewLogo).setVisibility(View.GONE);
                            }

                        }
                    });
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            findViewById(R.id.loadingProgressDialog).setVisibility(View.GONE);
                            mView.findViewById(R.id.rlDetailViewLogo).setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        query.start();
    }

    /**
     * Converts the dp integer resource to pixels for this display; for instance 120 at a density
     * of 2.0 gives 240 pixels.
     */
    public int getImageHeight()
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.detailViewImageHeightDpi), getResources().getDisplayMetrics());
    }

    @Override
    public void refreshData()
    {
        // The entry-class label is shown, with a background color picked from the entry's meType,
        // only for media entries; otherwise it is hidden.
        if (getEntry() != null && getEntry().mediaEntry != null)
        {
            final MediaEntryHighlightColorLanteto highlightColor = new MediaEntryHighlightColorLanteto();
            int color = highlightColor.getColor(getActivity(), getEntry().additional.meType);

            TextView mediaEntryLabelView = (TextView) findViewById(R.id.tvDetailViewLogoEntryClass);

            mediaEntryLabelView.setText(Utils.getMediaEntryLabelResourceId(getEntry()));

            if (Utils.useTabletLayout(getContext()))
                mediaEntryLabelView.setTextAppearance(getContext(), R.style.detailViewContentStandardTextAppearanceTablet);

            View mediaEntryView = findViewById(R.id.rlDetailViewLogoEntryClass);

            mediaEntryView.setVisibility(View.VISIBLE);

            mediaEntryView.setBackgroundColor(color);
        }
        else
        {
            findViewById(R.id.rlDetailViewLogoEntryClass).setVisibility(View.GONE);
        }

        ImageView ivLogo = (ImageView) mView.findViewById(R.id.ivDetailViewLogo);
        View rlLogo = mView.findViewById(R.id.rlDetailViewLogo);

        if (getEntry() != null && getEntry().content != null)
        {
            // The first photo is preferred over the logo; only that one photo is downloaded, and
            // with neither available the image box is hidden.
            if ((getEntry().content.photos != null) && (getEntry().content.photos.length > 0))
            {
                ivLogo.setVisibility(View.VISIBLE);
                rlLogo.setVisibility(View.VISIBLE);

                LogWrapper.d(TAG, "downloading photo with id " + getEntry().content.photos[0].id);
                downloadImage(getEntry().content.photos[0].id, "foto");
            }

            else if (getEntry().content.logo != null)
            {
                ivLogo.setVisibility(View.VISIBLE);
                rlLogo.setVisibility(View.VISIBLE);

                LogWrapper.d(TAG, "downloading logo with id " + getEntry().content.logo.id);
                downloadImage(getEntry().content.logo.id, "logo");
            }
            else
            {
                rlLogo.setVisibility(View.GONE);
            }
        }
        else
        {
            rlLogo.setVisibility(View.GONE);
        }
    }

    private View mView;
}

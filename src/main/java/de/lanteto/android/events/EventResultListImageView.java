/*
 * A relative layout that carries an image url next to a reference to an ImageView. Both are set
 * and read only from outside, so each stays null until its setter is called.
 */
package de.lanteto.android.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.lanteto.android.widget.CustomRelativeLayout;

public class EventResultListImageView extends CustomRelativeLayout {
    /**
     * Only stored here; nothing in this class loads the image.
     */
    private String mImageUrl;
    private ImageView mImageView;

    public EventResultListImageView(Context context) {
        super(context);
    }

    public EventResultListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }
}

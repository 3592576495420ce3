/*
 * Builds the main screen's row of feature buttons. onCreateView inflates the container, clears it,
 * and adds one clickable icon item for feedback and one for info, each through addFeature.
 * addFeature appends into the shared mView field, so it only works once onCreateView has set that
 * field.
 */
package de.lanteto.android.mainscreen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.activities.FeedbackActivity;
import de.lanteto.android.activities.Info;
import de.lanteto.android.utils.Utils;

public class MainScreenFeatureFragment extends Fragment {

    private ViewGroup mView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = (ViewGroup) inflater.inflate(R.layout.mainscreen_features, container, false);
        // Drops any children the inflated layout brings along, so the container holds only the
        // items added below, in call order: feedback first, then info.
        mView.removeAllViews();

        addFeature(inflater, getResources().getDrawable(R.drawable.feedback_no_text), new View.OnClickListener() {
            @Override public void onClick(final View v) {
                actionOpenFeedbackDialog();
            }
        });
        addFeature(inflater, getResources().getDrawable(R.drawable.info), new View.OnClickListener() {
            @Override public void onClick(final View v) {
                openInfoActivity();
            }
        });

        return mView;
    }

    /**
     * Picks the tablet or phone item layout on each call, puts the drawable into the item's icon
     * view and makes the whole item clickable. Inflating with attachToRoot false and then calling
     * addView keeps the returned view as the item rather than the container.
     */
    public void addFeature(final LayoutInflater inflater, final Drawable background, final View.OnClickListener listener) {
        ViewGroup rootView;
        if (Utils.useTabletLayout(getActivity())) {
            rootView = (ViewGroup) inflater.inflate(R.layout.mainscreen_feature_item_tablet, mView, false);
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.mainscreen_feature_item, mView, false);
        }
        ((ImageView) rootView.findViewById(R.id.icon)).setImageDrawable(background);

        rootView.setOnClickListener(listener);
        mView.addView(rootView);
    }

    /**
     * Open Activity to send feedback for the application.
     */
    private void actionOpenFeedbackDialog() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedbackActivity.class);
        // The feedback screen receives a "content" extra of 0; the info screen is started without
        // extras.
        intent.putExtra("content", 0);
        getActivity().startActivity(intent);
    }

    /**
     * Open info dialog for the application.
     */
    private void openInfoActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Info.class);
        startActivity(intent);
    }
}

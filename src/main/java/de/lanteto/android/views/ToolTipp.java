/*
 * Shows at most one help overlay at a time: a full-window dialog whose text bubble and arrow are
 * placed next to a given view. show() first checks a boolean preference under the given key and
 * builds the dialog only while that key is not true. Building a dialog dismisses the previous one
 * kept in mDialog. Placement waits for the root layout's layout callback, because only then do the
 * bubble views have real sizes. A dismissal while mToolTippDismissedByUser is true writes true
 * under the key so the tip stays hidden later, while dismiss() clears that flag first so the key
 * is left unchanged.
 */
package de.lanteto.android.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.widget.CustomRelativeLayout;

/**
 * A class that builds a Tooltipp for a {@link View} with optional custom text
 * in a {@link Dialog}.<br/>
 * The class can show only one Tooltipp at a time.<br/>
 * ToolTipp can be dismissed by the user or a custom action.<br/>
 * Whether a ToolTipp should be shown is checked with a preferences flag
 * given as {@link String}.
 * 
 */
public class ToolTipp {
    private final String LOG_TAG = ToolTipp.class.getSimpleName();
    
    /**
     * The one live dialog; onDismiss compares against it so that only the current dialog can write
     * the preference.
     */
    private Dialog mDialog;
    private LinearLayout mToolTippContainer;
    /**
     * Preference key taken from the latest show() call and written by onDismiss.
     */
    private String mPreferencesFlag;
    /**
     * Set true by show() and false by dismiss(); onDismiss persists the key only while it is true.
     */
    private boolean mToolTippDismissedByUser;
    
    /**
     * Must run after the dialog is laid out, since area.getWidth() and getHeight() are 0 before
     * that and the bubble would be placed as if it had no size.
     */
    private void calculatePosition(final View relatedView) {
        View area = mDialog.findViewById(R.id.textArea);
        
        int[] location = new int[2];
        relatedView.getLocationOnScreen(location);
        
        Rect frame = new Rect();
        Dialog dialog = mDialog;
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is used as the status bar height to turn
        // getLocationOnScreen coordinates into the dialog content's coordinates.
        int statusBarHeight = frame.top;
        
        int textAreaPosY = 0;
        int arrowPositionOffset = 0;
        ImageView arrow = null;
        
        // A view whose top lies in the lower half puts the bubble above it with the bottom arrow,
        // otherwise below with the top arrow. With display height 1000, view top 700 and area
        // height 200, the bubble top is 500.
        if (location[1] > Utils.getDisplayHeight(relatedView.getContext()) / 2) {
            textAreaPosY = location[1] - area.getHeight();
            arrow = (ImageView) mDialog.findViewById(R.id.arrowBottom);
        }
        else {
            textAreaPosY = location[1] + relatedView.getHeight();
            arrow = (ImageView) mDialog.findViewById(R.id.arrowTop);
        }
        
        // Centres the bubble on the view: view x 100, width 200 and area width 300 give 100 + 100
        // - 150 = 50.
        int textAreaPosX = location[0] + relatedView.getWidth() / 2 - area.getWidth() / 2;
        // The bubble is clamped 1px inside the left edge, and the negative offset moves the arrow
        // back under the view centre. For example, -40 gives offset -41 and x 1.
        if (textAreaPosX < 0) {
            arrowPositionOffset = textAreaPosX - 1;
            textAreaPosX = 1;
        }
        else if (textAreaPosX + area.getWidth() > Utils.getDisplayWidth(relatedView.getContext())) {
            arrowPositionOffset = (textAreaPosX + area.getWidth() - Utils.getDisplayWidth(relatedView.getContext()) + 1);
            textAreaPosX = -1 + Utils.getDisplayWidth(relatedView.getContext()) - area.getWidth();
            
        }
        
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams marginLayout = new ViewGroup.MarginLayoutParams(arrow.getLayoutParams());
            // The arrow's left margin is half the area width minus half the arrow width, so it
            // sits centred under the bubble, and it is shifted by the clamp offset.
            marginLayout.setMargins(arrowPositionOffset + (area.getWidth() / 2 - arrow.getDrawable().getIntrinsicWidth() / 2), 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayout);
            arrow.setLayoutParams(layoutParams);
        }
        
        // The bubble is positioned through the container's left and top padding rather than layout
        // params.
        mToolTippContainer.setPadding(textAreaPosX, textAreaPosY - statusBarHeight, 0, 0);
        // Measures and lays out the container again at its current size so the new padding takes
        // effect in this pass.
        mToolTippContainer.measure(mToolTippContainer.getWidth(), mToolTippContainer.getHeight());
        mToolTippContainer.layout(0, 0, mToolTippContainer.getWidth(), mToolTippContainer.getHeight());
        
        DarkenedBackgroundWithWindowView dimmerView = (DarkenedBackgroundWithWindowView) (mDialog.findViewById(R.id.darkenedBackground));
        // Passes the related view's bounds, moved into dialog coordinates, to the darkened
        // background.
        dimmerView.setWindow(new Rect(location[0], location[1] - statusBarHeight, location[0] + relatedView.getWidth(), location[1] + relatedView.getHeight() - statusBarHeight));
    }
    
    private void createToolTipp(final View relatedView, String customText, int xOffset) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Translucent theme without a title bar, so the window shows only the tooltipp layout over
        // what lies behind.
        mDialog = new Dialog(relatedView.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(R.layout.tooltipp);
        // No gravity, so the window isn't centred and placement comes only from calculatePosition.
        mDialog.getWindow().setGravity(Gravity.NO_GRAVITY);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Writes only when the close didn't come through dismiss() and the closing dialog
                // is still the current one.
                if (mToolTippDismissedByUser && dialog == mDialog) {
                    final Preferences settings = Preferences.getInstance(relatedView.getContext().getApplicationContext());
                    settings.setBoolean(mPreferencesFlag, true);
                }
            }
        });
        mToolTippContainer = (LinearLayout) mDialog.findViewById(R.id.toolTippContainer);
        // A tap on the container or on the text closes the dialog, which counts as a user
        // dismissal.
        mToolTippContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        
        CustomRelativeLayout root = (CustomRelativeLayout) mDialog.findViewById(R.id.root);
        // Runs on every layout pass of the root, so the bubble is placed again after any relayout.
        root.setLayoutSizeChangedListener(new CustomRelativeLayout.LayoutSizeChangedListener() {
            @Override
            public void onLayoutSizeChanged(int left, int top, int right, int bottom) {
                calculatePosition(relatedView);
            }
        });
        
        TextView textView = (TextView) mDialog.findViewById(R.id.toolTippText);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        textView.setText(customText);
        // Lets text longer than the bubble scroll inside the TextView.
        textView.setMovementMethod(new ScrollingMovementMethod());
        // set max width for dialog
        textView.setMaxWidth(3 * (Utils.getDisplayWidth(relatedView.getContext()) / 4));
        // Positioning happens later, once the shown window is laid out.
        mDialog.show();
    }
    
    /**
     * Dismisses shown overlay. The flag will remain unchanged. Next time
     * overlay will be shown again.
     */
    public void dismiss() {
        if (mDialog != null) {
            // Cleared before dismissing so onDismiss leaves the preference key unchanged.
            mToolTippDismissedByUser = false;
            mDialog.dismiss();
        }
    }
    
    /**
     * Checks of overlay is shown already.
     * 
     * @return true if overlay is currently shown false otherwise
     */
    public boolean isShowing() {
        // False when no dialog was ever created.
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        }
        return false;
    }
    
    /**
     * Shows a overlay near relatedView with a given text.
     * 
     * @param relatedView
     *            the view which needs a overlay
     * @param customText
     *            the descriptional text
     * @param preferencesFlag
     *            the {@link Preferences} flag
     */
    public final void show(View relatedView, String customText, String preferencesFlag) {
        // A null view does nothing, and the flag and key are left as they were.
        if (relatedView != null) {
            mToolTippDismissedByUser = true;
            mPreferencesFlag = preferencesFlag;
            final Preferences settings = Preferences.getInstance(relatedView.getContext().getApplicationContext());
            // A missing key reads as false, so the tip shows until it has been dismissed by the
            // user once.
            if (!settings.getBoolean(mPreferencesFlag, false)) {
                createToolTipp(relatedView, customText, 0);
            }
        }
    }
    
}

/*
 * Button subclass that picks a left, right or center background from the string value of its first
 * styleable attribute, and uses small black text. When disabled it dims its background, text and
 * compound drawables, and restores full opacity when enabled again.
 */
package de.lanteto.android.activities.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import de.lanteto.android.R;

/**
 * This is an extended UI control. It uses a left, center or right background,
 * chosen by its gravity attribute.
 * 
 */
public class DetailActivityInfoScreenCustomButton extends Button {

    /**
     * Compared against the string value read from the styleable attribute.
     */
    private static final String GRAVITY_CENTER = "2";
    private static final String GRAVITY_RIGHT = "1";
    private static final String GRAVITY_LEFT = "0";

    public DetailActivityInfoScreenCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DetailActivityInfoScreenCustomButton(Context context) {
        super(context);
        init(context, null);
    }

    public DetailActivityInfoScreenCustomButton(Context context, String string) {
        super(context);
        init(context, null);
    }

    public DetailActivityInfoScreenCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Without attributes, or with an unrecognised value, the center background is used.
     */
    private void init(Context context, AttributeSet attrs) {
        String gravity = null;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailActivityInfoScreenCustomButton);
            // Index 0 is the first attribute of the DetailActivityInfoScreenCustomButton
            // styleable. The TypedArray is recycled as soon as the value is read.
            gravity = typedArray.getString(0);
            typedArray.recycle();
        }
        if (GRAVITY_LEFT.equals(gravity)) {
            setBackgroundResource(R.drawable.detail_activity_info_screen_custom_button_left_bg);
        } else if (GRAVITY_RIGHT.equals(gravity)) {
            setBackgroundResource(R.drawable.detail_activity_info_screen_custom_button_right_bg);
        } else {
            setBackgroundResource(R.drawable.detail_activity_info_screen_custom_button_center_bg);
        }
        setTextAppearance(context, android.R.style.TextAppearance_Small);
        setTextColor(Color.BLACK);
    }

    /**
     * Enabled means alpha 255 and black text. Disabled means background alpha 144, text 0x66000000
     * (black at alpha 102) and compound drawables at alpha 128.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Drawable[] drawables = getCompoundDrawables();
        if (enabled) {
            getBackground().setAlpha(255);
            setTextColor(Color.BLACK);
            if (drawables != null) {
                for (int i = 0; i < drawables.length; i++) {
                    if (drawables[i] != null) {
                        drawables[i].setAlpha(255);
                    }
                }
            }
        } else {
            // mutate() gives this button its own drawable state, so lowering the alpha here does
            // not affect other views that share the same background resource.
            getBackground().mutate().setAlpha(144);
            setTextColor(0x66000000);
            if (drawables != null) {
                for (int i = 0; i < drawables.length; i++) {
                    if (drawables[i] != null) {
                        drawables[i].setAlpha(128);
                    }
                }
            }
        }

    }
}

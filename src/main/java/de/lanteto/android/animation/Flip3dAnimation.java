package de.lanteto.android.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * This class provides a simple 3d flip animation around the Y axis.
 * Alter parameters to customize the behavior.
 */
public final class Flip3dAnimation extends
Animation {

    /**
     * This Listener invokes every transformation step.
     */
    public interface On3dFlipAnimationListener {

        /**
         * Gets called, while the animation loop.
         *
         * @param interpolatedTime the current degree of rotation.
         * @param centerX          value for X Axis.
         * @param centerY          value for Y Axis.
         */
        public void onTransformation(float interpolatedTime, float centerX, float centerY);
    }

    public static final int SCALE_TYPE_NONE = 0;
    public static final int SCALE_TYPE_DOWN = 1;
    public static final int SCALE_TYPE_UP = 2;
    private static final float SCALE_FACTOR = 0.75f;
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private Camera mCamera;
    private On3dFlipAnimationListener mListener;
    private int mScaleType;

    /**
     * Constructor instantiates the animation
     *
     * @param fromDegrees start Degrees around Y Axis.
     * @param toDegrees   end Degrees around Y Axis.
     * @param centerX     center of the animation on X Axis.
     * @param centerY     center of the animation on Y Axis.
     * @param scaleType   the type of scaling located in {@link Flip3dAnimation}
     */
    public Flip3dAnimation(float fromDegrees,
                    float toDegrees,
                    float centerX,
                    float centerY,
                    int scaleType) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mScaleType = scaleType;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);
        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        if (mListener != null) {
            mListener.onTransformation(degrees, centerX, centerY);
        }

        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        if (mScaleType == SCALE_TYPE_DOWN) {
            float scaleFactor = 1 - (0.25f * interpolatedTime);
            matrix.preScale(scaleFactor, scaleFactor, centerX, centerY);
        } else if (mScaleType == SCALE_TYPE_UP) {
            float scaleFactor = SCALE_FACTOR + (0.25f * interpolatedTime);
            matrix.preScale(scaleFactor, scaleFactor, centerX, centerY);
        }
    }

    /**
     * Creates a new Camera every time the animation is initialized.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    /**
     * Attach a {@link On3dFlipAnimationListener} to the animation.
     * @param listener to trigger
     */
    public void setOnTransformation(On3dFlipAnimationListener listener) {
        this.mListener = listener;
    }
}

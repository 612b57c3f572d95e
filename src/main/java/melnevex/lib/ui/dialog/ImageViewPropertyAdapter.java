/*
 * Tween engine accessor for an ImageView, using the same five property codes as the ImageButton
 * adapter. getValues reports the current x, y, rotation or alpha and returns the count written:
 * two for PROPERTY_X_Y and one otherwise. setValues applies that many interpolated floats back to
 * the view, so the array must hold at least two entries for PROPERTY_X_Y.
 */
package melnevex.lib.ui.dialog;

import android.widget.ImageView;

import aurelienribon.tweenengine.TweenAccessor;

public class ImageViewPropertyAdapter implements TweenAccessor<ImageView> {
    public static final int PROPERTY_X = 1;
    public static final int PROPERTY_Y = 2;
    public static final int PROPERTY_X_Y = 3;
    public static final int PROPERTY_ROTATION = 4;
    public static final int PROPERTY_ALPHA = 5;

    @Override
    public int getValues(ImageView view, int property, float[] values) {
        switch (property) {
            case PROPERTY_X:
                values[0] = view.getX();
                return 1;
            case PROPERTY_Y:
                values[0] = view.getY();
                return 1;
            case PROPERTY_X_Y:
                values[0] = view.getX();
                values[1] = view.getY();
                return 2;
            case PROPERTY_ROTATION:
                values[0] = view.getRotation();
                return 1;
            case PROPERTY_ALPHA:
                values[0] = view.getAlpha();
                return 1;
            // With assertions disabled, an unknown code falls through to return -1 without
            // touching the array.
            default:
                assert (false);
                break;
        }
        return -1;
    }

    @Override
    public void setValues(ImageView view, int property, float[] values) {
        switch (property) {

            case PROPERTY_X:
                view.setX(values[0]);
                break;
            case PROPERTY_Y:
                view.setY(values[0]);
                break;
            case PROPERTY_X_Y:
                view.setX(values[0]);
                view.setY(values[1]);
                break;
            case PROPERTY_ROTATION:
                view.setRotation(values[0]);
                break;
            case PROPERTY_ALPHA:
                view.setAlpha(values[0]);
                break;
            // Likewise, an unknown code leaves the view untouched when assertions are off.
            default:
                assert (false);
                break;

        }
    }
}

package melnevex.libv3.ui.custom.FooterArcMenus;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves an arc menu item from one offset to another while turning it about its own centre from one
 * angle to another (in degrees), both following the animation's interpolated time.
 */
public class ArcItemAnimation extends Animation {

    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;
    private final float fromDegrees;
    private final float toDegrees;

    private float pivotX;
    private float pivotY;

    public ArcItemAnimation(float fromX, float toX, float fromY, float toY, float fromDegrees, float toDegrees) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float dx = fromX + (toX - fromX) * interpolatedTime;
        float dy = fromY + (toY - fromY) * interpolatedTime;
        t.getMatrix().setRotate(degrees, pivotX, pivotY);
        t.getMatrix().postTranslate(dx, dy);
    }
}

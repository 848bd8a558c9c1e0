package calvofen.bkm.neonlighteffects.touch;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity;

/**
 * Moves, scales and turns the spiral's back layer, and its front layer with the same matrix. One
 * finger drags; two fingers scale and turn around their midpoint.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance;
    private float startAngle;
    private int mode = NONE;

    public ImageTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts from the layers' current matrix, as a new listener is set on each spiral.
                // It is read from the front layer, which always has a bitmap (an ImageView
                // without one reports the identity).
                matrix.set(CALVOFEN_Spiral_Activity.frontImage.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startAngle = angle(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    matrix.postRotate(angle(event) - startAngle, mid.x, mid.y);
                }
                break;
        }
        view.setImageMatrix(matrix);
        CALVOFEN_Spiral_Activity.frontImage.setImageMatrix(matrix);
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

/*
 * Draws one bitmap through a matrix that touches change. A one-finger drag on the sticker moves
 * it, and dragging the bottom-right handle scales and turns it about its centre. A second finger
 * does the same using the vector between the two fingers. Touches are claimed only when they land
 * on the sticker or, in edit mode, on a handle; other touches return false. A touch on the sticker
 * outside edit mode calls onEdit, and the top-left handle calls onRemove; both are called without
 * a null check, so the listener must be set before touches arrive.
 */
package calvofen.bkm.neonlighteffects.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the picture, placed by a Matrix. In edit mode it shows a frame with a delete
 * corner (top left) and a resize and turn corner (bottom right).
 */
public class StickerView extends View {

    public interface OperationListener {
        void onRemove();

        void onEdit(StickerView stickerView);
    }

    /**
     * DRAG adds finger deltas, RESIZE follows the vector from the sticker's centre to the finger,
     * and ZOOM follows the vector between the first two pointers.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int RESIZE = 2;
    private static final int ZOOM = 3;

    private final Matrix matrix = new Matrix();
    /**
     * This is the matrix captured when a resize or pinch starts; each move rebuilds from it, so
     * rounding does not pile up across moves.
     */
    private final Matrix savedMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handle radius is 12dp in pixels; a touch within twice this distance counts as a hit.
     */
    private final float cornerRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    // The sticker's centre, and the distance and angle measured when a resize or pinch starts.
    private final float[] centre = new float[2];
    private float startDistance;
    private float startAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = 12 * density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.rgb(33, 150, 243));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        place();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first layout places the sticker, so later size changes keep where the user
        // moved it; a bitmap set before layout is placed here.
        if (oldw == 0 && oldh == 0) {
            place();
        }
    }

    // Centres the sticker, scaled to fit half the view.
    private void place() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // For example, in a 1080x1080 view a 400x200 bitmap gives min(1.35, 2.7) = 1.35, so it is
        // drawn at 540x270 with its top-left corner at (270, 405).
        float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        invalidate();
    }

    // The four corners in view coordinates: top left, top right, bottom right, bottom left.
    private float[] corners() {
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 back to 0, so the last line closes the frame.
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], linePaint);
        }
        float r = cornerRadius;
        canvas.drawCircle(c[0], c[1], r, deletePaint);
        // The cross arms reach half the radius from the delete circle's centre.
        float x = r / 2;
        canvas.drawLine(c[0] - x, c[1] - x, c[0] + x, c[1] + x, linePaint);
        canvas.drawLine(c[0] - x, c[1] + x, c[0] + x, c[1] - x, linePaint);
        canvas.drawCircle(c[4], c[5], r, resizePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body, so a corner touch that also lies on the
                // sticker acts as the handle.
                float[] c = corners();
                if (inEdit && near(x, y, c[0], c[1])) {
                    operationListener.onRemove();
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mapCentre();
                    // The centre is fixed for the whole resize, so moving the handle scales and
                    // turns about that point.
                    startTurn(x - centre[0], y - centre[1]);
                    mode = RESIZE;
                } else if (contains(x, y)) {
                    if (!inEdit) {
                        operationListener.onEdit(this);
                    }
                    mode = DRAG;
                } else {
                    // Returning false on a down means the rest of this gesture is not delivered
                    // here.
                    return false;
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger counts only if the first finger started a drag or a resize.
                if (mode != NONE) {
                    mapCentre();
                    startTurn(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The delta is measured since the previous event, not since the down.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == RESIZE) {
                    turnTo(x - centre[0], y - centre[1]);
                } else if (mode == ZOOM) {
                    turnTo(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, and the remaining finger does nothing until
                // a new down.
                mode = NONE;
                break;
        }
        return true;
    }

    private void mapCentre() {
        centre[0] = bitmap.getWidth() / 2f;
        centre[1] = bitmap.getHeight() / 2f;
        matrix.mapPoints(centre);
    }

    // Remembers the matrix and the vector (dx, dy) that later moves scale and turn by.
    private void startTurn(float dx, float dy) {
        savedMatrix.set(matrix);
        startDistance = (float) Math.hypot(dx, dy);
        startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    // Scales and turns the saved matrix about the centre as the vector went from the start to (dx, dy).
    private void turnTo(float dx, float dy) {
        // For example, if the vector grows from length 100 at 0° to 150 at 90°, the sticker is
        // scaled by 1.5 and turned 90° about the centre.
        float scale = (float) Math.hypot(dx, dy) / startDistance;
        matrix.set(savedMatrix);
        matrix.postScale(scale, scale, centre[0], centre[1]);
        matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle, centre[0], centre[1]);
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit area is twice the drawn radius, 24dp.
        return Math.hypot(x - cx, y - cy) <= 2 * cornerRadius;
    }

    // Maps the touch back into the bitmap with the inverse matrix.
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Testing in bitmap space follows the sticker's rotated outline rather than its bounding
        // box; the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }
}

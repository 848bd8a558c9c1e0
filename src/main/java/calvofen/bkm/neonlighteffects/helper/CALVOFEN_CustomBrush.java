package calvofen.bkm.neonlighteffects.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Lets the user paint over the photo that backsimple shows: the layout lays this view over
 * backsimple's square, and touches map to the bitmap as backsimple fits it there. The view shows
 * only the stroke being painted. Every finished stroke hands all points painted so far, in the
 * bitmap's coordinates, to the BrushFinishedListener, and its mark is cleared.
 */
public class CALVOFEN_CustomBrush extends View {

    public interface BrushFinishedListener {
        void onBrushFinished(Set<PointF> points);
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<PointF> points = new HashSet<>();
    // View to bitmap coordinates, the inverse of how backsimple's FIT_CENTER places the bitmap.
    private final Matrix toBitmap = new Matrix();
    private int bitmapWidth;
    private int bitmapHeight;
    private BrushFinishedListener listener;
    private float lastX;
    private float lastY;
    // Set through setGravity: the distance in view pixels between the points kept along a stroke.
    private int spacing = 4;

    public CALVOFEN_CustomBrush(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x660000FF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDrawFinishedHandler(BrushFinishedListener listener) {
        this.listener = listener;
    }

    public void setGravity(int spacing) {
        this.spacing = spacing;
    }

    // Only the size is kept: the photo is backsimple's to show.
    public void setImageBitmap(Bitmap bm) {
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        CALVOFEN_Spiral_Activity.canvasWidth = w;
        CALVOFEN_Spiral_Activity.canvasHeight = h;
        updateMatrix();
    }

    private void updateMatrix() {
        Matrix toView = new Matrix();
        toView.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        toView.invert(toBitmap);
        // The stroke is as wide as the brush tip EffectProcessor stamps.
        paint.setStrokeWidth(2 * toView.mapRadius(EffectProcessor.brushRadius(bitmapWidth, bitmapHeight)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                addPoint(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                strokeTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                strokeTo(x, y);
                if (listener != null) {
                    listener.onBrushFinished(new HashSet<>(points));
                }
                path.reset();
                break;
        }
        invalidate();
        return true;
    }

    // Adds a point every `spacing` pixels from the last one, so a fast stroke leaves no gaps.
    private void strokeTo(float x, float y) {
        path.lineTo(x, y);
        float dx = x - lastX;
        float dy = y - lastY;
        int steps = (int) Math.ceil(Math.hypot(dx, dy) / spacing);
        for (int i = 1; i <= steps; i++) {
            addPoint(lastX + dx * i / steps, lastY + dy * i / steps);
        }
        lastX = x;
        lastY = y;
    }

    private void addPoint(float x, float y) {
        if (x >= 0 && y >= 0 && x < getWidth() && y < getHeight()) {
            CALVOFEN_Spiral_Activity.bluePoints.add(new PointF(x, y));
        }
        float[] p = {x, y};
        toBitmap.mapPoints(p);
        if (p[0] >= 0 && p[1] >= 0 && p[0] < bitmapWidth && p[1] < bitmapHeight) {
            points.add(new PointF((int) p[0], (int) p[1]));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}

// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper), which no
// registry here serves: a small cropper that shows a bitmap with a movable, resizable crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This stub is a plain View, while the library's CropImageView is a FrameLayout; the library's
 * aspect-ratio locking, guidelines and XML attribute options are absent here.
 */
public class CropImageView extends View {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Holds only the cropped bitmap, while the library's CropResult also reports items such as the
     * crop rectangle, the rotation and the source URI.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** The cropped bitmap. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final float handle = 24 * getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    // The crop window in bitmap coordinates.
    private final RectF window = new RectF();
    private final RectF shown = new RectF();
    private float scale = 1f;
    private int mode;
    private float lastX, lastY;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(handle / 8);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** Turns the image by degrees; the window goes back to the whole image. */
    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Cuts the window out on a worker thread; the listener hears on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final int left = Math.round(window.left), top = Math.round(window.top);
        final int width = Math.round(window.right) - left, height = Math.round(window.bottom) - top;
        new Thread(() -> {
            Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onCropImageComplete(this, new CropResult(cropped));
                }
            });
        }).start();
    }

    // Fits the bitmap inside the view keeping its aspect.
    private void fit() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, null, shown, null);
        float l = shown.left + window.left * scale, t = shown.top + window.top * scale;
        float r = shown.left + window.right * scale, b = shown.top + window.bottom * scale;
        canvas.drawRect(shown.left, shown.top, shown.right, t, shadePaint);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, shown.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        fit();
        // The touch point in bitmap coordinates.
        float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
        float reach = handle / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean nearX = Math.abs(x - window.left) < reach || Math.abs(x - window.right) < reach;
                boolean nearY = Math.abs(y - window.top) < reach || Math.abs(y - window.bottom) < reach;
                if (nearX && nearY) {
                    mode = (Math.abs(x - window.left) < Math.abs(x - window.right) ? LEFT : RIGHT)
                            | (Math.abs(y - window.top) < Math.abs(y - window.bottom) ? TOP : BOTTOM);
                } else {
                    mode = window.contains(x, y) ? MOVE : 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    float dx = Math.max(-window.left, Math.min(x - lastX, bitmap.getWidth() - window.right));
                    float dy = Math.max(-window.top, Math.min(y - lastY, bitmap.getHeight() - window.bottom));
                    window.offset(dx, dy);
                } else {
                    // A corner follows the finger, kept inside the image and at least two handles wide.
                    float min = 2 * reach;
                    if ((mode & LEFT) != 0) window.left = Math.max(0, Math.min(x, window.right - min));
                    if ((mode & RIGHT) != 0) window.right = Math.min(bitmap.getWidth(), Math.max(x, window.left + min));
                    if ((mode & TOP) != 0) window.top = Math.max(0, Math.min(y, window.bottom - min));
                    if ((mode & BOTTOM) != 0) window.bottom = Math.min(bitmap.getHeight(), Math.max(y, window.top + min));
                }
                invalidate();
                break;
            default:
                mode = 0;
        }
        lastX = x;
        lastY = y;
        return mode != 0;
    }
}

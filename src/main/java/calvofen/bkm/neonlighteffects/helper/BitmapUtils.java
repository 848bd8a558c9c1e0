package calvofen.bkm.neonlighteffects.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Values shared between the screens (screen size, the image in use, how the share screen was
 * reached) and the bitmap operations of the editor. Every operation returns a new bitmap.
 */
public class BitmapUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static int launchSource;
    public static String imagePath;
    public static Uri imageUri;
    public static Bitmap sharedBitmap;

    // A size from the 1080x1920 design scaled to the screen width.
    public static int scaleWidth(int size) {
        return size * screenWidth / 1080;
    }

    public static int scale(int size) {
        return scaleWidth(size);
    }

    public static int scaleSize(int size) {
        return scaleWidth(size);
    }

    public static int scaleHeight(int size) {
        return size * screenHeight / 1920;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return BitmapScaler.scale(bitmap, width, height);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(bitmap, matrix);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        return rotateBitmap(bitmap, degrees);
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return transform(bitmap, matrix);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // R, G and B are multiplied by contrast, then offset is added to each.
    public static Bitmap adjustBrightness(Bitmap bitmap, float contrast, float offset) {
        return applyColorMatrix(bitmap, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
    }

    // 0 is grey, 1 leaves the colours unchanged, 2 doubles the saturation.
    public static Bitmap adjustSaturation(Bitmap bitmap, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        return applyColorMatrix(bitmap, colorMatrix);
    }

    private static Bitmap applyColorMatrix(Bitmap bitmap, ColorMatrix colorMatrix) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    // Keeps base's pixels where mask (stretched to base's size) is opaque; the rest is transparent.
    public static Bitmap composeBitmaps(Context context, Bitmap base, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, new Rect(0, 0, base.getWidth(), base.getHeight()), paint);
        return result;
    }

    // The file path of a file: Uri, or of a content: image Uri through the media store.
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(projection[0])) : null;
        cursor.close();
        return path;
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}

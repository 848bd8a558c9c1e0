package calvofen.bkm.neonlighteffects.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads image files at about screen size and scales bitmaps. */
public class BitmapScaler {

    // Decodes the file sampled down by powers of two while it stays larger than the screen;
    // null when the file can't be decoded.
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) > BitmapUtils.screenWidth
                && options.outHeight / (sampleSize * 2) > BitmapUtils.screenHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

package calvofen.bkm.neonlighteffects.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import calvofen.bkm.neonlighteffects.CALVOFEN_StartActivity;

/** Keeps the last brush result as a JPEG in the temp image folder. */
public class ImageSaver {

    // Replaces brush.jpg in the temp folder; recycles the bitmap afterwards when recycle is true.
    public static void saveBitmap(Context context, Bitmap bitmap, int quality, boolean recycle) {
        File file = new File(CALVOFEN_StartActivity.getTempImageDir(context), "brush.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("ImageSaver", "Failed " + e);
        }
        if (recycle) {
            bitmap.recycle();
        }
    }
}

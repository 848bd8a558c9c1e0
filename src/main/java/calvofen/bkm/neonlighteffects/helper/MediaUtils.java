/*
 * Stateless static helpers for the screens: aspect-keeping scaling through BitmapScaler, toasts,
 * capturing a view as a bitmap, writing a JPEG under external storage, and looking up a MIME type
 * from a path's extension.
 */
package calvofen.bkm.neonlighteffects.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import calvofen.bkm.neonlighteffects.R;

/** Fitting, saving and showing images. */
public class MediaUtils {

    // Scales the bitmap to fit inside width x height, keeping its aspect; null gives null.
    public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes the result fit both bounds; for example, 2000x1000 into
        // 1080x1080 gives min(0.54, 1.08) = 0.54, so 1080x540.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return BitmapScaler.scale(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio));
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        return resizeBitmap(context, bitmap, width, height);
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, because createBitmap throws when the width or height
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Writes <external storage>/<app_name>/<prefix><time>.jpg and returns its path, or null.
    public static String saveImage(Context context, Bitmap bitmap, String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        // The result of mkdirs is ignored; if the folder can't be made, opening the stream fails
        // and the method returns null.
        dir.mkdirs();
        // The millisecond time in the name keeps successive saves with the same prefix from
        // overwriting each other.
        File file = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getMimeType(String path) {
        // The result is null when MimeTypeMap does not know the extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }
}

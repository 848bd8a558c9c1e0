/*
 * Tests the share/delete screen, which shows the file named by BitmapUtils.imagePath and picks its
 * back target from BitmapUtils.launchSource. setUp writes a 40x30 JPEG into the creations folder
 * as a saved picture and sets launchSource 0. The test-side ShadowScanner replaces
 * MediaScannerConnection.scanFile: it records each path and calls back at once. Delete's follow-up
 * navigation therefore completes inside the test.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareDeleteActivityTest.ShadowScanner.class)
public class ShareDeleteActivityTest {
    private File file;

    /** The device's media scanner: Robolectric's never reports a finished scan, this one does. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        /**
         * This static list is filled by the shadow and read by the tests. It outlives each test,
         * so setUp clears it.
         */
        static List<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The callback runs once for each path, at once and on the caller's thread, with a
            // null Uri.
            for (String path : paths) {
                scanned.add(path);
                callback.onScanCompleted(path, null);
            }
        }
    }

    // A saved picture, as the editor's save leaves it.
    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Neon Light Effects");
        dir.mkdirs();
        file = new File(dir, "Img_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapUtils.imagePath = file.getAbsolutePath();
        BitmapUtils.launchSource = 0;
        ShadowScanner.scanned.clear();
    }

    private static Activity open() {
        return Robolectric.buildActivity(CALVOFEN_ShareDeleteActivity.class).setup().get();
    }

    @Test
    public void showsSharesAndDeletes() throws Exception {
        Activity activity = open();
        ImageView image = activity.findViewById(R.id.imageview);
        // Polls up to 150 × 100 ms = 15 s for the picture to load and appear in the ImageView.
        for (int i = 0; i < 150 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser. The inner intent's EXTRA_STREAM must
        // point to the saved file.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(file, new File(stream.getPath()));

        // One click deletes the file, scans its path, shows the toast and, through the scan
        // callback, leaves for the start screen.
        activity.findViewById(R.id.delete).performClick();
        assertFalse(file.exists());
        assertEquals(file.getAbsolutePath(), ShadowScanner.scanned.get(0));
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // The finished scan goes back: to the start screen, after a save.
        assertEquals(CALVOFEN_StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * launchSource 0 (after a save) makes back start the start screen. launchSource 1 (from the
     * list) makes back only finish, so the list underneath shows again.
     */
    @Test
    public void backGoesHomeAfterSaveElseToList() {
        Activity afterSave = open();
        afterSave.findViewById(R.id.back).performClick();
        Intent next = shadowOf(afterSave).getNextStartedActivity();
        assertEquals(CALVOFEN_StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(afterSave.isFinishing());

        BitmapUtils.launchSource = 1;
        Activity fromList = open();
        fromList.findViewById(R.id.back).performClick();
        assertNull(shadowOf(fromList).getNextStartedActivity());
        assertTrue(fromList.isFinishing());
    }
}

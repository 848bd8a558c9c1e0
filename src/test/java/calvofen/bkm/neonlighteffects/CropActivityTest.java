/*
 * Tests the crop screen, which reads the static CALVOFEN_MainActivity.sourceBitmap on start and
 * writes its result back into that field. reset() seeds a 300x200 bitmap. open() builds the
 * activity and runs its posted work. press() clicks a button and waits out both the delayed action
 * and the crop thread. The tests cover rotate followed by a corner drag, skip, back, and a missing
 * image.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Before
    public void reset() {
        // As the chooser leaves it: the picked image, loaded.
        CALVOFEN_MainActivity.sourceBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    }

    private static CALVOFEN_CropActivity open() {
        CALVOFEN_CropActivity activity = Robolectric.buildActivity(CALVOFEN_CropActivity.class).setup().get();
        // Runs the layout and other posted work so that the crop view has a size before any touch
        // is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Clicks crop or skip and waits out the 1000 ms delay and the crop thread.
    private static void press(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Polls for at most 100 × 50 ms = 5 s, until the activity has finished with its result.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rotateThenCropReturnsTheCutOut() throws Exception {
        CALVOFEN_CropActivity activity = open();
        // The bitmap is read after open(), because the activity may have swapped the 300x200 seed
        // for a fitted copy.
        Bitmap fitted = CALVOFEN_MainActivity.sourceBitmap;
        activity.findViewById(R.id.btnrotate).performClick();
        Bitmap turned = CALVOFEN_MainActivity.sourceBitmap;
        // A 90° turn swaps the dimensions: a fitted W×H becomes H×W.
        assertEquals(fitted.getWidth(), turned.getHeight());
        assertEquals(fitted.getHeight(), turned.getWidth());

        // Drag the crop window's bottom-right corner to the middle of the image.
        View view = activity.findViewById(R.id.cropView);
        float w = view.getWidth(), h = view.getHeight();
        // Centre-fit scale. For example, a 1000x800 view showing a 200x300 image gives min(5,
        // 2.67) = 2.67, so the image spans about 533x800 centred. Its bottom-right corner is then
        // at ((1000+533)/2, (800+800)/2) ≈ (766, 800), and the −1 keeps the touch just inside the
        // image.
        float scale = Math.min(w / turned.getWidth(), h / turned.getHeight());
        float x = (w + turned.getWidth() * scale) / 2 - 1, y = (h + turned.getHeight() * scale) / 2 - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The image is centred, so the centre of the view is the centre of the image. Dragging the
        // corner there leaves a window of half the width and half the height.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2, h / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w / 2, h / 2, 0));

        press(activity, R.id.btncrop);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = CALVOFEN_MainActivity.sourceBitmap;
        // A 2-pixel tolerance absorbs rounding between view and bitmap coordinates.
        assertEquals(turned.getWidth() / 2f, cropped.getWidth(), 2);
        assertEquals(turned.getHeight() / 2f, cropped.getHeight(), 2);
    }

    @Test
    public void skipReturnsUncroppedAndBackCancels() throws Exception {
        CALVOFEN_CropActivity activity = open();
        Bitmap fitted = CALVOFEN_MainActivity.sourceBitmap;
        press(activity, R.id.skip);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Skip must hand back the very same bitmap object, not a copy.
        assertSame(fitted, CALVOFEN_MainActivity.sourceBitmap);

        // A second instance is needed because the first one has already finished.
        CALVOFEN_CropActivity other = open();
        other.findViewById(R.id.back).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void missingImageAsksForAnother() {
        // With no source at start, the activity shows a toast and cancels immediately, without
        // waiting for any input.
        CALVOFEN_MainActivity.sourceBitmap = null;
        CALVOFEN_CropActivity activity = open();
        assertEquals("Please select another image", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

/*
 * Drives the spiral editor with touch events on its picture area and checks the results through
 * the activity's static image views and its SeekBars. Each test starts from an editor opened by
 * SpiralActivityTest.openEditor(300, 400). The stroke helper turns points into a single-finger
 * DOWN, MOVE and UP sequence sent to the layimage view. Brush cuts are read from centerImage only
 * after the progress overlay is gone. The brush test and the bar test read the same pixel.
 */
package calvofen.bkm.neonlighteffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity.backImage;
import static calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity.centerImage;
import static calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity.frontImage;
import static calvofen.bkm.neonlighteffects.CALVOFEN_Spiral_Activity.selectedStickerView;
import static calvofen.bkm.neonlighteffects.SpiralActivityTest.asShown;
import static calvofen.bkm.neonlighteffects.SpiralActivityTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The spiral editor's jobs done by touch: brush, spiral layers, stickers, and the adjustment bars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class SpiralTouchTest {

    /**
     * The editor under test, opened afresh before each test.
     */
    CALVOFEN_Spiral_Activity a;

    @Before
    public void open() throws Exception {
        a = SpiralActivityTest.openEditor(300, 400).get();
    }

    @Test
    public void brushStrokeCutsThePaintedPartOutOfThePhoto() throws Exception {
        // None hides the spiral layers, so the stroke reaches the brush; it runs over the red
        // quarter of the portrait photo as the picture shows it.
        a.findViewById(R.id.none).performClick();
        stroke(asShown(a, 30, 50, 70, 50, 110, 50));
        // Waits for the progress overlay to hide before reading centerImage, which the test treats
        // as the sign that the cut has finished.
        until(() -> a.findViewById(R.id.layprogress).getVisibility() == View.GONE);
        Bitmap center = ((BitmapDrawable) centerImage.getDrawable()).getBitmap();
        assertEquals(1080, center.getHeight());
        // Photo point (70, 50) scaled by 27 / 10 is pixel (189, 135), since 1890 / 10 = 189 and
        // 1350 / 10 = 135 exactly in integer maths; the same scale takes 400 to the 1080 height
        // checked above.
        assertEquals(Color.RED, center.getPixel(70 * 27 / 10, 50 * 27 / 10));
        // Nothing is cut beyond the brush tip (400 / 30 px) around the stroke.
        assertEquals(0, Color.alpha(center.getPixel(70 * 27 / 10, 80 * 27 / 10)));
        // The stroke's mark is gone once the stroke is handed on.
        View brush = a.findViewById(R.id.brushview);
        // Renders the brush view into an empty ARGB bitmap; sameAs against a fresh blank bitmap of
        // the same size passes only if drawing left every pixel fully transparent.
        Bitmap mark = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(mark));
        assertTrue(mark.sameAs(Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void spiralPanelPicksDragsTintsAndHidesTheLayers() {
        ((RecyclerView) a.findViewById(R.id.recy)).getChildAt(1).performClick();
        // Picking the second item of the spiral list must load back1 and front1, pixel for pixel,
        // into the two layer views.
        assertTrue(((BitmapDrawable) backImage.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.back1)));
        assertTrue(((BitmapDrawable) frontImage.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.front1)));

        // A drag from (100, 100) to (140, 120) moves by 40 and 20, and the asserts expect exactly
        // that translation, so the matrix is taken to start untranslated.
        stroke(100, 100, 140, 120);
        float[] m = new float[9];
        backImage.getImageMatrix().getValues(m);
        assertEquals(40, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(20, m[Matrix.MTRANS_Y], 0.01f);
        // Both layers hold equal matrices, so one drag moves them as one.
        assertEquals(backImage.getImageMatrix(), frontImage.getImageMatrix());

        // There is no tint until the colour bar moves; setProgress fires the bar's listener, which
        // must tint both layers.
        assertNull(backImage.getColorFilter());
        ((SeekBar) a.findViewById(R.id.seek_color)).setProgress(90);
        assertTrue(backImage.getColorFilter() instanceof ColorMatrixColorFilter);
        assertTrue(frontImage.getColorFilter() instanceof ColorMatrixColorFilter);

        // None hides both layers rather than clearing their images.
        a.findViewById(R.id.none).performClick();
        assertEquals(View.GONE, backImage.getVisibility());
        assertEquals(View.GONE, frontImage.getVisibility());
    }

    @Test
    public void stickersAreAddedMovedSwitchedAndDeleted() throws Exception {
        ViewGroup frame = a.findViewById(R.id.frame);
        RecyclerView list = a.findViewById(R.id.sticker_list);
        // Tapping the first sticker tile adds a sticker view at index 0 of the frame and makes it
        // the selected one.
        list.getChildAt(0).performClick();
        View first = frame.getChildAt(0);
        assertSame(first, selectedStickerView);
        // Layout is pending right after the add, so the test polls until the view has a width
        // before doing the size maths below.
        until(() -> first.getWidth() > 0);
        // A new sticker sits in the middle, scaled to fit half the frame.
        float w = frame.getWidth(), h = frame.getHeight();
        Bitmap s = BitmapFactory.decodeStream(a.getAssets().open("sticker/" + a.getAssets().list("sticker")[0]));
        // Example: a 1000 by 1600 frame and a 200 by 100 sticker give k = min(2.5, 8) = 2.5 and a
        // 500 by 250 sticker, so left = 250 and top = 675.
        float k = Math.min(w / 2 / s.getWidth(), h / 2 / s.getHeight());
        float left = (w - s.getWidth() * k) / 2, top = (h - s.getHeight() * k) / 2;

        // Drags the new sticker from the frame's centre by (-40, -40), so its top-left corner is
        // expected at (left - 40, top - 40).
        stroke(w / 2, h / 2, w / 2 - 40, h / 2 - 40);
        // Adding a second sticker selects it in place of the first.
        list.getChildAt(1).performClick();
        View second = frame.getChildAt(1);
        assertSame(second, selectedStickerView);
        until(() -> second.getWidth() > 0);
        // A tap on the moved first sticker, clear of the second, puts the first in edit.
        stroke(left - 25, top - 25);
        assertSame(first, selectedStickerView);
        // Its delete corner moved with it.
        stroke(left - 40, top - 40);
        assertEquals(1, frame.getChildCount());
        assertSame(second, frame.getChildAt(0));
    }

    @Test
    public void brightnessAndSaturationBarsChangeThePhoto() throws Exception {
        a.findViewById(R.id.none).performClick();
        stroke(asShown(a, 30, 50, 110, 50));
        until(() -> a.findViewById(R.id.layprogress).getVisibility() == View.GONE);
        // This is the same cut as in the brush test, so the pixel at (189, 135) is expected to be
        // Color.RED: red 255, green 0.
        int red = ((BitmapDrawable) centerImage.getDrawable()).getBitmap().getPixel(189, 135);

        ((SeekBar) a.findViewById(R.id.seek_bright)).setProgress(250);
        int bright = ((BitmapDrawable) centerImage.getDrawable()).getBitmap().getPixel(189, 135);
        // Red cannot rise past 255, so brightening leaves it unchanged while green climbs by about
        // 100, with a tolerance of 2 for rounding.
        assertEquals(Color.red(red), Color.red(bright));
        assertEquals(Color.green(red) + 100, Color.green(bright), 2);

        ((SeekBar) a.findViewById(R.id.seek_sat)).setProgress(0);
        int grey = ((BitmapDrawable) centerImage.getDrawable()).getBitmap().getPixel(189, 135);
        // With saturation at 0, all three channels match; the range check shows the pixel turned
        // grey rather than black or white.
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        assertTrue(Color.red(grey) > 0 && Color.red(grey) < 255);
    }

    // One finger on the picture: down at the first point, moves through the rest, up at the last.
    private void stroke(float... xy) {
        View picture = a.findViewById(R.id.layimage);
        // n points make n + 1 events: DOWN at point 0, MOVE at points 1 to n - 1, and UP repeating
        // the last point. With one point that is a tap, and an odd trailing value is ignored.
        int n = xy.length / 2;
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Example for two points: i = 0 reads index 0 as the DOWN, i = 1 reads index 2 as a
            // MOVE, and i = 2 reads index 2 again as the UP.
            int k = 2 * Math.min(i, n - 1);
            // Every event has time 0 and goes straight to dispatchTouchEvent, with no looper idle
            // in between.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[k], xy[k + 1], 0));
        }
    }
}

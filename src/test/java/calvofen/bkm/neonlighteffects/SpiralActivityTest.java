/*
 * Tests the spiral editor at a 1080x1920 dp screen. The editor takes its photo from the static
 * CALVOFEN_MainActivity.sourceBitmap and more state from static fields on BitmapUtils,
 * CALVOFEN_StartActivity and itself. openEditor resets all of that, seeds a red-on-blue photo, and
 * waits for the first brush pass. until() advances the main looper clock and real time together,
 * because the editor's work mixes delayed posts with background threads. img() reads the bitmap an
 * ImageView shows, and asShown() maps photo points into the drawn picture's coordinates.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.shadows.ShadowGPUImage;
import calvofen.bkm.neonlighteffects.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The spiral editor's jobs without touches: open, tools, text, backgrounds, filters, effects, save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class SpiralActivityTest {

    /**
     * Opaque ARGB ints, compared exactly against getPixel results.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;
    /**
     * The controller is kept so tests can step the editor's lifecycle: pause/stop while another
     * screen runs, then restart/resume.
     */
    ActivityController<CALVOFEN_Spiral_Activity> editor;
    CALVOFEN_Spiral_Activity a;

    @Before
    public void open() throws Exception {
        editor = openEditor(300, 200);
        a = editor.get();
    }

    /** Opens the editor as the crop leaves it and waits for the first brush pass. */
    static ActivityController<CALVOFEN_Spiral_Activity> openEditor(int width, int height) throws Exception {
        // The crop leaves a photo: a red top left quarter on blue.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        Canvas c = new Canvas(photo);
        // The clip limits drawColor to the top-left quarter. For the default 300x200 photo, red
        // covers x 0..149, y 0..99 and the rest stays blue.
        c.clipRect(0, 0, width / 2, height / 2);
        c.drawColor(RED);
        CALVOFEN_MainActivity.sourceBitmap = photo;
        BitmapUtils.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        BitmapUtils.screenHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // Every static the editor reads is reset here so nothing leaks in from other tests.
        // Clearing filters and sampleBitmaps means the editor starts with no filter list unless a
        // test builds the start screen first.
        BitmapUtils.sharedBitmap = null;
        BitmapUtils.imagePath = null;
        BitmapUtils.launchSource = -1;
        CALVOFEN_Spiral_Activity.selectedStickerView = null;
        CALVOFEN_StartActivity.filters.clear();
        CALVOFEN_StartActivity.sampleBitmaps.clear();
        CALVOFEN_StartActivity.gpuImage = null;
        ActivityController<CALVOFEN_Spiral_Activity> editor = Robolectric.buildActivity(CALVOFEN_Spiral_Activity.class).setup();
        // centerImage is a static view on the editor. Its drawable appears once the first brush
        // pass is done.
        until(() -> CALVOFEN_Spiral_Activity.centerImage.getDrawable() != null);
        return editor;
    }

    @Test
    public void openShowsSourceSpiralZeroAndFirstPass() {
        Bitmap bg = img(R.id.main_bg);
        assertEquals(300, bg.getWidth());
        assertEquals(RED, bg.getPixel(10, 10));
        assertEquals(BLUE, bg.getPixel(290, 190));
        assertTrue(img(R.id.back_img).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.back0)));
        assertTrue(img(R.id.front_img).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.front0)));
        assertEquals(View.GONE, a.findViewById(R.id.layprogress).getVisibility());
        assertEquals(1080, img(R.id.center_img).getWidth());
        assertEquals(720, img(R.id.center_img).getHeight());
        assertTrue(img(R.id.backsimple).sameAs(CALVOFEN_MainActivity.sourceBitmap));
    }

    @Test
    public void toolsRotateAndFlipAllFourLayers() {
        a.findViewById(R.id.left).performClick();
        assertEquals(720, img(R.id.center_img).getWidth());
        assertEquals(1080, img(R.id.center_img).getHeight());
        // Turned clockwise: the red quarter goes top right, the back arc right, the front arc left.
        assertEquals(RED, img(R.id.backsimple).getPixel(190, 10));
        // The picture as drawn shows the photo turned, too.
        float[] redOnScreen = asShown(a, 110, 100);
        View picture = a.findViewById(R.id.layimage);
        Bitmap shot = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shot));
        int shown = shot.getPixel((int) redOnScreen[0], (int) redOnScreen[1]);
        assertTrue(Color.red(shown) > 250 && Color.blue(shown) < 5);
        assertTrue(Color.alpha(img(R.id.back_img).getPixel(469, 270)) > 0);
        assertTrue(Color.alpha(img(R.id.front_img).getPixel(69, 270)) > 0);
        // Right undoes the left turn. Size, red corner and back arc all return to the unturned
        // layout.
        a.findViewById(R.id.right).performClick();
        assertEquals(1080, img(R.id.center_img).getWidth());
        assertEquals(RED, img(R.id.backsimple).getPixel(10, 10));
        assertTrue(Color.alpha(img(R.id.back_img).getPixel(270, 70)) > 0);
        // The flips build on each other: hori puts red at the top right (290, 10), and vert then
        // moves it to the bottom right (290, 190).
        a.findViewById(R.id.hori).performClick();
        assertEquals(BLUE, img(R.id.backsimple).getPixel(10, 10));
        assertEquals(RED, img(R.id.backsimple).getPixel(290, 10));
        a.findViewById(R.id.vert).performClick();
        assertEquals(RED, img(R.id.backsimple).getPixel(290, 190));
        assertTrue(Color.alpha(img(R.id.back_img).getPixel(270, 470)) > 0);
        assertTrue(Color.alpha(img(R.id.front_img).getPixel(270, 70)) > 0);
        // Flips keep the unturned 1080x720 size, unlike a turn.
        assertEquals(720, img(R.id.center_img).getHeight());
    }

    @Test
    public void textDialogRefusesEmptyTextAndItsResultBecomesASticker() throws Exception {
        a.findViewById(R.id.text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.done_text).performClick();
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.ed_text)).setText("Neon");
        d.findViewById(R.id.done_text).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(20, next.requestCode);
        assertEquals(CALVOFEN_Make_Text_Sticker_Activity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Neon", next.intent.getStringExtra("text"));
        assertFalse(d.isShowing());

        // The text screen runs over the stopped editor, which is then resumed with its result.
        editor.pause().stop();
        // The text screen is built from the same intent so it receives the "text" extra. It waits
        // until the preview is laid out, and then skip sets its result.
        Activity text = Robolectric.buildActivity(CALVOFEN_Make_Text_Sticker_Activity.class, next.intent).setup().get();
        until(() -> text.findViewById(R.id.preview_textview).getWidth() > 0);
        text.findViewById(R.id.skip).performClick();
        // The editor is restarted, then the result delivered, then the editor resumed. This
        // follows Android, which calls onActivityResult before onResume.
        editor.restart();
        shadowOf(a).receiveResult(next.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        editor.resume();
        ViewGroup frame = a.findViewById(R.id.frame);
        assertEquals(1, frame.getChildCount());
        StickerView sticker = (StickerView) frame.getChildAt(0);
        until(() -> sticker.getWidth() > 0);
        // The snapshot is taken with the sticker out of edit mode, so only the sticker's own
        // drawing is sampled.
        sticker.setInEdit(false);
        Bitmap shot = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // The text screen's black glyphs.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p == Color.BLACK));
    }

    @Test
    public void backgroundFromAssetsThenNoneBringsBackTheSource() throws Exception {
        Bitmap source = img(R.id.main_bg);
        ((RecyclerView) a.findViewById(R.id.bg_list)).getChildAt(0).performClick();
        until(() -> img(R.id.main_bg) != null && img(R.id.main_bg) != source);
        Bitmap asset = BitmapFactory.decodeStream(a.getAssets().open("bg/" + a.getAssets().list("bg")[0]));
        Bitmap bg = img(R.id.main_bg);
        assertEquals(asset.getPixel(270, 270), bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        a.findViewById(R.id.iv_none_bg).performClick();
        assertEquals(RED, img(R.id.main_bg).getPixel(10, 10));
        assertEquals(BLUE, img(R.id.main_bg).getPixel(290, 190));
    }

    @Test
    public void filterFromTheStartScreensListGoesToBothPhotoLayers() throws Exception {
        // The start screen fills the static filters and sampleBitmaps. The wait requires both
        // lists to be non-empty and equal in size before a fresh editor is built to read them.
        Robolectric.buildActivity(CALVOFEN_StartActivity.class).setup();
        until(() -> !CALVOFEN_StartActivity.filters.isEmpty()
                && CALVOFEN_StartActivity.sampleBitmaps.size() == CALVOFEN_StartActivity.filters.size());
        a = Robolectric.buildActivity(CALVOFEN_Spiral_Activity.class).setup().get();
        until(() -> img(R.id.center_img) != null);
        Bitmap center = img(R.id.center_img);
        Bitmap back = img(R.id.backsimple);
        ((RecyclerView) a.findViewById(R.id.filter_list)).getChildAt(1).performClick();
        // The filtered result is detected by a new bitmap object in center_img.
        until(() -> img(R.id.center_img) != center);
        // The filter set on the shared GPUImage must be the second entry, matching the tapped
        // position 1.
        ShadowGPUImage gpu = Shadow.extract(CALVOFEN_StartActivity.gpuImage);
        assertSame(CALVOFEN_StartActivity.filters.get(1), gpu.getFilter());
        // The stand-in renderer returns an unfiltered copy.
        assertTrue(img(R.id.center_img).sameAs(center));
        // backsimple also gets a new bitmap, but with the same pixels as before.
        assertNotSame(back, img(R.id.backsimple));
        assertTrue(img(R.id.backsimple).sameAs(back));
    }

    @Test
    public void effectFromAssetsThenNoneClearsIt() throws Exception {
        ((RecyclerView) a.findViewById(R.id.effect_list)).getChildAt(0).performClick();
        // Effect item 0 loads the first "effect" asset into img_effect. None removes the drawable
        // entirely instead of showing a blank bitmap.
        until(() -> img(R.id.img_effect) != null);
        Bitmap asset = BitmapFactory.decodeStream(a.getAssets().open("effect/" + a.getAssets().list("effect")[0]));
        Bitmap effect = img(R.id.img_effect);
        assertEquals(asset.getPixel(270, 270), effect.getPixel(effect.getWidth() / 2, effect.getHeight() / 2));
        a.findViewById(R.id.iv_none_effect).performClick();
        assertNull(((ImageView) a.findViewById(R.id.img_effect)).getDrawable());
    }

    @Test
    public void saveWritesTheJpegThenOpensShareDelete() throws Exception {
        // Robolectric's FakeMediaProvider answers for MediaStore.AUTHORITY, so the scan calls back.
        a.findViewById(R.id.btnnext).performClick();
        // peek waits without consuming, so getNextStartedActivity on the next line still returns
        // the share/delete intent.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CALVOFEN_ShareDeleteActivity.class.getName(), next.getComponent().getClassName());
        // The save records its path in BitmapUtils.imagePath. The file is in the app-name folder
        // under external storage, is named Img_<digits>.jpg, and is as large as the layimage view.
        // launchSource 0 marks it as coming from a save.
        File saved = new File(BitmapUtils.imagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("Img_\\d+\\.jpg"));
        assertEquals(0, BitmapUtils.launchSource);
        View picture = a.findViewById(R.id.layimage);
        assertEquals(picture.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(picture.getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());

        // Share/delete shows the picture over the stopped editor, which is then resumed.
        editor.pause().stop();
        Activity share = Robolectric.buildActivity(CALVOFEN_ShareDeleteActivity.class, next).setup().get();
        until(() -> ((ImageView) share.findViewById(R.id.imageview)).getDrawable() != null);
        editor.restart().resume();
    }

    @Test
    public void restoredWithoutTheSourceSaysSo() {
        CALVOFEN_MainActivity.sourceBitmap = null;
        // setup with a Bundle builds the editor as if restored from saved state. With sourceBitmap
        // null, it reports "Image Issue".
        Robolectric.buildActivity(CALVOFEN_Spiral_Activity.class).setup(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Image Issue", ShadowToast.getTextOfLatestToast());
    }

    /**
     * At most 600 rounds of 20 ms looper time plus a 20 ms real sleep: about 12 s of each. The
     * sleep lets background threads move, and the looper time fires delayed posts. The last assert
     * fails the test if the condition never holds.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Where the picture shows these points of the photo: backsimple's fit, in layimage's coordinates. */
    static float[] asShown(Activity a, float... xy) {
        ImageView photo = a.findViewById(R.id.backsimple);
        photo.getImageMatrix().mapPoints(xy);
        for (int i = 0; i < xy.length; i += 2) {
            xy[i] += photo.getLeft();
            xy[i + 1] += photo.getTop();
        }
        return xy;
    }

    /**
     * Returns null while the view has no drawable or a drawable that is not a bitmap, so the
     * polling lambdas can call it before anything has loaded.
     */
    private Bitmap img(int id) {
        ImageView view = a.findViewById(id);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}

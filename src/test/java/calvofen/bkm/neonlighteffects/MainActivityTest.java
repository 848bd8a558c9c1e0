/*
 * Tests the home screen's two ways in. The gallery path is tested by answering the ACTION_PICK
 * request with a file URI to a 60x40 PNG: the screen decodes it into the static sourceBitmap,
 * starts crop with request 121, and on crop's RESULT_OK starts the spiral editor. A cancelled pick
 * must change nothing. The camera button opens the camera screen.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CALVOFEN_MainActivity activity;

    @Before
    public void open() {
        CALVOFEN_MainActivity.sourceBitmap = null;
        activity = Robolectric.buildActivity(CALVOFEN_MainActivity.class).setup().get();
        // The screen size is copied into BitmapUtils' static fields from the real display. The
        // 60x40 picture fits inside that size, so the later checks expect it decoded at its own
        // size.
        BitmapUtils.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        BitmapUtils.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Clicks gallery and checks that a pick intent was sent. It then clears the started-activity
     * queue, so the next lookup finds crop and not this pick.
     */
    private ShadowActivity.IntentForResult pick() {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).clearNextStartedActivities();
        return pick;
    }

    @Test
    public void galleryPickGoesThroughCropToTheEditor() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This answers the pick's own intent, so onActivityResult receives the gallery request
        // code along with the chosen file.
        shadowOf(activity).receiveResult(pick().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(60, CALVOFEN_MainActivity.sourceBitmap.getWidth());
        assertEquals(40, CALVOFEN_MainActivity.sourceBitmap.getHeight());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(121, crop.requestCode);
        assertEquals(CALVOFEN_CropActivity.class.getName(), crop.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(CALVOFEN_Spiral_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPickStays() {
        // With RESULT_CANCELED, nothing is decoded, no screen starts and home stays open.
        shadowOf(activity).receiveResult(pick().intent, Activity.RESULT_CANCELED, null);
        assertNull(CALVOFEN_MainActivity.sourceBitmap);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraOpensTheCameraScreen() {
        activity.findViewById(R.id.camera).performClick();
        assertEquals(CALVOFEN_Custom_Camera_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

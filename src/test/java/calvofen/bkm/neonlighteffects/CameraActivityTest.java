/*
 * Robolectric tests for the custom camera screen. Setup grants the camera permission, registers a
 * back camera (id 0) and a front camera (id 1), each with a low-quality camcorder profile, and
 * then starts the activity. The flash test clicks the flash and switch buttons and reads
 * CameraView's state and the flash icon's resource. The capture tests click capture and then hand
 * a JPEG PictureResult straight to the CameraView's registered listeners. Because the save
 * finishes asynchronously, they poll the main looper with real sleeps before checking the temp
 * file, the static sourceBitmap and the crop request, which leads on to the spiral editor.
 */
package calvofen.bkm.neonlighteffects;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private CALVOFEN_Custom_Camera_Activity activity;

    @Before
    public void open() {
        // sourceBitmap is a static field that outlives a single test, so it is cleared here;
        // otherwise the null check in the failed-write test could see a bitmap left by an earlier
        // capture.
        CALVOFEN_MainActivity.sourceBitmap = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Two ids are registered so that switch_cam has a front camera to move to: id 0 faces back
        // and id 1 faces front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            // Each camera id gets a QUALITY_LOW profile (320x240 video) registered under its own
            // id.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_LOW,
                    ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 1000000, 30, 320, 240, 3, 96000, 44100, 1));
        }
        // setup() runs create, start and resume. The idle that follows runs whatever the activity
        // posted to the main looper while it opened.
        activity = Robolectric.buildActivity(CALVOFEN_Custom_Camera_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id that the flash button's current drawable was inflated from, so the
     * tests can tell which icon is showing.
     */
    private int flashIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.flash)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each click steps the flash OFF → ON → AUTO → OFF, and the icon changes with it. Switching to
     * the front camera then disables the button and forces the flash back to OFF.
     */
    @Test
    public void flashCyclesAndFrontCameraHasNone() {
        assertEquals(Flash.OFF, activity.cameraView.getFlash());
        activity.findViewById(R.id.flash).performClick();
        assertEquals(Flash.ON, activity.cameraView.getFlash());
        assertEquals(R.drawable.flash_on, flashIcon());
        activity.findViewById(R.id.flash).performClick();
        assertEquals(Flash.AUTO, activity.cameraView.getFlash());
        assertEquals(R.drawable.flash_auto, flashIcon());
        activity.findViewById(R.id.flash).performClick();
        assertEquals(Flash.OFF, activity.cameraView.getFlash());
        assertEquals(R.drawable.ic_flash_off, flashIcon());

        // The flash is set to ON before the switch, so the OFF asserted after switching shows the
        // switch reset it; it is not just the previous value.
        activity.findViewById(R.id.flash).performClick();
        activity.findViewById(R.id.switch_cam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Facing.FRONT, activity.cameraView.getFacing());
        assertFalse(activity.findViewById(R.id.flash).isEnabled());
        assertEquals(Flash.OFF, activity.cameraView.getFlash());
    }

    @SuppressWarnings("unchecked")
    private void takePicture() throws Exception {
        activity.findViewById(R.id.capture).performClick();
        // The camera's part: a 64x48 JPEG handed to the screen's listeners.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The Stub and PictureResult constructors are not public, so reflection is used to build a
        // result whose data is the 64x48 JPEG.
        Constructor<PictureResult.Stub> stubs = PictureResult.Stub.class.getDeclaredConstructor();
        stubs.setAccessible(true);
        PictureResult.Stub stub = stubs.newInstance();
        stub.data = jpeg.toByteArray();
        Constructor<PictureResult> results = PictureResult.class.getDeclaredConstructor(PictureResult.Stub.class);
        results.setAccessible(true);
        PictureResult picture = results.newInstance(stub);
        // mListeners is CameraView's private list of listeners. It is copied before iterating so
        // that a listener which removes itself in onPictureTaken cannot change the list while the
        // loop runs over it.
        Field field = CameraView.class.getDeclaredField("mListeners");
        field.setAccessible(true);
        for (CameraListener listener : new ArrayList<>((List<CameraListener>) field.get(activity.cameraView))) {
            listener.onPictureTaken(picture);
        }
    }

    /**
     * Happy path: the JPEG lands as .tempImages/img.jpg, sourceBitmap holds the decoded 64x48
     * picture, and crop starts with request code 121. A RESULT_OK from crop then starts the spiral
     * editor and finishes the camera screen.
     */
    @Test
    public void captureWritesTheTempImageThenCropThenEditor() throws Exception {
        takePicture();

        ShadowActivity.IntentForResult crop = null;
        // Polls for at most 100 × 50 ms = 5 s. Each round sleeps so the save can progress, then
        // idles so its main-thread follow-up runs.
        for (int i = 0; i < 100 && crop == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            crop = shadowOf(activity).getNextStartedActivityForResult();
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".tempImages/img.jpg");
        // A width of 64 shows that the file holds the picture exactly as the camera delivered it.
        assertEquals(64, BitmapFactory.decodeFile(file.getPath()).getWidth());
        assertEquals(121, crop.requestCode);
        assertEquals(CALVOFEN_CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(48, CALVOFEN_MainActivity.sourceBitmap.getHeight());

        // This feeds crop's result back through onActivityResult with the same request code, 121.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(CALVOFEN_Spiral_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captureThatCannotBeWrittenOpensNoCrop() throws Exception {
        // A plain file where the temp folder should be, so the photo cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".tempImages").createNewFile());
        takePicture();
        // Waits up to 5 s for the progress dialog to close, which marks the end of the failed
        // save.
        for (int i = 0; i < 100 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.progressDialog.isShowing());
        // After the failed write, no crop is started, sourceBitmap is still null, and the "Image
        // Issue" toast is the only feedback.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(CALVOFEN_MainActivity.sourceBitmap);
        assertEquals("Image Issue", ShadowToast.getTextOfLatestToast());
    }
}

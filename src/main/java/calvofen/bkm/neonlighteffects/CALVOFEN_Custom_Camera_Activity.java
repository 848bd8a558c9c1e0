/*
 * Camera screen that takes a photo and passes it to cropping, then to the spiral screen.
 * CameraView runs in picture mode with audio off, HDR on, pinch to zoom and tap to focus. Each
 * picture's JPEG bytes are decoded to a bitmap, and SaveImageTask writes that to
 * .tempImages/img.jpg on external storage in the background. The task then loads the file back
 * into CALVOFEN_MainActivity.sourceBitmap and opens CALVOFEN_CropActivity with request code 121.
 * When cropping returns RESULT_OK with a bitmap present, the spiral screen opens and this one
 * finishes.
 */
package calvofen.bkm.neonlighteffects;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import calvofen.bkm.neonlighteffects.helper.BitmapScaler;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.helper.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;

public class CALVOFEN_Custom_Camera_Activity extends AppCompatActivity {
    /**
     * Assigned in onCreate before initViews, which passes it to ProgressDialog.
     */
    Context context;
    CameraView cameraView;
    ImageView captureButton;
    ProgressDialog progressDialog;
    LinearLayout bottomBar;
    ImageView flashButton, switchCamButton;

    private void resizeViews() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        /* resize flash and switch camera buttons */
        LinearLayout.LayoutParams iparamsA = new LinearLayout.LayoutParams(
                width * 108 / 1080, width * 108 / 1080);
        // Flash and switch buttons share one square 108/1080 of the width: 1080 px wide gives 108
        // px, and 720 px gives 72 px.
        flashButton.setLayoutParams(iparamsA);
        switchCamButton.setLayoutParams(iparamsA);

        /* change capture button */
        LinearLayout.LayoutParams iparamsC = new LinearLayout.LayoutParams(
                width * 140 / 1080, width * 140 / 1080);
        // The capture button is a square 140/1080 of the width, so 720 px wide gives 93 px.
        captureButton.setLayoutParams(iparamsC);

        /* change bottom bar */
        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height * 228 / 1920);
        // The bar is pinned to the bottom at 228/1920 of the height: a 2340 px tall screen gives
        // 277 px.
        tparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(tparams);
    }

    private void initViews() {
        // The screen size is written to static fields of BitmapUtils before the camera is set up.
        BitmapUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        BitmapUtils.screenHeight = getResources().getDisplayMetrics().heightPixels;

        captureButton = findViewById(R.id.capture);
        switchCamButton = findViewById(R.id.switch_cam);
        flashButton = findViewById(R.id.flash);
        cameraView = findViewById(R.id.camera_view);
        bottomBar = findViewById(R.id.btm_bar);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Capturing...");
        progressDialog.setCancelable(false);
        // Needs cameraView, so it runs after the view is found.
        setupCamera();
        captureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picture arrives later, in the onPictureTaken callback set up in
                        // setupCamera.
                        cameraView.takePicture();
                    }
                }
        );
        switchCamButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Front facing disables the flash button; either way the flash is reset to
                        // OFF with a matching icon, so the icon and the camera stay in step.
                        if (cameraView.getFacing() == Facing.BACK) {
                            cameraView.setFacing(Facing.FRONT);
                            flashButton.setEnabled(false);
                        } else {
                            cameraView.setFacing(Facing.BACK);
                            flashButton.setEnabled(true);
                        }
                        flashButton.setImageResource(R.drawable.ic_flash_off);
                        cameraView.setFlash(Flash.OFF);
                    }
                }
        );
        flashButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cycles OFF to ON to AUTO and back to OFF; any other flash mode also goes
                        // to OFF.
                        if (cameraView.getFlash() == Flash.OFF) {
                            flashButton.setImageResource(R.drawable.flash_on);
                            cameraView.setFlash(Flash.ON);
                        } else if (cameraView.getFlash() == Flash.ON) {
                            flashButton.setImageResource(R.drawable.flash_auto);
                            cameraView.setFlash(Flash.AUTO);
                        } else {
                            flashButton.setImageResource(R.drawable.ic_flash_off);
                            cameraView.setFlash(Flash.OFF);
                        }
                    }
                }
        );
    }

    public void setupCamera() {
        // Ties the camera to this activity's lifecycle.
        cameraView.setLifecycleOwner(this);
        cameraView.setAudio(Audio.OFF);
        cameraView.open();
        cameraView.setFlash(Flash.OFF);
        cameraView.setFacing(Facing.BACK);
        cameraView.mapGesture(
                Gesture.PINCH,
                GestureAction.ZOOM
        );
        cameraView.mapGesture(
                Gesture.TAP,
                GestureAction.AUTO_FOCUS
        );
        cameraView.addCameraListener(
                new CameraListener() {
                    @Override
                    public void onPictureTaken(PictureResult picture) {
                        super.onPictureTaken(picture);
                        // The JPEG bytes are decoded here, and the task receives the decoded
                        // bitmap, not the bytes.
                        byte[] jpegByteArray = picture.getData();
                        new SaveImageTask(
                                BitmapFactory.decodeByteArray(
                                        jpegByteArray,
                                        0,
                                        jpegByteArray.length
                                )
                        )
                                .execute(new String[0]);
                    }
                }
        );
        cameraView.setMode(Mode.PICTURE);
        cameraView.setHdr(Hdr.ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 121 matches the request in openCropActivity. The spiral screen opens only if the crop
        // left a bitmap in the shared field.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            // The crop screen puts its result in this shared field.
            if (CALVOFEN_MainActivity.sourceBitmap != null) {
                startActivity(new Intent(context,
                        CALVOFEN_Spiral_Activity.class));
                finish();
            } else {
                MediaUtils.showMessage(context, "Image Issue");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The camera is closed before the default back handling finishes the screen.
        cameraView.close();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_camera);
        context = this;
        initViews();
        resizeViews();
    }

    class SaveImageTask extends AsyncTask {
        /**
         * Owned by the task and recycled in openCropActivity once the file is written.
         */
        Bitmap bitmap;
        File savedFile;

        SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before saveImage starts, so the dialog covers the whole
            // save.
            progressDialog.show();
            super.onPreExecute();
        }

        public String saveImage(String... args) {
            Bitmap compressBitmap = bitmap;
            File sdCardDirectory = new File(
                    Environment.getExternalStorageDirectory()
                            + "/.tempImages"
            );
            // Creates the hidden folder when it is missing; the return value is ignored.
            sdCardDirectory.mkdirs();
            savedFile = new File(
                    sdCardDirectory,
                    "img.jpg"
            );
            // The name is fixed, so each capture replaces the previous img.jpg.
            if (savedFile.exists()) {
                savedFile.delete();
            }
            try {
                // Only when the manufacturer name is samsung or oppo, in any case, the bitmap is
                // turned 90 degrees for the back camera and -90 for the front; on other devices it
                // is saved as decoded.
                if (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                        || Build.MANUFACTURER.equalsIgnoreCase(
                        "oppo"
                )) {
                    if (cameraView.getFacing() == Facing.BACK) {
                        compressBitmap = BitmapUtils.rotateBitmap(
                                compressBitmap,
                                90.0f
                        );
                    } else {
                        compressBitmap = BitmapUtils.rotateBitmap(
                                compressBitmap,
                                -90.0f
                        );
                    }
                }
                // Written as JPEG at quality 100; try-with-resources closes the stream even if
                // writing fails.
                try (FileOutputStream out = new FileOutputStream(
                        savedFile
                )) {
                    compressBitmap
                            .compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    out
                            );
                    out.flush();
                }
                compressBitmap.recycle();
            } catch (Exception e) {
                // A failed write leaves no photo, so openCropActivity opens no crop.
                savedFile = null;
                Log.e(
                        "Save : ",
                        "Failed"
                                + e
                                .toString()
                );
            }
            // Always returns null, so openCropActivity receives a null result.
            return null;
        }

        public void openCropActivity(String result) {
            // savedFile is null only when saving threw, in which case the dialog closes and the
            // camera stays open.
            if (savedFile == null) {
                progressDialog.cancel();
                MediaUtils.showMessage(context, "Image Issue");
                return;
            }
            // The camera is released and the dialog closed before the crop screen starts.
            cameraView.close();
            progressDialog.cancel();
            bitmap.recycle();
            System.gc();

            // The file is turned into a URI, resolved to a path by BitmapUtils.getPath, and loaded
            // by BitmapScaler into the shared field that the crop screen reads.
            BitmapUtils.imageUri = Uri
                    .fromFile(
                            savedFile
                    );
            BitmapUtils.imagePath = BitmapUtils.getPath(
                    context,
                    BitmapUtils.imageUri
            );
            CALVOFEN_MainActivity.sourceBitmap = BitmapScaler.loadBitmap(BitmapUtils.imagePath);
            // 121 is the request code that onActivityResult checks.
            startActivityForResult(
                    new Intent(
                            context,
                            CALVOFEN_CropActivity.class
                    )
                            .putExtra(result, BitmapUtils.imagePath),
                    121
            );
            super.onPostExecute(result);
        }

        @Override
        public Object doInBackground(Object[] objArr) {
            // execute is called with a String[], so this cast holds.
            return saveImage((String[]) objArr);
        }

        @Override
        public void onPostExecute(Object result) {
            openCropActivity((String) result);
        }
    }
}

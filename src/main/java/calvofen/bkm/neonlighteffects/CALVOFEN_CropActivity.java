/*
 * Crop screen that edits the shared CALVOFEN_MainActivity.sourceBitmap. Once the crop view is laid
 * out, the bitmap is resized to the view's size and shown, or the screen closes if it is null.
 * Rotate turns the view and the shared bitmap together. Crop and skip show a progress dialog, wait
 * one second, and show an interstitial first if one is loaded. Crop then runs asynchronously and
 * its completion listener stores the result and finishes, while skip finishes straight away.
 * onCreate must set context before initViews, and initViews must run before resizeViews and
 * setClickListeners, which use the views it finds.
 */
package calvofen.bkm.neonlighteffects;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.gdpr.consent.ConsentManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.helper.MediaUtils;

/**
 * Works on the shared CALVOFEN_MainActivity.sourceBitmap. Cropping or skipping returns RESULT_OK
 * to the caller.
 */
public class CALVOFEN_CropActivity extends AppCompatActivity {
    ImageView backButton;
    Context context;
    ImageView cropButton;
    /**
     * Replaced by a new instance after each ad closes, so a later tap can show another ad.
     */
    InterstitialAd interstitialAd;
    LinearLayout topLayout;
    CropImageView cropView;
    ImageView skipButton;
    ProgressDialog progressDialog;
    ImageView rotateButton;

    private void loadInterstitialAd() {
        // Each call builds a new interstitial and starts loading it; it is called from onCreate
        // and again after every ad closes.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentManager.getAdRequest(this));
    }

    public void setClickListeners() {
        rotateButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view and the shared bitmap are both turned 90 degrees, so skipping after
                    // a rotate still returns the rotated image.
                    cropView.rotateImage(90);
                    CALVOFEN_MainActivity.sourceBitmap = BitmapUtils.rotateBitmap(CALVOFEN_MainActivity.sourceBitmap, 90.0f);
                }
            }
        );
        cropButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled by the user; it is dismissed by the crop
                    // completion listener or the skip path.
                    progressDialog.show();
                    // Everything after this waits one second on the main thread.
                    new Handler()
                        .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // When interstitialAd.isLoaded() is true, the crop runs from the
                                    // listener's onAdClosed() callback instead of now. The return keeps it
                                    // from also running directly.
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.setAdListener(
                                            new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    // The crop starts only after the ad closes; its
                                                    // result arrives in the listener set in onCreate.
                                                    cropView.getCroppedImageAsync();
                                                    // Loads a fresh ad for the next tap.
                                                    loadInterstitialAd();
                                                }
                                            }
                                        );
                                        interstitialAd.show();
                                        return;
                                    }
                                    // With no ad ready, the crop starts at once, and the
                                    // completion listener finishes the screen.
                                    cropView.getCroppedImageAsync();
                                }
                            },
                            1000L
                        );
                }
            }
        );
        backButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }
        );
        skipButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    new Handler()
                        .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Same ad-first pattern as the crop button: with an ad ready,
                                    // the finish happens in onAdClosed, and the return stops it
                                    // from also happening here.
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.setAdListener(
                                            new AdListener() {
                                                @Override
                                                public void onAdClosed() {
                                                    // Skip reports RESULT_OK without cropping, so the
                                                    // caller gets the shared bitmap as it stands,
                                                    // including any rotation.
                                                    setResult(RESULT_OK);
                                                    progressDialog.dismiss();
                                                    finish();
                                                    loadInterstitialAd();
                                                }
                                            }
                                        );
                                        interstitialAd.show();
                                        return;
                                    }
                                    setResult(RESULT_OK);
                                    progressDialog.dismiss();
                                    finish();
                                }
                            },
                            1000L
                        );
                }
            }
        );
    }

    public void initViews() {
        topLayout = findViewById(R.id.toplay);
        cropView = findViewById(R.id.cropView);
        rotateButton = findViewById(R.id.btnrotate);
        cropButton = findViewById(R.id.btncrop);
        backButton = findViewById(R.id.back);
        skipButton = findViewById(R.id.skip);
        // Uses this.context, so onCreate has to assign context before this runs.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_crop);
        context = this;
        loadInterstitialAd();
        initViews();
        resizeViews();
        setClickListeners();
        // post runs after layout, so getWidth and getHeight give the real size of the crop view
        // rather than 0.
        cropView.post(
            new Runnable() {
                @Override
                public void run() {
                    // The shared bitmap is replaced by a copy sized to the crop view before it is
                    // shown.
                    CALVOFEN_MainActivity.sourceBitmap = MediaUtils.resizeBitmap(context, CALVOFEN_MainActivity.sourceBitmap, cropView.getWidth(), cropView.getHeight());
                    Bitmap bitmap = CALVOFEN_MainActivity.sourceBitmap;
                    // Finishing here without setResult leaves the default RESULT_CANCELED, so the
                    // caller's RESULT_OK check fails.
                    if (bitmap == null) {
                        MediaUtils.showMessage(context, "Please select another image");
                        finish();
                        return;
                    } else {
                        cropView.setImageBitmap(bitmap);
                    }
                }
            }
        );
        cropView.setOnCropImageCompleteListener(
            new CropImageView.OnCropImageCompleteListener() {
                @Override
                public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                    // The cropped bitmap replaces the shared one, which the caller reads once it
                    // sees RESULT_OK.
                    CALVOFEN_MainActivity.sourceBitmap = result.getBitmap();
                    setResult(RESULT_OK);
                    progressDialog.dismiss();
                    finish();
                }
            }
        );
    }

    public void resizeViews() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 160 / 1920);
        topLayout.setLayoutParams(tparams);
        LinearLayout.LayoutParams iparamsA = new LinearLayout.LayoutParams(width * 80 / 1080, width * 80 / 1080);
        backButton.setLayoutParams(iparamsA);
        // Skip is 168/1080 of the width by 78/1920 of the height: a 1440x2560 screen gives 224x104
        // px.
        LinearLayout.LayoutParams iparamsB = new LinearLayout.LayoutParams(width * 168 / 1080, height * 78 / 1920);
        skipButton.setLayoutParams(iparamsB);
        // Crop and rotate share one size, 230/1080 of the width by 294/1920 of the height: a
        // 1440x2560 screen gives 306x392 px.
        LinearLayout.LayoutParams iparamsC = new LinearLayout.LayoutParams(width * 230 / 1080, height * 294 / 1920);
        cropButton.setLayoutParams(iparamsC);
        rotateButton.setLayoutParams(iparamsC);
    }
}

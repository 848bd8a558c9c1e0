/*
 * Shows the image at BitmapUtils.imagePath full screen and lets the user share it through a
 * chooser, delete it, or go back. onCreate sets up the window and creates and loads a banner and
 * an interstitial ad, then wires and sizes the views. The interstitial must exist before any back
 * action, because onBackPressed reads it. Delete and back both end in onBackPressed. It shows the
 * interstitial when one is ready and leaves only after the ad closes, reopening the start screen
 * when BitmapUtils.launchSource is 0.
 */
package calvofen.bkm.neonlighteffects;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.gdpr.consent.ConsentManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.io.File;
import java.lang.reflect.Method;

public class CALVOFEN_ShareDeleteActivity extends AppCompatActivity {
    /**
     * Assigned in setupViews; resizeViews replaces their layout params, so it must run after
     * setupViews.
     */
    ImageView backButton,imageView,shareButton,deleteButton;
    /**
     * Set to this in onCreate before setupViews, because Glide, the Toast, the media scan and the
     * back intents all use it.
     */
    Context context;
    LinearLayout topLayout;
    AdView bannerAd;
    private FrameLayout adContainer;
    InterstitialAd interstitialAd;
    /**
     * Scales views from a 1080x1920 reference layout to the real screen, multiplying before
     * dividing so integer division truncates only once. On a 720x1280 screen the top bar gets
     * 160*1280/1920 = 106 px, the back button 80*720/1080 = 53 px square, and share and delete
     * each 286 x 114 px.
     */
    private void resizeViews(){
        int windowwidth = getResources().getDisplayMetrics().widthPixels;
        int windowheight = getResources().getDisplayMetrics().heightPixels ;

        topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (160*windowheight)/1920));

        backButton.setLayoutParams(new LinearLayout.LayoutParams((80*windowwidth)/1080, (80*windowwidth)/1080 ));

        shareButton.setLayoutParams(new LinearLayout.LayoutParams((430*windowwidth)/1080, (172*windowheight)/1920 ));
        deleteButton.setLayoutParams(new LinearLayout.LayoutParams((430*windowwidth)/1080, (172*windowheight)/1920 ));
    }
    private void setupViews(){
        topLayout = findViewById(R.id.toplay);
        backButton = findViewById(R.id.back);
        imageView = findViewById(R.id.imageview);
        shareButton = findViewById(R.id.share);
        deleteButton = findViewById(R.id.delete);

        // Glide loads the file asynchronously from the path kept as static state in BitmapUtils,
        // so the view fills in after onCreate returns.
        Glide.with(context).load(BitmapUtils.imagePath).into(imageView);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // Sharing a file URI from Android N onward depends on the StrictMode change at the
                // end of onCreate; without it startActivity throws FileUriExposedException.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+ BitmapUtils.imagePath));
                // These flags let the app chosen in the chooser read the shared URI, and write it
                // too.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(share,"Share Image"));
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(BitmapUtils.imagePath);
                // delete returns false when the file is missing or cannot be removed; the media
                // scan and the exit still run in both cases.
                final boolean deleted = file.delete();
                // Rescanning the path lets the media store drop its entry for the removed file;
                // leaving the screen waits for this scan's callback.
                MediaScannerConnection.scanFile(context, new String[]{BitmapUtils.imagePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The scan callback is not delivered on the main thread, and onBackPressed
                        // shows ads and starts activities, so it is posted to the UI thread.
                        CALVOFEN_ShareDeleteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                });
                // Shown at once, before the scan finishes, and only a removed file is reported
                // as deleted.
                Toast.makeText(context,deleted ? "Deleted Successfully" : "Image not Deleted",Toast.LENGTH_LONG).show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    private void loadBannerAd(){
        // The adaptive size depends on the current screen width, so it is computed on each load
        // rather than fixed in the layout.
        AdSize adSize = getAdSize();

        bannerAd.setAdSize(adSize);
        AdRequest adRequest = ConsentManager.getAdRequest(this);

        bannerAd.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates: a 1080 px wide screen at density 2.625 gives 411.43, so the ad is
        // asked for at 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadInterstitialAd(){
        // A fresh interstitial is built on each call. Loading is asynchronous, so isLoaded stays
        // false until the load finishes, and a back press before then leaves without an ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        AdRequest adRequest = ConsentManager.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
    @Override
    public void onBackPressed() {
        // With an ad ready, leaving is moved into onAdClosed, so this activity stays open while
        // the ad is on screen; otherwise the same steps run at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // When launchSource is 0 the start screen is opened in a new task before this
                    // activity finishes; for any other value only finish runs.
                    if (BitmapUtils.launchSource==0) {
                        Intent i = new Intent(context,CALVOFEN_StartActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                    finish();
                }

            });
            interstitialAd.show();
        }
        else {
            if (BitmapUtils.launchSource==0) {
                Intent i = new Intent(context,CALVOFEN_StartActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_share_delete);

        context = this;
        // The initialization listener is empty, and the ad loads below are started without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Setup Ads
        adContainer = findViewById(R.id.ad_view_container);
        // The banner is built in code and added to the container before loadBannerAd gives it its
        // size and request.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.admob_banner_id));
        adContainer.addView(bannerAd);
        loadBannerAd();
        // Built before setupViews wires the buttons, so any back or delete action finds
        // interstitialAd non-null.
        loadInterstitialAd();
        setupViews();
        resizeViews();
        // The StrictMode method is reached by reflection. Any failure, such as the method not
        // being found, is only printed, and file URI sharing then stays subject to the default
        // check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}

/*
 * Acts as the home screen: it asks for storage and camera permissions, sets up ad consent, loads
 * interstitial, native and banner ads, and wires buttons to the main, creation, privacy, share and
 * rate actions. In the background it builds a list of GPUImage filters and a thumbnail of a sample
 * image for each one, kept in public static lists with matching indexes. onCreate decides when the
 * ads load: at once when consent is already recorded, the device is offline or ConsentManager
 * needs no consent, and otherwise only after the consent callback. The buttons are wired without
 * waiting for this, so the interstitial may still be null when a click arrives.
 */
package calvofen.bkm.neonlighteffects;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gdpr.consent.ConsentManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;

public class CALVOFEN_StartActivity extends AppCompatActivity {

    ImageView startButton,creationButton,shareButton,rateButton,privacyButton,titleView,logoView;

    Context context;
    /**
     * Holds one thumbnail per filter: sampleBitmaps.get(a) is the sample image rendered with
     * filters.get(a).
     */
    public static ArrayList<Bitmap> sampleBitmaps = new ArrayList<>();
    public static ArrayList<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Created lazily by applyFilter and then reused, so every rendering in this activity goes
     * through one GPUImage instance.
     */
    public static GPUImage gpuImage = null;

    /**
     * The value 10 is matched by the literal case 10 in onRequestPermissionsResult, so the two
     * must change together.
     */
    static int permissionRequestCode = 10;
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA};

    /**
     * doInBackground runs on a worker thread and fills both static lists. onPostExecute runs on
     * the UI thread and only passes the null result on to finishLoading, which calls the base
     * onPostExecute.
     */
    private class ThumbnailLoadTask extends AsyncTask<Void,String,String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        // actual work is here
        public String doInBackground(Void... params) {
            // Both lists are cleared before they are refilled, so running the task again, for
            // example after the activity is recreated, does not append duplicates.
            filters.clear();
            // Index 0 is the base GPUImageFilter, and the list ends with 20 entries, which gives
            // 20 thumbnails.
            filters.add(new GPUImageFilter());
            filters.add(new GPUImageHueFilter());
            filters.add(new GPUImageHueFilter(180f));
            filters.add(new GPUImageHueFilter(270f));
            filters.add(new GPUImageHueFilter(45f));
            filters.add(new GPUImageHueFilter(135f));
            filters.add(new GPUImageHueFilter(225f));
            filters.add(new GPUImageHueFilter(315f));
            filters.add(new GPUImageColorInvertFilter());
            filters.add(new GPUImageHighlightShadowFilter(0f,0f));
            filters.add(new GPUImageToonFilter(0.5f,20f));
            filters.add(new GPUImageSaturationFilter(0f));
            filters.add(new GPUImageSaturationFilter(1.5f));
            filters.add(new GPUImagePosterizeFilter());
            filters.add(new GPUImagePixelationFilter());
            filters.add(new GPUImageSepiaFilter(0.25f));
            filters.add(new GPUImageHalftoneFilter());
            filters.add(new GPUImageSketchFilter());
            filters.add(new GPUImageGrayscaleFilter());
            filters.add(new GPUImageEmbossFilter());


            // The sample drawable is decoded once and passed to BitmapUtils.resizeBitmap with 200
            // by 200, so every thumbnail starts from the same small bitmap.
            Bitmap sampleImage = BitmapUtils.resizeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sample_img),200,200);

            sampleBitmaps.clear();
            // The loop walks the filter list in order, so the thumbnail indexes line up with the
            // filter indexes.
            for (int a=0;a<filters.size();a++) {
                sampleBitmaps.add(applyFilter(context,sampleImage,filters.get(a)));
            }
            return null;
        }

        public void finishLoading(String result) {
            super.onPostExecute(result);
        } // end finishLoading

        @Override
        public void onPostExecute(String result) {
            finishLoading(result);
        }
    }

    /**
     * The renderer is built from the application context, so the static reference does not hold
     * this activity. The filter set here stays on the shared instance until the next call replaces
     * it.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, GPUImageFilter filter){
        if (gpuImage == null)
            gpuImage = new GPUImage(context.getApplicationContext());
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
    /**
     * Returns a hidden .tempImages folder under the external storage root and creates it when it
     * is missing. Any exception is swallowed: if it happens while building the File, the result is
     * null; mkdirs may also fail quietly and leave the folder absent.
     */
    public static File getTempImageDir(Context context) {
        File tempImgDir = null;
        try {
            tempImgDir = new File( Environment.getExternalStorageDirectory().toString() + "/.tempImages");
            if( !tempImgDir.exists() ){
                tempImgDir.mkdirs();
            }
        } catch (Exception e) {
        }

        return tempImgDir;
    }

    private AdLoader nativeAdLoader;
    private UnifiedNativeAdView nativeAdView;
    private FrameLayout nativeAdContainer;
    /**
     * Copies headline, body and call-to-action text into the registered views. A missing icon
     * hides the icon view with INVISIBLE, which keeps its layout space. setNativeAd comes last,
     * once the views are filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // Set the text, images and the native ad, etc into the ad view.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    private ConsentManager consentForm;

    /**
     * Builds the consent form with the privacy policy link and publisher id. onCreate runs
     * checkConsent on it only when consent is still needed.
     */
    private void initConsent(Context context){
        consentForm = new ConsentManager.Builder(this)
                .setLogTag("CUSTOM_TAG")
                .setPrivacyPolicy(getString(R.string.privacy_link))
                .setPublisherId(getString(R.string.admob_publisher_id))
                .build();
    }
    /**
     * Uses the same 1080x1920 reference scaling as the share screen. On a 720x1280 screen the
     * title is 561 x 36 px, start and creation are 265 x 280 px, and share, rate and privacy are
     * each 125 x 144 px.
     */
    private void setViewSizes(){
        int windowwidth = getResources().getDisplayMetrics().widthPixels;
        int windowheight = getResources().getDisplayMetrics().heightPixels;

        titleView.setLayoutParams(new LinearLayout.LayoutParams((842*windowwidth)/1080, (54*windowheight)/1920));

        startButton.setLayoutParams(new LinearLayout.LayoutParams((398*windowwidth)/1080, (420*windowheight)/1920));
        creationButton.setLayoutParams(new LinearLayout.LayoutParams((398*windowwidth)/1080, (420*windowheight)/1920));

        shareButton.setLayoutParams(new LinearLayout.LayoutParams((188*windowwidth)/1080, (216*windowheight)/1920));
        rateButton.setLayoutParams(new LinearLayout.LayoutParams((188*windowwidth)/1080, (216*windowheight)/1920));
        privacyButton.setLayoutParams(new LinearLayout.LayoutParams((188*windowwidth)/1080, (216*windowheight)/1920));
    }
    private void setupButtons(){
        startButton = findViewById(R.id.start);
        creationButton = findViewById(R.id.creation);
        shareButton = findViewById(R.id.share);
        rateButton = findViewById(R.id.rate);
        privacyButton = findViewById(R.id.pp);
        titleView = findViewById(R.id.title);
        logoView = findViewById(R.id.logo);
        // The logo is hidden whenever a network is available when the buttons are set up; offline
        // it stays visible.
        if(isNetworkAvailable()){
            logoView.setVisibility(View.INVISIBLE);
        }
        // Called only to create the temp folder; the returned File is ignored here.
        getTempImageDir(context);

        // The screen size is stored in static BitmapUtils fields so other classes can read it
        // without a Display.
        BitmapUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        BitmapUtils.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The thumbnail task starts on each setupButtons call, without waiting for the permission
        // answer, because it reads only an app drawable.
        new ThumbnailLoadTask().execute();

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // interstitialAd is assigned only in loadAds, which can run after the consent
                // callback, so it is still null when a click comes first. After the ad closes, a
                // new interstitial is loaded because a shown one is not reused. The path without an
                // ad does not reload.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(context,CALVOFEN_MainActivity.class);
                            startActivity(i);
                            loadInterstitial();
                        }

                    });
                    interstitialAd.show();
                }
                else {
                    Intent i = new Intent(context,CALVOFEN_MainActivity.class);
                    startActivity(i);
                }
            }
        });
        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the start button: a ready ad is shown first and the creation
                // screen opens after it closes, followed by a fresh interstitial load.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent i = new Intent(context,CALVOFEN_CreationActivity.class);
                            startActivity(i);
                            loadInterstitial();
                        }

                    });
                    interstitialAd.show();
                }
                else {
                    Intent i = new Intent(context,CALVOFEN_CreationActivity.class);
                    startActivity(i);
                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a plain-text store link built from this package name. No chooser is
                // created, so the system picks or asks for the receiving app.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same store page is opened through
                    // a web URL instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context,CALVOFEN_Privacy_policy.class);
                startActivity(i);
            }
        });
    }
    /**
     * Requests only the permissions not yet granted. It returns false when a request was started
     * and true when all three are already held; onCreate ignores this result.
     */
    private boolean requestPermissions(){
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(p);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),permissionRequestCode);
            return false;
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // Only the first result decides, and it belongs to the first permission that was
                // still missing. An empty array, which means the request was cancelled, also
                // closes the app through finishAffinity.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    finishAffinity();
            }
        }
    }

    /**
     * bannerAd is created in onCreate before any load. interstitialAd stays null until
     * loadInterstitial runs from loadAds.
     */
    AdView bannerAd;
    private FrameLayout adContainer;
    InterstitialAd interstitialAd;

    /**
     * Replaces interstitialAd with a new object each time, so a shown ad is never reloaded;
     * loading is asynchronous and isLoaded reports when it completes.
     */
    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        AdRequest adRequest = ConsentManager.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Runs once consent is settled and depends on onCreate having already created bannerAd and
     * added it to its container.
     */
    private void loadAds(){
        loadInterstitial();
        setupNativeAd();
        loadBannerAd();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected; a null
        // network info means offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * The container is hidden until an ad arrives. Each asset view is registered on the ad view so
     * that populateNativeAd can read it back through the getters.
     */
    private void setupNativeAd(){
        nativeAdContainer = findViewById(R.id.flNativeAds);
        nativeAdContainer.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));

        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        loadNativeAd();
    }
    private void loadNativeAd(){
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        // Native ad video is set to start with sound on.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        nativeAdLoader = new AdLoader.Builder(this, getString(R.string.admob_native_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // The ad is shown only once the loader has finished loading, after which
                        // the container becomes visible.
                        if (!nativeAdLoader.isLoading()) {
                            nativeAdContainer.setVisibility(View.VISIBLE);
                            populateNativeAd(nativeAd, nativeAdView);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        nativeAdLoader.isLoading();
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();
        AdRequest adRequest = ConsentManager.getAdRequest(this);
        nativeAdLoader.loadAd(adRequest);
    }

    private void loadBannerAd(){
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

        // The cast truncates: 1080 px at density 2.625 gives 411.43, so the banner is sized for
        // 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the same task, so back leaves
        // the app instead of returning to an earlier screen.
        finishAffinity();
    }
    /**
     * Records in preferences that the consent step is done. The callback calls it whatever the
     * user chose, so the form is not shown again on later launches.
     */
    void saveConsent(){
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }
    boolean isConsentGiven(){
        return getSharedPreferences("consentpreff",MODE_PRIVATE).getBoolean("isDone",false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_start);
        context = this;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Setup Ads
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.admob_banner_id));
        adContainer.addView(bannerAd);
        initConsent(this);
        // Ads load at once when consent is already recorded, the device is offline, or
        // ConsentManager reports that no consent is needed. Otherwise the callback saves the flag,
        // dismisses the shared static dialog, and only then loads ads.
        if(isConsentGiven() || !isNetworkAvailable() || !ConsentManager.shouldRequestConsent(this)){
            loadAds();
        } else {
            consentForm.checkConsent(new ConsentManager.ConsentCallback() {
                @Override
                public void onResult(boolean userPrefersAdFree) {
                    saveConsent();
                    ConsentManager.Builder.dialog.dismiss();
                    loadAds();
                }

            });
        }

        // Runtime permissions start above Lollipop MR1, so older versions skip the request; there
        // the permissions come from install time.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            requestPermissions();
        }

        // Runs without waiting for consent or the permission answer, which is why the button
        // handlers allow for a null interstitialAd.
        setupButtons();
        setViewSizes();

    }
}

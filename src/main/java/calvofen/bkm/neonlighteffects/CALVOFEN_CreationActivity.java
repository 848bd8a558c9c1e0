/*
 * Lists the files in a folder named after the app on external storage as a two-column grid, newest
 * first. Each time the screen resumes, a new LoadImagesTask clears the shared images list and
 * refills it on a background thread with one CreationItem per file. It then sets a fresh
 * CreationsAdapter on the RecyclerView on the main thread. onCreate sets up a full-screen window,
 * an adaptive banner ad, the views and the top-bar sizes, in that order. Back always opens
 * CALVOFEN_StartActivity.
 */
package calvofen.bkm.neonlighteffects;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gdpr.consent.ConsentManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import calvofen.bkm.neonlighteffects.adapter.CreationsAdapter;
import calvofen.bkm.neonlighteffects.model.CreationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CALVOFEN_CreationActivity extends AppCompatActivity {

    AdView adView;
    /**
     * Created once and cleared at the start of every load; the background task fills it and the
     * adapter made in showImages reads it.
     */
    ArrayList<CreationItem> images = new ArrayList<>();
    Context context;
    /**
     * Only holds whichever file the last load loop visited; nothing else reads it here.
     */
    File currentFile;
    RecyclerView recyclerView;
    ImageView backButton;
    LinearLayout topLayout;
    private FrameLayout adViewContainer;

    private void resizeTopBar() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Sizes are scaled from a 1080x1920 layout. The bar takes 160/1920 of the screen height,
        // so a 2340 px tall screen gives 195 px.
        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 160 / 1920);
        topLayout.setLayoutParams(tparams);
        // The back button is a square 80/1080 of the screen width: 1080 px wide gives 80 px, and
        // 1440 px gives 106 px after integer division.
        LinearLayout.LayoutParams iparamsA = new LinearLayout.LayoutParams(width * 80 / 1080, width * 80 / 1080);
        backButton.setLayoutParams(iparamsA);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recy);
        topLayout = findViewById(R.id.toplay);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            }
        );
        // context must already be set, which onCreate does before calling this.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    private void loadAd() {
        // The banner size is set before the request is sent, and the request comes from
        // ConsentManager.
        adView.setAdSize(getAdSize());
        adView.loadAd(ConsentManager.getAdRequest(this));
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Pixels are converted to dp for the adaptive size, so a 1080 px wide screen at density
        // 2.625 asks for a 411 dp wide banner.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            (int) (outMetrics.widthPixels / outMetrics.density)
        );
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, CALVOFEN_StartActivity.class);
        // Back opens the start screen and finishes this one, rather than returning to the screen
        // that opened it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_creation);
        // Set before initViews and before onResume starts the task, both of which use it.
        context = this;

        // The completion callback is empty, so loadAd runs without waiting for initialization to
        // finish.
        MobileAds.initialize(
            this,
            new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            }
        );

        adViewContainer = findViewById(R.id.ad_view_container);
        // The AdView is built in code, given its unit id, and added to the container before it
        // loads.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adViewContainer.addView(adView);
        loadAd();

        // initViews must run before resizeTopBar, because resizeTopBar sets layout params on
        // topLayout and backButton, which initViews looks up.
        initViews();
        resizeTopBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An AsyncTask instance can run only once, so a new one is made on every resume, which
        // also picks up files added or removed while the screen was away.
        new LoadImagesTask().execute(new Void[0]);
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute only cast their arguments and forward to
     * loadImages and showImages.
     */
    public class LoadImagesTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void loadImages(Void... params) {
            File dir = new File(
                Environment.getExternalStorageDirectory(),
                "/" + context.getResources().getString(R.string.app_name)
            );
            // Cleared before the folder check, so a missing or unreadable folder leaves an empty
            // list and an empty grid.
            images.clear();
            if (dir.exists()) {
                File[] allFiles = dir.listFiles();
                // listFiles() returns null when the folder cannot be read
                if (allFiles != null) {
                    Arrays.sort(
                        allFiles,
                        new Comparator<File>() {
                            @Override
                            public int compare(File file1, File file2) {
                                // Sorts by modification time, newest first, and returns 0 for
                                // equal times, so ties keep the order listFiles gave.
                                if (file1.lastModified() > file2.lastModified()) {
                                    return -1;
                                }
                                return file1.lastModified() < file2.lastModified() ? 1 : 0;
                            }
                        }
                    );
                    // Every entry listFiles returns is added; nothing filters by file type, and
                    // subfolders are included.
                    for (int i = 0; i < allFiles.length; i++) {
                        currentFile = allFiles[i];
                        CreationItem item = new CreationItem();
                        String path = currentFile.getAbsolutePath();
                        String name = currentFile.getName();
                        item.setPath(path);
                        item.setName(name);
                        images.add(item);
                    }
                }
            }
            return null;
        }

        protected void showImages(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after loadImages, replacing any earlier adapter with one
            // over the refilled list.
            CreationsAdapter creationsAdapter = new CreationsAdapter(context, images);
            recyclerView.setAdapter(creationsAdapter);
            creationsAdapter.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is called with a Void[], so this cast holds.
            return loadImages((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showImages((Void) result);
        }
    }
}

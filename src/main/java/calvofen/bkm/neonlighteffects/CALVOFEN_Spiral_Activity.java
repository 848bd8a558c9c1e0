/*
 * Edits a photo taken from CALVOFEN_MainActivity.sourceBitmap: it runs the image through
 * EffectProcessor on a background task, then lets the user stack spiral back and front layers, a
 * background, stickers, text stickers, a filter, brightness, saturation and an effect overlay, and
 * finally renders the whole layout to a saved file. onCreate calls bindViews, which finds the
 * views, wires every button and slider, and posts the first brush pass; applyBrushEffect then
 * fills transformedBitmap and compositeBitmap, which the rotate, flip, filter, brightness and
 * saturation handlers all read. Each toolbar button except text closes the other panels, resets
 * their icons and toggles its own panel. Several public static fields share state with other
 * classes and outlive a single instance.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import calvofen.bkm.neonlighteffects.adapter.BackgroundAdapter;
import calvofen.bkm.neonlighteffects.adapter.BitmapAdapter;
import calvofen.bkm.neonlighteffects.adapter.SpiralAdapter;
import calvofen.bkm.neonlighteffects.adapter.SpiralIconAdapter;
import calvofen.bkm.neonlighteffects.adapter.StickerAdapter;
import calvofen.bkm.neonlighteffects.listener.BackgroundListener;
import calvofen.bkm.neonlighteffects.listener.BackgroundSelectListener;
import calvofen.bkm.neonlighteffects.listener.SpiralSelectListener;
import calvofen.bkm.neonlighteffects.touch.ImageTouchListener;
import calvofen.bkm.neonlighteffects.sticker.StickerView;
import calvofen.bkm.neonlighteffects.helper.BitmapScaler;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;
import calvofen.bkm.neonlighteffects.helper.CALVOFEN_CustomBrush;
import calvofen.bkm.neonlighteffects.helper.EffectProcessor;
import calvofen.bkm.neonlighteffects.helper.ImageSaver;
import calvofen.bkm.neonlighteffects.helper.MediaUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.wasabeef.blurry.Blurry;

public class CALVOFEN_Spiral_Activity extends AppCompatActivity implements BackgroundListener,
        BackgroundSelectListener, SpiralSelectListener {

    /**
     * The one sticker in edit mode; addStickerView, selectStickerView and onEdit move it, and the
     * save button and the touch handlers clear its edit flag.
     */
    public static StickerView selectedStickerView;
    LinearLayout effectLayout;
    LinearLayout toolsLayout;
    LinearLayout stickerLayout;
    RelativeLayout imageLayout;
    RelativeLayout bgLayout;
    LinearLayout filterLayout;
    LinearLayout brightnessLayout;
    LinearLayout backgroundLayout;
    LinearLayout bottomLayout;
    LinearLayout saturationLayout;
    LinearLayout progressLayout;
    LinearLayout topLayout;
    LinearLayout bottomBar;
    FrameLayout frameLayout;
    Dialog textDialog;

    ImageView spiralButton;
    ImageView noneButton;
    ImageView leftButton;
    ImageView verticalFlipButton;
    ImageView horizontalFlipButton;
    ImageView rightButton;
    ImageView toolsButton;
    ImageView textButton;
    ImageView stickerButton;
    ImageView filterButton;
    ImageView noneEffectButton;
    ImageView backgroundButton;
    ImageView effectButton;
    ImageView saturationButton;
    ImageView noneBgButton;
    ImageView topLine;
    ImageView bottomLine;
    ImageView backButton;
    ImageView brightnessButton;
    ImageView effectPreview;
    /**
     * Public static layer views, assigned in bindViews, so they stay reachable from other classes
     * and are replaced each time a new instance binds its layout.
     */
    public static ImageView mainBgImage;
    public static ImageView centerImage;
    public static ImageView frontImage;
    public static ImageView backSimpleImage;
    public static ImageView backImage;
    public static ImageView nextButton;
    public static ImageView setImageView;

    RecyclerView stickerList;
    RecyclerView backgroundList;
    RecyclerView filterList;
    RecyclerView effectList;
    RecyclerView spiralList;

    SeekBar brightnessSeekBar;
    SeekBar saturationSeekBar;
    SeekBar colorSeekBar;

    /**
     * Copy of the shared source bitmap; every brush pass and every composition starts from it, or
     * it stays null when no source is present.
     */
    Bitmap originalBitmap;
    /**
     * Scratch bitmap rebuilt by each brush pass from the composed result.
     */
    Bitmap workingBitmap;
    /**
     * originalBitmap with blueMask drawn on top; shown in backSimpleImage and the brush view, and
     * the second input to every tool, filter and slider.
     */
    Bitmap compositeBitmap;
    /**
     * Static mask built from bluePoints; it is rebuilt only when there are no points or no mask
     * yet, otherwise the existing one is reused.
     */
    public static Bitmap blueMask;
    /**
     * Composed brush result scaled to 1080 x 1080 and shown in centerImage; the tools, filters and
     * sliders read it.
     */
    Bitmap transformedBitmap;
    /**
     * Spiral back layer; null for spiral positions 5 and 6, which have only a front layer, so
     * every transform checks it first.
     */
    Bitmap backBitmap;
    Bitmap frontBitmap;

    StickerAdapter stickerAdapter;
    BackgroundAdapter backgroundAdapter;
    BitmapAdapter filterAdapter;
    SpiralAdapter effectAdapter;
    SpiralIconAdapter spiralAdapter;

    ArrayList<String> backgroundNames = new ArrayList<>();
    ArrayList<String> effectNames = new ArrayList<>();

    EffectProcessor.EffectType effectType = EffectProcessor.EffectType.BLUR;
    EffectProcessor effectProcessor;
    public ProgressDialog loadingDialog;

    ArrayList<String> stickerNames = new ArrayList<>();
    ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Index of the last chosen filter; positions map into CALVOFEN_StartActivity.filters.
     */
    public int selectedFilter;

    /**
     * Size of the blank bitmap blueMask starts from, before it is scaled to the composed image.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * Static pixel positions written into blueMask; cleared when the first brush pass is posted so
     * points from an earlier screen do not carry over.
     */
    public static ArrayList<PointF> bluePoints = new ArrayList<>();

    CALVOFEN_CustomBrush brushView;
    ImageLoader imageLoader;
    MediaScannerConnection mediaScanner;
    Context context;
    /**
     * Brightness slider offset, progress minus 150, so it runs from -150 to 150.
     */
    private float brightnessOffset = 0;

    public static Bitmap previewBitmap;

    /**
     * Builds a StickerView for the bitmap, adds it over the whole frame, records it in
     * stickerViews and makes it the selected one; any exception is logged and the sticker is
     * dropped.
     */
    private void addStickerView(Bitmap stickerBitmap) {
        try {
            final StickerView stickerView = new StickerView(this);
            stickerView.setBitmap(stickerBitmap);
            stickerView.setOperationListener(new StickerView.OperationListener() {

                @Override
                public void onRemove() {
                    // Removing a sticker takes it out of both the list and the frame so neither
                    // keeps a stale reference.
                    stickerViews.remove(stickerView);
                    frameLayout.removeView(stickerView);
                }

                @Override
                public void onEdit(StickerView stickerView) {

                    // Moves edit mode from the previous sticker to the touched one, so only one
                    // sticker shows its edit frame at a time.
                    selectedStickerView.setInEdit(false);
                    selectedStickerView = stickerView;
                    selectedStickerView.setInEdit(true);
                }

            });
            // Each sticker view spans the whole frame.
            frameLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Kept in stickerViews so onRemove can find and drop it later.
            stickerViews.add(stickerView);
            selectStickerView(stickerView);
        } catch (Exception e) {
            Log.e("SSS", e.toString());
        }

    }

    /**
     * Clears the edit flag on the current sticker, if any, before marking the new one, keeping a
     * single sticker in edit mode.
     */
    private void selectStickerView(StickerView stickerView) {
        if (selectedStickerView != null) {
            selectedStickerView.setInEdit(false);
        }
        selectedStickerView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Renders imageLayout to a file, has the file scanned, then opens CALVOFEN_ShareDeleteActivity.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Snapshot of imageLayout taken in onPreExecute, before the worker thread starts.
         */
        Bitmap picture;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The views are drawn here on the main thread; the worker only writes the result.
            picture = MediaUtils.getBitmapFromView(imageLayout);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A null path means the save failed and takes the else branch below.
            final String savedPath = MediaUtils.saveImage(context, picture, "Img_");

            if (savedPath != null) {
                // The scan runs in two callbacks: on connect the file is handed to the scanner,
                // and on completion the path is published and the share screen is opened.
                mediaScanner = new MediaScannerConnection(context,
                        new MediaScannerConnection.MediaScannerConnectionClient() {

                            @Override
                            public void onMediaScannerConnected() {

                                Log.e("AAA", "scan connect");
                                mediaScanner.scanFile(savedPath, MediaUtils.getMimeType(savedPath));
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // The save mode and path are stored on BitmapUtils before
                                // CALVOFEN_ShareDeleteActivity is started.
                                BitmapUtils.launchSource = 0;
                                BitmapUtils.imagePath = path;
                                // The connection is no longer needed once this one file has been
                                // scanned.
                                mediaScanner.disconnect();

                                // Scanner callbacks are not guaranteed to run on the UI thread, so
                                // the toast is posted to it.
                                CALVOFEN_Spiral_Activity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Saved Successfully", Toast.LENGTH_LONG).show();
                                    }
                                });

                                startActivity(new Intent(context, CALVOFEN_ShareDeleteActivity.class));
                            }
                        });
                mediaScanner.connect();
            } else {
                // doInBackground runs off the UI thread, so hiding the progress view and showing
                // the toast are posted to the UI thread.
                CALVOFEN_Spiral_Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(context, "Image not Saved", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

    }

    /**
     * Sizes views as fractions of a 1080 x 1920 reference screen; for example on a 720 px wide
     * screen the back and next buttons get 720 * 80 / 1080 = 53 px after integer division.
     */
    private void applyLayoutParams() {

        int display_width = getResources().getDisplayMetrics().widthPixels;
        int display_height = getResources().getDisplayMetrics().heightPixels;

        // Multiplying and dividing by 1080 gives back the display width, so the three centre
        // images are full-width squares.
        int mid_size = (display_width * 1080) / 1080;
        RelativeLayout.LayoutParams param_mid = new RelativeLayout.LayoutParams(mid_size, mid_size);

        param_mid.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerImage.setLayoutParams(param_mid);
        backSimpleImage.setLayoutParams(param_mid);
        setImageView.setLayoutParams(param_mid);

        // Top bar height is 150 of 1920; a 1280 px tall screen gives 100 px.
        LinearLayout.LayoutParams param_top = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (display_height * 150) / 1920);
        topLayout.setLayoutParams(param_top);

        int app_size = (display_width * 80) / 1080;
        LinearLayout.LayoutParams param_app = new LinearLayout.LayoutParams(app_size, app_size);
        backButton.setLayoutParams(param_app);
        nextButton.setLayoutParams(param_app);

        LinearLayout.LayoutParams param_none = new LinearLayout.LayoutParams((display_width * 188) / 1080, (display_height * 158) / 1920);
        param_none.gravity = Gravity.CENTER;
        noneButton.setLayoutParams(param_none);

        // These two none buttons are sized through BitmapUtils.scaleWidth and scaleHeight instead
        // of the display math used above.
        LinearLayout.LayoutParams param_none_filter = new LinearLayout.LayoutParams(BitmapUtils.scaleWidth(188), BitmapUtils.scaleHeight(158));
        param_none_filter.gravity = Gravity.CENTER;
        noneEffectButton.setLayoutParams(param_none_filter);
        noneBgButton.setLayoutParams(param_none_filter);

        // Each toolbar button is 270 of 1080, a quarter of the screen width, and 176 of 1920 tall,
        // the same height as bottomBar.
        LinearLayout.LayoutParams param_btns = new LinearLayout.LayoutParams((display_width * 270) / 1080, (display_height * 176) / 1920);
        spiralButton.setLayoutParams(param_btns);
        toolsButton.setLayoutParams(param_btns);
        stickerButton.setLayoutParams(param_btns);
        textButton.setLayoutParams(param_btns);
        backgroundButton.setLayoutParams(param_btns);
        filterButton.setLayoutParams(param_btns);
        effectButton.setLayoutParams(param_btns);
        brightnessButton.setLayoutParams(param_btns);
        saturationButton.setLayoutParams(param_btns);

        LinearLayout.LayoutParams param_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (display_height * 176) / 1920);
        bottomBar.setLayoutParams(param_bottom);

        // Divider lines are 5 of 1920 tall; a 1280 px tall screen gives 3 px.
        RelativeLayout.LayoutParams param_line = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (display_height * 5) / 1920);
        topLine.setLayoutParams(param_line);
        bottomLine.setLayoutParams(param_line);

        // The four rotate and flip buttons share one size, 242 of 1080 wide by 100 of 1920 tall.
        LinearLayout.LayoutParams param_btn_tools = new LinearLayout.LayoutParams((display_width * 242) / 1080, (display_height * 100) / 1920);
        leftButton.setLayoutParams(param_btn_tools);
        rightButton.setLayoutParams(param_btn_tools);
        horizontalFlipButton.setLayoutParams(param_btn_tools);
        verticalFlipButton.setLayoutParams(param_btn_tools);
    }

    /**
     * Finds every view, builds the adapters, loads asset lists and attaches all listeners; it
     * needs context set first and must run before applyLayoutParams, which uses the views found
     * here.
     */
    private void bindViews() {

        // The adapters keep their selection in static fields that survive between instances, so
        // they are reset here; -1 highlights nothing while the filter and spiral icon lists start
        // on their first item.
        StickerAdapter.selectedPosition = -1;
        SpiralAdapter.selectedPosition = -1;
        BitmapAdapter.selectedPosition = 0;
        BackgroundAdapter.selectedPosition = -1;
        SpiralIconAdapter.selectedPosition = 0;

        topLayout = findViewById(R.id.toplay);
        noneBgButton = findViewById(R.id.iv_none_bg);
        topLine = findViewById(R.id.line1);
        bottomLine = findViewById(R.id.line2);
        bottomBar = findViewById(R.id.btm);
        backButton = findViewById(R.id.back);
        bottomLayout = findViewById(R.id.btm_lay);
        effectPreview = findViewById(R.id.img_effect);
        saturationLayout = findViewById(R.id.sat_lay);
        brightnessSeekBar = findViewById(R.id.seek_bright);
        saturationSeekBar = findViewById(R.id.seek_sat);
        brightnessLayout = findViewById(R.id.bright_lay);
        brightnessButton = findViewById(R.id.brightness_btn);
        saturationButton = findViewById(R.id.saturation_btn);
        noneEffectButton = findViewById(R.id.iv_none_effect);
        effectButton = findViewById(R.id.effect);
        effectLayout = findViewById(R.id.effect_lay);
        filterLayout = findViewById(R.id.filter_lay);
        filterButton = findViewById(R.id.filter);
        stickerButton = findViewById(R.id.sticker);
        frameLayout = findViewById(R.id.frame);
        backgroundLayout = findViewById(R.id.bg_img);
        backgroundButton = findViewById(R.id.bg);
        textButton = findViewById(R.id.text);
        stickerList = findViewById(R.id.sticker_list);
        backgroundList = findViewById(R.id.bg_list);
        filterList = findViewById(R.id.filter_list);
        effectList = findViewById(R.id.effect_list);
        // All five lists scroll horizontally.
        stickerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        effectList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        toolsLayout = findViewById(R.id.tools_lay);
        stickerLayout = findViewById(R.id.sticker_lay);
        rightButton = findViewById(R.id.right);
        horizontalFlipButton = findViewById(R.id.hori);
        verticalFlipButton = findViewById(R.id.vert);
        leftButton = findViewById(R.id.left);
        toolsButton = findViewById(R.id.tools);
        noneButton = findViewById(R.id.none);
        spiralButton = findViewById(R.id.spiral);
        spiralList = findViewById(R.id.recy);
        nextButton = findViewById(R.id.btnnext);
        imageLayout = findViewById(R.id.layimage);
        setImageView = findViewById(R.id.setimg);
        brushView = findViewById(R.id.brushview);
        progressLayout = findViewById(R.id.layprogress);
        backImage = findViewById(R.id.back_img);
        centerImage = findViewById(R.id.center_img);
        frontImage = findViewById(R.id.front_img);
        backSimpleImage = findViewById(R.id.backsimple);
        mainBgImage = findViewById(R.id.main_bg);
        bgLayout = findViewById(R.id.bg_lay);
        colorSeekBar = findViewById(R.id.seek_color);
        // Hue range 0 to 360; the start value 2 is inside the band the listener ignores, so no
        // tint is applied at first.
        colorSeekBar.setMax(360);
        colorSeekBar.setProgress(2);

        // Default layers match spiral position 0, which SpiralIconAdapter.selectedPosition was
        // just set to.
        backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back0);
        frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front0);


        spiralList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        spiralAdapter = new SpiralIconAdapter(context, this);
        spiralList.setAdapter(spiralAdapter);

        // Uses a blurred copy of the source as the backdrop when a source is present.
        if (CALVOFEN_MainActivity.sourceBitmap != null)
            Blurry.with(context).radius(25).from(CALVOFEN_MainActivity.sourceBitmap).into(mainBgImage);

        // Posted to the UI thread queue so it runs after the current setup returns and the brush
        // view is attached.
        brushView.post(new Runnable() {
            @Override
            public void run() {

                // Clears the static points left over from an earlier screen.
                bluePoints.clear();

                // A screen restored without the shared source keeps null here for the check below.
                originalBitmap = CALVOFEN_MainActivity.sourceBitmap == null ? null : Bitmap.createBitmap(CALVOFEN_MainActivity.sourceBitmap);
                workingBitmap = originalBitmap == null ? null : Bitmap.createBitmap(originalBitmap);

                // Created here, so applyBrushEffect can only run once this runnable has executed.
                effectProcessor = new EffectProcessor();


                // Each finished stroke is reprocessed from originalBitmap rather than from the
                // last result.
                brushView.setDrawFinishedHandler(new CALVOFEN_CustomBrush.BrushFinishedListener() {
                    @Override
                    public void onBrushFinished(Set<PointF> brushPoints) {
                       processBrushPath(originalBitmap, brushPoints);
                    }
                });


                // With no source the screen stays up with a message, and no brush pass runs, so
                // transformedBitmap and compositeBitmap remain null.
                if (originalBitmap == null) {
                    MediaUtils.showMessage(context, "Image Issue");
                    return;
                }
                brushView.setImageBitmap(originalBitmap);
                // An empty point set still runs a full pass, producing the first transformedBitmap
                // and compositeBitmap the tools rely on.
                processBrushPath(originalBitmap, new HashSet<PointF>());
                brushView.setGravity(4);
            }
        });


        // The spiral panel and hue slider start open, and backImage gets its touch handler.
        bottomLayout.setVisibility(View.VISIBLE);
        colorSeekBar.setVisibility(View.VISIBLE);
        backImage.setOnTouchListener(new ImageTouchListener());

        // Closes every other panel and resets their icons, then toggles the spiral panel together
        // with the hue slider and the divider lines.
        spiralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toolsButton.setImageResource(R.drawable.tools_button);
                stickerButton.setImageResource(R.drawable.sticker_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                // Panel open means this click closes it; otherwise it opens and the touch handler
                // is attached again, since the none button may have removed it.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    topLine.setVisibility(View.INVISIBLE);
                    bottomLine.setVisibility(View.INVISIBLE);
                    spiralButton.setImageResource(R.drawable.spiral_button);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    topLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                    spiralButton.setImageResource(R.drawable.spiralpress_button);
                    bottomLayout.setVisibility(View.VISIBLE);
                    colorSeekBar.setVisibility(View.VISIBLE);
                    backImage.setOnTouchListener(new ImageTouchListener());
                }
            }
        });
        // Hides both spiral layers, clears the highlighted icon and detaches the touch handler;
        // picking a spiral later shows and rearms them.
        noneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backImage.setVisibility(View.GONE);
                frontImage.setVisibility(View.GONE);
                SpiralIconAdapter.selectedPosition = -1;
                spiralAdapter.notifyDataSetChanged();
                backImage.setOnTouchListener(null);
            }
        });

        // Clears the chosen background and restores the blurred source as the backdrop.
        noneBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundAdapter.selectedPosition = -1;
                backgroundAdapter.notifyDataSetChanged();
                Blurry.with(context).radius(25).from(CALVOFEN_MainActivity.sourceBitmap).into(mainBgImage);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // Tints the spiral layers; values near either end of the bar are ignored
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress > 2 && progress < 355) {
                    // Within the band, progress 3 to 5 selects TRANSPARENT; higher values go to
                    // the hue filter and return early.
                    int color = 0;
                    if (progress == 0) color = Color.WHITE;
                    else if (progress == 360)
                        color = Color.BLACK;
                    else if (progress >= 1 && progress <= 5) color = Color.TRANSPARENT;
                    else {
                        // Both layers get the same hue rotation; progress 120 becomes 120 degrees,
                        // which buildHueMatrix turns into 2π/3 radians.
                        backImage.setColorFilter(createColorFilter(progress, "colors"));
                        frontImage.setColorFilter(createColorFilter(progress, "colors"));
                        return;
                    }

                    backImage.setColorFilter(color);
                    frontImage.setColorFilter(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Clears the sticker edit frame before SaveImageTask captures the layout, so the frame is
        // not drawn into the saved picture.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressLayout.setVisibility(View.VISIBLE);

                if (selectedStickerView != null) {
                    selectedStickerView.setInEdit(false);
                }
                new SaveImageTask().execute();
            }
        });


        // Tools panel starts hidden.
        toolsLayout.setVisibility(View.INVISIBLE);
        toolsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spiralButton.setImageResource(R.drawable.spiral_button);
                stickerButton.setImageResource(R.drawable.sticker_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                // Hides the spiral panel and hue slider together, as the other toolbar buttons do.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                // Toggles the tools panel and its pressed icon.
                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsButton.setImageResource(R.drawable.tools_button);
                    toolsLayout.setVisibility(View.INVISIBLE);
                } else {
                    toolsButton.setImageResource(R.drawable.toolspress_button);
                    toolsLayout.setVisibility(View.VISIBLE);
                }
                // Divider lines copy the panel's new visibility, so they show only while this
                // panel is open.
                topLine.setVisibility(toolsLayout.getVisibility());
                bottomLine.setVisibility(toolsLayout.getVisibility());
            }
        });

        stickerLayout.setVisibility(View.INVISIBLE);

        // Asset names are loaded before the adapters are built; a failure leaves the remaining
        // lists as they were.
        try {
            // Names are relative to the sticker folder, so onStickerSelected adds the folder
            // prefix when opening them.
            String[] files = getAssets().list("sticker");
            stickerNames.clear();
            for (String name : files) {
                stickerNames.add(name);
            }

            files = getAssets().list("bg");
            backgroundNames.clear();
            for (String name : files) {
                backgroundNames.add(name);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The activity is passed as the listener that receives sticker picks.
        stickerAdapter = new StickerAdapter(context, stickerNames, this);
        stickerList.setAdapter(stickerAdapter);

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopening the sticker panel starts with nothing highlighted.
                StickerAdapter.selectedPosition = -1;
                stickerAdapter.notifyDataSetChanged();
                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }

                // The icon is chosen from the visibility before the toggle, so pressed shows only
                // while the panel is about to open.
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerButton.setImageResource(R.drawable.sticker_button);
                } else {
                    stickerButton.setImageResource(R.drawable.stickerpress_button);
                }
                // Flips between VISIBLE and INVISIBLE, never GONE, so the panel keeps its place in
                // the layout.
                stickerLayout.setVisibility(stickerLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                topLine.setVisibility(stickerLayout.getVisibility());
                bottomLine.setVisibility(stickerLayout.getVisibility());
            }
        });

        // Background names come from the bg asset folder; onBackgroundSelected builds the asset
        // URI from them.
        backgroundAdapter = new BackgroundAdapter(context, backgroundNames, this);
        backgroundList.setAdapter(backgroundAdapter);

        // Background panel starts hidden.
        backgroundLayout.setVisibility(View.INVISIBLE);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerButton.setImageResource(R.drawable.sticker_button);
                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundButton.setImageResource(R.drawable.backgroun_button);
                } else {
                    backgroundButton.setImageResource(R.drawable.backgrounpress_button);
                }
                backgroundLayout.setVisibility(backgroundLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                topLine.setVisibility(backgroundLayout.getVisibility());
                bottomLine.setVisibility(backgroundLayout.getVisibility());
            }
        });

        selectedFilter = 0;
        // Positions from this list index CALVOFEN_StartActivity.filters, so both lists must hold the
        // same order and count.
        filterAdapter = new BitmapAdapter(context, CALVOFEN_StartActivity.sampleBitmaps);
        filterList.setAdapter(filterAdapter);

        // Filter panel starts hidden.
        filterLayout.setVisibility(View.INVISIBLE);

        // Shown by FilterApplyTask while a filter runs; not cancellable, so the dialog stays until
        // the task dismisses it.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stickerButton.setImageResource(R.drawable.sticker_button);
                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }

                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterButton.setImageResource(R.drawable.filter_button);
                } else {
                    filterButton.setImageResource(R.drawable.filterpress_button);
                }
                filterLayout.setVisibility(filterLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);

                topLine.setVisibility(filterLayout.getVisibility());
                bottomLine.setVisibility(filterLayout.getVisibility());
            }
        });

        try {
            String[] fileList = getAssets().list("effect");

            effectNames.clear();
            for (String name : fileList) {
                effectNames.add(name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built without a listener argument, unlike the sticker and background adapters.
        effectAdapter = new SpiralAdapter(context, effectNames);
        effectList.setAdapter(effectAdapter);

        // Effect panel starts hidden.
        effectLayout.setVisibility(View.INVISIBLE);
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                stickerButton.setImageResource(R.drawable.sticker_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                // Toggles the effect panel and its pressed icon.
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                    effectButton.setImageResource(R.drawable.effect_button);
                } else {
                    effectLayout.setVisibility(View.VISIBLE);
                    effectButton.setImageResource(R.drawable.effectpress_button);
                }
                topLine.setVisibility(effectLayout.getVisibility());
                bottomLine.setVisibility(effectLayout.getVisibility());
            }
        });

        // Clears the effect selection and removes the overlay from effectPreview.
        noneEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpiralAdapter.selectedPosition = -1;
                effectAdapter.notifyDataSetChanged();
                effectPreview.setImageDrawable(null);
            }
        });

        // Brightness and saturation panels start hidden.
        brightnessLayout.setVisibility(View.INVISIBLE);
        saturationLayout.setVisibility(View.INVISIBLE);
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                stickerButton.setImageResource(R.drawable.sticker_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                // Toggles the brightness panel and its pressed icon.
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    brightnessButton.setImageResource(R.drawable.brightness_button);
                } else {
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessButton.setImageResource(R.drawable.brightnesspress_button);
                }
                topLine.setVisibility(brightnessLayout.getVisibility());
                bottomLine.setVisibility(brightnessLayout.getVisibility());
            }
        });

        saturationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                stickerButton.setImageResource(R.drawable.sticker_button);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }
                // The icon is set from the visibility before the toggle below.
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationButton.setImageResource(R.drawable.saturation_button);
                } else {
                    saturationButton.setImageResource(R.drawable.saturationpress_button);
                }
                saturationLayout.setVisibility(saturationLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                topLine.setVisibility(saturationLayout.getVisibility());
                bottomLine.setVisibility(saturationLayout.getVisibility());
            }
        });

        // Range 0 to 300 with the centre 150 as the start, so the offset begins at zero.
        brightnessSeekBar.setMax(300);
        brightnessSeekBar.setProgress(150);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // For example, progress 200 gives an offset of +50 and progress 0 gives -150.
                brightnessOffset = (progress - 150);
                // Both results come from the stored bitmaps each time, so moves do not stack, and
                // a filter or saturation result shown earlier is replaced.
                Bitmap dstBitmap = BitmapUtils.adjustBrightness(transformedBitmap, 1, brightnessOffset);
                Bitmap dstScrBitmap = BitmapUtils.adjustBrightness(compositeBitmap, 1, brightnessOffset);

                centerImage.setImageBitmap(dstBitmap);
                backSimpleImage.setImageBitmap(dstScrBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Range 0 to 200 with 100 at the start.
        saturationSeekBar.setMax(200);
        saturationSeekBar.setProgress(100);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress to a factor from 0.0 to 2.0; for example 150 gives 1.5.
                float saturation = progress / 100f;

                // Like brightness, each move starts again from the stored bitmaps instead of the
                // displayed images.
                Bitmap dstBitmap = BitmapUtils.adjustSaturation(transformedBitmap, saturation);
                Bitmap dstScrBitmap = BitmapUtils.adjustSaturation(compositeBitmap, saturation);

                centerImage.setImageBitmap(dstBitmap);
                backSimpleImage.setImageBitmap(dstScrBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Closes every panel and asks for text in a dialog; a non-empty entry is sent to
        // CALVOFEN_Make_Text_Sticker_Activity and the returned bitmap becomes a sticker.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolsButton.setImageResource(R.drawable.tools_button);
                spiralButton.setImageResource(R.drawable.spiral_button);
                backgroundButton.setImageResource(R.drawable.backgroun_button);
                filterButton.setImageResource(R.drawable.filter_button);
                effectButton.setImageResource(R.drawable.effect_button);
                brightnessButton.setImageResource(R.drawable.brightness_button);
                saturationButton.setImageResource(R.drawable.saturation_button);
                stickerButton.setImageResource(R.drawable.sticker_button);

                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                    colorSeekBar.setVisibility(View.INVISIBLE);
                }

                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.INVISIBLE);
                }
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    stickerLayout.setVisibility(View.INVISIBLE);
                }
                if (backgroundLayout.getVisibility() == View.VISIBLE) {
                    backgroundLayout.setVisibility(View.INVISIBLE);
                }
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                if (effectLayout.getVisibility() == View.VISIBLE) {
                    effectLayout.setVisibility(View.INVISIBLE);
                }
                if (saturationLayout.getVisibility() == View.VISIBLE) {
                    saturationLayout.setVisibility(View.INVISIBLE);
                }
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.INVISIBLE);
                }

                // A new dialog is built on each click, and it cannot be cancelled from outside, so
                // only its cancel and done buttons close it.
                textDialog = new Dialog(context);
                textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                textDialog.setCancelable(false);
                textDialog.setContentView(R.layout.calvofen_text_popup);

                LinearLayout layout = textDialog.findViewById(R.id.popup);
                ImageView cancel = textDialog.findViewById(R.id.cancle_text);
                ImageView done = textDialog.findViewById(R.id.done_text);
                final EditText editText = textDialog.findViewById(R.id.ed_text);
                ImageView logo = textDialog.findViewById(R.id.txt_logo);

                int display_width = getResources().getDisplayMetrics().widthPixels;
                int display_height = getResources().getDisplayMetrics().heightPixels;

                // Both dimensions scale with the width so the popup keeps its shape; a 720 px wide
                // screen gives 533 x 644.
                LinearLayout.LayoutParams param_layout = new LinearLayout.LayoutParams((display_width * 800) / 1080, (display_width * 966) / 1080);
                layout.setLayoutParams(param_layout);

                LinearLayout.LayoutParams param_btn = new LinearLayout.LayoutParams((display_width * 294) / 1080, (display_width * 122) / 1080);
                cancel.setLayoutParams(param_btn);
                done.setLayoutParams(param_btn);

                LinearLayout.LayoutParams param_logo = new LinearLayout.LayoutParams((display_width * 368) / 1080, (display_width * 344) / 1080);
                logo.setLayoutParams(param_logo);

                LinearLayout.LayoutParams param_editText = new LinearLayout.LayoutParams((display_width * 696) / 1080, (display_width * 120) / 1080);
                editText.setLayoutParams(param_editText);

                textDialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                    }
                });

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String data = editText.getText().toString();
                        // matches("") is true only for empty text; whitespace-only text passes
                        // through.
                        if (data.matches("")) {
                            Toast.makeText(context, "Please Enter Some Text", Toast.LENGTH_LONG).show();
                        } else {
                            textDialog.dismiss();
                            Intent intent = new Intent(context, CALVOFEN_Make_Text_Sticker_Activity.class);
                            intent.putExtra("text", data);
                            // Request code 20 is the one onActivityResult checks before adding the
                            // text sticker.
                            startActivityForResult(intent, 20);

                        }
                    }
                });
            }
        });

        // Rotates all four layers by the same amount so they stay aligned; the back layer is
        // skipped when the spiral has none.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                transformedBitmap = BitmapUtils.rotate(transformedBitmap, 90);
                compositeBitmap = BitmapUtils.rotate(compositeBitmap, 90);

                if (backBitmap != null)
                    backBitmap = BitmapUtils.rotate(backBitmap, 90);

                frontBitmap = BitmapUtils.rotate(frontBitmap, 90);

                // Rotation replaces the stored bitmaps, so later filters, brightness and
                // saturation work on the rotated versions.
                centerImage.setImageBitmap(transformedBitmap);
                backSimpleImage.setImageBitmap(compositeBitmap);
                backImage.setImageBitmap(backBitmap);
                frontImage.setImageBitmap(frontBitmap);
            }
        });

        // Same as the left button, with the opposite angle.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                transformedBitmap = BitmapUtils.rotate(transformedBitmap, -90);
                compositeBitmap = BitmapUtils.rotate(compositeBitmap, -90);

                if (backBitmap != null)
                    backBitmap = BitmapUtils.rotate(backBitmap, -90);

                frontBitmap = BitmapUtils.rotate(frontBitmap, -90);

                centerImage.setImageBitmap(transformedBitmap);
                backSimpleImage.setImageBitmap(compositeBitmap);
                backImage.setImageBitmap(backBitmap);
                frontImage.setImageBitmap(frontBitmap);
            }
        });

        // Mirrors all four layers together, skipping a null back layer.
        horizontalFlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                transformedBitmap = BitmapUtils.flipHorizontal(transformedBitmap);
                compositeBitmap = BitmapUtils.flipHorizontal(compositeBitmap);

                if (backBitmap != null)
                    backBitmap = BitmapUtils.flipHorizontal(backBitmap);

                frontBitmap = BitmapUtils.flipHorizontal(frontBitmap);

                centerImage.setImageBitmap(transformedBitmap);
                backSimpleImage.setImageBitmap(compositeBitmap);
                backImage.setImageBitmap(backBitmap);
                frontImage.setImageBitmap(frontBitmap);
            }
        });

        // Flips all four layers top to bottom together, skipping a null back layer.
        verticalFlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                transformedBitmap = BitmapUtils.flipVertical(transformedBitmap);
                compositeBitmap = BitmapUtils.flipVertical(compositeBitmap);

                if (backBitmap != null)
                    backBitmap = BitmapUtils.flipVertical(backBitmap);

                frontBitmap = BitmapUtils.flipVertical(frontBitmap);

                centerImage.setImageBitmap(transformedBitmap);
                backSimpleImage.setImageBitmap(compositeBitmap);
                backImage.setImageBitmap(backBitmap);
                frontImage.setImageBitmap(frontBitmap);
            }
        });

        // A touch on the image leaves sticker edit mode; returning false lets the event keep going
        // to the view's normal handling.
        imageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (selectedStickerView != null) {
                    selectedStickerView.setInEdit(false);
                }
                return false;
            }
        });

        // Same for touches on the sticker frame itself.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (selectedStickerView != null) {
                    selectedStickerView.setInEdit(false);
                }
                return false;
            }
        });
    }

    /**
     * Limits value to the range from -max_value to max_value; for example clampValue(400, 360) is
     * 360 and clampValue(-500, 360) is -360.
     */
    public float clampValue(float value, float max_value) {
        return Math.min(max_value, Math.max(-max_value, value));
    }

    /**
     * Wraps the hue rotation from buildHueMatrix, applied to an identity matrix, in a filter an
     * ImageView can use.
     */
    public ColorFilter createColorFilter(float hue, String type) {
        ColorMatrix colorMatrix = new ColorMatrix();
        buildHueMatrix(colorMatrix, hue, type);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Configures the shared ImageLoader singleton with memory and disk caching and EXIF handling;
     * onEffectSelected relies on it being initialised.
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build())
                .build();
        imageLoader.init(config);
    }

    /**
     * Shows the progress view; showResult hides it when the background pass finishes.
     */
    public void processBrushPath(final Bitmap bitmap, final Set<PointF> pathSet) {
        progressLayout.setVisibility(View.VISIBLE);
        applyBrushEffect(bitmap, pathSet);
    }

    /**
     * Positions 0 to 9 each load a paired back and front drawable; 5 and 6 have only a front, so
     * backBitmap becomes null for them.
     */
    @Override
    public void onSpiralSelected(int position) {
        SpiralIconAdapter.selectedPosition = position;
        if (position == 0) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back0);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front0);
        } else if (position == 1) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back1);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front1);
        } else if (position == 2) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back2);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front2);
        } else if (position == 3) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back3);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front3);
        } else if (position == 4) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back4);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front4);
        } else if (position == 5) {
            backBitmap = null;
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front5);
        } else if (position == 6) {
            backBitmap = null;
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front6);
        } else if (position == 7) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back7);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front7);
        } else if (position == 8) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back8);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front8);
        } else if (position == 9) {
            backBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.back9);
            frontBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.front9);
        }

        // Layer bitmaps are only reassigned for a known spiral index
        if (position >= 0 && position <= 9) {
            backImage.setImageBitmap(backBitmap);
            frontImage.setImageBitmap(frontBitmap);
        }
        // The layers are shown even for a position outside 0 to 9, keeping whatever bitmaps they
        // already held.
        backImage.setVisibility(View.VISIBLE);
        frontImage.setVisibility(View.VISIBLE);
        spiralAdapter.notifyDataSetChanged();
        // Rearms the touch handler the none button may have removed.
        backImage.setOnTouchListener(new ImageTouchListener());
    }

    /**
     * Decodes the chosen sticker asset and adds it as a new sticker; any failure is ignored, so no
     * sticker is added while the index may already have been stored.
     */
    @Override
    public void onStickerSelected(int position) {
        try {
            StickerAdapter.selectedPosition = position;
            // stickerNames holds names relative to the sticker folder, so the prefix is added
            // here.
            InputStream bm = getAssets().open("sticker/" + stickerNames.get(position));
            addStickerView(BitmapFactory.decodeStream(bm));
            bm.close();
            stickerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void onEffectSelected(final int position) {
        noneEffectButton.setImageResource(R.drawable.none);

        SpiralAdapter.selectedPosition = position;
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        ImageLoader.getInstance().displayImage("assets://effect/" + effectNames.get(position),
                effectPreview, options);
        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Clears any background colour and loads the chosen asset into the backdrop through Glide; a
     * failed lookup is printed and the previous backdrop stays.
     */
    @Override
    public void onBackgroundSelected(int position) {
        mainBgImage.setBackgroundColor(Color.TRANSPARENT);
        BackgroundAdapter.selectedPosition = position;

        try {

            Uri uri = Uri.parse("file:///android_asset/bg/" + backgroundNames.get(position));
            Glide.with(context).load(uri).into(mainBgImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        backgroundAdapter.notifyDataSetChanged();
    }

    /**
     * Records the choice, starts the filter task and rehighlights the list right away, before the
     * task finishes.
     */
    public void onFilterSelected(int position) {
        selectedFilter = position;
        BitmapAdapter.selectedPosition = position;
        new FilterApplyTask(position).execute();
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Runs one filter off the UI thread on both stored bitmaps; the results are only displayed, so
     * transformedBitmap and compositeBitmap keep their unfiltered pixels.
     */
    private class FilterApplyTask extends AsyncTask<Void, Void, String> {
        Bitmap filteredCenter;
        Bitmap filteredComposite;
        private int filterPosition;


        private FilterApplyTask(int position) {
            filterPosition = position;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the worker starts, and dismissed in onPostExecute.
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Both bitmaps use the same entry of CALVOFEN_StartActivity.filters, chosen by filterPosition.
            filteredCenter = CALVOFEN_StartActivity.applyFilter(context, transformedBitmap, CALVOFEN_StartActivity.filters.get(filterPosition));
            filteredComposite = CALVOFEN_StartActivity.applyFilter(context, compositeBitmap, CALVOFEN_StartActivity.filters.get(filterPosition));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the views can be updated here.
            centerImage.setImageBitmap(filteredCenter);
            backSimpleImage.setImageBitmap(filteredComposite);
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs the brush effect off the UI thread, then, back on the UI thread, composes the result
     * with originalBitmap and blueMask and refreshes transformedBitmap, compositeBitmap and every
     * layer view.
     */
    public void applyBrushEffect(final Bitmap imageBitmap, final Set<PointF> blurPoints) {

        final AssetManager assetManager = getAssets();
        AsyncTask<Bitmap, Void, Bitmap> asyncTask = new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap... bitmaps) {
                // Effects are loaded lazily on the worker thread before the first application.
                if (!effectProcessor.isLoaded()) {
                    EffectProcessor.loadEffects(assetManager, context);
                }

                // The bitmap is taken from the captured parameter, not from the execute argument.
                return effectProcessor.applyBrush(imageBitmap, blurPoints);
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                showResult(bmp);
            }

            // Runs on the UI thread after the pass; it rebuilds the shared bitmaps in a fixed
            // order because each step uses the one before.
            protected void showResult(Bitmap result) {

                Log.e("AAA", "done");
                Log.e("AAA", "All Blue Path : " + bluePoints.size());
                // Writes a copy of the raw result, reduced by BitmapUtils.scaleWidth(15) and
                // scaleHeight(15) pixels, through ImageSaver.
                ImageSaver.saveBitmap(context, BitmapScaler.scale(result, result.getWidth() - BitmapUtils.scaleWidth(15), result.getHeight() - BitmapUtils.scaleHeight(15)), 25, true);

                Bitmap temp = BitmapUtils.composeBitmaps(context, originalBitmap, result);

                // canvasWidth and canvasHeight must be positive here, since createBitmap rejects a
                // zero size; a new ARGB_8888 bitmap starts fully transparent.
                if (bluePoints.size() <= 0 || blueMask == null) {
                    blueMask = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    for (int i = 0; i < bluePoints.size(); i++) {
                        PointF point = bluePoints.get(i);
                        // Each point must lie inside canvasWidth by canvasHeight, since setPixel
                        // rejects coordinates outside the bitmap.
                        blueMask.setPixel((int) point.x, (int) point.y, getResources().getColor(android.R.color.transparent));
                    }
                    // The mask is scaled to the composed image so it lines up when drawn at the
                    // origin.
                    blueMask = BitmapScaler.scale(blueMask, temp.getWidth(), temp.getHeight());
                }


                // transformedBitmap is composed from originalBitmap and this copy of the result.
                workingBitmap = Bitmap.createBitmap(temp);
                transformedBitmap = BitmapUtils.composeBitmaps(context, originalBitmap, workingBitmap);
                // Two half turns give back the original orientation, so rotatedBitmap is an
                // upright copy of workingBitmap.
                Bitmap rotatedBitmap = BitmapUtils.rotate(BitmapUtils.rotate(workingBitmap, 180), 180);
                workingBitmap = BitmapUtils.composeBitmaps(context, transformedBitmap, rotatedBitmap);
                // Same size and config as the composed result so the mask drawn at the origin
                // covers it exactly.
                compositeBitmap = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), temp.getConfig());

                Canvas canvas = new Canvas(compositeBitmap);
                // The identity matrix draws originalBitmap unscaled at the top left, and the mask
                // is layered over it.
                canvas.drawBitmap(originalBitmap, new Matrix(), null);
                canvas.drawBitmap(blueMask, 0, 0, null);

                brushView.setImageBitmap(compositeBitmap);
                backSimpleImage.setImageBitmap(compositeBitmap);
                backImage.setImageBitmap(backBitmap);

                // Scaling happens after transformedBitmap was used above, so only the displayed
                // and later tool copies are 1080 x 1080.
                transformedBitmap = MediaUtils.scaleBitmap(context, transformedBitmap, 1080, 1080);
                centerImage.setImageBitmap(transformedBitmap);
                frontImage.setImageBitmap(frontBitmap);

                // Ends the progress view that processBrushPath showed.
                progressLayout.setVisibility(View.GONE);
            }
        };
        asyncTask.execute(imageBitmap);

    }

    public void nothing(View view) {
    }

    /**
     * Request code 20 comes from the text dialog; on success the text bitmap left in
     * BitmapUtils.sharedBitmap becomes a new sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20 && resultCode == RESULT_OK) {
            addStickerView(BitmapUtils.sharedBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Hue rotation around the luminance axis; zero rotation leaves the matrix untouched
    public void buildHueMatrix(ColorMatrix outputMatrix, float hue, String type) {
        // Filled only when the hue is non-zero.
        float cosVal;
        float sinVal;
        // Luminance weights for red, green and blue; they sum to 1.0, which keeps greys unchanged
        // under rotation.
        float lumR = 0.213F;
        float lumG = 0.715F;
        float lumB = 0.072F;

        // The "normal" type limits hue to ±180 degrees, and any other type to ±360.
        if (type.equals("normal"))
            hue = clampValue(hue, 180);
        else
            hue = clampValue(hue, 360);

        // Converts degrees to radians; for example 90 becomes π/2.
        hue = hue / 180 * (float) Math.PI;
        if (hue != 0) {
            sinVal = (float) Math.sin(hue);
            cosVal = (float) Math.cos(hue);


            // Each row sums to 1 for any angle; for the red row the cosine terms cancel because 1
            // - lumR - lumG - lumB is 0, and so do the sine terms.
            float rr = lumR + cosVal * (1.0F - lumR) + sinVal * -lumR;
            float rg = lumG + cosVal * -lumG + sinVal * -lumG;
            float rb = lumB + cosVal * -lumB + sinVal * (1.0F - lumB);
            float gr = lumR + cosVal * -lumR + sinVal * 0.143F;
            float gg = lumG + cosVal * (1.0F - lumG) + sinVal * 0.140F;
            float gb = lumB + cosVal * -lumB + sinVal * -0.283F;
            float br = lumR + cosVal * -lumR - sinVal * (1.0F - lumR);
            float bg = lumG + cosVal * -lumG + sinVal * lumG;
            float bb = lumB + cosVal * (1.0F - lumB) + sinVal * lumB;

            // Red, green and blue rows with a zero offset column, and an alpha row that passes
            // alpha through unchanged.
            float[] matrix = {rr, rg, rb, 0, 0, gr, gg, gb, 0, 0, br, bg, bb, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1};

            // Post-concatenating onto the identity from createColorFilter leaves just this
            // rotation.
            outputMatrix.postConcat(new ColorMatrix(matrix));
        }
    }

    /**
     * Window features are requested before setContentView, as Android requires; context is set
     * before bindViews, which uses it, and applyLayoutParams runs last because it needs the views
     * found in bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_spiral);
        context = this;
        bindViews();
        initImageLoader();
        applyLayoutParams();

    }


}

/*
 * Lets the user style a piece of text passed in the "text" intent extra and turns it into a bitmap
 * sticker with a transparent background. onCreate finds and scales the views, starts loading an
 * interstitial and wires the toolbar. Three of its buttons open dialogs: one edits the text, one
 * picks a colour and one picks a font from the Fonts asset folder. The size and texture buttons
 * switch which bottom panel is visible. Texture picks arrive through onTextureSelected from the
 * ShaderAdapter built in onResume and tile an asset bitmap as the text paint's shader; choosing a
 * colour or the none icon clears it. The skip button draws the preview into a bitmap, leaves it in
 * BitmapUtils.sharedBitmap and finishes with RESULT_OK.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gdpr.consent.ConsentManager;
import com.github.jivimberg.library.AutoResizeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import calvofen.bkm.neonlighteffects.adapter.FontAdapter;
import calvofen.bkm.neonlighteffects.adapter.ShaderAdapter;
import calvofen.bkm.neonlighteffects.listener.TextureListener;
import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CALVOFEN_Make_Text_Sticker_Activity extends AppCompatActivity implements TextureListener {
    Context context;
    /**
     * Starting colour of the picker dialog. Nothing in this class reassigns it, so the picker
     * opens on this colour every time, not on the last colour chosen.
     */
    int defaultColor = Color.parseColor("#ff0000");
    ImageView selectFontButton;
    AutoResizeTextView previewText;
    ImageView skipButton;
    ImageView noneIcon;
    SeekBar sizeSeekBar;
    ImageView colorButton;
    LinearLayout topLayout;
    LinearLayout textBgLayout;
    LinearLayout bottomLayout;
    RelativeLayout bottomBgLayout;
    ImageView backButton;
    RecyclerView shaderRecyclerView;
    ImageView editImageButton;
    ImageView sizeButton;
    ImageView textureButton;
    Dialog textDialog;
    Bitmap textureBitmap;
    /**
     * Preview width, captured once after the first layout in findViews. It sets the seek bar's
     * range; textHeight is captured alongside it.
     */
    int textWidth;
    int textHeight;
    /**
     * Last colour applied from the picker. findViews starts it as black.
     */
    int textColor;
    /**
     * File names listed from the textture asset folder. onTextureSelected indexes into it by
     * adapter position; it stays unassigned if the listing throws.
     */
    String[] textureFiles;
    ShaderAdapter textureAdapter;
    InterstitialAd interstitialAd;
    LinearLayout shadowLayout;
    LinearLayout bottomBar;
    ImageView dividerBottom;
    LinearLayout dialogLayout;
    Dialog fontDialog;
    ImageView dividerTop;
    Typeface typeface;

    // Scales the views from a 1080x1920 design to the screen size.
    private void applyLayoutSizes() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // On a 720x1280 screen the top bar gets 150*1280/1920 = 100 px. Integer division
        // truncates, so 80*720/1080 = 53.3 becomes 53 px for the back and skip buttons below.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 150) / 1920);
        topLayout.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams((width * 987) / 1080, (height * 1225) / 1920);
        textBgLayout.setLayoutParams(layoutParams);
        // Both sides come from the screen width, so these two buttons stay square whatever the
        // screen's aspect ratio.
        layoutParams = new LinearLayout.LayoutParams((width * 80) / 1080, (width * 80) / 1080);
        backButton.setLayoutParams(layoutParams);
        skipButton.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 176) / 1920);
        bottomLayout.setLayoutParams(layoutParams);
        // One params object is shared by all five toolbar buttons, so they all get the same 182x90
        // design size.
        layoutParams = new LinearLayout.LayoutParams((width * 182) / 1080, (height * 90) / 1920);
        editImageButton.setLayoutParams(layoutParams);
        colorButton.setLayoutParams(layoutParams);
        selectFontButton.setLayoutParams(layoutParams);
        sizeButton.setLayoutParams(layoutParams);
        textureButton.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams((width * 188) / 1080, (height * 158) / 1920);
        noneIcon.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 4) / 1920);
        dividerTop.setLayoutParams(layoutParams);
        dividerBottom.setLayoutParams(layoutParams);
        // Only exact matches count: API 24 and API 19 get a 200-unit panel with an 8-unit bottom
        // margin, and every other version gets 180 and 7.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 200) / 1920);
            ((LinearLayout.LayoutParams) layoutParams).bottomMargin = (height * 8) / 1920;
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 180) / 1920);
            ((LinearLayout.LayoutParams) layoutParams).bottomMargin = (height * 7) / 1920;
        }
        dialogLayout.setLayoutParams(layoutParams);
    }

    private void findViews() {
        dividerTop = findViewById(R.id.line1);
        dividerBottom = findViewById(R.id.line2);
        dialogLayout = findViewById(R.id.dialog_linear);
        noneIcon = findViewById(R.id.ic_none);
        shadowLayout = findViewById(R.id.shad_lay);
        bottomBar = findViewById(R.id.btm_bar);
        colorButton = findViewById(R.id.color);
        selectFontButton = findViewById(R.id.select_font);
        previewText = findViewById(R.id.preview_textview);
        skipButton = findViewById(R.id.skip);
        shaderRecyclerView = findViewById(R.id.shader_recycler);
        topLayout = findViewById(R.id.toplay);
        textBgLayout = findViewById(R.id.text_bg);
        bottomLayout = findViewById(R.id.btm);
        bottomBgLayout = findViewById(R.id.btm_bg);
        backButton = findViewById(R.id.back);
        editImageButton = findViewById(R.id.edit_img);
        sizeButton = findViewById(R.id.size);
        textureButton = findViewById(R.id.textture);
        sizeSeekBar = findViewById(R.id.size_seekbar);
        textColor = Color.BLACK;
        // Both selections live in static fields that outlive this activity. Clearing them here
        // keeps a new screen from showing a texture or font left from an earlier visit.
        ShaderAdapter.selectedPosition = -1;
        FontAdapter.selectedPosition = -1;
        // Both option panels and their divider lines start hidden; only the size and texture
        // buttons reveal them.
        shadowLayout.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        dividerTop.setVisibility(View.INVISIBLE);
        dividerBottom.setVisibility(View.INVISIBLE);
        // If the extra is absent, getStringExtra returns null and the preview starts empty.
        String text = getIntent().getStringExtra("text");
        previewText.setText(text);
        // A failed listing is only logged, leaving textureFiles unassigned.
        try {
            textureFiles = getAssets().list("textture");
        } catch (Exception e) {
            e.printStackTrace();
        }
        shaderRecyclerView.setHasFixedSize(true);
        // context must already be set here; onCreate assigns it before calling this method.
        shaderRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Width and height read as zero until the view has been laid out, so they are read in a
        // posted runnable instead of directly.
        previewText.post(new Runnable() {
            @Override
            public void run() {
                textWidth = previewText.getWidth();
                textHeight = previewText.getHeight();
                // Progress plus 150 gives the side length. With a 900 px wide preview the max is
                // 600, so sides range from 150 to 750 px.
                sizeSeekBar.setMax(textWidth - 300);
                // setupListeners has already attached its listener by the time this runs, so this
                // triggers onProgressChanged and resizes the preview to 230x230 px.
                sizeSeekBar.setProgress(80);
            }
        });
    }

    private void setupListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change replaces the preview's layout params with a fresh square, dropping
                // any margins, weight or gravity set in the layout file.
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(progress + 150, progress + 150);
                previewText.setLayoutParams(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The colour, font and edit buttons share the same reset: both toggle icons go back to
        // unpressed, and both panels and dividers are hidden before their dialog opens.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeButton.setImageResource(R.drawable.size_button);
                textureButton.setImageResource(R.drawable.texture_button);
                shadowLayout.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                dividerTop.setVisibility(View.INVISIBLE);
                dividerBottom.setVisibility(View.INVISIBLE);
                showColorDialog();
            }
        });
        selectFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeButton.setImageResource(R.drawable.size_button);
                textureButton.setImageResource(R.drawable.texture_button);
                shadowLayout.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                dividerTop.setVisibility(View.INVISIBLE);
                dividerBottom.setVisibility(View.INVISIBLE);
                showFontDialog();
            }
        });
        editImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeButton.setImageResource(R.drawable.size_button);
                textureButton.setImageResource(R.drawable.texture_button);
                shadowLayout.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                dividerTop.setVisibility(View.INVISIBLE);
                dividerBottom.setVisibility(View.INVISIBLE);
                // A new dialog is built on every click. It is not cancelable, so only its cancel
                // or done button closes it.
                textDialog = new Dialog(context);
                textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                textDialog.setCancelable(false);
                textDialog.setContentView(R.layout.calvofen_text_popup);
                LinearLayout superLayout = textDialog.findViewById(R.id.popup);
                ImageView doneButton = textDialog.findViewById(R.id.done_text);
                ImageView cancelButton = textDialog.findViewById(R.id.cancle_text);
                final EditText editText = textDialog.findViewById(R.id.ed_text);
                ImageView logoImage = textDialog.findViewById(R.id.txt_logo);
                // Pre-fills the editor with the current preview text.
                String text = previewText.getText().toString();
                editText.setText(text);
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // Both sides of every view in this popup come from the screen width, so the popup
                // keeps its 800x966 design shape on any screen.
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams((width * 800) / 1080, (width * 966) / 1080);
                superLayout.setLayoutParams(layoutParams);
                layoutParams = new LinearLayout.LayoutParams((width * 294) / 1080, (width * 122) / 1080);
                cancelButton.setLayoutParams(layoutParams);
                doneButton.setLayoutParams(layoutParams);
                layoutParams = new LinearLayout.LayoutParams((width * 368) / 1080, (width * 344) / 1080);
                logoImage.setLayoutParams(layoutParams);
                layoutParams = new LinearLayout.LayoutParams((width * 696) / 1080, (width * 120) / 1080);
                editText.setLayoutParams(layoutParams);
                textDialog.show();
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textDialog.dismiss();
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input is trimmed first, so text of only spaces counts as empty.
                        // matches("") is true only for the empty string, which shows a toast and
                        // keeps the dialog open.
                        String stringText = editText.getText().toString().trim();
                        if (stringText.matches("")) {
                            Toast.makeText(context, "Please Enter Some Text", Toast.LENGTH_LONG).show();
                        } else {
                            textDialog.dismiss();
                            previewText.setText(stringText);
                        }
                    }
                });
            }
        });
        // Texture and size act as a two-way toggle. Each shows its own panel and pressed icon and
        // hides the other's, while the dividers stay visible in both cases.
        textureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeButton.setImageResource(R.drawable.size_button);
                textureButton.setImageResource(R.drawable.texturepress_button);
                bottomBar.setVisibility(View.INVISIBLE);
                shadowLayout.setVisibility(View.VISIBLE);
                dividerTop.setVisibility(View.VISIBLE);
                dividerBottom.setVisibility(View.VISIBLE);
            }
        });
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeButton.setImageResource(R.drawable.sizepress_button);
                textureButton.setImageResource(R.drawable.texture_button);
                bottomBar.setVisibility(View.VISIBLE);
                shadowLayout.setVisibility(View.INVISIBLE);
                dividerTop.setVisibility(View.VISIBLE);
                dividerBottom.setVisibility(View.VISIBLE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Renders the preview text into a bitmap and returns it, after the interstitial if one is loaded.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no ad has finished loading, the sticker is rendered at once in the else
                // branch.
                if (interstitialAd.isLoaded()) {
                    // The listener is attached only just before showing, so rendering and
                    // finishing wait until the ad is closed.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            int height = previewText.getHeight();
                            int width = previewText.getWidth();
                            // Clearing the background before drawing leaves only the text on
                            // transparent pixels, which ARGB_8888 keeps through its alpha channel.
                            previewText.setBackgroundColor(Color.TRANSPARENT);
                            Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(textBitmap);
                            // Lays the view out at origin 0,0 at its current size, so draw paints
                            // it into the bitmap from the top-left corner.
                            previewText.layout(0, 0, width, height);
                            previewText.draw(canvas);
                            // The sticker goes back through the static BitmapUtils.sharedBitmap,
                            // not the result intent. The caller must read it after RESULT_OK.
                            BitmapUtils.sharedBitmap = textBitmap;
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    // Same rendering as the ad-closed path above, done at once.
                    int height = previewText.getHeight();
                    int width = previewText.getWidth();
                    previewText.setBackgroundColor(Color.TRANSPARENT);
                    Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(textBitmap);
                    previewText.layout(0, 0, width, height);
                    previewText.draw(canvas);
                    BitmapUtils.sharedBitmap = textBitmap;
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        noneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the texture selection and the shader but keeps the text colour, so the
                // last picked colour shows again.
                ShaderAdapter.selectedPosition = -1;
                textureAdapter.notifyDataSetChanged();
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                previewText.getPaint().setShader(null);
            }
        });
    }

    private void showFontDialog() {
        try {
            try {
                // System.gc is only a request to the runtime; any exception from it is logged and
                // ignored.
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is created before the asset listing. If listing Fonts throws, the dialog
            // is still shown below, just without an adapter.
            fontDialog = new Dialog(context);
            fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            fontDialog.setContentView(R.layout.calvofen_custom_dialog_font);
            fontDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            final ListView listView = fontDialog.findViewById(R.id.font_list);
            LinearLayout canvasLayout = fontDialog.findViewById(R.id.font_popup_bg);
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams((width * 800) / 1080, (width * 966) / 1080);
            canvasLayout.setLayoutParams(layoutParams);
            // Every file in the Fonts asset folder becomes a list entry. Tapping an entry joins
            // its name to "Fonts/" to load the typeface.
            ArrayList<String> fonts = new ArrayList<>(Arrays.asList(getAssets().list("Fonts")));
            final FontAdapter fontAdapter = new FontAdapter(fonts, context);
            listView.setAdapter(fontAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is kept in the static FontAdapter.selectedPosition, which
                    // findViews resets on each new screen. The adapter is notified after the
                    // dialog is dismissed.
                    FontAdapter.selectedPosition = position;
                    String selectedfont = fontAdapter.fonts.get(position);
                    // createFromAsset reads the font file on every tap; the result is kept in the
                    // typeface field and applied to the preview.
                    typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/" + selectedfont);
                    previewText.setTypeface(typeface);
                    fontDialog.dismiss();
                    fontAdapter.notifyDataSetChanged();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        fontDialog.show();
    }

    private void setupAds() {
        // Loading starts from onCreate, so the ad may be ready by the time skip is tapped. The
        // request object comes from ConsentManager.getAdRequest.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentManager.getAdRequest(this));
    }

    /**
     * Called through TextureListener by the ShaderAdapter that onResume builds with this activity
     * as listener. The position is used directly as an index into textureFiles, the textture
     * folder listing made in findViews.
     */
    @Override
    public void onTextureSelected(int position) {
        ShaderAdapter.selectedPosition = position;
        textureBitmap = BitmapUtils.getBitmapFromAsset(context, "textture/" + textureFiles[position]);
        // REPEAT on both axes tiles the texture across the whole text area instead of stretching
        // its edge pixels.
        BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The tiled bitmap shader replaces the paint colour, so the chosen text colour no longer
        // shows while a texture is set.
        previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        previewText.getPaint().setShader(shader);
        // Notifying redraws the texture list after ShaderAdapter.selectedPosition has been updated
        // above.
        textureAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new colour dialog each time it is called. Its sizes go through
     * BitmapUtils.scaleSize with the same 800x966 and 294x122 design numbers the edit dialog uses.
     */
    public void showColorDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.calvofen_pop_color);
        View mainLayout = dialog.findViewById(R.id.mainLay);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(BitmapUtils.scaleSize(800), BitmapUtils.scaleSize(966));
        mainLayout.setLayoutParams(layoutParams);
        ImageView cancelButton = dialog.findViewById(R.id.cancel);
        ImageView okButton = dialog.findViewById(R.id.ok);
        layoutParams = new LinearLayout.LayoutParams(BitmapUtils.scaleSize(294), BitmapUtils.scaleSize(122));
        cancelButton.setLayoutParams(layoutParams);
        okButton.setLayoutParams(layoutParams);
        final ColorPicker picker = dialog.findViewById(R.id.picker);
        SVBar svBar = dialog.findViewById(R.id.svbar);
        OpacityBar opacityBar = dialog.findViewById(R.id.opacitybar);
        layoutParams = new LinearLayout.LayoutParams(BitmapUtils.scaleSize(490), BitmapUtils.scaleSize(490));
        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        picker.setLayoutParams(layoutParams);
        // Linking the saturation/value bar and the opacity bar to the wheel means getColor on OK
        // includes their adjustments.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        // The old and current colours both start at defaultColor, so the wheel's centre shows no
        // change until the user picks a colour.
        picker.setOldCenterColor(defaultColor);
        picker.setColor(defaultColor);
        svBar.setColor(defaultColor);
        opacityBar.setColor(defaultColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a colour cancels any texture: the selection is cleared, the shader and
                // any mask filter are removed, and then the new colour is set.
                ShaderAdapter.selectedPosition = -1;
                textureAdapter.notifyDataSetChanged();
                textColor = picker.getColor();
                previewText.getPaint().setMaskFilter(null);
                previewText.getPaint().setShader(null);
                previewText.setTextColor(textColor);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen and keep-screen-on both apply for the whole editing session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.calvofen_activity_make_text_sticker);
        // context is assigned before findViews and the handlers, which use it for the layout
        // manager, the dialogs and the toasts.
        context = this;
        setupAds();
        // findViews must run before applyLayoutSizes and setupListeners, which both use the fields
        // it fills. It also posts the seek bar setup that the listener attached in setupListeners
        // then handles.
        findViews();
        applyLayoutSizes();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // textureAdapter is created only here, so the handlers that call textureAdapter.notifyDataSetChanged()
        // depend on onResume having run. They can only be clicked after that. The adapter is
        // rebuilt on every resume.
        textureAdapter = new ShaderAdapter(context, this);
        // Setting the new adapter replaces the one attached on any earlier resume.
        shaderRecyclerView.setAdapter(textureAdapter);
        textureAdapter.notifyDataSetChanged();
    }
}

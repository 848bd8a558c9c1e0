/*
 * Opens the text sticker maker with the text Neon on a 1080 by 1920 screen, drives its dialogs and
 * bars, and checks the preview TextView after each step. One test goes through edit, font,
 * texture, colour and size to the skip button. That button must leave a 350 px square bitmap in
 * BitmapUtils.sharedBitmap and finish with RESULT_OK. The other test checks that blank text is
 * refused.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class TextStickerActivityTest {
    private Activity activity;
    private TextView preview;

    @Before
    public void setUp() {
        // The screen sizes in BitmapUtils are set by hand here, and sharedBitmap is cleared so the
        // final check sees only the bitmap this test makes.
        BitmapUtils.screenWidth = 1080;
        BitmapUtils.screenHeight = 1920;
        BitmapUtils.sharedBitmap = null;
        Intent intent = new Intent().putExtra("text", "Neon");
        activity = Robolectric.buildActivity(CALVOFEN_Make_Text_Sticker_Activity.class, intent).setup().get();
        idle();
        preview = activity.findViewById(R.id.preview_textview);
    }

    /**
     * Returns the latest dialog after the click, which is an older one when the click opened none;
     * callers that open no dialog ignore the result.
     */
    private Dialog click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsStylesAndRendersText() {
        Dialog edit = click(R.id.edit_img);
        ((EditText) edit.findViewById(R.id.ed_text)).setText("Glow");
        edit.findViewById(R.id.done_text).performClick();
        assertEquals("Glow", preview.getText().toString());

        Dialog fonts = click(R.id.select_font);
        Typeface before = preview.getTypeface();
        ListView list = fonts.findViewById(R.id.font_list);
        // Clicks the first font row through the adapter's own row view; any typeface other than
        // the previous one counts as a change.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNotSame(before, preview.getTypeface());

        click(R.id.textture);
        RecyclerView shaders = activity.findViewById(R.id.shader_recycler);
        // The first texture tile must set a BitmapShader on the preview's paint, and the none
        // button removes it.
        shaders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shader_img).performClick();
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);
        click(R.id.ic_none);
        assertNull(preview.getPaint().getShader());

        Dialog colors = click(R.id.color);
        ColorPicker picker = colors.findViewById(R.id.picker);
        picker.setColor(Color.BLUE);
        colors.findViewById(R.id.ok).performClick();
        // Compared with picker.getColor() rather than Color.BLUE, so the check holds for whatever
        // colour the picker settles on.
        assertEquals(picker.getColor(), preview.getCurrentTextColor());

        ((SeekBar) activity.findViewById(R.id.size_seekbar)).setProgress(200);
        idle();
        // Setting the bar to 200 gives a 350 by 350 preview.
        assertEquals(350, preview.getWidth());
        assertEquals(350, preview.getHeight());

        click(R.id.skip);
        Bitmap sticker = BitmapUtils.sharedBitmap;
        assertEquals(350, sticker.getWidth());
        assertEquals(350, sticker.getHeight());
        int[] pixels = new int[350 * 350];
        sticker.getPixels(pixels, 0, 350, 0, 0, 350, 350);
        boolean colored = false;
        // Passes if at least one pixel of the saved sticker is exactly the picked colour, which
        // shows the text was drawn in that colour.
        for (int p : pixels) {
            colored |= p == picker.getColor();
        }
        assertTrue(colored);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankTextIsRefused() {
        Dialog edit = click(R.id.edit_img);
        ((EditText) edit.findViewById(R.id.ed_text)).setText("   ");
        edit.findViewById(R.id.done_text).performClick();
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        // The toast, the unchanged Neon text and the dialog still on show together prove the input
        // was refused without closing the editor.
        assertEquals("Neon", preview.getText().toString());
        assertTrue(edit.isShowing());
    }
}

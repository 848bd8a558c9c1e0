/*
 * Tests for the saved-creations list. Setup creates the "Neon Light Effects" folder under external
 * storage and clears BitmapUtils' static imagePath and launchSource. write() adds empty files with
 * chosen modification times, and open() starts the activity and polls until its background load
 * has laid out the expected tiles. Tapping a tile records that file's path and launchSource 1,
 * then starts share/delete. Back starts the start screen and finishes.
 */
package calvofen.bkm.neonlighteffects;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Neon Light Effects");
    private Activity activity;

    @Before
    public void setUp() {
        BitmapUtils.imagePath = null;
        BitmapUtils.launchSource = 0;
        dir.mkdirs();
    }

    /**
     * The file is left empty on purpose. Only its name and modification time matter here, and the
     * time is what the list sorts by.
     */
    private File write(String name, long time) throws Exception {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    // Opens the list and waits (at most 10 s) for its AsyncTask to show count tiles.
    private RecyclerView open(int count) throws Exception {
        activity = Robolectric.buildActivity(CALVOFEN_CreationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recy);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() < count); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The adapter count must equal count exactly, not merely reach it.
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void tapOpensShareDeleteAndBackGoesHome() throws Exception {
        File file = write("Img_1.jpg", 1_000_000L);
        RecyclerView list = open(1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        assertEquals(file.getAbsolutePath(), BitmapUtils.imagePath);
        assertEquals(1, BitmapUtils.launchSource);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CALVOFEN_ShareDeleteActivity.class.getName(), next.getComponent().getClassName());

        // Back starts the start screen rather than just finishing, and the list also finishes
        // itself.
        activity.findViewById(R.id.back).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CALVOFEN_StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsNewestFirst() throws Exception {
        File old = write("Img_a.jpg", 1_000_000L);
        File newest = write("Img_b.jpg", 3_000_000L);
        File middle = write("Img_c.jpg", 2_000_000L);
        RecyclerView list = open(3);
        File[] expected = {newest, middle, old};
        for (int i = 0; i < 3; i++) {
            // Each tap sets BitmapUtils.imagePath to the file at that position, so the imagePath
            // read after each tap reveals the list order.
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img).performClick();
            assertEquals(expected[i].getAbsolutePath(), BitmapUtils.imagePath);
        }
    }
}

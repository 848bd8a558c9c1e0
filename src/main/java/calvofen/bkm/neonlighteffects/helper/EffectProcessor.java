package calvofen.bkm.neonlighteffects.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns the points painted with the brush into a mask: the effect's brush tip is stamped at every
 * point, so the mask is opaque where the user painted and transparent elsewhere.
 */
public class EffectProcessor {

    public enum EffectType {
        BLUR
    }

    // One tip per effect type, read from assets/brush/<type>.png, e.g. brush/blur.png.
    private static final Map<EffectType, Bitmap> tips = new EnumMap<>(EffectType.class);

    private EffectType effectType = EffectType.BLUR;

    public EffectProcessor() {
    }

    public static void loadEffects(AssetManager assetManager, Context context) {
        for (EffectType type : EffectType.values()) {
            try {
                InputStream in = assetManager.open("brush/" + type.name().toLowerCase(Locale.ROOT) + ".png");
                tips.put(type, BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLoaded() {
        return tips.size() == EffectType.values().length;
    }

    /**
     * The tip's radius in pixels of a width x height bitmap; CALVOFEN_CustomBrush draws its
     * stroke with the same radius.
     */
    static float brushRadius(int width, int height) {
        return Math.max(width, height) / 30f;
    }

    /**
     * A mask of bitmap's size: the tip drawn at every point (bitmap coordinates), its soft alpha
     * edge kept, transparent where nothing was painted.
     */
    public Bitmap applyBrush(Bitmap bitmap, Set<PointF> points) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Bitmap tip = tips.get(effectType);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        float r = brushRadius(bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF();
        for (PointF p : points) {
            dst.set(p.x - r, p.y - r, p.x + r, p.y + r);
            canvas.drawBitmap(tip, null, dst, paint);
        }
        return mask;
    }
}

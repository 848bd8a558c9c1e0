// Stand-in for GPUImage's OpenGL ES renderer, which Robolectric lacks: a shadow of
// jp.co.cyberagent.android.gpuimage.GPUImage that skips the GL check, keeps the filter it is
// given and returns an unfiltered copy of the bitmap.
package calvofen.bkm.neonlighteffects.shadows;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    private GPUImageFilter filter;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The filter last given to setFilter. */
    public GPUImageFilter getFilter() {
        return filter;
    }
}

// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage): the library renders with OpenGL ES,
// which does not exist here, so this version applies the filter on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
        // The CPU version needs no GL context.
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image with the filter applied (an unchanged copy without a filter). */
    public Bitmap getBitmapWithFilterApplied() {
        return filter != null ? filter.apply(image) : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}

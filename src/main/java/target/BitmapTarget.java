/*
 * Routes each loaded Bitmap to setResource, which by default sets it on the ImageView given to the
 * constructor; the transition argument is ignored.
 */
package target;

import android.graphics.Bitmap;
import android.widget.ImageView;

import transition.ImageTransition;

/**
 * Shows the loaded bitmap in an ImageView; subclasses may replace it in setResource.
 */
public class BitmapTarget extends ImageTarget<Bitmap> {
    private final ImageView view;

    public BitmapTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> transition) {
        setResource(resource);
    }

    /**
     * Overriding this changes what is shown without touching onResourceReady.
     */
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}

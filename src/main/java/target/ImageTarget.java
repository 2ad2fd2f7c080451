/*
 * Z is the resource type; BitmapTarget fixes it to Bitmap.
 */
package target;

import transition.ImageTransition;

/**
 * Receives the loaded resource on the main thread.
 */
public abstract class ImageTarget<Z> {
    public abstract void onResourceReady(Z resource, ImageTransition<? super Z> transition);
}

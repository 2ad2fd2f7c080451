package imageloader;

import android.graphics.Bitmap;

/**
 * Holds one loaded value (a bitmap) while it passes through the transformations.
 */
public class Resource<T> {
    private final T resource;

    public Resource(T resource) {
        this.resource = resource;
    }

    public T get() {
        return resource;
    }

    /**
     * Frees an intermediate result that is no longer needed.
     */
    public void recycle() {
        if (resource instanceof Bitmap)
            ((Bitmap) resource).recycle();
    }
}

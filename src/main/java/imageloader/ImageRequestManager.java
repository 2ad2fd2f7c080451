package imageloader;

import android.content.Context;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Starts image loads: with(context).load(path) gives a request.
 */
public class ImageRequestManager {
    private static final ImageRequestManager manager = new ImageRequestManager();

    // the latest request of each view, so that a recycled view shows only the image it asked for last
    final WeakHashMap<ImageView, ImageRequest> requests = new WeakHashMap<>();

    public static ImageRequestManager with(Context context) {
        return manager;
    }

    /**
     * url is a plain path or a "file://" one.
     */
    public ImageRequest load(String url) {
        return new ImageRequest(this, url.startsWith("file://") ? url.substring("file://".length()) : url);
    }
}

package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.net.URLConnection;

import target.ImageTarget;
import transform.MultiTransformation;
import transform.Transformation;

/**
 * One load of a file: decoded off the main thread (a frame for a video), scaled down to about the
 * view's size, transformed, and delivered on the main thread.
 */
public class ImageRequest {
    private static final int MAX_SIZE = 1024;

    private final ImageRequestManager manager;
    private final String path;
    private Transformation<Bitmap>[] transformations;

    ImageRequest(ImageRequestManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    public ImageRequest asBitmap() {
        return this;
    }

    public ImageRequest bitmapTransform(Transformation<Bitmap>... transformations) {
        this.transformations = transformations;
        return this;
    }

    public void into(final ImageView view) {
        manager.requests.put(view, this);
        int size = Math.max(view.getWidth(), view.getHeight());
        new LoadTask(size > 0 ? size : MAX_SIZE) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (manager.requests.get(view) == ImageRequest.this)
                    view.setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void into(final ImageTarget<Bitmap> target) {
        new LoadTask(MAX_SIZE) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null)
                    target.onResourceReady(bitmap, null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longer side at least size.
     */
    private Bitmap decode(int size) {
        Bitmap bitmap = null;
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null || !mimeType.startsWith("video")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size)
                options.inSampleSize *= 2;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null)
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null || transformations == null || transformations.length == 0)
            return bitmap;
        Transformation<Bitmap> transformation = transformations.length == 1 ? transformations[0] : new MultiTransformation<>(transformations);
        Resource<Bitmap> resource = new Resource<>(bitmap);
        Resource<Bitmap> result = transformation.transform(resource, bitmap.getWidth(), bitmap.getHeight());
        if (result != resource)
            resource.recycle();
        return result.get();
    }

    private abstract class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final int size;

        LoadTask(int size) {
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return decode(size);
        }
    }
}

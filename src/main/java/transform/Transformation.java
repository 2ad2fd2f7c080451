/*
 * Maps a Resource to another at a given size, with an id.
 */
package transform;

import imageloader.Resource;

public interface Transformation<T> {
    Resource<T> transform(Resource<T> resource, int width, int height);

    String getId();
}

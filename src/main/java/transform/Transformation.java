package transform;

import o1.l_2;

public interface Transformation<T> {
    /**
     * May return its input unchanged; MultiTransformation then skips releasing it.
     */
    l_2<T> transform(l_2<T> resource, int width, int height);

    String getId();
}

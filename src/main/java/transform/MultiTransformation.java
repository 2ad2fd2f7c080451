/*
 * Chains several Transformations into one, feeding each output to the next and recycling
 * intermediate resources. Its id joins the members' ids.
 */
package transform;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import imageloader.Resource;

public class MultiTransformation<T> implements Transformation<T> {
    /**
     * getId builds this lazily and reuses it; the member list is final, so it never needs
     * rebuilding.
     */
    private String cacheKey;

    private final Collection<? extends Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty argument list is rejected, so transform always applies at least one member.
        if (transformations.length < 1)
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        // Arrays.asList wraps the varargs array, and the order of the arguments is the order in
        // which they are applied.
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int width, int height) {
        // For input R where the first member gives A and the second gives B: on the first pass
        // current is R, which equals the input and is kept. On the second pass current is A, which
        // is neither R nor B, so A is recycled and B is returned. A member that returns its input
        // unchanged leaves it unrecycled.
        Resource<T> current = resource;
        Iterator<? extends Transformation<T>> iterator = this.transformations.iterator();
        while (iterator.hasNext()) {
            Resource<T> transformed = iterator.next().transform(current, width, height);
            // Intermediate results that are neither the input nor the new result are released.
            if (current != null && !current.equals(resource) && !current.equals(transformed))
                current.recycle();
            current = transformed;
        }
        return current;
    }

    @Override
    public String getId() {
        // Ids are joined in member order with no separator, so members with ids a and b give ab.
        if (this.cacheKey == null) {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<? extends Transformation<T>> iterator = this.transformations.iterator();
            while (iterator.hasNext()) {
                Transformation transformation = iterator.next();
                stringBuilder.append(transformation.getId());
            }
            this.cacheKey = stringBuilder.toString();
        }
        return this.cacheKey;
    }
}

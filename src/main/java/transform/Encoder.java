/*
 * Writes a T to a stream, reporting the outcome as a boolean.
 */
package transform;

import java.io.OutputStream;

public interface Encoder<T> {
    boolean encode(T data, OutputStream outputStream);

    String getId();
}

/*
 * Decodes a T source into a Resource of Z at a requested size.
 */
package transform;

import java.io.IOException;

import imageloader.Resource;

public interface ResourceDecoder<T, Z> {
  Resource<Z> decode(T source, int width, int height) throws IOException;
  
  String getId();
}

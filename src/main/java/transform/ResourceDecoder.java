package transform;

import java.io.IOException;

import o1.l_2;

public interface ResourceDecoder<T, Z> {
  /**
   * Decodes source into Z for the requested size; IOException reaches callers.
   */
  l_2<Z> decode(T source, int width, int height) throws IOException;
  
  String getId();
}

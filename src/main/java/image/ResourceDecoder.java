/*
 * Turns a source of type T into a sized Resource<Z>, with an id for the decoder.
 */
package image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceDecoder<T, Z> {

  Resource<Z> decode(@NonNull T source, int width, int height);


  @NonNull
  String getId();
}

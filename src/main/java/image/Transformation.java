/*
 * Maps a resource to a new one for the requested output size, and names the mapping.
 */
package image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> {

  Resource<T> transform(@NonNull Resource<T> resource, int outWidth, int outHeight);

  String getId();
}

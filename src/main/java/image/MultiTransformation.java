/*
 * Chains several transformations into one, feeding each output into the next in the order given.
 * Intermediate results are recycled once they have been consumed. The id is the concatenation of
 * the member ids, built on first request and then cached.
 */
package image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.util.Arrays;
import java.util.Collection;

public class MultiTransformation<T> implements Transformation<T> {

  private String id;

  private final Collection<? extends Transformation<T>> transformations;

  @SafeVarargs
  public MultiTransformation(@NonNull Transformation<T>... transformations) {
    // Rejects an empty argument list, so the loop in transform always runs at least once.
    if (transformations.length < 1) {
      throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
    }
    this.transformations = Arrays.asList(transformations);
  }

  @NonNull
  @Override
  public Resource<T> transform(@NonNull Resource<T> resource, int outWidth, int outHeight) {
    Resource<T> previous = resource;
    Resource<T> transformed = null;
    for (Transformation<T> transformation : transformations) {
      transformed = transformation.transform(previous, outWidth, outHeight);
      // A resource is recycled only when it is neither the caller's input nor the new output. For
      // A→B→C, step one keeps the input A, and step two recycles B once C exists.
      if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
        previous.recycle();
      }
      previous = transformed;
    }
    return transformed;
  }

  @NonNull
  @Override
  public String getId() {
    // Built lazily on first call; with member ids "a" then "b" the cached id is "ab", so order
    // affects the id.
    if (id == null) {
      StringBuilder idBuilder = new StringBuilder();
      for (Transformation<T> t : transformations) {
        idBuilder.append(t.getId());
      }

      id = idBuilder.toString();
    }

    return id;
  }
}

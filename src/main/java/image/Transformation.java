package image;

import androidx.annotation.NonNull;

import resource.Resource;

public interface Transformation<T> {

  /**
   * MultiTransformation compares the result to the input before recycling anything.
   */
  Resource<T> transform(@NonNull Resource<T> resource, int outWidth, int outHeight);

  String getId();
}

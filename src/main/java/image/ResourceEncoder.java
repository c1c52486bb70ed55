/*
 * Writes data to an OutputStream and returns whether it succeeded; getId names the encoder.
 */
package image;

import androidx.annotation.NonNull;

import java.io.OutputStream;

public interface ResourceEncoder<T> {

  boolean encode(@NonNull T data, @NonNull OutputStream os);

  @NonNull
  String getId();
}

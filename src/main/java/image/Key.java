/*
 * Contributes an object's identity bytes to a MessageDigest when building a disk cache key.
 */
package image;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public interface Key {

  void updateDiskCacheKey(@NonNull MessageDigest messageDigest);

}

/*
 * Narrows ResourceEncoder to encoders whose input is a Resource<T>.
 */
package image;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceFileEncoder<T> extends ResourceEncoder<Resource<T>> {
}

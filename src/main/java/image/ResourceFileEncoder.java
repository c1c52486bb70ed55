package image;

import resource.Resource;

/**
 * Encoder for values wrapped in a Resource.
 */
public interface ResourceFileEncoder<T> extends ResourceEncoder<Resource<T>> {
}

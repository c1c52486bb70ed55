package com.cyrelia.common.data.share;

/**
 * Content to share; category tells its kind (0 image, 1 web page).
 */
public interface IShareMedia {
    int category();
}

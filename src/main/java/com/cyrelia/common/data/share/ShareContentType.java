/*
 * The kinds of content a share can carry: a link or a photo.
 */
package com.cyrelia.common.data.share;

public enum ShareContentType {
    LINK,
    PHOTO
}

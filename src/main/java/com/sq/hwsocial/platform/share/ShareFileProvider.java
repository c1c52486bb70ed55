/*
 * Empty FileProvider subclass whose manifest entry supplies the authority IntentShare uses for
 * image Uris.
 */
package com.sq.hwsocial.platform.share;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}

package com.cyrelia.common.data.disk;

/**
 * Disk side of assets/multiconfig. Nothing is stored: the file is read from the assets each run.
 */
public class SpMultiConfig {
}

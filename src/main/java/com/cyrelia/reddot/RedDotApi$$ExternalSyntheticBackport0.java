/*
 * Declares an empty final class with no members in this package.
 */
package com.cyrelia.reddot;

public final /* synthetic */ class RedDotApi$$ExternalSyntheticBackport0 {
}

/*
 * Declares an empty final class that holds no state and no methods.
 */
package org.bradalix.lib;

public final class EmptyPlaceholder {
}

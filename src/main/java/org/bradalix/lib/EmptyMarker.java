/*
 * Declares a final class with no fields, methods or behavior.
 */
package org.bradalix.lib;

public final class EmptyMarker {
}

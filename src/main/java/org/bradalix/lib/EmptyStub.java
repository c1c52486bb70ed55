/*
 * Declares a final class with nothing in it: no members, no behavior.
 */
package org.bradalix.lib;

public final class EmptyStub {
}
